package com.prirara.video.editor.effect.libads;

import android.app.Application;

import androidx.lifecycle.p;

import com.google.android.gms.ads.MobileAds;
import com.prirara.video.editor.effect.libads.admob.AppOpenAdManager;
import com.prirara.video.editor.effect.libads.admob.BannerAdManager;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AdManager {

    private static volatile AdManager instance;
    private Application application;
    p<Boolean> foregroundState;
    private p<Boolean> loadState = new p<Boolean>();
    private AppOpenAdManager adLoader;

    private AdManager() {
        foregroundState = new p<>();
        // The app starts as not in the foreground.
        foregroundState.m(false);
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


    public p<Boolean> getForegroundState() {
        return foregroundState;
    }

    public p<Boolean> getLoadState() {
        return loadState;
    }

    /**
     * Must be called before the load methods. They pass the stored application, which stays null
     * until this runs.
     */
    public void init(Application application) {
        this.application = application;
        MobileAds.initialize(application);
        initAdLoader(application);
    }

    public void initAdLoader(Application application) {
        adLoader = new AppOpenAdManager(application, AdUnitIds.startUnitId);
    }

    /**
     * With preload false, only the IDs are configured and nothing is loaded yet.
     */
    public void loadEditAds(boolean preload) {

        String adUnitId = AdUnitIds.editUnitId;
        String[] adUnitIds = AdUnitIds.editUnitIds;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        BannerAdManager.getInstance().setApplication(application);
        BannerAdManager.getInstance().setAdUnitIds(list);
        BannerAdManager.getInstance().setAdUnitId(adUnitId);
        if (preload) {
            BannerAdManager.getInstance().loadAd();
        }
    }

    /**
     * 加载返回主页相关广告
     */
    public void loadBackAds() {
        // Back ads always load immediately. There is no preload flag here.
        String adUnitId = AdUnitIds.exitUnitId;
        String[] adUnitIds = AdUnitIds.exitUnitIds;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        InterstitialAdManager.getInstance().setApplication(application);
        InterstitialAdManager.getInstance().setAdUnitIds(list);
        InterstitialAdManager.getInstance().setAdUnitId(adUnitId);
        InterstitialAdManager.getInstance().loadAd();
    }

    public void loadResultAds(boolean preload) {
        String adUnitId = AdUnitIds.resultUnitId;
        String[] adUnitIds = AdUnitIds.resultUnitIds;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(adUnitIds));
        NativeAdManager.getInstance().setApplication(application);
        NativeAdManager.getInstance().setAdUnitIds(list);
        NativeAdManager.getInstance().setAdUnitId(adUnitId);
        if (preload) {
            NativeAdManager.getInstance().loadAd();
        }
    }


    /**
     * 展示开屏广告
     */
    public void showAppOpenAd() {
        // Does nothing until initAdLoader has run.
        if (adLoader != null) {
            adLoader.showAd();
        }
    }
}
