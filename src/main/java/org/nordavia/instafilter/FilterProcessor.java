/*
 * Filters bitmaps through a GpuDisplayConfig made for each call, given the filter and asked for
 * the filtered bitmap. The async forms run on one shared single-thread executor, so requests are
 * processed one at a time in the order they were submitted. post then hands the result to the
 * callback on the main looper.
 */
package org.nordavia.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

import org.nordavia.lib.async.callback.PostFilterCallback;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import filter.preset.FilterFactory;

/**
 * Applies GPU filters to bitmaps off screen, at once or on a background thread with the result
 * handed to a callback on the main thread.
 */
public class FilterProcessor {
    /**
     * A single worker: queued requests never overlap and finish in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The bitmap drawn through the preset filter of the type; null when no filter is defined for
     * the type.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, MVGPUFilterType type) {
        GPUImageFilter filter;
        try {
            // An IllegalStateException from the factory becomes a null result instead of an error
            // thrown to the caller.
            filter = FilterFactory.createFilter(context, type);
        } catch (IllegalStateException e) {
            return null;
        }
        return applyFilter(context, bitmap, filter);
    }

    /** The bitmap drawn through the filter. */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, GPUImageFilter filter) {
        // A new renderer for every call; nothing is kept from one call to the next.
        GpuDisplayConfig renderer = new GpuDisplayConfig(context);
        renderer.setFilter(filter);
        return renderer.getFilteredBitmap(bitmap);
    }

    /** Filters the bitmap in the background and posts the result to the callback. */
    public static void applyFilter(final Bitmap bitmap, final GPUImageFilter filter, final PostFilterCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the synchronous form on the worker thread without a context and posts
                // whatever it returns.
                post(applyFilter(null, bitmap, filter), callback);
            }
        });
    }

    /** Filters the bitmap with the preset of the type in the background and posts the result. */
    public static void filterBitmapAsync(final Context context, final Bitmap bitmap, final MVGPUFilterType type, final PostFilterCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null result, when no preset exists for the type, is still posted, so the
                // callback receives null.
                post(applyFilter(context, bitmap, type), callback);
            }
        });
    }

    /**
     * The callback always runs on the main thread, so it may touch views.
     */
    private static void post(final Bitmap result, final PostFilterCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.postFiltered(result);
            }
        });
    }
}
