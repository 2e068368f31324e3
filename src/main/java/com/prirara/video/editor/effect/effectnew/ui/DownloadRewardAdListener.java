/*
 * When the interstitial shown in place of a missing rewarded ad closes, it grants the tapped
 * effect the same way an earned reward does.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.google.android.gms.ads.AdListener;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

class DownloadRewardAdListener extends AdListener {

    final SpiralItemRewardCallback owner;

    DownloadRewardAdListener(SpiralItemRewardCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        if (owner.res != null && owner.res.isOnlineRes()) {
            EffectOnlineRes onlineRes = (EffectOnlineRes) owner.res;
            // An online effect not yet on disk becomes the activity's current download, starts
            // downloading and shows a progress bar; anything else is applied at once.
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
