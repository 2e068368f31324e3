// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): callbacks of banner and native ads.
package com.google.android.gms.ads;

/** Callbacks of an ad view or native ad loader; every method does nothing by default. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
