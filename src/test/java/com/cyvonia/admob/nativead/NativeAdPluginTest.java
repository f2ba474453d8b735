package com.cyvonia.admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPluginTest {
    private Activity activity;
    private NativeAdPlugin plugin;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new NativeAdPlugin(activity);
    }

    private static NativeAd ad(String headline) {
        return new NativeAd(headline, "Body", "Install", "Maker", 4.5, null,
                new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1500));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadKeepsAServedAdAndReportsAnUnservedUnit() {
        AdLoader.serve("unit-load", ad("Served"));
        plugin.loadNativeAd("Native_Banner", "unit-load", true);
        plugin.loadNativeAd("Native_Popup", "unit-empty", true);
        idle();

        assertEquals(Arrays.asList(
                "NativeAdReceiver OnNativeAdLoaded Native_Banner",
                "NativeAdReceiver OnNativeAdLoadFailed Native_Popup|No fill."), UnityPlayer.messages);
        assertTrue(plugin.isAdLoaded("Native_Banner"));
        assertFalse(plugin.isAdLoaded("Native_Popup"));
    }
}
