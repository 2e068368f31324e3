package org.cynefen.slideshow.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import java.util.LinkedList;
import java.util.List;

import org.nordavia.instatextview.resource.font.TextFontManager;
import org.nordavia.instatextview.textview.DMInstaTextView3;
import org.nordavia.lib.setup.LibSetup;

public class MVApplication extends Application {
    public static boolean enabled = true;
    static Context appContext;

    public MVApplication() {
        new WindowManager.LayoutParams();
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so classes in secondary dex files
        // can be loaded during startup.
        MultiDex.install(base);
    }

    public void onCreate() {
        super.onCreate();
        // The application context is stored statically so it outlives any activity and never pins
        // an activity in memory.
        appContext = getApplicationContext();

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryClass();
        activityManager.getMemoryClass();
        int myMem = activityManager.getMemoryClass();
        if (myMem > 32) {
            activityManager.getMemoryClass();
        }
        activityManager.getMemoryClass();
        org.cynefen.slideshow.ui.activity.UiInitializer.init(appContext);
        // Preload every available font for the text views
        List<Typeface> typefaceList = new LinkedList<>();
        Typeface typeface;
        TextFontManager loadertext = new TextFontManager(this);
        final int mFonts = loadertext.getCount();
        for (int k = 0; k < mFonts; ++k) {
            typeface = loadertext.getRes(k).getFont(getApplicationContext());
            // Fonts that fail to load are skipped, so the list may hold fewer entries than
            // getCount() reports.
            if (typeface != null) {
                typefaceList.add(typeface);
            }
        }
        // The text views receive only the fonts that loaded, in the manager's index order.
        DMInstaTextView3.setTfList(typefaceList);
        initLibraries();
        com.andview.refreshview.h.a_2.b(false);
    }

    private void initLibraries() {
        // A failure in library setup is printed and swallowed, so startup continues without it.
        try {
            LibSetup.prepare(this);
            LibSetup.setup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
