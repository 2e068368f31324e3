/*
 * Tracks one interstitial unit id through its load cycle. startLoading drops any held ad and marks
 * a load as pending; setAd ends the load and marks the holder loaded only when a non-null ad
 * arrives.
 */
package com.prirara.video.editor.effect.libads.admob;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdHolder {
    private InterstitialAd ad;
    private String adUnitId;
    private boolean loaded = false;
    private boolean loading = false;

    public InterstitialAdHolder(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Passing null both records a failed load and releases an ad that is about to be shown,
     * leaving the holder free for another startLoading.
     */
    public void setAd(InterstitialAd ad) {
        this.ad = ad;
        this.loading = false;
        if (ad != null) {
            loaded = true;
        } else {
            loaded = false;
        }
    }

    public void startLoading() {
        this.loaded = false;
        this.loading = true;
        this.ad = null;
    }
}
