/*
 * Grants the tapped effect once the fallback interstitial is dismissed, exactly as an earned
 * reward would.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.google.android.gms.ads.AdListener;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

class GiftRewardAdListener extends AdListener {

    final SpiralItemRewardCallback owner;

    GiftRewardAdListener(SpiralItemRewardCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        if (owner.res != null && owner.res.isOnlineRes()) {
            EffectOnlineRes onlineRes = (EffectOnlineRes) owner.res;
            // If the online effect is missing locally it is set as the current download with a
            // progress bar shown; otherwise onSpiralItemClick applies it.
            if (!onlineRes.isDownloaded()) {
                owner.activity.curDownloadEffectRes = onlineRes;
                onlineRes.downloadRes(owner.activity, 1);
                owner.activity.showDownloadProgressBar();
                return;
            }
        }
        owner.activity.onSpiralItemClick(owner.res);
    }
}
