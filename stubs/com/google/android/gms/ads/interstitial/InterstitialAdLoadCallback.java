// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): load callback of interstitials.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Told whether an interstitial loaded. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
