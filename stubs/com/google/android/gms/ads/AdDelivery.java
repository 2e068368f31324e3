// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): how the stand-in serves ads.
// There is no ad server: a request with an ad unit id is filled with a blank ad, one without fails.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Answers ad requests on the main thread, a short time after the request, as the SDK does: a
 * request that names an ad unit is filled, one that does not fails as an invalid request.
 */
public final class AdDelivery {
    /** Time from request to answer. */
    public static final long LOAD_DELAY_MS = 200;
    /** How long a full-screen ad plays before the user who watched it to the end closes it. */
    public static final long PLAY_TIME_MS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdDelivery() {
    }

    /** Answers a request for adUnitId: onFilled when it names a unit, else onFailed with the error. */
    public static void request(String adUnitId, Runnable onFilled, ErrorReceiver onFailed) {
        MAIN.postDelayed(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onFailed.onError(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id"));
            } else {
                onFilled.run();
            }
        }, LOAD_DELAY_MS);
    }

    /** Runs r on the main thread after delayMs. */
    public static void later(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    /** Receives a load error. */
    public interface ErrorReceiver {
        void onError(LoadAdError error);
    }
}
