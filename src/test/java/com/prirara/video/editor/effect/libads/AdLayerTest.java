/*
 * Exercises the app's ad placements from AppStart's home screen, switching each one on through
 * AppStart.remoteConfig before the home screen is built. The main looper is advanced by fixed
 * amounts with idleFor, and AdDelivery.PLAY_TIME_MS is the span after which a shown ad closes
 * itself. An ad on screen is recognised as the latest dialog that is showing and is neither a
 * GiftDialog nor a LoadingDialog. Listener results are captured in one-element arrays, because
 * anonymous classes can only capture effectively final locals.
 */
package com.prirara.video.editor.effect.libads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.gms.ads.AdListener;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.dailygift.GiftDialog;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;
import com.prirara.video.editor.effect.utils.RewardAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The ad layer from the app's start, on the ads stand-in, with remote config turning each
 * placement on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    /**
     * Calls remoteConfig with no key and value pairs after every test, so placements switched on
     * in one test don't carry into the next.
     */
    @After
    public void clearConfig() {
        AppStart.remoteConfig();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Without these two exclusions, a showing GiftDialog or LoadingDialog would be counted as an
     * ad.
     */
    private static boolean adShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof GiftDialog)
                && !(dialog instanceof LoadingDialog);
    }

    @Test
    public void leavingHomeShowsInterstitialFirstThenGiftDialog() {
        AppStart.remoteConfig("adshow_js", "{\"back_main_int_as\":\"100\",\"inter_as\":\"100\"}");
        MVMainActivity home = AppStart.home();
        idleFor(1000);

        // The first back press shows the interstitial instead of leaving, and home must not be
        // finishing while it plays.
        home.onBackPressed();
        idleFor(500);
        assertTrue(adShowing());
        assertFalse(home.isFinishing());
        idleFor(AdDelivery.PLAY_TIME_MS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the interstitial has been shown and closed, the next back press brings up the
        // GiftDialog.
        home.onBackPressed();
        idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);
    }

    @Test
    public void primaryInterstitialReportedShownIsShownAndReportsItsClose() {
        AppStart.remoteConfig("adshow_js", "{\"inter_as\":\"100\"}");
        MVMainActivity home = AppStart.home();
        idleFor(1000);
        final boolean[] closed = {false};
        // showPrimaryAd must return true to report that it is showing; the listener's onAdClosed
        // is what tells the caller the ad has ended.
        assertTrue(InterstitialAdManager.getInstance().showPrimaryAd(home, new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        }, "download_reward_inter"));
        idleFor(500);
        assertTrue(adShowing());
        // The reward fallbacks go on from this close: the effect opens once the ad is watched.
        idleFor(AdDelivery.PLAY_TIME_MS);
        assertTrue(closed[0]);
    }

    @Test
    public void returnFromBackgroundShowsAppOpenAd() {
        // An interval of 0 seconds lets the app-open ad show on the very first return.
        AppStart.remoteConfig("adshow_js", "{\"launch_as\":\"100\",\"launch_interval_sec\":\"0\"}");
        @SuppressWarnings("unchecked")
        ActivityController<Activity> home = (ActivityController<Activity>) AppStart.homeController();
        idleFor(1000);
        Dialog before = ShadowDialog.getLatestDialog();

        // Pausing and stopping, then restarting, starting and resuming, is the lifecycle of the
        // app going to the background and coming back.
        home.pause().stop();
        home.restart().start().resume();
        idleFor(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        // Comparing against the dialog present before the round trip proves that a new dialog was
        // shown.
        assertNotSame(before, ad);
        assertTrue(ad.isShowing());
        idleFor(AdDelivery.PLAY_TIME_MS);
        assertFalse(ad.isShowing());
    }

    @Test
    public void rewardedAdWatchedToTheEndEarnsTheReward() {
        AppStart.remoteConfig("gift_js", "{\"gift_adshow\":\"100\"}");
        MVMainActivity home = AppStart.home();
        RewardAdManager rewards = RewardAdManager.getInstance(home);
        // A Boolean left null means onRewardEarned was never called, which a plain false could not
        // tell apart from a failed reward.
        final Boolean[] earned = {null};
        final boolean[] unavailable = {false};
        RewardAdManager.RewardCallback callback = new RewardAdManager.RewardCallback() {
            @Override
            public void onAdUnavailable() {
                unavailable[0] = true;
            }

            @Override
            public void onRewardEarned(boolean success) {
                earned[0] = success;
            }
        };
        rewards.fetchAd();
        idleFor(1000);
        assertTrue(rewards.isAdAvailable());
        rewards.showAdIfAvailable(home, callback);
        idleFor(AdDelivery.PLAY_TIME_MS);
        assertFalse(unavailable[0]);
        // assertSame passes because boxing true yields the cached Boolean.TRUE.
        assertSame(Boolean.TRUE, earned[0]);
    }
}
