/*
 * Holds the app-wide ad setup: init stores the Application, starts the Mobile Ads SDK and begins
 * fetching an app-open ad, and initAds then hands unit ids from AdUnitIds to the interstitial,
 * banner and native managers. Those managers get the stored Application as their context, so init
 * must run before the load methods. Showing the app-open ad depends on the homeReady and
 * adsEnabled flags, both false until set. Two LiveData fields are exposed for observers;
 * foregroundState starts at false and loadState has no value until someone sets it.
 */
package com.prirara.video.editor.effect.libads;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.MobileAds;
import com.prirara.video.editor.effect.libads.admob.AppOpenAdManager;
import com.prirara.video.editor.effect.libads.admob.BannerAdManager;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AdManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AdManager instance;
    private Application application;
    /**
     * Set to false in the constructor through setValue, which LiveData allows only on the main
     * thread, so the instance must first be created there.
     */
    MutableLiveData<Boolean> foregroundState;
    private MutableLiveData<Boolean> loadState = new MutableLiveData<Boolean>();
    private AppOpenAdManager adLoader;
    /**
     * False by default; showAppOpenAd needs this and adsEnabled both true.
     */
    private boolean homeReady;
    private boolean adsEnabled;

    private AdManager() {
        foregroundState = new MutableLiveData<>();
        foregroundState.setValue(false);
    }


    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }


    public MutableLiveData<Boolean> getForegroundState() {
        return foregroundState;
    }

    public MutableLiveData<Boolean> getLoadState() {
        return loadState;
    }

    public void init(Application application) {
        this.application = application;
        MobileAds.initialize(application);
        initAdLoader(application);
    }

    public void initAdLoader(Application application) {
        // Each call builds a new app-open loader in place of the old one and starts fetching at
        // once, so an ad may be ready by the time showAppOpenAd runs.
        adLoader = new AppOpenAdManager(application, AdUnitIds.startUnitId);
        adLoader.fetchAd();
    }

    /**
     * Configures and loads the ads of every placement: the back interstitial, the editor banner
     * and the result natives. Does nothing until init has stored the application.
     */
    public void initAds() {
        if (application == null) {
            return;
        }
        loadBackAds();
        loadEditAds(true);
        loadResultAds(true);
    }

    /**
     * The app-open ad shows only once the home screen is ready, never over the launcher.
     */
    public void setHomeReady(boolean homeReady) {
        this.homeReady = homeReady;
    }

    /**
     * While false, no app-open ad is shown.
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void loadEditAds(boolean preload) {

        String adUnitId = AdUnitIds.editUnitId;
        String[] adUnitIds = AdUnitIds.editUnitIds;
        // Copies the static array into a new ArrayList, the type setAdUnitIds takes.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        BannerAdManager.getInstance().setContext(application);
        BannerAdManager.getInstance().setAdUnitIds(list);
        BannerAdManager.getInstance().setUnitId(adUnitId);
        // With preload false the banner manager is only configured and no load starts here.
        if (preload) {
            BannerAdManager.getInstance().preloadAds();
        }
    }

    /**
     * 加载返回主页相关广告
     */
    public void loadBackAds() {
        String adUnitId = AdUnitIds.exitUnitId;
        String[] adUnitIds = AdUnitIds.exitUnitIds;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        InterstitialAdManager.getInstance().setContext(application);
        InterstitialAdManager.getInstance().setAdUnitIds(list);
        InterstitialAdManager.getInstance().setUnitId(adUnitId);
        // Unlike the banner and native placements, the back interstitial is always preloaded.
        InterstitialAdManager.getInstance().preload();
    }

    public void loadResultAds(boolean preload) {
        String adUnitId = AdUnitIds.resultUnitId;
        String[] adUnitIds = AdUnitIds.resultUnitIds;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        NativeAdManager.getInstance().setContext(application);
        NativeAdManager.getInstance().setAdUnitIds(list);
        NativeAdManager.getInstance().setAdUnitId(adUnitId);
        if (preload) {
            NativeAdManager.getInstance().preload();
        }
    }


    /**
     * 展示开屏广告
     */
    public void showAppOpenAd() {
        // Does nothing until initAdLoader has run and home has enabled ads.
        if (adLoader != null && homeReady && adsEnabled) {
            adLoader.tryShowAd();
        }
    }
}
