/*
 * Opens the effect held by a DownloadRewardCallback, through that callback's fragment and its
 * onItemClick, once a fallback interstitial ad is closed.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.google.android.gms.ads.AdListener;

class DownloadAdClosedListener extends AdListener {

    final DownloadRewardCallback callback;

    DownloadAdClosedListener(DownloadRewardCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        DownloadRewardCallback fragment = callback;
        fragment.fragment.onItemClick(fragment.res);
    }
}
