// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a loaded native ad.
package com.google.android.gms.ads.nativead;

/** A native ad's assets; the stand-in's ads carry only a headline. */
public class NativeAd {
    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /** Releases the ad; the stand-in's ad holds nothing to release. */
    public void destroy() {
    }

    /** Told when a native ad has loaded. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
