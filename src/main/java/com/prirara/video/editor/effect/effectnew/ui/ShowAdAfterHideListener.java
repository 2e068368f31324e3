/*
 * When the listened animator ends, hides the output image, runs the effect-button action, binds
 * the banner container, shows the banner on each click event from BannerAdManager, then after 20
 * ms hands off to DelayedBottomBarRunnable.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.prirara.video.editor.effect.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.prirara.video.editor.effect.libads.admob.BannerAdManager;

class ShowAdAfterHideListener extends AnimatorListenerAdapter {

    final CutSpiralActivity activity;
    final boolean showBottomBar;

    ShowAdAfterHideListener(CutSpiralActivity activity, boolean showBottomBar) {
        this.activity = activity;
        this.showBottomBar = showBottomBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        activity.outputImgView.setVisibility(View.INVISIBLE);
        activity.onEffectBtnClicked();
        activity.adContainer = activity.findViewById(R.id.adView_container);
        // The activity is the lifecycle owner, so this observer is dropped when the activity is
        // destroyed.
        BannerAdManager.getInstance().getClickedLiveData().observe(activity, clicked -> activity.showBannerViewAd());

        activity.mHandler.postDelayed(new DelayedBottomBarRunnable(this), 20);
    }
}
