/*
 * Shows one already loaded native ad full screen over a transparent, immersive window, using a
 * layout resource found by name at runtime. NativeAdPlugin.showFullNativeAd fills the three static
 * fields and then starts this activity. onCreate sets up the window, checks that the ad and layout
 * name are present, and calls showNativeAdLayout. That method inflates the layout, fills it
 * through NativeAdViewHelper and wires an optional close button with a five-second countdown.
 * Outcomes go to the Unity object "NativeAdReceiver" as "OnNativeAdShowFailed" or
 * "OnNativeAdUserClose", keyed by the ad name.
 */
package com.cyvonia.admob.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

public class NativeAdActivity extends Activity {
    /**
     * The ad, its name and its layout name pass from NativeAdPlugin through these static fields,
     * not through the Intent, so they must be set before the activity starts. This class reads
     * them but never clears them.
     */
    static NativeAd nativeAd;
    static String adName;
    static String layoutName;

    /**
     * The resource lookup returns 0 for a name with no matching layout, so inflate throws. The
     * catch then reports "adName|message" and finishes, the same result as a missing NativeAdView.
     */
    private void showNativeAdLayout() {
        try {
            int layoutRes = getResources().getIdentifier(layoutName, "layout", getPackageName());
            View layoutView = LayoutInflater.from(this).inflate(layoutRes, null);
            NativeAdView nativeAdView = layoutView.findViewById(NativeAdViewHelper.findId(this, "native_ad_view"));
            if (nativeAdView == null) {
                UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", adName + "|" + "NativeAdView not found");
                finish();
                return;
            }
            NativeAdViewHelper.populateNativeAdView(this, nativeAd, nativeAdView);
            View closeBtn = layoutView.findViewById(NativeAdViewHelper.findId(this, "ad_close_btn"));
            if (closeBtn != null) {
                // On this path the close button is what finishes the activity after a successful
                // show, because back presses are ignored.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdUserClose", adName);
                        finish();
                    }
                });
                // If the layout has a countdown view, the close button stays hidden until the
                // five-second timer ends.
                TextView tvCountDown = layoutView.findViewById(NativeAdViewHelper.findId(this, "tv_count_down"));
                if (tvCountDown != null) {
                    closeBtn.setVisibility(View.GONE);
                    new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Rounding up shows whole seconds still left: with 4990 ms remaining,
                            // 4.99 becomes 5. With 990 ms remaining it becomes 1, so the label
                            // never shows 0 before onFinish hides it.
                            int secondsLeft = (int) Math.ceil(millisUntilFinished / 1000.0);
                            tvCountDown.setText(String.valueOf(secondsLeft));
                        }

                        @Override
                        public void onFinish() {
                            tvCountDown.setVisibility(View.GONE);
                            closeBtn.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }
            }
            // The content view is set only after the ad has been bound and the button wired, so a
            // failed show never puts a half-built layout on screen.
            setContentView(layoutView);
        } catch (Exception exception) {
            Log.e("NativeAdActivity", "Error showing ad", exception);
            UnityPlayer.UnitySendMessage("NativeAdReceiver", "OnNativeAdShowFailed", adName + "|" + exception.getMessage());
            finish();
        }
    }

    /**
     * The override is empty, so the back key does nothing while the ad is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // API 30 and later hide the system bars through WindowInsetsController, letting a swipe
        // show them briefly. Older versions use the fullscreen flag and immersive-sticky system UI
        // flags to get the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
        // If the static fields were not set, the activity closes without sending any message to
        // Unity.
        if (nativeAd == null || layoutName == null) {
            finish();
            return;
        }
        showNativeAdLayout();
    }
}
