/*
 * Loads native ads under caller-chosen names and keeps one AdEntry per name. It shows each ad
 * either as an overlay added to the host activity or full screen through NativeAdActivity. Every
 * ad event goes to the Unity object "NativeAdReceiver" as a method name plus "adName" or
 * "adName|detail". Most public methods post their work to the UI thread, while isAdLoaded and
 * hideNativeAd read the map on the caller's thread. A name must finish loading, signalled by
 * OnNativeAdLoaded, before a show call can succeed. Both show paths choose the layout resource
 * "ad_layout_" plus the trimmed, lower-cased name.
 */
package com.cyvonia.admob.nativead;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeAdPlugin {
    private final Activity activity;
    // Written on the UI thread, read by isAdLoaded and hideNativeAd on the caller's thread.
    private final Map<String, AdEntry> entries = Collections.synchronizedMap(new HashMap<>());

    /**
     * Holds one loaded ad plus the overlay views, which are created only on the first showNativeAd
     * for that name. nativeAd is volatile because isAdLoaded reads it off the UI thread.
     */
    private static class AdEntry {
        FrameLayout container;
        NativeAdView adView;
        volatile NativeAd nativeAd;

        /**
         * Tears down the ad view, detaches the overlay from its parent, then destroys the ad. Each
         * field is set to null afterwards, so a second call does nothing.
         */
        void destroy() {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (container != null) {
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    parent.removeView(container);
                }
                container = null;
            }
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }

    public NativeAdPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cast truncates: 50 dp at density 2.75 is 137.5, which becomes 137 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // Maps the position index to Gravity flags; unknown positions are centered.
    private int gravityFromPosition(int position) {
        // Position 6 has no case, so it falls to the default and is centered like any value below
        // 0 or above 8.
        switch (position) {
            case 0:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 1:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.TOP | Gravity.LEFT;
            case 3:
                return Gravity.TOP | Gravity.RIGHT;
            case 4:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 5:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 7:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case 8:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Removes the name from the map and destroys its views and ad. Nothing happens if the name is
     * absent.
     */
    private void removeEntry(String adName) {
        AdEntry entry = entries.remove(adName);
        if (entry != null) {
            entry.destroy();
        }
    }

    /**
     * Turns the SDK's precision constant into the text used in the paid-event message. Any other
     * value gives "UNKNOWN".
     */
    private String precisionTypeName(int precisionType) {
        if (precisionType == AdValue.PrecisionType.ESTIMATED) {
            return "ESTIMATED";
        }
        if (precisionType == AdValue.PrecisionType.PRECISE) {
            return "PRECISE";
        }
        if (precisionType == AdValue.PrecisionType.PUBLISHER_PROVIDED) {
            return "PUBLISHER_PROVIDED";
        }
        return "UNKNOWN";
    }


    /**
     * Tear-down is posted to the UI thread, so it has not yet happened when this call returns.
     */
    public void destroy() {
        removeAllNativeAds();
    }


    /**
     * The lookup runs on the caller's thread, so a name that is not stored yet does nothing and
     * sends no message. With isDestroy set, the entry stays in the map with a null ad, so
     * isAdLoaded returns false and a later show reports "Ad not loaded". Without it, the overlay
     * is only hidden, and the next showNativeAd reuses it unchanged, ignoring new size and
     * position.
     */
    public void hideNativeAd(String adName, boolean isDestroy) {
        AdEntry entry = entries.get(adName);
        if (entry != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (isDestroy) {
                            entry.destroy();
                        } else {
                            FrameLayout container = entry.container;
                            if (container != null) {
                                container.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("NativeAdPlugin", "UI thread error: " + e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Returns true only while an entry exists and its ad has not been destroyed.
     */
    public boolean isAdLoaded(String adName) {
        AdEntry entry = entries.get(adName);
        return entry != null && entry.nativeAd != null;
    }

    /**
     * Each call builds a fresh AdLoader on the UI thread, with AdChoices at top left and video
     * muted or not as requested. A failed load sends OnNativeAdLoadFailed and leaves any earlier
     * entry for that name in place.
     */
    public void loadNativeAd(String adName, String adUnitId, boolean startMuted) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(startMuted).build();
                    NativeAdOptions options = new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                            .setVideoOptions(videoOptions)
                            .build();
                    new AdLoader.Builder(activity, adUnitId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    // A successful load for a name that already has an entry
                                    // destroys the old ad and overlay first. The next showNativeAd
                                    // therefore builds new views for the new ad.
                                    removeEntry(adName);
                                    AdEntry entry = new AdEntry();
                                    entry.nativeAd = nativeAd;
                                    entries.put(adName, entry);
                                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        public void onPaidEvent(AdValue adValue) {
                                            // The message reads "name|micros|currency|precision",
                                            // for example "banner|12500|USD|ESTIMATED" for 12500
                                            // micros, which is 0.0125 units of that currency.
                                            UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdPaid", adName + "|" + adValue.getValueMicros()
                                                    + "|" + adValue.getCurrencyCode() + "|" + precisionTypeName(adValue.getPrecisionType()));
                                        }
                                    });
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdLoaded", adName);
                                }
                            }).withAdListener(new AdListener() {
                                public void onAdClicked() {
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdClicked", adName);
                                }

                                public void onAdClosed() {
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdClosed", adName);
                                }

                                public void onAdFailedToLoad(LoadAdError error) {
                                    String message;
                                    if (error != null) {
                                        message = error.getMessage();
                                    } else {
                                        // A null error still produces a failure message, so Unity
                                        // always learns that the load ended.
                                        message = "error is null";
                                    }
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdLoadFailed", adName + "|" + message);
                                }

                                public void onAdImpression() {
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdImpression", adName);
                                }

                                public void onAdOpened() {
                                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdOpened", adName);
                                }
                            }).withNativeAdOptions(options).build().loadAd(new AdRequest.Builder().build());
                } catch (Exception e) {
                    Log.e("NativeAdPlugin", "UI thread error: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Destroys every stored entry on the UI thread and then empties the map.
     */
    public void removeAllNativeAds() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    for (AdEntry entry : entries.values()) {
                        entry.destroy();
                    }
                    entries.clear();
                } catch (Exception e) {
                    Log.e("NativeAdPlugin", "UI thread error: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Removal runs on the UI thread, because destroying an entry detaches its overlay view.
     */
    public void removeNativeAd(String adName) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    removeEntry(adName);
                } catch (Exception e) {
                    Log.e("NativeAdPlugin", "UI thread error: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Hands the stored ad to NativeAdActivity through its static fields and starts it with no
     * transition animation. The entry keeps the same NativeAd, so the activity and this map share
     * one ad object. Example: the name " Native_Full_Screen " selects layout
     * "ad_layout_native_full_screen".
     */
    public void showFullNativeAd(String adName) {
        this.activity.runOnUiThread(() -> {
            AdEntry adEntry = entries.get(adName);
            // An empty string means no error was found; otherwise it already holds the
            // "adName|reason" text sent to Unity.
            String error = "";
            if (adEntry == null) {
                error = adName + "|Ad not found";
            } else if (adEntry.nativeAd == null) {
                error = adName + "|Ad not loaded";
            }
            if (!error.isEmpty()) {
                UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", error);
            } else {
                String layoutName = "ad_layout_" + adName.trim().toLowerCase();
                NativeAdActivity.nativeAd = adEntry.nativeAd;
                NativeAdActivity.adName = adName;
                NativeAdActivity.layoutName = layoutName;
                Intent intent = new Intent(activity, NativeAdActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * width and height are in dp and position picks the gravity. The overlay is built only the
     * first time for an entry, so later calls only make it visible again.
     */
    public void showNativeAd(String adName, int width, int height, int position) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AdEntry entry = entries.get(adName);
                    String error = "";
                    if (entry == null) {
                        error = adName + "|Ad not found";
                    } else if (entry.nativeAd == null) {
                        error = adName + "|Ad not loaded";
                    }
                    if (!error.isEmpty()) {
                        UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", error);
                    } else {
                        if (entry.container == null) {
                            String layoutName = "ad_layout_" + adName.trim().toLowerCase();
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            int layoutRes = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
                            // The lookup returns 0 when no layout has that name. Checking for 0
                            // first turns that case into a "not found" message instead of an
                            // inflate exception.
                            View layoutView = layoutRes == 0 ? null : inflater.inflate(layoutRes, null);
                            if (layoutView == null) {
                                UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", adName + "|" + layoutName + " not found");
                                return;
                            }
                            NativeAdView nativeAdView = layoutView.findViewById(NativeAdViewHelper.findId(activity, "native_ad_view"));
                            if (nativeAdView == null) {
                                UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", adName + "|" + layoutName + " is invalid: NativeAdView not found");
                                return;
                            }
                            NativeAdViewHelper.populateNativeAdView(activity, entry.nativeAd, nativeAdView);
                            // Unlike the full-screen activity, a click here only sends
                            // OnNativeAdUserClose and leaves the overlay on screen.
                            View closeBtn = layoutView.findViewById(NativeAdViewHelper.findId(activity, "ad_close_btn"));
                            if (closeBtn != null) {
                                closeBtn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdUserClose", adName);
                                    }
                                });
                                TextView tvCountDown = layoutView.findViewById(NativeAdViewHelper.findId(activity, "tv_count_down"));
                                if (tvCountDown != null) {
                                    closeBtn.setVisibility(View.GONE);
                                    // Same five-second countdown as the full-screen activity: the
                                    // close button appears only once the timer ends.
                                    new CountDownTimer(5000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            int secondsLeft = (int) Math.ceil(millisUntilFinished / 1000.0);
                                            tvCountDown.setText(String.valueOf(secondsLeft));
                                        }

                                        public void onFinish() {
                                            tvCountDown.setVisibility(View.GONE);
                                            closeBtn.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                }
                            }
                            // The layout's root must be a FrameLayout. Any other root throws here,
                            // and the catch reports OnNativeAdShowFailed with the exception
                            // message.
                            FrameLayout container = (FrameLayout) layoutView;
                            // A size of 0 or less becomes MATCH_PARENT.
                            int widthPx = width > 0 ? dpToPx(width) : FrameLayout.LayoutParams.MATCH_PARENT;
                            int heightPx = height > 0 ? dpToPx(height) : FrameLayout.LayoutParams.MATCH_PARENT;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, heightPx);
                            // Gravity is set only when at least one size is explicit. For example,
                            // width 320, height 50 and position 1 give a bottom-centred 320×50 dp
                            // strip, while 0 and 0 fill the parent, so gravity has no effect.
                            if (width > 0 || height > 0) {
                                params.gravity = gravityFromPosition(position);
                            }
                            // addContentView stacks the overlay on top of the activity's existing
                            // content instead of replacing it.
                            activity.addContentView(container, params);
                            entry.adView = nativeAdView;
                            entry.container = container;
                        }
                        // Runs for both new and reused overlays, so it undoes an earlier
                        // hideNativeAd that only set the overlay to GONE.
                        entry.container.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("NativeAdPlugin", "UI thread error: " + e.getMessage(), e);
                    UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", adName + "|" + e.getMessage());
                }
            }
        });
    }
}
