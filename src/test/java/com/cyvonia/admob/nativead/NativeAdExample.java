package com.cyvonia.admob.nativead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.admob.layoutzoo.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Plays the Unity game's part: run with `mvn -B test -Dtest=NativeAdExample`. The Unity stand-in
 * prints each message that NativeAdReceiver gets.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {
    /**
     * Both views must be inside root, or findViewById gives null and the cast call fails.
     */
    private static void printShown(String how, View root) {
        System.out.println(how + ": " + ((TextView) root.findViewById(R.id.ad_headline)).getText()
                + " / " + ((TextView) root.findViewById(R.id.ad_call_to_action)).getText());
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each serve queues one ad on its unit id, and the matching load below takes it.
        AdLoader.serve("unit-banner", new NativeAd("Puzzle Quest", "Match three to win", "Install", "Quest Games",
                4.5, new NativeAd.Image(new ColorDrawable(Color.BLUE)),
                new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1500)));
        AdLoader.serve("unit-popup", new NativeAd("Animal Park", "Feed the animals", "Play now", "Zoo Studio",
                4.0, new NativeAd.Image(new ColorDrawable(Color.GREEN)),
                new AdValue(AdValue.PrecisionType.PRECISE, "EUR", 2300)));

        NativeAdPlugin plugin = new NativeAdPlugin(game);
        // The first argument is the name that later calls use; the second picks the unit whose
        // queued ad is taken.
        plugin.loadNativeAd("Native_Banner", "unit-banner", true);
        plugin.loadNativeAd("Native_Popup", "unit-popup", true);
        shadowOf(Looper.getMainLooper()).idle();

        // Sizes are in dp; position 1 puts the view at the bottom centre, as NativeAdPluginTest
        // checks.
        plugin.showNativeAd("Native_Banner", 320, 50, 1);
        shadowOf(Looper.getMainLooper()).idle();
        printShown("Inline", game.findViewById(android.R.id.content));

        plugin.showFullNativeAd("Native_Popup");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the intent that showFullNativeAd starts, so the activity is
        // built from that intent here.
        Activity full = Robolectric.buildActivity(NativeAdActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        printShown("Full screen", full.getWindow().getDecorView());

        // The close button stays hidden through a five-second countdown, so the clock must pass it
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        full.findViewById(R.id.ad_close_btn).performClick();
        plugin.removeAllNativeAds();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
