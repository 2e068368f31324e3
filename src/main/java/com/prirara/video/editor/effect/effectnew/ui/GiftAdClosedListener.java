/*
 * When a gift-path interstitial ad closes, opens the callback's stored effect through its
 * fragment's onItemClick, just as DownloadAdClosedListener does.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.google.android.gms.ads.AdListener;

class GiftAdClosedListener extends AdListener {
    final DownloadRewardCallback callback;

    GiftAdClosedListener(DownloadRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        DownloadRewardCallback fragment = callback;
        fragment.fragment.onItemClick(fragment.res);
    }
}
