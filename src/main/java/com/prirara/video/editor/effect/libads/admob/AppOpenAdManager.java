/*
 * Loads one app open ad, keeps it for up to four hours, and shows it over the activity that was
 * last started or resumed, logging a Flurry event at each load and show step. Construction
 * registers the instance for activity lifecycle callbacks, which keep currentActivity pointing at
 * the foreground activity. fetchAd fills appOpenAd through an asynchronous callback. tryShowAd
 * checks a config switch, a minimum interval and availability, then shows the ad; on dismissal it
 * clears the ad and calls fetchAd for the next one. The showing flag and the last show time are
 * static, so every instance shares them.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.prirara.video.editor.effect.libads.Logger;

import java.util.HashMap;

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance sees it. It is raised when the SDK reports the ad on screen and
     * cleared on dismissal, and while it is raised tryShowAd will not show another ad.
     */
    private static boolean isShowing = false;
    /**
     * Static time in milliseconds of the last show that tryShowAd started. It starts at zero, so
     * the first call passes the interval check.
     */
    private static long lastShowTime;
    private final Application application;
    private final String adUnitId;
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    /**
     * True from the start of a load until either load callback runs, so fetchAd never starts two
     * loads at once.
     */
    private boolean isLoading;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock time of the last successful load; isFresh measures the ad's age from it.
     */
    private long loadTime = 0;
    public AppOpenAdManager(Application application, String adUnitId) {
        this.application = application;
        this.adUnitId = adUnitId;
        // Registration makes the lifecycle methods below run for every activity in the app, which
        // is how currentActivity is kept current.
        this.application.registerActivityLifecycleCallbacks(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * True while the loaded ad is younger than the given number of hours. For 4 hours the limit is
     * 14,400,000 ms, so an ad loaded exactly that long ago counts as stale.
     */
    private boolean isFresh(long hours) {
        long dateDifference = System.currentTimeMillis() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    public void fetchAd() {
        // Any of the three checks below ends the call without a load: a fresh ad is already held,
        // a load is pending, or the config switch is off.
        if (isAdAvailable()) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (!AdConfig.isShowEnabled("launch_as")) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                isLoading = false;
                Logger.debug("AppOpenManager", "onAppOpenAdLoaded");
                HashMap param = new HashMap();
                param.put("action", "loaded");
                FlurryAgent.logEvent("app_open_ad", param);
                // The ad and its load time are stored together, so isAdAvailable reports it until
                // four hours after this moment.
                appOpenAd = ad;
                loadTime = System.currentTimeMillis();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                HashMap param = new HashMap();
                param.put("action", "load_failed");
                FlurryAgent.logEvent("app_open_ad", param);
                isLoading = false;
                Logger.debug("AppOpenManager", "onAppOpenAdFailedToLoad:  ");
            }
        };
        // Set before the request goes out, so a second fetchAd during the load returns early; both
        // load callbacks reset it.
        isLoading = true;
        AdRequest request = createAdRequest();
        HashMap param = new HashMap();
        param.put("action", "load");
        FlurryAgent.logEvent("app_open_ad", param);
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        Logger.debug("AppOpenManager", "fetchAd:    " + adUnitId);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isFresh(4);
    }

    public void tryShowAd() {
        long currentTime = System.currentTimeMillis();
        if (!AdConfig.isShowEnabled("launch_as")) {
            return;
        }
        int intervalSec = AdConfig.getShowValue("launch_interval_sec");
        // The interval is configured in seconds and compared in milliseconds. With 30, the call
        // returns until 30,000 ms have passed since lastShowTime.
        if (currentTime - lastShowTime < 1000 * intervalSec) {
            return;
        } else {
            HashMap param = new HashMap();
            param.put("action", "request_show");
            FlurryAgent.logEvent("app_open_ad", param);
            if (!isShowing && isAdAvailable()) {
                Logger.debug("AppOpenManager", "Will show ad.");
                FullScreenContentCallback callback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Logger.debug("AppOpenManager", "onAdDismissedFullScreenContent");
                                HashMap param = new HashMap();
                                param.put("action", "dismiss");
                                FlurryAgent.logEvent("app_open_ad", param);
                                // Dropping the used ad and calling fetchAd here is what prepares
                                // the next app open ad.
                                appOpenAd = null;
                                isShowing = false;
                                fetchAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                HashMap param = new HashMap();
                                param.put("action", "show_failed");
                                FlurryAgent.logEvent("app_open_ad", param);
                                Logger.debug("AppOpenManager", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                HashMap param = new HashMap();
                                param.put("action", "show_success");
                                FlurryAgent.logEvent("app_open_ad", param);
                                Logger.debug("AppOpenManager", "onAdShowedFullScreenContent");
                                // isShowing is raised only once the SDK confirms the ad is on
                                // screen, not when show is called.
                                isShowing = true;
                            }
                        };

                // Recorded before show, so the interval runs from this attempt even if the SDK
                // then fails to show the ad.
                lastShowTime = currentTime;
                appOpenAd.setFullScreenContentCallback(callback);
                appOpenAd.show(currentActivity);

            } else {
                // Reached when an ad is already on screen or no fresh ad is held. The held
                // reference is dropped, and fetchAd starts a new load unless one is pending or the
                // switch is off.
                Logger.debug("AppOpenManager", "Can not show ad.");
                appOpenAd = null;
                isShowing = false;
                fetchAd();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed record the activity, so the ad is shown over whichever activity
        // reached the foreground last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity clears the reference when it is destroyed.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }
}
