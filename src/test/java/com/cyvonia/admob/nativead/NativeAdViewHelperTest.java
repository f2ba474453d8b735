/*
 * Calls NativeAdViewHelper.populateNativeAdView directly on an inflated popup layout, without the
 * plug-in or loader. The first test checks that each asset reaches its view and that a registered
 * asset view forwards clicks to the ad's AdListener. The second checks that blank, zero or absent
 * assets hide their views. An advertiser TextView is added by hand under the id that findId gives
 * for "ad_advertiser".
 */
package com.cyvonia.admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.admob.layoutzoo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewHelperTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Binds the ad to the popup layout, with an advertiser view added. */
    private NativeAdView bind(NativeAd ad) {
        // Inflated with no parent; the NativeAdView is looked up inside the layout's root.
        NativeAdView adView = LayoutInflater.from(activity).inflate(R.layout.ad_layout_native_popup, null)
                .findViewById(R.id.native_ad_view);
        TextView advertiser = new TextView(activity);
        advertiser.setId(NativeAdViewHelper.findId(activity, "ad_advertiser"));
        adView.addView(advertiser);
        // Bound after the advertiser view is added, so the helper finds it.
        NativeAdViewHelper.populateNativeAdView(activity, ad, adView);
        return adView;
    }

    private static String text(View adView, int id) {
        return ((TextView) adView.findViewById(id)).getText().toString();
    }

    private static int visibility(View adView, int id) {
        return adView.findViewById(id).getVisibility();
    }

    @Test
    public void bindsEveryAssetAndRegistersTheViews() {
        ColorDrawable icon = new ColorDrawable();
        NativeAd ad = new NativeAd("Headline", "Body", "Install", "Maker", 4.5, new NativeAd.Image(icon), null);
        // A one-element array lets the anonymous listener count clicks.
        int[] clicks = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                clicks[0]++;
            }
        });
        NativeAdView adView = bind(ad);

        assertEquals("Headline", text(adView, R.id.ad_headline));
        assertEquals("Body", text(adView, R.id.ad_body));
        assertEquals("Install", text(adView, R.id.ad_call_to_action));
        assertEquals("Maker", text(adView, NativeAdViewHelper.findId(activity, "ad_advertiser")));
        // A rating of 4.5 is written as the text "4.5".
        assertEquals("4.5", text(adView, R.id.ad_rating));
        // assertSame requires the Image's own drawable instance on the icon view.
        assertSame(icon, ((ImageView) adView.findViewById(R.id.ad_icon)).getDrawable());
        adView.findViewById(R.id.ad_media).performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void missingAssetsHideTheirViews() {
        // A single space in body and call to action counts as missing, as do an empty advertiser
        // and a rating of 0.0. A null icon hides both the icon and its frame.
        NativeAdView adView = bind(new NativeAd("Headline", " ", " ", "", 0.0, null, null));
        int[] hidden = {R.id.ad_body, R.id.ad_call_to_action, R.id.ad_icon, R.id.frame_ad_icon, R.id.box_rating,
                NativeAdViewHelper.findId(activity, "ad_advertiser")};
        for (int id : hidden) {
            assertEquals(View.GONE, visibility(adView, id));
        }
        // A null rating hides the rating box, while a real body stays visible.
        NativeAdView unrated = bind(new NativeAd("Headline", "Body", "Install", "Maker", null, null, null));
        assertEquals(View.GONE, visibility(unrated, R.id.box_rating));
        assertEquals(View.VISIBLE, visibility(unrated, R.id.ad_body));
    }
}
