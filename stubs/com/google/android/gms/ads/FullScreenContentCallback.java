// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): callbacks of full-screen ads.
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad (interstitial, app open, rewarded); each does nothing by default. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
