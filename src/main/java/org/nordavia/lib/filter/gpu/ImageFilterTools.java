/*
 * Each factory creates the requested filter class by reflection. The asset-based factories also
 * decode the asset and hand it over with setBitmap, and the vignette factory builds on the asset
 * factory before setting centre, start and end. No GL work happens here, only object creation and
 * bitmap decoding.
 */
package org.nordavia.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteMapFilter;

/**
 * Builds bitmap-fed filters of a given class, with their second input read from the assets.
 */
public class ImageFilterTools {

    /** A new filter of the class with the asset image as its second input. */
    public static GPUImageFilter createFilterForType(Context context, String assetPath, Class<? extends BitmapFilter> filterClass) {
        // Runs before the asset is read, so a bad class fails even when the asset is missing.
        BitmapFilter filter = newFilter(filterClass);
        Bitmap bitmap = loadAssetBitmap(context, assetPath);
        // A missing or unreadable asset still gives a filter, only without a second input.
        if (bitmap != null) {
            filter.setBitmap(bitmap);
        }
        return filter;
    }

    /** A new blend filter of the class; its bitmap is given later with setBitmap. */
    public static GPUImageFilter createBlendFilter(Context context, Class<? extends BitmapFilter> filterClass) {
        return newFilter(filterClass);
    }

    /** A new vignette map filter of the class with the asset image as its map. */
    public static GPUImageFilter createVignetteFilterForType(Context context, String assetPath, PointF center, float start, float end, Class<? extends VignetteMapFilter> filterClass) {
        // The cast holds because filterClass is itself a VignetteMapFilter subclass.
        VignetteMapFilter filter = (VignetteMapFilter) createFilterForType(context, assetPath, filterClass);
        filter.setVignette(center, start, end);
        return filter;
    }

    private static <T extends BitmapFilter> T newFilter(Class<T> filterClass) {
        try {
            // Needs an accessible no-argument constructor; otherwise the checked exceptions are
            // rethrown as IllegalArgumentException.
            return filterClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + filterClass.getName(), e);
        }
    }

    /** Decodes an asset image, or returns null when it cannot be read. */
    static Bitmap loadAssetBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
