/*
 * Handles the result of a rewarded-ad attempt for one effect. An earned reward opens the effect
 * through the fragment's onItemClick. When no rewarded ad is available, it tries two interstitial
 * display methods in an order chosen by AdConfig, and the effect opens when the shown ad closes.
 * If neither ad can be shown, it shows a toast.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;
import com.prirara.video.editor.effect.utils.RewardAdManager;

import java.util.HashMap;
import java.util.Map;

class DownloadRewardCallback extends RewardAdManager.RewardCallback {
    final EffectListFragment fragment;
    final EffectRes res;

    DownloadRewardCallback(EffectListFragment fragment, EffectRes res) {
        this.fragment = fragment;
        this.res = res;
    }

    @Override
    public void onRewardEarned(boolean earned) {
        // Only an earned reward opens the effect; when the reward is not earned the user stays on
        // the list.
        if (earned) {
            fragment.onItemClick(res);
        }
        Map m = new HashMap<String, String>();
        m.put("by_ad", String.valueOf(earned));
    }

    // no rewarded ad: fall back to interstitial ads, toast if none can be shown
    @Override
    public void onAdUnavailable() {
        // The no_reward_st check only decides which interstitial method is tried first and which
        // closed-listener is used; both listeners open the same effect when their ad closes.
        if (AdConfig.isNotAvailable("no_reward_st")) {
            boolean shown = InterstitialAdManager.getInstance().showPrimaryAd(fragment.getActivity(),
                    new DownloadAdClosedListener(this), "download_reward_inter");
            if (!shown) {
                shown = InterstitialAdManager.getInstance().showInterstitial(fragment.getActivity(),
                        new DownloadAdClosedListener(this), "download_reward_inter");
            }
            // The toast appears only when both display methods returned false, so the tap
            // otherwise ends without opening anything.
            if (!shown) {
                Toast.makeText(fragment.getActivity(), R.string.no_reward, Toast.LENGTH_SHORT).show();
            }
        } else {
            boolean shown = InterstitialAdManager.getInstance().showInterstitial(fragment.getActivity(),
                    new GiftAdClosedListener(this),
                    "gift_reward_inter");

            if (!shown) {
                shown = InterstitialAdManager.getInstance().showPrimaryAd(fragment.getActivity(),
                        new GiftAdClosedListener(this), "gift_reward_inter");
            }
            if (!shown) {
                Toast.makeText(fragment.getActivity(), R.string.no_reward, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
