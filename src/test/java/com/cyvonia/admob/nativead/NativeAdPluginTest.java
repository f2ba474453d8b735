package com.cyvonia.admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvonia.admob.layoutzoo.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPluginTest {
    private Activity activity;
    private NativeAdPlugin plugin;

    /** A game activity whose "ad_layout_native_broken" is a framework layout without NativeAdView. */
    public static class BrokenLayoutActivity extends Activity {
        /**
         * Built once and cached, so every getResources call returns the same overriding instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Reuses the base assets, metrics and configuration, so only getIdentifier behaves
                // differently.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String defPackage) {
                        // The framework list item holds a TextView but no NativeAdView, so
                        // Native_Broken passes the lookup and then fails as invalid. Every other
                        // name falls through to the normal lookup.
                        return name.equals("ad_layout_native_broken")
                                ? android.R.layout.simple_list_item_1 : super.getIdentifier(name, type, defPackage);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(BrokenLayoutActivity.class).setup().get();
        plugin = new NativeAdPlugin(activity);
    }

    /**
     * Every test ad has the same body, call to action and rating, no icon, and a value of 1500
     * micros estimated in USD. That value gives the paid detail "1500|USD|ESTIMATED".
     */
    private static NativeAd ad(String headline) {
        return new NativeAd(headline, "Body", "Install", "Maker", 4.5, null,
                new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1500));
    }

    /**
     * idle runs only posts already due; timed work such as the close countdown needs idleFor to
     * move the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves one ad on a unit named after the ad and loads it. */
    private NativeAd load(String name) {
        NativeAd ad = ad(name + " headline");
        AdLoader.serve(name, ad);
        plugin.loadNativeAd(name, name, true);
        idle();
        return ad;
    }

    private void show(String name, int width, int height, int position) {
        plugin.showNativeAd(name, width, height, position);
        idle();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Only meaningful once content has a child; with none, getChildAt(-1) gives null.
     */
    private View lastShown() {
        return content().getChildAt(content().getChildCount() - 1);
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    private List<String> sent() {
        return UnityPlayer.messages;
    }

    private static String message(String method, String detail) {
        return "NativeAdReceiver " + method + " " + detail;
    }

    @Test
    public void loadKeepsAServedAdAndReportsAnUnservedUnit() {
        AdLoader.serve("unit-load", ad("Served"));
        plugin.loadNativeAd("Native_Banner", "unit-load", true);
        plugin.loadNativeAd("Native_Popup", "unit-empty", true);
        idle();

        assertEquals(Arrays.asList(message("OnNativeAdLoaded", "Native_Banner"),
                message("OnNativeAdLoadFailed", "Native_Popup|No fill.")), sent());
        assertTrue(plugin.isAdLoaded("Native_Banner"));
        assertFalse(plugin.isAdLoaded("Native_Popup"));
    }

    @Test
    public void reloadReplacesTheEntryAndItsViewsAndAFailedLoadKeepsIt() {
        load("Native_Banner");
        show("Native_Banner", 320, 50, 1);
        View first = lastShown();
        // Reloading a shown name detaches its earlier inline view before any new show.
        load("Native_Banner");
        assertNull(first.getParent());
        show("Native_Banner", 320, 50, 1);
        assertEquals("Native_Banner headline", text(lastShown(), R.id.ad_headline).getText().toString());

        // A failed reload leaves the earlier ad loaded and its view still under content.
        plugin.loadNativeAd("Native_Banner", "unit-empty", true);
        idle();
        assertTrue(plugin.isAdLoaded("Native_Banner"));
        assertSame(content(), lastShown().getParent());
    }

    @Test
    public void shownAdReportsImpressionPaidAndClicks() {
        load("Native_Banner");
        sent().clear();
        show("Native_Banner", 320, 50, 1);
        lastShown().findViewById(R.id.ad_call_to_action).performClick();

        assertEquals(Arrays.asList(message("OnNativeAdImpression", "Native_Banner"),
                message("OnNativeAdPaid", "Native_Banner|1500|USD|ESTIMATED"),
                message("OnNativeAdClicked", "Native_Banner"),
                message("OnNativeAdOpened", "Native_Banner"),
                message("OnNativeAdClosed", "Native_Banner")), sent());
    }

    @Test
    public void isAdLoadedOnlyBetweenLoadAndRemove() {
        assertFalse(plugin.isAdLoaded("Native_Banner"));
        load("Native_Banner");
        assertTrue(plugin.isAdLoaded("Native_Banner"));
        plugin.removeNativeAd("Native_Banner");
        idle();
        assertFalse(plugin.isAdLoaded("Native_Banner"));
    }

    @Test
    public void showInlineAddsTheBoundLayoutOverTheContentOnce() {
        load("Native_Banner");
        show("Native_Banner", 320, 50, 1);
        View shown = lastShown();
        assertSame(content(), shown.getParent());
        assertEquals("Native_Banner headline", text(shown, R.id.ad_headline).getText().toString());
        assertEquals("Install", text(shown, R.id.ad_call_to_action).getText().toString());

        // Hiding without destroy keeps the view attached but gone.
        plugin.hideNativeAd("Native_Banner", false);
        idle();
        int children = content().getChildCount();
        // Showing again with a different size adds no second child; the same view becomes visible.
        show("Native_Banner", 100, 100, 0);
        assertEquals(children, content().getChildCount());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void sizeIsTruncatedPxAndPlaceFollowsPosition() {
        String[] names = {"Native_Banner", " native_banner", "native_banner ", "NATIVE_BANNER"};
        int[][] shows = {{50, 50, 1}, {0, 50, 3}, {0, -1, 1}, {10, 10, 42}};
        // Gravity 81 is BOTTOM|CENTER_HORIZONTAL for position 1, 53 is TOP|RIGHT for 3, and 17 is
        // CENTER for 42. When both width and height are -1, the gravity is left at -1 even for
        // position 1.
        int[][] expected = {{137, 137, 81}, {-1, 137, 53}, {-1, -1, -1}, {27, 27, 17}};
        for (int i = 0; i < names.length; i++) {
            load(names[i]);
            show(names[i], shows[i][0], shows[i][1], shows[i][2]);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastShown().getLayoutParams();
            assertEquals(Arrays.toString(expected[i]),
                    Arrays.toString(new int[] {params.width, params.height, params.gravity}));
        }
    }

    @Test
    public void showFailuresAreReportedAndAddNothing() {
        load("Native_Popup");
        plugin.hideNativeAd("Native_Popup", true);
        load("Native_Unknown");
        load("Native_Broken");
        sent().clear();
        show("Native_Banner", 320, 50, 1);
        show("Native_Popup", 320, 50, 1);
        plugin.showFullNativeAd("Native_Popup");
        show("Native_Unknown", 320, 50, 1);
        show("Native_Broken", 320, 50, 1);

        assertEquals(Arrays.asList(message("OnNativeAdShowFailed", "Native_Banner|Ad not found"),
                message("OnNativeAdShowFailed", "Native_Popup|Ad not loaded"),
                message("OnNativeAdShowFailed", "Native_Popup|Ad not loaded"),
                message("OnNativeAdShowFailed", "Native_Unknown|ad_layout_native_unknown not found"),
                message("OnNativeAdShowFailed",
                        "Native_Broken|ad_layout_native_broken is invalid: NativeAdView not found")),
                sent());
        // No failed show adds a view or starts an activity.
        assertEquals(0, content().getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The full screen activity reports a missing layout itself, then closes.
        sent().clear();
        // Unlike an inline show, a full-screen show of Native_Unknown starts the activity. That
        // activity then fails on id 0, which getIdentifier gives for a missing name, reports the
        // failure itself and finishes.
        NativeAdActivity full = startFullScreen("Native_Unknown");
        assertEquals(message("OnNativeAdShowFailed", "Native_Unknown|Resource ID #0x0"), sent().get(0));
        assertTrue(full.isFinishing());
    }

    /**
     * Fails the test unless the started intent targets NativeAdActivity; the activity is then
     * driven by hand with that intent.
     */
    private NativeAdActivity startFullScreen(String name) {
        plugin.showFullNativeAd(name);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NativeAdActivity.class, intent).setup().get();
    }

    @Test
    public void showFullScreenOpensTheBoundLayoutAndIgnoresBack() {
        load("Native_Full_Screen");
        NativeAdActivity full = startFullScreen("Native_Full_Screen");
        assertEquals("Native_Full_Screen headline",
                ((TextView) full.findViewById(R.id.ad_headline)).getText().toString());
        // Uses contains because the load message comes before the impression.
        assertTrue(sent().contains(message("OnNativeAdImpression", "Native_Full_Screen")));
        // Back is ignored, so the activity keeps running.
        full.onBackPressed();
        assertFalse(full.isFinishing());
    }

    @Test
    public void closeButtonShowsAfterTheCountdownAndNotifies() {
        load("Native_Popup");
        // Size 0 × 0 means full size, as the size test shows.
        show("Native_Popup", 0, 0, 0);
        View closeBtn = lastShown().findViewById(R.id.ad_close_btn);
        TextView countDown = text(lastShown(), R.id.tv_count_down);
        // The countdown text runs 5 down to 1, one second per step, with the close button gone
        // throughout.
        for (int second = 5; second >= 1; second--) {
            assertEquals(View.GONE, closeBtn.getVisibility());
            assertEquals(String.valueOf(second), countDown.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, closeBtn.getVisibility());
        assertEquals(View.GONE, countDown.getVisibility());
        sent().clear();
        // An inline close sends only OnNativeAdUserClose and leaves the view under content.
        closeBtn.performClick();
        assertEquals(Arrays.asList(message("OnNativeAdUserClose", "Native_Popup")), sent());
        assertSame(content(), lastShown().getParent());

        NativeAdActivity full = startFullScreen("Native_Popup");
        // The full-screen close also waits out the five seconds; its click sends the same message
        // and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        full.findViewById(R.id.ad_close_btn).performClick();
        assertEquals(message("OnNativeAdUserClose", "Native_Popup"), sent().get(sent().size() - 1));
        assertTrue(full.isFinishing());
    }

    @Test
    public void hideKeepsTheAdAndHideWithDestroyReleasesIt() {
        load("Native_Banner");
        show("Native_Banner", 320, 50, 1);
        View shown = lastShown();
        plugin.hideNativeAd("Native_Banner", false);
        idle();
        assertEquals(View.GONE, shown.getVisibility());
        assertTrue(plugin.isAdLoaded("Native_Banner"));

        // Hide with destroy detaches the view and unloads the ad.
        plugin.hideNativeAd("Native_Banner", true);
        idle();
        assertNull(shown.getParent());
        assertFalse(plugin.isAdLoaded("Native_Banner"));
    }

    @Test
    public void removeAndDestroyReleaseViewsAndForgetNames() {
        String[] names = {"Native_Banner", "Native_Popup", "Native_New_Animal"};
        for (String name : names) {
            load(name);
            show(name, 0, 0, 0);
        }
        // Each show appends a child, so the banner, shown first of three, sits third from the end.
        View banner = content().getChildAt(content().getChildCount() - 3);
        plugin.removeNativeAd("Native_Banner");
        idle();
        assertNull(banner.getParent());
        assertTrue(plugin.isAdLoaded("Native_Popup"));
        plugin.removeAllNativeAds();
        idle();
        assertFalse(plugin.isAdLoaded("Native_Popup") || plugin.isAdLoaded("Native_New_Animal"));

        load("Native_Banner");
        show("Native_Banner", 0, 0, 0);
        // After destroy, every name reports "Ad not found", including Native_Banner, which was
        // just shown again.
        plugin.destroy();
        idle();
        sent().clear();
        for (String name : names) {
            show(name, 0, 0, 0);
            assertEquals(message("OnNativeAdShowFailed", name + "|Ad not found"), sent().get(sent().size() - 1));
        }
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void eachLayoutOpensWithTheCommittedIds() {
        // All four layouts inflate and bind the headline.
        for (String name : new String[] {"Native_Banner", "Native_Popup", "Native_Full_Screen", "Native_New_Animal"}) {
            load(name);
            show(name, 0, 0, 0);
            assertEquals(name + " headline", text(lastShown(), R.id.ad_headline).getText().toString());
        }

        // Ids looked up by name at run time must equal the generated R ids, both through
        // getIdentifier and through NativeAdViewHelper.findId.
        Resources resources = activity.getResources();
        String pkg = activity.getPackageName();
        assertEquals(R.layout.ad_layout_native_popup, resources.getIdentifier("ad_layout_native_popup", "layout", pkg));
        assertEquals(R.id.native_ad_view, NativeAdViewHelper.findId(activity, "native_ad_view"));
        assertEquals(R.drawable.icon_star, resources.getIdentifier("icon_star", "drawable", pkg));
    }
}
