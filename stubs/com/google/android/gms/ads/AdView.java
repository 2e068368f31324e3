// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: after loadAd it fills itself with a blank banner of its size and tells the listener,
 * or tells it of the failure when no unit id or size was set.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests a banner; the listener is told on the main thread. */
    public void loadAd(AdRequest request) {
        // A missing size is reported here as a failed load through the listener, while the SDK
        // throws an IllegalStateException when the size or unit id is unset before loadAd.
        String unit = adSize == null ? null : adUnitId;
        AdDelivery.request(unit, () -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            TextView blank = new TextView(getContext());
            blank.setText("Ad");
            blank.setGravity(Gravity.CENTER);
            blank.setTextColor(Color.DKGRAY);
            blank.setBackgroundColor(Color.LTGRAY);
            addView(blank, new LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext())));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** Releases the banner; a pending load is dropped. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
