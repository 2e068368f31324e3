/*
 * Unlocks a tapped effect after a rewarded ad, or falls back to interstitials when no rewarded ad
 * is available. An earned reward for an online effect not yet downloaded starts its download and
 * progress bar; any other earned reward applies the effect through onSpiralItemClick. Both
 * fallback listeners repeat that same grant when their interstitial closes.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.prirara.video.editor.effect.R;
import android.widget.Toast;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;
import com.prirara.video.editor.effect.utils.RewardAdManager;

import java.util.HashMap;
import java.util.Map;

class SpiralItemRewardCallback extends RewardAdManager.RewardCallback {

    final CutSpiralActivity activity;
    final EffectRes res;

    SpiralItemRewardCallback(CutSpiralActivity activity, EffectRes res) {
        this.activity = activity;
        this.res = res;
    }

    @Override
    public void onRewardEarned(boolean flag) {
        // A false flag grants nothing.
        if (flag) {
            if (res != null && res.isOnlineRes()) {
                EffectOnlineRes onlineRes = (EffectOnlineRes) res;
                if (!onlineRes.isDownloaded()) {
                    activity.curDownloadEffectRes = onlineRes;
                    onlineRes.downloadRes(activity, 1);
                    activity.showDownloadProgressBar();
                    return;
                }
            }
            activity.onSpiralItemClick(res);
        }
        Map<String, String> map = new HashMap<>();
        map.put("by_ad", String.valueOf(flag));
    }

    @Override
    public void onAdUnavailable() {
        boolean isShown = false;
        // The config check picks the order: primary ad then standard interstitial with the
        // download listener, or the reverse with the gift listener.
        if (AdConfig.isNotAvailable("no_reward_st")) {
            // showAdType is set before each attempt to record which kind is showing, and reset to
            // 0 if nothing shows.
            activity.showAdType = 1;
            isShown = InterstitialAdManager.getInstance().showPrimaryAd(activity, new DownloadRewardAdListener(this), "download_reward_inter");
            if (!isShown) {
                activity.showAdType = 0;
                isShown = InterstitialAdManager.getInstance().showInterstitial(activity, new DownloadRewardAdListener(this), "download_reward_inter");
            }
            if (!isShown) {
                activity.showAdType = 0;
                // With no ad at all only a toast appears and nothing is granted.
                Toast.makeText(activity, R.string.no_ad_desc, Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.showAdType = 0;
            isShown = InterstitialAdManager.getInstance().showInterstitial(activity, new GiftRewardAdListener(this), "gift_reward_inter");
            if (!isShown) {
                activity.showAdType = 1;
                isShown = InterstitialAdManager.getInstance().showPrimaryAd(activity, new GiftRewardAdListener(this), "gift_reward_inter");
            }
            if (!isShown) {
                activity.showAdType = 0;
                Toast.makeText(activity, R.string.no_ad_desc, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
