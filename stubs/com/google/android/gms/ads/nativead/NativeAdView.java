// Stand-in for the ad SDK's NativeAdView (an ad service is not rebuilt): it keeps the asset views
// set on it, makes each a click target once an ad is set, and records one impression once it is
// attached to a window with an ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private NativeAd nativeAd;
    private boolean impressionRecorded;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setIconView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setMediaView(MediaView view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    public void setAdvertiserView(View view) {
        addAssetView(view);
    }

    private void addAssetView(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        for (View view : assetViews) {
            view.setOnClickListener(v -> {
                if (nativeAd != null) {
                    nativeAd.recordClick();
                }
            });
        }
        recordImpressionOnce();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionOnce();
    }

    private void recordImpressionOnce() {
        if (nativeAd != null && !impressionRecorded && isAttachedToWindow()) {
            impressionRecorded = true;
            nativeAd.recordImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
