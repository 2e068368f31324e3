// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a full-screen interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** An interstitial: loaded with {@link #load}, shown once full screen. */
public class InterstitialAd extends FullScreenAd {
    /** Requests an interstitial for the unit; the callback is told on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdDelivery.request(adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    /** Shows the ad over the activity. */
    public void show(Activity activity) {
        present(activity, null);
    }
}
