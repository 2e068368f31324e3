// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** An app-open ad: loaded with {@link #load}, shown once full screen when the app comes back. */
public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** Requests an app-open ad for the unit; the callback is told on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        // The orientation argument is ignored here, while the SDK requests an ad for that
        // orientation.
        AdDelivery.request(adUnitId, () -> callback.onAdLoaded(new AppOpenAd()), callback::onAdFailedToLoad);
    }

    /** Shows the ad over the activity. */
    public void show(Activity activity) {
        present(activity, null);
    }

    /** Told whether an app-open ad loaded. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
