// Stand-in for the ad SDK's OnPaidEventListener: told what an ad earned after its impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
