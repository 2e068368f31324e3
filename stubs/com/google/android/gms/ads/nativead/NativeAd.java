// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a loaded native ad.
package com.google.android.gms.ads.nativead;

/** A native ad's assets; the stand-in's ads carry only a headline. */
public class NativeAd {
    private final String headline;
    private boolean destroyed;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /** Releases the ad. */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Told when a native ad has loaded. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
