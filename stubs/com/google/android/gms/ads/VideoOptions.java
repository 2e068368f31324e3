// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): video options of native ads.
package com.google.android.gms.ads;

/** Whether a native ad's video starts muted. */
public class VideoOptions {
    private final boolean startMuted;

    VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    /** Builds VideoOptions. */
    public static class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
