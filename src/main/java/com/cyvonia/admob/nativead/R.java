package com.cyvonia.admob.nativead;

public final class R {
    private R() {}
}
