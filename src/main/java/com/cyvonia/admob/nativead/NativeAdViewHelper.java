/*
 * Looks up view IDs by name at runtime, with getIdentifier, instead of using compile-time R
 * constants, so any host package that has views with those names can serve as the layout.
 * populateNativeAdView finds each asset view by name, registers it with the NativeAdView, and
 * fills or hides it depending on whether the ad supplies that asset. It binds the ad last.
 * NativeAdActivity and NativeAdPlugin both call it right after inflating a layout, and both use
 * findId for their own views.
 */
package com.cyvonia.admob.nativead;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdViewHelper {
    /**
     * Returns 0 when the host package has no ID with that name.
     */
    public static int findId(Activity activity, String id) {
        return activity.getResources().getIdentifier(id, "id", activity.getPackageName());
    }

    /**
     * A null ad returns at once and leaves the views untouched. Each asset setter runs even when
     * its view was not found, so a missing view is simply registered as absent.
     */
    public static void populateNativeAdView(Activity activity, NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd == null) {
            return;
        }
        try {
            // Makes the ad view visible if the layout leaves it gone, so a filled ad is not left
            // hidden.
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
            TextView tvHeadline = adView.findViewById(findId(activity, "ad_headline"));
            adView.setHeadlineView(tvHeadline);
            if (tvHeadline != null) {
                tvHeadline.setText(nativeAd.getHeadline());
            }

            ImageView imgIcon = adView.findViewById(findId(activity, "ad_icon"));
            View frameIcon = adView.findViewById(findId(activity, "frame_ad_icon"));
            adView.setIconView(imgIcon);
            // The icon frame is shown or hidden along with the icon, but only when the layout also
            // has an ad_icon view.
            if (imgIcon != null) {
                NativeAd.Image adIcon = nativeAd.getIcon();
                if (adIcon == null) {
                    imgIcon.setVisibility(View.GONE);
                    if (frameIcon != null) {
                        frameIcon.setVisibility(View.GONE);
                    }
                } else {
                    imgIcon.setVisibility(View.VISIBLE);
                    if (frameIcon != null) {
                        frameIcon.setVisibility(View.VISIBLE);
                    }
                    imgIcon.setImageDrawable(adIcon.getDrawable());
                }
            }
            TextView tvBody = adView.findViewById(findId(activity, "ad_body"));
            adView.setBodyView(tvBody);
            if (tvBody != null) {
                // isBlank hides a body made only of whitespace. The advertiser check below uses
                // isEmpty, so a whitespace-only advertiser name stays visible.
                if (nativeAd.getBody() == null || nativeAd.getBody().isBlank()) {
                    tvBody.setText("");
                    tvBody.setVisibility(View.GONE);
                } else {
                    tvBody.setVisibility(View.VISIBLE);
                    tvBody.setText(nativeAd.getBody());
                }
            }
            MediaView mediaView = adView.findViewById(findId(activity, "ad_media"));
            adView.setMediaView(mediaView);
            TextView tvCta = adView.findViewById(findId(activity, "ad_call_to_action"));
            adView.setCallToActionView(tvCta);
            if (tvCta != null) {
                if (nativeAd.getCallToAction() == null || nativeAd.getCallToAction().isBlank()) {
                    tvCta.setVisibility(View.GONE);
                } else {
                    tvCta.setVisibility(View.VISIBLE);
                    tvCta.setText(nativeAd.getCallToAction());
                }
            }
            TextView tvAdvertiser = adView.findViewById(findId(activity, "ad_advertiser"));
            adView.setAdvertiserView(tvAdvertiser);
            if (tvAdvertiser != null) {
                if (nativeAd.getAdvertiser() == null || nativeAd.getAdvertiser().isEmpty()) {
                    tvAdvertiser.setText("");
                    tvAdvertiser.setVisibility(View.GONE);
                } else {
                    tvAdvertiser.setText(nativeAd.getAdvertiser());
                    tvAdvertiser.setVisibility(View.VISIBLE);
                }
            }
            View boxRating = adView.findViewById(findId(activity, "box_rating"));
            TextView tvRating = adView.findViewById(findId(activity, "ad_rating"));
            Double starRating = nativeAd.getStarRating();
            if (tvRating != null) {
                // A missing or non-positive rating hides both the rating text and its box. The box
                // is updated only when the rating text view exists.
                if (starRating == null || starRating <= 0.0d) {
                    if (boxRating != null) {
                        boxRating.setVisibility(View.GONE);
                    }
                    tvRating.setVisibility(View.GONE);
                    tvRating.setText("");
                } else {
                    if (boxRating != null) {
                        boxRating.setVisibility(View.VISIBLE);
                    }
                    tvRating.setVisibility(View.VISIBLE);
                    // The rating is shown as the raw double, so 4.5 appears as "4.5" and 4.0 as
                    // "4.0".
                    tvRating.setText(String.valueOf(starRating));
                }
            }
            // Binds the ad to the views registered above, which is why it comes after every
            // setter.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            // Errors are only logged. The caller carries on and may show a partly filled view.
            Log.e("NativeAdHelper", "populateNativeAdView: ", e);
        }
    }
}
