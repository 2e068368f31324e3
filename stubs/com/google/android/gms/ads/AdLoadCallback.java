// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the load callback of full-screen ads.
package com.google.android.gms.ads;

/** Told once whether a full-screen ad loaded. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
