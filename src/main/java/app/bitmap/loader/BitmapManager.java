package app.bitmap.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the bitmap of a timeline resource (photo, first frame of a video clip, or a plain colour)
 * at screen or thumbnail size, and keeps the results in a memory cache keyed by path.
 */
public class BitmapManager {

    /**
     * True after release until getInstance makes a new manager.
     */
    public static boolean released = false;

    private static BitmapManager instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cacheEnabled = true;
    private int thumbSize = 200;
    private int screenWidth = 720;
    private int screenHeight = 720;

    private BitmapManager() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapManager getInstance() {
        if (instance == null || released) {
            instance = new BitmapManager();
            released = false;
        }
        return instance;
    }

    public Bitmap getCachedByPath(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    public void removeCached(String path) {
        if (path != null) {
            cache.remove(path);
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            cache.put(key, bitmap);
        }
    }

    /**
     * When enabled, loaded bitmaps are kept in the cache.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setThumbSize(int size) {
        if (size > 0) {
            thumbSize = size;
        }
    }

    public void setScreenSize(int width, int height) {
        if (width > 0 && height > 0) {
            screenWidth = width;
            screenHeight = height;
        }
    }

    /**
     * Decodes the resource's bitmap on the calling thread at screen size.
     */
    public Bitmap loadSync(Context context, InputRes res) {
        return load(res, false);
    }

    /**
     * Returns the cached bitmap at once, or null and loads it in the background; the listener gets
     * the result on the main thread.
     */
    public Bitmap requestWithFlag(Context context, final InputRes res, final ImageRequest.ImageLoadListener listener, final boolean isThumbnail) {
        final String key = keyOf(res, isThumbnail);
        Bitmap cached = getCachedByPath(key);
        if (cached != null) {
            if (listener != null) {
                listener.onImageReady(cached, res, key);
            }
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(res, isThumbnail);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageReady(bitmap, res, key);
                        }
                    }
                });
            }
        });
        return null;
    }

    public Bitmap requestLoad(Context context, InputRes res, ImageRequest.ImageLoadListener listener) {
        return requestWithFlag(context, res, listener, false);
    }

    /**
     * Same as requestWithFlag for a plain image file.
     */
    public Bitmap requestPath(Context context, final String path, boolean encode, final ImageRequest.ImageLoadListener listener, final boolean isThumbnail) {
        final String key = isThumbnail ? path + "#thumb" : path;
        Bitmap cached = getCachedByPath(key);
        if (cached != null) {
            if (listener != null) {
                listener.onImageReady(cached, null, path);
            }
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int size = isThumbnail ? thumbSize : Math.max(screenWidth, screenHeight);
                final Bitmap bitmap = decodeFile(path, size, 0);
                if (bitmap != null && cacheEnabled) {
                    putBitmap(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageReady(bitmap, null, path);
                        }
                    }
                });
            }
        });
        return null;
    }

    public void release() {
        cache.evictAll();
        released = true;
    }

    private String keyOf(InputRes res, boolean isThumbnail) {
        String key = res == null ? "null" : res.getPlayPath();
        return isThumbnail ? key + "#thumb" : key;
    }

    private Bitmap load(InputRes res, boolean isThumbnail) {
        if (res == null) {
            return null;
        }
        String key = keyOf(res, isThumbnail);
        Bitmap cached = getCachedByPath(key);
        if (cached != null) {
            return cached;
        }
        int size = isThumbnail ? thumbSize : Math.max(screenWidth, screenHeight);
        Bitmap bitmap;
        if (res.type == 2) {
            bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(res.backgroundColor | Color.BLACK);
        } else if (res.type == 0) {
            bitmap = videoFrame(res.mediaPath, res.startTime, size);
        } else {
            bitmap = decodeFile(res.getMediaPath(), size, res.getMediaOrientation());
        }
        if (bitmap != null && cacheEnabled) {
            putBitmap(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap videoFrame(String path, long timeMs, int size) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(Math.max(0, timeMs) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return frame == null ? null : scaleDown(frame, size);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap decodeFile(String path, int size, int orientation) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (orientation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return scaleDown(bitmap, size);
    }

    private static Bitmap scaleDown(Bitmap bitmap, int size) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longer <= size) {
            return bitmap;
        }
        float ratio = size / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
