/*
 * Holds one banner AdView with its unit id, an optional click listener, and two flags, loaded and
 * displayed. The setters make each flag clear the other, so at most one of them is true at a time.
 */
package com.prirara.video.editor.effect.libads.admob;

import com.google.android.gms.ads.AdView;

public class BannerAdHolder {
    private String adUnitId;
    private AdView adView;
    private AdClickListener listener;
    private boolean loaded = false;
    private boolean displayed = false;

    public BannerAdHolder(String adUnitId, AdView adView) {
        this.adUnitId = adUnitId;
        this.adView = adView;
    }

    public AdView getAdView() {
        return adView;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return loaded && !isExpired();
    }

    public AdClickListener getListener() {
        return listener;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }
    /**
     * Recording a load resets displayed, so a freshly loaded banner can be shown again.
     * setDisplayed likewise clears loaded, so a shown banner is no longer reported as ready.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        this.displayed = false;
    }
    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
        this.loaded = false;
    }

    public boolean isExpired() {
        return false;
    }

    public interface AdClickListener {
        void onAdClicked();
    }

    public void setTimeoutMs(long timeoutMs) {
    }
}
