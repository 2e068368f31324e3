/*
 * Holds the state of one native ad slot: the ad, a key, and the loaded and loading flags that
 * AdmobNativeAdapter checks to decide whether to request, wait or build a view.
 */
package com.prirara.video.editor.effect.libads.admob;

import com.google.android.gms.ads.nativead.NativeAd;
import com.prirara.video.editor.effect.libads.AdSlot;

public class NativeAdItem implements AdSlot {
    private boolean loaded = false, loading = false;
    private NativeAd nativeAd;
    private TemplateView templateView;
    private String key;
    private AdClickListener listener;

    public NativeAdItem(String key, NativeAd nativeAd) {
        this.key = key;
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public String getKey() {
        return key;
    }

    public AdClickListener getListener() {
        return listener;
    }

    public TemplateView getTemplateView() {
        return templateView;
    }

    /**
     * Ready means loaded and not expired. isExpired returns false unconditionally, so this
     * currently equals isLoaded.
     */
    public boolean isReady() {
        return loaded && !isExpired();
    }

    public void setTimestamp(long t) {

    }

    public boolean isExpired() {
        return false;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Each setter clears the other flag, so loaded and loading are never both true.
     * setLoaded(false) leaves the item idle and free for a new request.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        this.loading = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        this.loaded = false;
    }

    public void setTemplateView(TemplateView templateView) {
        this.templateView = templateView;
    }

    public interface AdClickListener {
        void onAdClicked();
    }
}
