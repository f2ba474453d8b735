// Stand-in for the ad SDK's NativeAd (an ad service is not rebuilt): a plain ad made by the caller
// and handed out by AdLoader.serve; the loader gives it the AdListener that its events go to.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Double starRating;
    private final Image icon;
    private final AdValue value;
    private AdListener adListener;
    private OnPaidEventListener paidListener;

    public NativeAd(String headline, String body, String callToAction, String advertiser, Double starRating,
                    Image icon, AdValue value) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.starRating = starRating;
        this.icon = icon;
        this.value = value;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** Set by the stand-in AdLoader when it hands the ad out. */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void destroy() {
        adListener = null;
        paidListener = null;
    }

    void recordImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (paidListener != null && value != null) {
            paidListener.onPaidEvent(value);
        }
    }

    // The landing page opens and is left at once, since nothing can be opened here.
    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
