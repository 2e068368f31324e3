/*
 * Static helpers with no shared state; each loader returns null instead of throwing when its input
 * cannot be read.
 */
package org.nordavia.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets and drawable resources.
 */
public class BitmapTransformUtils {
    /** The asset at path; null when it is missing or not an image. */
    public static Bitmap loadAssetBitmap(Resources res, String path) {
        if (res == null || path == null) {
            return null;
        }
        try (InputStream in = res.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image file at path, subsampled by powers of two until its longer side is at most
     * maxSize; null when it cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits: 4000x3000 with maxSize 1000 goes 4000,
        // 2000, 1000 and stops at sample 4. A maxSize of 0 or less keeps sample 1.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The drawable resource id as a bitmap; null when it is not a bitmap. */
    public static Bitmap getImageFromResId(Resources res, int resId) {
        return res != null ? BitmapFactory.decodeResource(res, resId) : null;
    }

    /**
     * The bitmap scaled to width x height (filtered), turned by rotate degrees; with recycle set
     * the source is recycled when a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean recycle, int rotate) {
        if (src == null) {
            return null;
        }
        android.graphics.Matrix m = new android.graphics.Matrix();
        // The scale factors are set per axis, so the aspect ratio changes when width and height
        // are not in the source's proportions.
        m.postScale(width / (float) src.getWidth(), height / (float) src.getHeight());
        if (rotate != 0) {
            // Rotation is applied after scaling, so a 90 degree turn swaps the output's width and
            // height.
            m.postRotate(rotate);
        }
        Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // createBitmap can return the source itself when nothing changes, and that bitmap must not
        // be recycled.
        if (recycle && out != src) {
            src.recycle();
        }
        return out;
    }
}
