/*
 * Base activity that can show an interstitial when the screen closes and an app-open ad when the
 * app comes back to the foreground. finish goes through InterstitialAdManager and may hold the
 * real finish until the ad closes, while finishNOAd closes directly. The static isBecameForeground
 * flag is read in onStart, turned into a per-activity pending flag and acted on in the following
 * onResume. Subclasses opt in by returning non-empty tags from getAppOpenTag and getBackAdTag; the
 * empty defaults turn both ads off.
 */
package com.prirara.video.editor.effect.libads;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.prirara.video.editor.effect.cut.utils.base.BaseActivity;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;

public class BaseAdActivity extends BaseActivity {

    private boolean showBackAd;
    private boolean showAppOpenAdWhenResume;
    /**
     * Shared by every instance; the first activity to start after it is set takes it and clears
     * it.
     */
    public static boolean isBecameForeground = false;
    private boolean isResumed;

    protected String getAppOpenTag() {
        return "";
    }

    protected String getBackAdTag() {
        return "";
    }


    @Override
    public void finish() {
        showBackAd = false;
        try {
            String tag = getBackAdTag();
            if (!TextUtils.isEmpty(tag)) {
                boolean backAd = AdConfig.isShowEnabled("back_main_int_as");
                if (backAd) {
                    showBackAd = true;
                    // When the interstitial shows, the activity closes only in onAdClosed; if
                    // showInterstitial returns false it closes at once.
                    if (!InterstitialAdManager.getInstance().showInterstitial(this, new AdListener() {
                        @Override
                        public void onAdClosed() {
                            finishNOAd();
                        }
                    }, tag)) {
                        finishNOAd();
                    }
                } else {
                    finishNOAd();
                }
            } else {
                finishNOAd();
            }
        } catch (Exception e) {
            // Any error while trying the ad still closes the activity.
            finishNOAd();
        }


    }

    public void finishNOAd() {
        // Calls the platform finish directly; calling finish here would try the ad again.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from an activity started for a result clears the flag, so that return shows
        // no app-open ad.
        isBecameForeground = false;
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception ignored) {
        }
        isResumed = false;

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception ignored) {
        }
        isResumed = true;
        if (showAppOpenAdWhenResume) {
            // Cleared before showing, so the ad is tried once per return to the foreground and not
            // on every resume.
            showAppOpenAdWhenResume = false;
            String openTag = getAppOpenTag();
            if (!TextUtils.isEmpty(openTag)) {
                try {
                    AdManager.getInstance().showAppOpenAd();
                } catch (Exception ignored) {
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isBecameForeground) {
            showAppOpenAdWhenResume = true;
            isBecameForeground = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
