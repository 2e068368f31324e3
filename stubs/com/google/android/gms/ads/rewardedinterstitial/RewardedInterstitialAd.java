// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a rewarded interstitial ad.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/** A rewarded interstitial: a user who watches it to the end earns one reward, then it closes. */
public class RewardedInterstitialAd extends FullScreenAd {
    /** Requests a rewarded interstitial for the unit; the callback is told on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        AdDelivery.request(adUnitId, () -> callback.onAdLoaded(new RewardedInterstitialAd()),
                callback::onAdFailedToLoad);
    }

    /** Shows the ad; the listener is told of the reward once it has played to the end. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, () -> {
            if (listener != null) {
                // The reward is always an amount of 1 of type "reward" here, while the SDK reports
                // the amount and type set for the ad unit.
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
            }
        });
    }
}
