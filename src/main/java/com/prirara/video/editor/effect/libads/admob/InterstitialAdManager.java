/*
 * Keeps interstitial ads ready from two sources and shows them behind a short loading dialog. A
 * single primary unit id has its own holder. A list of unit ids forms a waterfall: loadAdAt loads
 * one index at a time and moves on after a failure or after timeoutSec, and each list holder that
 * loads becomes readyHolder. The show methods check a minimum interval and whether an ad is held,
 * then post presentLoaded after a delay. presentLoaded uses readyHolder or, failing that, the
 * primary holder. setContext and the unit id setters supply what preload and the load methods
 * read.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prirara.video.editor.effect.libads.BlankActivity;
import com.prirara.video.editor.effect.libads.LoadingDialog;
import com.prirara.video.editor.effect.libads.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdManager {
    /**
     * When above zero, presentLoaded opens BlankActivity 100 ms after showing an ad.
     */
    public static int blankRedirect = 0;
    static InterstitialAdManager instance;
    /**
     * Holder for the single unit id given to setUnitId; it is replaced only when that id changes.
     */
    InterstitialAdHolder primaryHolder;
    /**
     * Points at the list holder that most recently loaded; presentLoaded tries it before
     * primaryHolder.
     */
    InterstitialAdHolder readyHolder;
    String adUnitId;
    List<String> adUnitIds;
    List<InterstitialAdHolder> interstitialHolders;
    Context context;
    int timeoutSec = 30;
    /**
     * Raised by a fired timeout and lowered again each time loadAdAt posts a new timeout. The load
     * callbacks cancel or advance only while it is false.
     */
    boolean timedOut = false;
    /**
     * Timeouts are posted here, on the main looper. They are kept apart from handler, which
     * carries the delayed show runnables and is cleared by loadAdAt(0).
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable timeoutRunnable;
    /**
     * Minimum gap in milliseconds between shows. showPrimaryAd reloads it from config, and a value
     * of zero becomes 100.
     */
    int showInterval = 3000;
    long lastShowTime = 0;
    Handler handler = new Handler();

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void preload() {
        if (!AdConfig.isShowEnabled("inter_as")) {
            return;
        }
        if (primaryHolder != null) {
            // The primary unit is loaded only when its id is longer than five characters, so a
            // null or empty id is skipped.
            if (primaryHolder.getAdUnitId() != null && primaryHolder.getAdUnitId().length() > 5) {
                loadPrimaryAd();
            }
        }
        if (interstitialHolders != null && interstitialHolders.size() > 0) {
            // The waterfall always restarts from index 0. loadAdAt skips a holder that is loading
            // and stops at one that is already loaded.
            loadAdAt(0);
        }
    }

    public void loadPrimaryAd() {
        // Skipped while a load is pending or an ad is held, so repeated preload calls never stack
        // requests for the primary unit.
        if (primaryHolder != null && !primaryHolder.isLoading() && !primaryHolder.isLoaded()) {
            primaryHolder.startLoading();
            InterstitialAd.load(context, primaryHolder.getAdUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // setAd ends the loading state in both callbacks; the null on failure leaves
                    // the holder free for the next loadPrimaryAd.
                    primaryHolder.setAd(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    primaryHolder.setAd(null);
                }
            });
        }
    }

    /**
     * One step of the waterfall over interstitialHolders; an index past the end ends the chain.
     * Example with three ids: index 0 fails, so index 1 is requested. If index 1 gets no answer
     * within 30 s, the timeout requests index 2. If index 2 also fails, the call for index 3
     * returns at once, and the next preload starts again from 0.
     */
    public void loadAdAt(int index) {
        if (interstitialHolders == null) {
            return;
        }
        if (index >= interstitialHolders.size()) {
            return;
        }
        if (index == 0) {
            // Starting a chain clears every runnable pending on handler, including delayed shows
            // posted by the show methods. The timeouts live on mainHandler and are not affected.
            handler.removeCallbacksAndMessages(null);
        }
        InterstitialAdHolder holder = interstitialHolders.get(index);
        if (holder.isLoading()) {
            return;
        }
        // A holder that already has an ad ends the chain at this index without a new request, and
        // becomes the one presentLoaded will use.
        if (holder.isLoaded()) {
            if (holder.getAd() != null) {
                this.readyHolder = holder;
                return;
            }
        }
        holder.startLoading();
        InterstitialAd.load(context, holder.getAdUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                holder.setAd(interstitialAd);
                // readyHolder is overwritten by whichever list holder loads last, whether or not
                // its step had already timed out.
                readyHolder = holder;
                if (!timedOut) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                holder.setAd(null);
                if (!timedOut) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                    int nextIndex = index + 1;
                    loadAdAt(nextIndex);
                }
            }
        });
        // move on to the next unit if this one takes too long
        timeoutRunnable = () -> {
            timedOut = true;
            int nextIndex = index + 1;
            loadAdAt(nextIndex);
        };
        timedOut = false;
        // With timeoutSec at 30 the step is abandoned after 30,000 ms. The field keeps only the
        // latest runnable, so removeCallbacks in the load callbacks targets whichever step posted
        // last.
        mainHandler.postDelayed(timeoutRunnable, timeoutSec * 1000L);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The existing holder is kept when the same id is set again, so a loaded ad survives repeated
     * setup. Any other id, or the first call, creates an empty holder.
     */
    public void setUnitId(String adUnitId) {
        if (primaryHolder != null) {
            if (this.adUnitId != null) {
                if (this.adUnitId.equals(adUnitId)) {
                    return;
                }
            }
        }
        this.adUnitId = adUnitId;
        primaryHolder = new InterstitialAdHolder(adUnitId);
    }

    /**
     * A list equal element by element to the stored one changes nothing. A different list rebuilds
     * every holder empty, dropping any loaded ads. A null argument throws a NullPointerException
     * in the loop.
     */
    public void setAdUnitIds(List<String> adUnitIds) {
        if (this.adUnitIds != null) {
            if (this.adUnitIds.equals(adUnitIds)) {
                return;
            }
        }
        this.adUnitIds = adUnitIds;
        if (interstitialHolders == null) {
            interstitialHolders = new ArrayList<>();
        } else {
            interstitialHolders.clear();
        }
        for (String unitId : adUnitIds) {
            interstitialHolders.add(new InterstitialAdHolder(unitId));
        }
    }

    /**
     * Delay before presentLoaded runs. showInterstitial fixes it at 100 ms; showPrimaryAd reads it
     * from config.
     */
    long showDelayMs = 1500;

    /**
     * Returns true when either source held an ad at call time, after putting up a loading dialog
     * that cannot be cancelled. The ad itself is shown by presentLoaded showDelayMs later, which
     * checks availability again. Returns false when called within showInterval of lastShowTime, or
     * when neither source holds an ad; in the second case preload starts so a later call can
     * succeed.
     */
    public boolean showInterstitial(Activity activity, AdListener adListener, String tag) {
        showDelayMs = 100;
        if (showInterval == 0) {
            showInterval = 100;
        }
        Date date = new Date();
        // Example: with showInterval 3000 and a show 1,200 ms ago, 1,200 < 3000 and the call
        // returns false.
        if (date.getTime() - lastShowTime < showInterval) {
            com.prirara.video.editor.effect.libads.Logger.error("Admob_Native", "show_Interval");
            return false;
        }
        if (readyHolder == null || !readyHolder.isLoaded() || readyHolder.getAd() == null) {
            if (primaryHolder == null || !primaryHolder.isLoaded() || primaryHolder.getAd() == null) {
                preload();
                Map map = new HashMap();
                map.put("intadshowloc", tag + "_noad");
                FlurryAgent.logEvent("intadshowloc", map);
                return false;
            }
        }
        LoadingDialog.Builder builder = new LoadingDialog.Builder(activity);
        builder.setMessage("Loading AD...");
        builder.setCancelable(false);
        LoadingDialog loadingDialog = builder.create();
        // A failure to show or dismiss the dialog is only printed, so the ad is still presented.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(() -> {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            presentLoaded(adListener, activity);
        }, showDelayMs);
        Map map = new HashMap();
        map.put("intadshowloc", tag + "_showad");
        FlurryAgent.logEvent("intadshowloc", map);
        return true;
    }

    /**
     * Works like showInterstitial, but the delay and interval are read from config on every call,
     * with zero turned into 100 ms. Availability is judged by the primary holder alone.
     * presentLoaded still prefers readyHolder, so a list ad can be the one shown.
     */
    public boolean showPrimaryAd(Activity activity, AdListener adListener, String tag) {
        com.prirara.video.editor.effect.libads.Logger.error("Admob_Native", "show");
        showDelayMs = AdConfig.getIntValue("as_js", "as_delay_ms");
        if (showDelayMs == 0) {
            showDelayMs = 100;
        }
        showInterval = AdConfig.getIntValue("as_js", "as_interval");
        if (showInterval == 0) {
            showInterval = 100;
        }
        Date date = new Date();
        if (date.getTime() - lastShowTime < showInterval) {
            com.prirara.video.editor.effect.libads.Logger.error("Admob_Native", "show_Interval");
            return false;
        }
        // lastShowTime is stamped before the availability check, so even a call that finds no ad
        // starts a new interval.
        lastShowTime = date.getTime();
        if (primaryHolder == null || primaryHolder.getAd() == null) {
            preload();
            Map map = new HashMap();
            map.put("adshowloc", tag + "_noad");
            FlurryAgent.logEvent("adshowloc", map);
            return false;
        } else {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(activity);
            builder.setMessage("Loading AD...");
            builder.setCancelable(false);
            LoadingDialog loadingDialog = builder.create();
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.prirara.video.editor.effect.libads.Logger.error("Admob_Native", "show2");
                    presentLoaded(adListener, activity);
                }
            }, showDelayMs);
            Map map = new HashMap();
            map.put("adshowloc", tag + "_adall");
            FlurryAgent.logEvent("adshowloc", map);
            return true;
        }
    }

    /**
     * Picks readyHolder first, then primaryHolder. It detaches the ad with setAd(null) before
     * showing, so the same ad cannot be shown twice and the holder counts as empty for the next
     * load. The listener's onAdClosed runs on dismissal, on a failed show and when no ad is held,
     * so callers continue the same way whether or not an ad appeared.
     */
    public void presentLoaded(AdListener adListener, Activity activity) {
        try {
            final InterstitialAdHolder holder;
            if (readyHolder != null && readyHolder.isLoaded() && readyHolder.getAd() != null) {
                holder = readyHolder;
            } else if (primaryHolder != null && primaryHolder.isLoaded() && primaryHolder.getAd() != null) {
                holder = primaryHolder;
            } else {
                holder = null;
            }
            if (holder != null && holder.isLoaded() && holder.getAd() != null) {
                final InterstitialAd ad = holder.getAd();
                holder.setAd(null);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                });
                ad.show(activity);
                if (blankRedirect > 0) {
                    if (context != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(context, BlankActivity.class);
                                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
                                    // started from a context that is not an Activity, which the
                                    // stored context may be.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                    }
                }
            } else {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        } catch (Exception e) {

        }
    }
}
