/*
 * Loads the image of one transition resource on a new background thread and delivers it through
 * TransImageListener callbacks posted to the Handler's thread. The bitmap is sought first in the
 * shared BitmapLoader3 instance. Assets are keyed by file name and downloaded online resources by
 * directory path. On a miss it is decoded from assets or from that path, then stored back in the
 * cache under the same key. load is a one-call helper that builds the loader, attaches the
 * listener and starts it.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import org.cynefen.slideshow.res.trans.MVTransRes;

import java.io.InputStream;

public class TransImageLoader {
    private Context context;
    private MVTransRes res;
    private TransImageListener listener;
    private boolean useCache = false;
    /**
     * new Handler() binds to the constructing thread's Looper, so the loader must be created on a
     * thread with a Looper, and every callback runs there.
     */
    private final Handler mainHandler = new Handler();

    public TransImageLoader(Context context, MVTransRes res, boolean useCache) {
        this.context = context;
        this.res = res;
        this.useCache = useCache;
    }

    public static void load(Context context, MVTransRes res, final TransImageListener listener, boolean useCache) {
        TransImageLoader loader = new TransImageLoader(context, res, useCache);
        loader.setListener(listener);
        loader.loadAsync();
    }

    /**
     * Returns immediately; each call starts a separate thread and posts its own callbacks.
     */
    public void loadAsync() {
        BitmapLoader3 bitmapLoader3 = BitmapLoader3.getInstance();
        final BitmapLoader3 cache = useCache ? BitmapLoader3.getInstance() : bitmapLoader3;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null res throws further down; the exception is caught below and onError is
                    // skipped when the listener is null.
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                    }
                    // The logged time covers cache lookup and decode, not the posting of results.
                    long start = System.currentTimeMillis();
                    Bitmap bitmap = null;
                    //第一优先级，读取内存cache
                    if (cache != null && !cache.isDestroyed()) {
                        // Only ASSETS and downloaded ONLINE resources have a cache key; any other
                        // save type skips lookup, decode and caching and ends with a null bitmap
                        // in onLoaded.
                        if (res.getSaveType() == MVTransRes.ResSaveType.ASSETS) {
                            bitmap = cache.getCachedBitmap(res.getFileName());
                        } else if (res.getSaveType() == MVTransRes.ResSaveType.ONLINE) {
                            if (res.isDownloaded()) {
                                bitmap = cache.getCachedBitmap(res.getDirPath());
                            }
                        }
                    }
                    //第二优先级，读取本地存储
                    if (bitmap == null || bitmap.isRecycled()) {
                        if (res.getSaveType() == MVTransRes.ResSaveType.ASSETS) {
                            InputStream in = context.getAssets().open(res.getFileName());
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        } else if (res.getSaveType() == MVTransRes.ResSaveType.ONLINE) {
                            // An ONLINE resource that is not yet downloaded is not treated as an
                            // error: onLoaded is posted with a null bitmap.
                            if (res.isDownloaded()) {
                                bitmap = BitmapFactory.decodeFile(res.getDirPath());
                            }
                        }
                    }
                    long end = System.currentTimeMillis();
                    Log.i("SlideShow", "getImage coast:" + (end - start));
                    // Runs for cache hits too, putting the same bitmap back under its key.
                    if (cache != null && !cache.isDestroyed() && bitmap != null && !bitmap.isRecycled()) {
                        if (res.getSaveType() == MVTransRes.ResSaveType.ASSETS) {
                            cache.putBitmap(res.getFileName(), bitmap);
                        } else if (res.getSaveType() == MVTransRes.ResSaveType.ONLINE) {
                            if (res.isDownloaded()) {
                                cache.putBitmap(res.getDirPath(), bitmap);
                            }
                        }
                    }
                    // Copied to a final local so the posted Runnable can capture it.
                    final Bitmap loaded = bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the Runnable runs, so one set after the
                            // thread starts can still receive the result.
                            if (listener != null) {
                                listener.onLoaded(loaded, res);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Posted to the main thread; an asset open failure lands here rather than
                    // reporting a null bitmap.
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public void setListener(TransImageListener listener) {
        this.listener = listener;
    }

    public interface TransImageListener {
        void onStart();

        void onLoaded(Bitmap bitmap, MVTransRes res);

        void onError();
    }
}
