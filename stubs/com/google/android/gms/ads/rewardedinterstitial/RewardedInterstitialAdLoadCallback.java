// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): load callback of rewarded interstitials.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Told whether a rewarded interstitial loaded. */
public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
