/*
 * Decodes the bitmaps for a list of theme layers on a new background thread and reports them
 * through LoadListener callbacks posted to the Handler's thread. When useCache is set, each layer
 * is first looked up in the shared BitmapLoader3 instance. If that lookup finds nothing, the layer
 * is decoded from assets or from folderPath, and every usable bitmap is put back into that cache.
 * Only layers that yielded a usable bitmap are returned, as two parallel lists of bitmaps and
 * layers. setListener must be called before load for onStart to be posted, while onLoaded and
 * onError read the listener only when they run.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import org.cynefen.slideshow.theme.ThemeLayer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {
    private Context context;
    private List<ThemeLayer> items;
    private LoadListener listener;
    private boolean useCache = false;
    private boolean fromAssets = true;
    private String folderPath = null;
    private String onlinePrefix = null;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the loader must be built on
     * a thread with a Looper, and all callbacks run on that thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * useCache is a boxed Boolean unboxed on assignment, so passing null throws a
     * NullPointerException here.
     */
    public BitmapLoader(Context context, List<ThemeLayer> items, Boolean useCache, String onlinePrefix, boolean fromAssets, String folderPath) {
        this.context = context;
        this.items = items;
        this.useCache = useCache;
        this.fromAssets = fromAssets;
        this.folderPath = folderPath;
        this.onlinePrefix = onlinePrefix;
    }

    /**
     * Returns at once; each call starts its own thread, so repeated calls run concurrently and
     * each reports on its own.
     */
    public void load() {
        final BitmapLoader3 cache;
        if (useCache) {
            cache = BitmapLoader3.getInstance();
        } else {
            cache = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null or empty items, or a folder source with no folder, skips onStart and posts
                // onLoaded with a null bitmap list and the original items list.
                if (items == null || (items != null && items.size() <= 0) || (!fromAssets && folderPath == null)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(null, items);
                            }
                        }
                    });
                    return;
                }
                // Index i of bitmaps belongs to index i of layers, because both lists are appended
                // together and only when a bitmap is usable.
                final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                final List<ThemeLayer> layers = new ArrayList<>();
                try {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                    }
                    for (ThemeLayer item : items) {
                        Bitmap bitmap = null;
                        String cacheName = null;
                        //第一优先级，读取内存cache
                        if (item.type == 0) {
                            // Type 0 keys by file location: with fromAssets false, folderPath
                            // "/sdcard/theme" and path "bg.png" give "/sdcard/theme/bg.png", while
                            // with assets the bare path is the key.
                            cacheName = fromAssets ? item.path : folderPath + File.separator + item.path;
                        } else if (item.type == 1) {
                            // Type 1 keys by onlinePrefix plus label, so "p_" and "sky" give
                            // "p_sky"; any other type leaves cacheName null and the item is
                            // dropped.
                            cacheName = onlinePrefix + item.label;
                        }
                        if (cacheName != null) {
                            // A destroyed cache is neither read nor written, so loading still
                            // works from storage after it is torn down.
                            if (cache != null && !cache.isDestroyed()) {
                                bitmap = cache.getCachedBitmap(cacheName);
                            }
                        }
                        //第二优先级，读取本地存储
                        if (bitmap == null || bitmap.isRecycled()) {
                            // Only type 0 falls back to storage, so a type 1 layer is returned
                            // only when it was already in the cache.
                            if (item.type == 0) {
                                try {
                                    if (fromAssets) {
                                        InputStream in = context.getAssets().open(cacheName);
                                        try {
                                            bitmap = BitmapFactory.decodeStream(in);
                                        } finally {
                                            in.close();
                                        }
                                    } else {
                                        bitmap = BitmapFactory.decodeFile(cacheName);
                                    }
                                } catch (Exception e) {
                                    // An open or decode failure stays confined to this item: it is
                                    // logged and the layer is left out, not reported through
                                    // onError.
                                    e.printStackTrace();
                                }
                            } else if (item.type == 1) {
                                // online layers are not decoded here
                            }
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (cache != null && !cache.isDestroyed()) {
                                // Cache hits are put back under the same key, as well as fresh
                                // decodes.
                                cache.putBitmap(cacheName, bitmap);
                            }
                            bitmaps.add(bitmap);
                            layers.add(item);
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(bitmaps, layers);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached only for failures outside the per-item decode. Bitmaps gathered so
                    // far are recycled, onError is posted, and no onLoaded follows.
                    e.printStackTrace();
                    for (Bitmap b : bitmaps) {
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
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

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onStart();

        void onLoaded(List<Bitmap> bitmaps, List<ThemeLayer> items);

        void onError();
    }
}
