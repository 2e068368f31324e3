/*
 * Static helpers only. The loaders choose between the assets and the file system by the path's
 * prefix, and return null instead of throwing when decoding fails or memory runs out. The cache
 * stores each bitmap as a PNG in bitmap_cache under the app cache dir, with the key as the file
 * name, so put, get and remove must use the same key.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cynefen.slideshow.app.MVApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes effect images from the assets or from files, and keeps bitmaps by key in a cache folder
 * so they can be had again after the caller's copy was recycled. Every load gives null on failure.
 */
public class BitmapLoader2 {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * An image from the assets; the path may start with file:///android_asset/.
     */
    public static Bitmap loadFromAssets(Resources resources, String path) {
        if (path == null) return null;
        // AssetManager.open takes a path relative to the assets root, so the URI prefix is
        // stripped first.
        if (path.startsWith(ASSET_PREFIX)) path = path.substring(ASSET_PREFIX.length());
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * An image from a file by absolute path.
     */
    public static Bitmap loadFromFile(Context context, String path) {
        // A missing file or a directory gives null before any decoding is tried.
        if (path == null || !new File(path).isFile()) return null;
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * An image from the assets (file:///android_asset/...) or from a file.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) return null;
        if (path.startsWith(ASSET_PREFIX)) return loadFromAssets(context.getResources(), path);
        return loadFromFile(context, path);
    }

    private static File cacheFile(String key) {
        return new File(new File(MVApplication.getContext().getCacheDir(), "bitmap_cache"), key + ".png");
    }

    /**
     * Writes the bitmap under the key.
     */
    public static void put(String key, Bitmap bitmap) {
        File file = cacheFile(key);
        // The folder is created on each put, so the first write needs no setup. A write that
        // throws deletes the file rather than leave part of it.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored and the bitmap comes back pixel
            // for pixel, alpha included.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            file.delete();
        }
    }

    /**
     * A new bitmap of what was put under the key, or null.
     */
    public static Bitmap get(String key) {
        File file = cacheFile(key);
        if (!file.isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each get decodes a fresh mutable bitmap, so the caller may draw on it or recycle it
        // without touching the cache.
        options.inMutable = true;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void remove(String key) {
        cacheFile(key).delete();
    }
}
