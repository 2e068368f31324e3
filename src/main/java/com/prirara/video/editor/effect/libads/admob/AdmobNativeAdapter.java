/*
 * Supplies AdMob native ad views by list position on top of AdViewCache. createView keeps one
 * NativeAdItem per position in views. The first call while visible starts an AdLoader request and
 * returns null. The load callback stores the ad and reports the position through onViewLoaded, and
 * a later call builds a TemplateView once and caches it in viewMap. A click or a failed load
 * resets the item, so the next visible createView requests again. destroy2 destroys the held ads,
 * detaches their views and clears both stores.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.prirara.video.editor.effect.libads.AdUnitIds;
import com.prirara.video.editor.effect.libads.AdViewCache;
import com.prirara.video.editor.effect.libads.NativeMaskView;
import com.prirara.video.editor.effect.libads.R;

import java.util.Date;
import java.util.Map;

public class AdmobNativeAdapter extends AdViewCache<NativeAdItem> {
    /**
     * Static, so one value is shared by every adapter instance. Each load reads it when its
     * AdLoader.Builder is created, so a change affects only requests started afterwards.
     */
    public static String adUnitId = AdUnitIds.resultUnitId;

    /**
     * Built once in the constructor and reused for every load request.
     */
    private AdRequest adRequest;


    public AdmobNativeAdapter(@NonNull Context context) {
        super(context);
        adRequest = new AdRequest.Builder().build();
    }


    /**
     * The template is inflated without a parent. A NativeMaskView is then added as its last child,
     * filling it, so the mask is drawn above the ad content.
     */
    private View createNativeView(NativeAdItem item) {
        TemplateView templateView = (TemplateView) LayoutInflater.from(context)
                .inflate(R.layout.admob_list_native_ad_view, null, false);
        templateView.setNativeAd(item.getNativeAd());
        NativeMaskView maskView = new NativeMaskView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        templateView.addView(maskView, params);
        return templateView;
    }

    @Nullable
    @Override
    public View createView(int position) {
        NativeAdItem tempItem = views.get(position);

        // A position seen for the first time gets an empty item, so loading state is tracked per
        // position even before any ad arrives.
        if (tempItem == null) {
            tempItem = new NativeAdItem(null, null);
            views.append(position, tempItem);
        }
        // Loads start only while visible and when the item is neither loaded nor loading.
        // setLoading(true) marks the item at once, so repeated calls before the callback return
        // null without sending a second request.
        if (visible && !tempItem.isLoaded() && !tempItem.isLoading()) {
            tempItem.setLoading(true);
            AdLoader.Builder builder =
                    new AdLoader.Builder(context.getApplicationContext(), adUnitId);
            // Effectively final copy of the item, captured by the callbacks below.
            NativeAdItem item = tempItem;
            builder.forNativeAd(nativeAd -> {
                // Any ad the item still holds is destroyed before it is replaced. If the adapter
                // was destroyed while the request was in flight, the new ad is destroyed as well
                // and is not stored.
                if (item.getNativeAd() != null) {
                    item.getNativeAd().destroy();
                }
                if (destroyed) {
                    nativeAd.destroy();
                    return;
                }
                item.setNativeAd(nativeAd);
                // setLoaded(true) also clears loading, so the next createView for this position
                // takes the loaded branch and builds the view.
                item.setLoaded(true);
                item.setTimestamp(new Date().getTime());
                if (getListener() != null) {
                    getListener().onViewLoaded(position);
                }
            });
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // A click resets the item as if the load had failed: the cached view
                            // is dropped from viewMap and detached from its parent, the ad is
                            // destroyed, and onViewFailed is reported. The next visible createView
                            // for this position then requests a fresh ad.
                            item.setLoaded(false);
                            View v = viewMap.put(item, null);
                            if (v != null && v.getParent() != null) {
                                ((ViewGroup) v.getParent()).removeAllViews();
                            }
                            if (item.getNativeAd() != null) {
                                item.getNativeAd().destroy();
                                item.setNativeAd(null);
                            }
                            if (getListener() != null) {
                                getListener().onViewFailed(position);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (item.getNativeAd() != null) {
                                item.getNativeAd().destroy();
                            }
                            // setLoaded(false) also clears loading, which is what lets a retry
                            // start. No listener is called here, so the position stays empty until
                            // createView runs again while visible.
                            item.setLoaded(false);
                            item.setNativeAd(null);
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    }
            ).build();
            adLoader.loadAd(adRequest);
        } else if (tempItem.isLoaded()) {
            View view = viewMap.get(tempItem);
            if (view == null) {
                view = createNativeView(tempItem);
                viewMap.put(tempItem, view);
            }
            return view;
        }
        // Null means there is nothing to show yet: not visible, still loading, or a request was
        // just started.
        return null;
    }

    @Override
    public void destroy2() {
        super.destroy2();
        // super.destroy2 runs first. Then each cached entry's ad is destroyed and its view is
        // detached before both stores are cleared.
        for (Map.Entry<NativeAdItem, View> entry : viewMap.entrySet()) {
            NativeAd nativeAd = entry.getKey().getNativeAd();
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            View view = entry.getValue();
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }
        views.clear();
        viewMap.clear();
    }
}
