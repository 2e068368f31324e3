// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the showing of a full-screen ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A loaded full-screen ad (interstitial, app open, rewarded). show puts a blank full-screen
 * window over the activity, plays for {@link AdDelivery#PLAY_TIME_MS}, and closes, reporting the
 * callbacks in the SDK's order: showed, impression, (reward), dismissed. An ad shows once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad over the activity; onWatched runs when it has played to the end, before it closes. */
    protected void present(Activity activity, Runnable onWatched) {
        if (shown) {
            fail(new AdError(1, "The ad has already been shown."));
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            fail(new AdError(3, "The ad can not be shown when app is not in foreground."));
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View blank = new View(activity);
        blank.setBackgroundColor(Color.DKGRAY);
        blank.setContentDescription("Ad");
        dialog.setContentView(blank, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        AdDelivery.later(() -> {
            if (onWatched != null) {
                onWatched.run();
            }
            dialog.dismiss();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }, AdDelivery.PLAY_TIME_MS);
    }

    private void fail(AdError error) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(error);
        }
    }
}
