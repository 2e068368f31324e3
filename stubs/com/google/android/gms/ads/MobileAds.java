// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here:
// the SDK entry point. No network; ads are loaded by the stand-in classes of this package.
package com.google.android.gms.ads;

import android.content.Context;

/** Entry point of the ads SDK: records that it was initialised. */
public class MobileAds {
    private static boolean initialized;

    /** Initialises the SDK once per process. */
    public static void initialize(Context context) {
        initialized = true;
    }

    /** True after initialize has run. */
    public static boolean isInitialized() {
        return initialized;
    }
}
