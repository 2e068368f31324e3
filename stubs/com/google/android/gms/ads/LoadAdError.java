// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the error of a failed load.
package com.google.android.gms.ads;

/** The error a failed ad load reports. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
