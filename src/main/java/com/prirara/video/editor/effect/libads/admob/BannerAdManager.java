/*
 * Loads AdMob banners along two paths and hands a ready one to a container on request. One path
 * loads the single unit id at adaptive width. The other walks the list of unit ids in order, at
 * standard banner size, moving to the next id after a failure or a timeout. Both paths leave their
 * ready holder in a field and set loadedLiveData; showAd places the single-unit ad first, then the
 * list ad, and otherwise starts a fresh preload. setContext must be called before any load,
 * because every AdView and the adaptive size are built from that context.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.libads.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdManager {
    /**
     * Ready single-unit banner; showAd clears it after placing it, and preloadUnitAd loads a new
     * one only while it is null.
     */
    public BannerAdHolder loadedAd;
    public List<BannerAdHolder> adHistory;
    String unitId = "";
    Context context;
    static BannerAdManager instance;
    /**
     * Ready banner from the unit-id list, filled by loadAdAt and cleared by showAd.
     */
    public BannerAdHolder loadedListAd;
    MutableLiveData<Boolean> loadedLiveData = new MutableLiveData<>();
    MutableLiveData<Boolean> clickedLiveData = new MutableLiveData<>();

    List<String> adUnitIds;


    /**
     * Wait before loadAdAt moves on to the next id; 30 gives a 30000 ms delay.
     */
    int timeoutSeconds = 30;
    /**
     * Set true only when a list ad loads, and loadAdAt returns at once while it is true, so no new
     * list load starts until showAd, an ad opening or a failure clears it.
     */
    private boolean loading;
    private boolean timedOut;
    /**
     * Cleared at the start of each loadAdAt and set by a failure, so the timeout runnable does not
     * also advance after a failure has already advanced.
     */
    private boolean failed;
    private Runnable retryRunnable;

    String logTag ="ad_all";

    /**
     * Created without a Looper argument, so it runs its posts on the thread that constructs this
     * manager.
     */
    Handler handler = new Handler();;


    public BannerAdManager() {
        new Handler();
        clickedLiveData.setValue( false);
    }


    private AdSize buildAdaptiveSize() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidth);
        return adSize;
    }

    /**
     * Creates the shared instance on first call; there is no locking around the null check.
     */
    public static BannerAdManager getInstance(){
        if(instance == null){
            instance = new BannerAdManager();
        }
        return instance;
    }

    private void preloadUnitAd(){
        // The percentage roll happens on every preload, so some calls load nothing.
        if(!AdConfig.isShowEnabled(AdConfig.BANNER_AS)){
            return;
        }
        if(loadedAd==null){
            // Ids of five characters or fewer are treated as unset.
            if(this.unitId!=null && this.unitId.length()>5){
                loadBannerAd( new BannerAdHolder(unitId,null));
            }
        }
    }

    private void preloadAdList(){
        if(!AdConfig.isShowEnabled(AdConfig.BANNER_AS)){
            return;
        }
        if(adUnitIds!=null && adUnitIds.size()>0 ){
            loadAdAt(0);
        }
    }

    public void preloadAds() {
        preloadUnitAd();
        preloadAdList();
    }

    public void loadBannerAd(BannerAdHolder holder) {
        if(holder.equals(this.adHistory)){
            logTag = "adList";
        }
        Logger.error("Admob_banner_view", logTag + ":   " + holder.getAdUnitId());
        // The holder is marked displayed before loading, so a second call with the same holder
        // returns here.
        if(holder.isDisplayed() || holder.isLoaded()){
            return;
        }
        holder.setDisplayed(true);
        AdView adView = new AdView(context);
        holder.setDisplayed(true);
        adView.setAdUnitId(holder.getAdUnitId());
        adView.setAdSize(buildAdaptiveSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A repeated callback for the view already attached to the holder changes nothing.
                if(holder.getAdView()==adView){
                    return;
                }
                // An older view on the holder is detached from its parent and destroyed before the
                // new one replaces it.
                if(holder.getAdView()!=null){
                    ViewParent viewParent = holder.getAdView().getParent();
                    if(viewParent!=null){
                        ((ViewGroup)viewParent).removeAllViews();
                    }
                    holder.getAdView().destroy();
                }

                holder.setAdView(adView);
                holder.setLoaded(true);
                Date endDate = new Date();
                // Stores the load time in milliseconds on the holder.
                holder.setTimeoutMs(endDate.getTime() );
                loadedAd = holder;
                loadedLiveData.setValue(true);

                Logger.error("Admob_banner_view", logTag+ "_Loaded" );
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                // The single-unit path has no retry of its own; a new load waits for the next
                // preload.
                if (holder.getAdView() != null) {
                    holder.getAdView().destroy();
                }

                holder.setLoaded(false);
                holder.setAdView(null);
                Logger.error("Admob_banner_view", logTag+ "_onAdFailedToLoad:   " + holder.getAdUnitId()+"------"+adError.getMessage());
            }

            @Override
            public void onAdOpened() {
                Logger.error("Admob_banner_view", logTag+ "_onAdClicked" );
                holder.setLoaded(false);
                if (holder.getAdView() != null) {
                    ViewParent viewParent = holder.getAdView().getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeAllViews();
                    }
                    holder.getAdView().destroy();
                }
                clickedLiveData.setValue(true);
                if(holder.getListener()!=null){
                    holder.getListener().onAdClicked();
                }
            }
        });
        adView.loadAd(adRequest);

    }

    public LiveData<Boolean> getClickedLiveData() {
        return clickedLiveData;
    }

    public LiveData<Boolean> getLoadedLiveData(){
        return loadedLiveData;
    }

    public void loadAdAt(final int index) {

        if(!AdConfig.isShowEnabled(AdConfig.BANNER_AS)){
            return;
        }
        // A ready list ad blocks new list loads until it is consumed.
        if(this.loading){
            return;
        }
        loading = false;
        failed = false;
        if(adUnitIds==null){
            return;
        }
        // Past the last id the chain stops; with ids [A, B] it ends after index 2 is requested.
        if(index>=adUnitIds.size()){
            return;
        }

        if(index==0){
            // Starting over from the first id drops any timeout still pending from an earlier
            // chain.
            handler.removeCallbacksAndMessages(null);
        }

        String key = "adlist_" + index;
        String unitId = adUnitIds.get(index);

        BannerAdHolder holder = new BannerAdHolder(unitId,null);
        // Shared by this attempt's listener and its timeout runnable; once the timeout has moved
        // on, a late failure for this id does not start a second chain.
        final boolean[] expired = new boolean[1];
        AdView adView = new AdView(context);
        holder.setDisplayed(true);
        adView.setAdUnitId(holder.getAdUnitId());
        adView.setAdSize( AdSize.BANNER);
        AdRequest adRequest =  new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(holder.getAdView()==adView){
                    return;
                }
                if(holder.getAdView()!=null){
                    ViewParent viewParent = holder.getAdView().getParent();
                    if(viewParent!=null){
                        ((ViewGroup)viewParent).removeAllViews();
                    }
                    holder.getAdView().destroy();
                }
                loading = true;

                holder.setAdView(adView);
                holder.setLoaded(true);

                Date endDate = new Date();
                holder.setTimeoutMs(endDate.getTime() );

                loadedListAd = holder;
                loadedLiveData.setValue(true);

                // Cancels this attempt's pending timeout so it cannot advance past an ad that has
                // loaded.
                handler.removeCallbacksAndMessages(null);
                Logger.error("Admob_banner_view", key+ "_Loaded" );
            }


            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                if (holder.getAdView() != null) {
                    ViewParent viewParent = holder.getAdView().getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeAllViews();
                    }
                    holder.getAdView().destroy();
                }

                holder.setLoaded(false);
                holder.setAdView( null);

                // Example with ids [A, B, C]: A fails and index 1 loads B at once; B stays silent
                // for 30 s, the runnable sets expired and loads C; if B fails after that, expired
                // is true and nothing advances.
                if(!expired[0]){
                    handler.removeCallbacksAndMessages(null);
                    loading = false;
                    failed = true;
                    int nextI = index+1;
                    loadAdAt(nextI);
                }
                Logger.error("Admob_banner_view", key+ "_onAdFailedToLoad:   " + holder.getAdUnitId()+"------"+adError.getMessage());
            }


            @Override
            public void onAdOpened() {
                loading = false;
                holder.setLoaded(false);
                if (holder.getAdView() != null) {
                    ViewParent viewParent = holder.getAdView().getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeAllViews();
                    }
                    holder.getAdView().destroy();
                }
                Logger.error("Admob_banner_view", key+ "_onAdClicked" );
                clickedLiveData.setValue(true);
                if(holder.getListener()!=null){
                    holder.getListener().onAdClicked();
                }
            }

        });
        adView.loadAd(adRequest);

        // Moves on to the next unit id if this one has neither loaded nor failed in time
        retryRunnable =new Runnable() {
            public void run() {
                if (!loading && !failed) {
                    loading = false;
                    timedOut = true;
                    expired[0] = true;
                    int nextI = index + 1;
                    loadAdAt(nextI);

                }
            }
        };

        handler.postDelayed(retryRunnable, timeoutSeconds * 1000);

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUnitId(String unitId) {
        // Setting the same id again is ignored.
        if(this.unitId!=null && this.unitId.equals(unitId)){
            return;
        }
        this.unitId = unitId;
    }

    public void setAdUnitIds(List<String> adUnitIds) {
        // A null or empty list is ignored, keeping the previous ids.
        if(adUnitIds!=null && adUnitIds.size()>=1){
            this.adUnitIds = adUnitIds;
        }

    }

    /**
     * Shows a loaded banner in the container, reloading when none is ready.
     *
     * @param container
     * @param loc
     * @return
     */
    public boolean show(ViewGroup container, String loc ) {
        // Passing true makes a miss reset both ready slots and start both preloads.
        return showAd(container,loc,true);
    }

    public boolean showAd(ViewGroup container, String loc, boolean allowList) {
        Logger.error("Admob_banner_view", "show");
        // The single-unit ad takes priority over the list ad.
        if( loadedAd!=null && loadedAd.getAdView()!=null && loadedAd.isLoaded() ){
            Map<String,String> map =new HashMap<>();
            // The event carries the location with a suffix naming the source, e.g. "home" becomes
            // "home_adall".
            map.put("adshowloc", loc+"_adall");
            FlurryAgent.logEvent("adshowloc", map);
            View adView = loadedAd.getAdView();
            ViewParent viewParent = adView.getParent();
            // removeAllViews on the old parent removes every child of that parent, not just the
            // banner, so the view can be added to the new container.
            if(viewParent!=null){
                ((ViewGroup)viewParent).removeAllViews();
            }
            container.removeAllViews();
            container.addView(adView);
            // The holder is consumed, so each ready banner is shown once, and a replacement load
            // starts at once.
            loadedAd.setLoaded(false);
            loadedAd = null;
            this.preloadUnitAd();
            Logger.error("Admob_NaAdmob_banner_viewtive_view", "show all");
            return true;
        }else if(loadedListAd!=null && loadedListAd.getAdView()!=null && loadedListAd.isLoaded() ){
            View adView = loadedListAd.getAdView();
            ViewParent viewParent = adView.getParent();
            if(viewParent!=null){
                ((ViewGroup)viewParent).removeAllViews();
            }
            container.removeAllViews();
            container.addView(adView);
            Map<String,String> map =new HashMap<>();
            map.put("adshowloc", loc+ "_adlist");
            FlurryAgent.logEvent("adshowloc", map);
            Logger.error("Admob_NaAdmob_banner_viewtive_view", "show list");
            // Clearing loading lets preloadAdList start a new chain from the first id.
            this.loading = false;
            this.loadedListAd.setLoaded(false);
            this.loadedListAd = null;
            this.preloadAdList();
            return true;

        }else {
            // Only with allowList does a miss clear both slots and reload; in both cases a "_noad"
            // event is logged and false is returned.
            if(allowList){
                loading = false;
                loadedAd = null;
                loadedListAd = null;
                preloadAds();
            }

            Map<String,String> map =new HashMap<>();
            map.put("adshowloc", loc+ "_noad");
            FlurryAgent.logEvent("adshowloc", map);
            return false;

        }

    }



}
