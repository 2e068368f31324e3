/*
 * Computes the mask on one worker thread from the photo's own colours, where ML Kit runs its
 * model. When the raw size is asked for, only a photo larger than 256 on its long side is scaled
 * down to it. A pixel 48 levels from the border mean gets confidence (48 - 24) / 48 = 0.5.
 */
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's selfie segmentation (its model can't be had here). The client answers once,
 * on the main thread like the real one, with a mask computed from the photo itself: the background
 * colour is taken from the photo's border, and each pixel's foreground confidence grows with its
 * colour distance from it. A photo of one plain colour gives an all-zero mask; a missing or
 * recycled bitmap gives a failure.
 */
public class Segmentation {
    /** Long side of the mask when the raw (model) size is asked for. */
    static final int RAW_SIZE = 256;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return image -> Tasks.call(WORKER, () -> segment(image, options.isRawSizeMaskEnabled()));
    }

    static SegmentationMask segment(InputImage image, boolean rawSize) {
        Bitmap src = image.getBitmapInternal();
        if (src == null || src.isRecycled()) {
            throw new IllegalArgumentException("No image to segment");
        }
        Bitmap bmp = src;
        if (rawSize) {
            float s = RAW_SIZE * 1f / Math.max(src.getWidth(), src.getHeight());
            if (s < 1f) {
                bmp = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * s)),
                        Math.max(1, Math.round(src.getHeight() * s)), true);
            }
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // Background colour: mean of the border pixels.
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = px[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = px[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        float br = r / (float) n, bg = g / (float) n, bb = b / (float) n;
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int c : px) {
            float dr = Color.red(c) - br, dg = Color.green(c) - bg, db = Color.blue(c) - bb;
            float alpha = Color.alpha(c) / 255f;
            float d = (float) Math.sqrt(dr * dr + dg * dg + db * db);
            // Up to 24 levels away counts as background, from 72 on as foreground.
            float conf = Math.max(0f, Math.min(1f, (d - 24f) / 48f)) * alpha;
            buffer.putFloat(conf);
        }
        buffer.rewind();
        return new SegmentationMask(buffer, w, h);
    }
}
