package org.cynefen.slideshow.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the app's assets.
 */
public class BitmapLoader2 {
    /** The asset at path as a bitmap; null when it is missing or not an image. */
    public static Bitmap decodeBitmap(Resources res, String path) {
        if (res == null || path == null) {
            return null;
        }
        try (InputStream in = res.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
