// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad request.
package com.google.android.gms.ads;

/** One request for an ad; it carries no targeting in this stand-in. */
public class AdRequest {
    /** Error code of a request with no ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
