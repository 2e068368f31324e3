/*
 * Posted 20 ms after the listened animation ends, it restores the output image to full opacity and
 * starts the bottom-bar animation when requested.
 */
package com.prirara.video.editor.effect.effectnew.ui;

class DelayedBottomBarRunnable implements Runnable {

    final ShowAdAfterHideListener listener;

    DelayedBottomBarRunnable(ShowAdAfterHideListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.outputImgView.setAlpha(1.0F);
        if (listener.showBottomBar) {
            listener.activity.startShowBottomBarAnimatorAnim();
        }
    }
}
