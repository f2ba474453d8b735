// Stand-in for the ad SDK's AdLoader (an ad service is not rebuilt): the ad server is a queue of ads
// per ad unit id, filled by serve(). A load takes the next ad of its unit and answers later on the
// main looper, as the real SDK does; with none queued it fails with "No fill.".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class AdLoader {
    private static final Map<String, Queue<NativeAd>> served = new HashMap<>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Queues one ad for the unit; each ad is handed out once. */
    public static synchronized void serve(String adUnitId, NativeAd ad) {
        served.computeIfAbsent(adUnitId, id -> new ArrayDeque<>()).add(ad);
    }

    private static synchronized NativeAd next(String adUnitId) {
        Queue<NativeAd> queue = served.get(adUnitId);
        return queue == null ? null : queue.poll();
    }

    public void loadAd(AdRequest request) {
        NativeAd ad = next(builder.adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                }
                return;
            }
            ad.setAdListener(builder.adListener);
            if (builder.loadedListener != null) {
                builder.loadedListener.onNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener loadedListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
