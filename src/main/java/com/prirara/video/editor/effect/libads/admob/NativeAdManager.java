/*
 * Loads native ads and renders them into containers the caller supplies. Two slots are kept:
 * primaryAd, loaded from the single adUnitId by loadAd2, and listAd, filled by loadListAd, which
 * walks adUnitIds in order and moves on after a failure or a timeout of timeoutSec. showAdInGroup
 * renders the primary slot if it is ready, otherwise the list slot, then empties the used slot and
 * starts loading its replacement. Successful loads set AdManager's load state to TRUE. A click
 * sets its foreground state to TRUE and also empties the container holding the rendered ad.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.libads.Logger;
import com.prirara.video.editor.effect.libads.NativeMaskView;
import com.prirara.video.editor.effect.libads.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdManager {
    static NativeAdManager instance;
    public NativeAdItem primaryAd;
    public NativeAdItem listAd;
    /**
     * Empty by default, which the length check in preloadPrimary treats as no unit.
     */
    String adUnitId = "";
    String locationTag = "ad_all";
    List<String> adUnitIds;
    Context context;
    int timeoutSec = 30;
    /**
     * True from the moment a list ad loads until it is shown or clicked; while it is set,
     * loadListAd returns at once.
     */
    private boolean adLoaded;
    /**
     * Set by a list failure so that a pending timeout in the same chain does nothing; it is reset
     * at the start of each loadListAd call.
     */
    private boolean loadFailed = false;

    /**
     * Inflates the native template, binds the ad, lays a NativeMaskView over the whole template,
     * and records the template on the item so a later click can find its parent and empty it. A
     * null item adds nothing. The layout root must be a TemplateView, or the cast throws.
     */
    private void renderInto(NativeAdItem nativeAdItem, ViewGroup viewGroup) {
        if (nativeAdItem == null) {
            return;
        }
        View adView = LayoutInflater.from(context).inflate(R.layout.admob_native_ad_view, null, false);
        TemplateView view = (TemplateView) adView;
        view.setNativeAd(nativeAdItem.getNativeAd());
        NativeMaskView nativeMaskView = new NativeMaskView(context);
        view.addView(nativeMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        nativeAdItem.setTemplateView(view);
        viewGroup.addView(view);
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    Handler handler = new Handler();

    /**
     * Does nothing while primaryAd holds an item; showAdInGroup clears the slot before calling it.
     * Ids of five characters or fewer, including the empty default, are skipped.
     */
    private void preloadPrimary() {
        if (!AdConfig.isShowEnabled("native_as")) {
            return;
        }
        if (primaryAd != null) {
            return;
        }
        if (adUnitId != null && adUnitId.length() > 5) {
            loadAd2(new NativeAdItem(adUnitId, null));
        }
    }

    private void preloadList() {
        if (!AdConfig.isShowEnabled("native_as")) {
            return;
        }
        if (adUnitIds != null && adUnitIds.size() > 0) {
            loadListAd(0);
        }
    }

    public void preload() {
        preloadPrimary();
        preloadList();
    }

    private Runnable timeoutRunnable;
    private boolean timedOut;

    /**
     * Starts one AdLoader request for the item unless it is loading or ready. On success the item
     * takes the new NativeAd, destroying any previous one, gets a timestamp, and becomes primaryAd
     * whatever the caller meant it for. On failure the held NativeAd is destroyed and the item is
     * marked not loaded. Video assets start muted.
     */
    public void loadAd2(NativeAdItem nativeAdItem) {
        Logger.error("Admob_Native_view", locationTag + ":   " + nativeAdItem.getKey());
        if (nativeAdItem.isLoading() || nativeAdItem.isReady()) {
            return;
        }
        nativeAdItem.setLoading(true);
        AdLoader.Builder builder = new AdLoader.Builder(context, nativeAdItem.getKey());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (nativeAdItem.getNativeAd() != null) {
                    nativeAdItem.getNativeAd().destroy();
                }
                nativeAdItem.setNativeAd(nativeAd);
                nativeAdItem.setLoaded(true);
                nativeAdItem.setTimestamp(new Date().getTime());
                primaryAd = nativeAdItem;
                // Publishing TRUE tells observers of the load state that an ad can now be shown.
                AdManager.getInstance().getLoadState().setValue(Boolean.TRUE);
                Logger.error("Admob_Native_view", locationTag + "_Loaded");
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (nativeAdItem.getNativeAd() != null) {
                    nativeAdItem.getNativeAd().destroy();
                }
                nativeAdItem.setLoaded(false);
                nativeAdItem.setNativeAd(null);
                Logger.error("Admob_Native_view", locationTag + "_onAdFailedToLoad:   " + nativeAdItem.getKey() + "------" + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {
                Logger.error("Admob_Native_view", locationTag + "_onAdClicked");
                nativeAdItem.setLoaded(false);
                if (nativeAdItem.getTemplateView() != null) {
                    ViewParent parent = nativeAdItem.getTemplateView().getParent();
                    // Removes every child of the container, not only the template, so the
                    // container is left empty after a click.
                    if (parent != null) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                }
                AdManager.getInstance().getForegroundState().setValue(Boolean.TRUE);
                if (nativeAdItem.getListener() != null) {
                    nativeAdItem.getListener().onAdClicked();
                }
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * One step of the list waterfall. Each call builds a new item for adUnitIds[index], requests
     * it and posts a timeout; a failure or the timeout calls the next index, and an index past the
     * end stops the chain. Example with ids [A, B]: A gives no answer for 30 s, so the timeout
     * marks A expired and loads B. B loads, so listAd holds B, and adLoaded blocks further steps
     * until B is shown or clicked.
     */
    public void loadListAd(int index) {
        if (!AdConfig.isShowEnabled("native_as")) {
            return;
        }
        if(adLoaded){
            return;
        }
        adLoaded=false;
        loadFailed = false;
        if (adUnitIds == null) {
            return;
        }
        if (index >= adUnitIds.size()) {
            return;
        }
        // Starting from index 0 clears every runnable pending on handler, including the timeout of
        // an earlier chain.
        if (index == 0) {
            handler.removeCallbacksAndMessages(null);
        }
        final String key = "adlist_" + index;
        String adUnitId = adUnitIds.get(index);
        NativeAdItem item = new NativeAdItem(adUnitId, null);
        item.setLoading(true);
        // A one-element array lets the callbacks and the timeout of this call share one mutable
        // flag; each call gets its own.
        final boolean[] expired = new boolean[1];
        AdLoader.Builder builder = new AdLoader.Builder(context, item.getKey());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (item.getNativeAd() != null) {
                    item.getNativeAd().destroy();
                }
                // adLoaded and listAd are set even for an item whose timeout has already fired, so
                // a late answer from an earlier unit can still fill the slot.
                adLoaded = true;
                item.setNativeAd(nativeAd);
                item.setLoaded(true);
                item.setTimestamp(new Date().getTime());
                NativeAdItem nativeAdItem = item;
                listAd = nativeAdItem;
                AdManager.getInstance().getLoadState().setValue(Boolean.TRUE);
                Logger.error("Admob_Native_view", key + "_Loaded");
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (item.getNativeAd() != null) {
                    item.getNativeAd().destroy();
                }
                item.setLoaded(false);
                item.setNativeAd(null);
                // A failure from a unit that has already timed out is ignored, since its timeout
                // has advanced the chain.
                if (!expired[0]) {
                    // Cancels this step's pending timeout, along with anything else on handler,
                    // before moving to the next index.
                    handler.removeCallbacksAndMessages(null);
                    adLoaded = false;
                    loadFailed = true;
                    int nextIndex = index + 1;
                    loadListAd(nextIndex);
                }
                Logger.error("Admob_Native_view", key + "_onAdFailedToLoad:   " + item.getKey() + "------" + loadAdError.getMessage());

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {
                adLoaded = false;
                item.setLoaded(false);
                if (item.getTemplateView() != null) {
                    ViewParent parent = item.getTemplateView().getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                }
                Logger.error("Admob_Native_view", key + "_onAdClicked");
                AdManager.getInstance().getForegroundState().setValue(Boolean.TRUE);
                if (item.getListener() != null) {
                    item.getListener().onAdClicked();
                }
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // move on to the next unit if neither a load nor a failure arrived in time
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout acts only if no list ad has loaded and no failure has arrived since
                // the latest step began; otherwise the chain has already moved on or ended.
                if (!adLoaded && !loadFailed) {
                    adLoaded = false;
                    timedOut = true;
                    expired[0] = true;
                    int nextIndex = index + 1;
                    loadListAd(nextIndex);
                }
            }
        };
        // With timeoutSec at 30 this fires after 30,000 ms.
        handler.postDelayed(timeoutRunnable, timeoutSec * 1000);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A new id takes effect only at the next preloadPrimary, and only after primaryAd has been
     * emptied, because a held primary item is kept.
     */
    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            if (this.adUnitId.equals(adUnitId)) {
                return;
            }
        }
        this.adUnitId = adUnitId;
    }

    public void setAdUnitIds(List<String> adUnitIds) {
        // A null or empty list is ignored, and the previous ids stay in use.
        if (adUnitIds != null && adUnitIds.size() >= 1) {
            this.adUnitIds = adUnitIds;
        }
    }

    /**
     * Passes clearState as true, so when nothing is ready both slots are dropped and reloaded.
     */
    public boolean showAd(ViewGroup viewGroup, String tag) {
        return showAdInGroup(viewGroup, tag, true);
    }

    public boolean showAdInGroup(ViewGroup viewGroup, String tag, boolean clearState) {
        com.prirara.video.editor.effect.libads.Logger.error("Admob_Native_view", "show");
        // The primary slot is checked first, so a ready primary ad is always shown before a ready
        // list ad.
        if (primaryAd != null && primaryAd.getNativeAd() != null && primaryAd.isReady()) {
            Map map = new HashMap();
            map.put("adshowloc", tag + "_adall");
            FlurryAgent.logEvent("adshowloc", map);
            viewGroup.removeAllViews();
            renderInto(primaryAd, viewGroup);
            // The item is marked not loaded and the slot is cleared before preloadPrimary, so the
            // preload creates a fresh item for the same unit.
            primaryAd.setLoaded(false);
            Logger.error("Admob_NaAdmob_Native_viewtive_view", "show all");
            primaryAd = null;
            preloadPrimary();
            return true;
        } else if (listAd != null && listAd.getNativeAd() != null && listAd.isReady()) {
            viewGroup.removeAllViews();
            renderInto(listAd, viewGroup);
            Map map = new HashMap();
            map.put("adshowloc", tag + "_adlist");
            FlurryAgent.logEvent("adshowloc", map);
            Logger.error("Admob_NaAdmob_Native_viewtive_view", "show list");
            // adLoaded is cleared so that preloadList can start a new chain from index 0.
            adLoaded = false;
            listAd.setLoaded(false);
            listAd = null;
            preloadList();
            return true;
        } else {
            // With clearState false both slots are left as they are. With true, both are dropped,
            // including items still loading, and loading starts again for both.
            if(clearState) {
                adLoaded = false;
                primaryAd = null;
                listAd = null;
                preload();
            }
            Map map = new HashMap();
            map.put("adshowloc", tag + "_noad");
            FlurryAgent.logEvent("adshowloc", map);
            return false;
        }
    }
}
