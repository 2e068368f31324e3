// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here:
// the SDK entry point. No network; ads are loaded by the stand-in classes of this package.
package com.google.android.gms.ads;

import android.content.Context;

/** Entry point of the ads SDK; the stand-in needs no set-up. */
public class MobileAds {

    /** Initialises the SDK; the stand-in has nothing to set up. */
    public static void initialize(Context context) {
    }
}
