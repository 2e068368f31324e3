/*
 * Decodes an asset image for callers holding only Resources, by passing the path straight to
 * BitmapTransformUtils.loadAssetBitmap.
 */
package org.cynefen.slideshow.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.BitmapTransformUtils;

/**
 * Decodes images from the app's assets.
 */
public class BitmapLoader2 {
    /** The asset at path as a bitmap; null when it is missing or not an image. */
    public static Bitmap decodeBitmap(Resources res, String path) {
        return BitmapTransformUtils.loadAssetBitmap(res, path);
    }
}
