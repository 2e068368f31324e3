/*
 * Keeps the application context in static fields so code without a Context can reach it, offers a
 * main-thread handler for posting work, and lazily builds one shared thumbnail cache sized from
 * the device's memory class. On startup the static contexts are stored before any other setup. The
 * temp path, preloaded text-view fonts and library setup follow in that order.
 */
package org.cynefen.slideshow.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.collection.LruCache;
import androidx.multidex.MultiDex;

import com.prirara.video.editor.effect.thumb.ThumbnailItem;

import java.util.LinkedList;
import java.util.List;

import org.nordavia.instatextview.resource.font.TextFontManager;
import org.nordavia.instatextview.textview.DMInstaTextView3;
import org.nordavia.lib.setup.LibSetup;

public class MVApplication extends Application {
    /**
     * Cleared when the editor hands its work to the share screen.
     */
    public static boolean appEnabled = true;
    static Context appContext;
    /**
     * Bound to the main looper when the class loads, so post works from any thread, even before
     * onCreate.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first call to getBitmapCache; the synchronized getter ensures only one cache is
     * ever built.
     */
    private LruCache<Integer, ThumbnailItem> bitmapCache;

    /**
     * The application context; null before onCreate.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Same as getAppContext.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Runs the task on the main thread.
     */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * The seek bar's frame thumbnails, keyed by frame, limited to an eighth of the app's memory
     * class (counted in KB).
     */
    public synchronized LruCache<Integer, ThumbnailItem> getBitmapCache() {
        if (bitmapCache == null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in MB, so this gives KB; for example a 256 MB class gives 256 *
            // 1024 / 8 = 32768 KB.
            int maxKb = activityManager.getMemoryClass() * 1024 / 8;
            bitmapCache = new LruCache<Integer, ThumbnailItem>(maxKb) {
                @Override
                protected int sizeOf(Integer key, ThumbnailItem value) {
                    // Sizes are in KB to match maxKb; an item with no bitmap, or under 1 KB,
                    // counts as 1 so each entry still uses budget.
                    return value.bitmap == null ? 1 : Math.max(1, value.bitmap.getByteCount() / 1024);
                }
            };
        }
        return bitmapCache;
    }

    public MVApplication() {
        new WindowManager.LayoutParams();
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(base);
    }

    public void onCreate() {
        super.onCreate();
        // Set first so the helpers called below, and any static getter, already see a non-null
        // context.
        appContext = getApplicationContext();
        common.AppHolder.context = appContext;

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryClass();
        activityManager.getMemoryClass();
        int myMem = activityManager.getMemoryClass();
        if (myMem > 32) {
            activityManager.getMemoryClass();
        }
        activityManager.getMemoryClass();
        org.cynefen.slideshow.ui.activity.TempDirHelper.initTempPath(appContext);
        // Preload every available font for the text views
        List<Typeface> typefaceList = new LinkedList<>();
        Typeface typeface;
        TextFontManager loadertext = new TextFontManager(this);
        final int mFonts = loadertext.getCount();
        // Fonts whose getFont returns null are skipped, so list positions can differ from the font
        // manager's indices.
        for (int k = 0; k < mFonts; ++k) {
            typeface = loadertext.getRes(k).getFont(getApplicationContext());
            if (typeface != null) {
                typefaceList.add(typeface);
            }
        }
        DMInstaTextView3.setTfList(typefaceList);
        initLibraries();
        com.andview.refreshview.utils.LogUtils.enableLog(false);
    }

    private void initLibraries() {
        try {
            // prepare runs before setup; any exception is printed and app startup goes on.
            LibSetup.prepare(this);
            LibSetup.setup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
