package com.prirara.video.editor.effect.helper;

import android.app.Activity;

import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;

/**
 * Shows an interstitial on entering or leaving a screen, when its remote switch passes: on
 * leaving ("back_main_int_as") or on entering ("inter_as"). The placement tag tells home from the
 * result screens in the analytics.
 */
public class InterstitialLauncher {
    private final boolean fromHome;
    private final boolean onLeave;

    /**
     * @param fromHome true on the home screen, false on a result screen
     * @param onLeave  true when the user is leaving the screen, false when it opens
     */
    public InterstitialLauncher(boolean fromHome, boolean onLeave) {
        this.fromHome = fromHome;
        this.onLeave = onLeave;
    }

    /**
     * Shows a loaded interstitial over the activity; true when one is shown.
     */
    public boolean show(Activity activity) {
        String key = onLeave ? "back_main_int_as" : "inter_as";
        if (!AdConfig.isShowEnabled(key)) {
            return false;
        }
        String tag = (fromHome ? "home" : "result") + (onLeave ? "_back" : "_enter");
        return InterstitialAdManager.getInstance().showInterstitial(activity, null, tag);
    }
}
