/*
 * Loads and shows one Google Mobile Ads rewarded interstitial at a time, logging each stage to
 * Flurry as the event gift_reward_ad with an action parameter. fetchAd starts a load unless an ad
 * is already held, AdConfig.isShowEnabledFor returns false, or a load is pending, and the load
 * callback stores the ad. showAdIfAvailable either reports onAdUnavailable and fetches, or
 * installs full-screen callbacks and shows the held ad. The reward listener marks the caller's
 * RewardCallback, and dismissal reports that flag through onRewardEarned, drops the ad and fetches
 * the next one.
 */
package com.prirara.video.editor.effect.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.prirara.video.editor.effect.libads.Logger;
import com.prirara.video.editor.effect.libads.admob.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频广告管理
 */
@Keep
public class RewardAdManager {
  private static final String AD_UNIT_ID = "r_rewardca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  private static final String LOG_TAG = "RewardAdManager";
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile RewardAdManager singleton;
  private long loadTime = 0L;
  private final Context mContext;
  private boolean isLoading;//是否正在加载
  private static boolean isShowingAd; //是否正在显示
  private static long lastShowTime = 0;

  /**
   * Singleton Instance method with double-checked locking
   * @param context Context
   */
  public static RewardAdManager getInstance(Context context) {
    if (singleton == null) {
      synchronized (RewardAdManager.class) {
        if (singleton == null) {
          // The application context is kept rather than the one passed in, so the long-lived
          // singleton never holds an Activity.
          singleton = new RewardAdManager(context.getApplicationContext());
        }
      }
    }
    return singleton;
  }

  // RewardedInterstitialAd Add
  private RewardedInterstitialAd rewardAd;

  private RewardAdManager(Context context) {
    mContext = context;
  }

  /**
   * Initiate ad loading if not being loaded and not already loaded
   */
  public void fetchAd() {
    //判断是否已经加载
    if (isAdAvailable()) return;
    long now = System.currentTimeMillis();
    // No load is requested unless AdConfig.isShowEnabledFor allows the gift_js and gift_adshow
    // keys.
    if(!AdConfig.isShowEnabledFor("gift_js","gift_adshow")) return;
    lastShowTime = now;
    if (isLoading) return;
    // Set before the asynchronous load so calls made while the request is pending return early;
    // both load callbacks clear it.
    isLoading = true;
    // RewardedInterstitialAd Request
    RewardedInterstitialAd.load(mContext, AD_UNIT_ID, new AdRequest.Builder().build(),
      new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
          isLoading = false;
          rewardAd = ad;
          Map<String,String> params = new HashMap<>();
          params.put("action", "loaded");
          com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          // Handle the error.
          isLoading = false;
          Map<String,String> params = new HashMap<>();
          params.put("action", "failed_to_load");
          com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
        }
      });
    // The load action is logged as soon as the request is issued; loaded or failed_to_load follows
    // later from the callbacks.
    Map<String,String> params = new HashMap<>();
    params.put("action", "load");
    com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
    Logger.debug(LOG_TAG, "fetchAd:    " + AD_UNIT_ID);
  }

  /**
   * Check if ad exists and can be shown.
   */
  public boolean isAdAvailable() {
    return rewardAd != null;
  }

  /**
   * Shows the ad if one isn't already showing.
   */
  public void showAdIfAvailable(final Activity activity, RewardCallback callback) {
    Map<String,String> params = new HashMap<>();
    params.put("action", "request_show");
    com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
    // With an ad already on screen or none held, the caller is told at once and a fetch starts so
    // a later call can succeed.
    if (isShowingAd || !isAdAvailable()) {
      callback.onAdUnavailable();
      fetchAd();
      return;
    }
    FullScreenContentCallback fullScreenContentCallback =
      new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          // Called when fullscreen content is dismissed.
          // Set the ad reference to null so you don't show the ad a second time.
          Logger.debug(LOG_TAG, "onAdDismissedFullScreenContent");
          Map<String,String> params = new HashMap<>();
          params.put("action", "dismiss");
          com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
          // Clearing the ad prevents showing it twice and lets the following fetchAd pass its
          // isAdAvailable check and load a new one.
          rewardAd = null;
          isShowingAd = false;
          if(callback != null){
            // The flag is true only if the reward listener ran before dismissal, so closing early
            // reports false.
            callback.onRewardEarned(callback.rewarded);
          }
          fetchAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          // Called when fullscreen content failed to show.
          Map<String,String> params = new HashMap<>();
          params.put("action", "show_failed");
          com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
          Logger.debug(LOG_TAG, "onAdFailedToShowFullScreenContent");
          // The ad reference stays set and no fetch starts here, so the same ad object remains
          // held.
          isShowingAd = false;
          if(callback != null){
            callback.onAdUnavailable();
          }
        }

        @Override
        public void onAdShowedFullScreenContent() {
          // Called when fullscreen content is shown.
          Map<String,String> params = new HashMap<>();
          params.put("action", "show_success");
          com.flurry.android.FlurryAgent.logEvent("gift_reward_ad", params);
          Logger.debug(LOG_TAG, "onAdShowedFullScreenContent");
          // The showing flag is raised only once the SDK reports the ad on screen.
          isShowingAd = true;
        }
      };
    // Installed before show so every full-screen event of this ad reaches these handlers.
    rewardAd.setFullScreenContentCallback(fullScreenContentCallback);
    rewardAd.show(
      activity,
      rewardItem -> {
        // The reward is only recorded here; the caller hears about it on dismissal.
        callback.rewarded = true;
      });
  }

  /**
   * An abstract class rather than an interface so each callback carries its own rewarded flag,
   * which starts false and is set only by the manager.
   */
  public static abstract class RewardCallback {
    private boolean rewarded;

    public abstract void onAdUnavailable();

    public abstract void onRewardEarned(boolean success);
  }
}
