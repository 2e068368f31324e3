package com.google.mlkit.vision.segmentation.selfie;

/**
 * Stand-in for ML Kit's selfie segmenter options (not served here): detector mode and whether the
 * mask comes at the model's own size.
 */
public class SelfieSegmenterOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(int detectorMode, boolean rawSizeMask) {
        this.detectorMode = detectorMode;
        this.rawSizeMask = rawSizeMask;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public boolean isRawSizeMaskEnabled() {
        return rawSizeMask;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean rawSizeMask;

        public Builder setDetectorMode(int mode) {
            this.detectorMode = mode;
            return this;
        }

        public Builder enableRawSizeMask() {
            this.rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode, rawSizeMask);
        }
    }
}
