/*
 * Keeps one process-wide initializer built from the application context. init does the one-time
 * set-up on the calling thread and then runs the callback. The listener it registers sets a static
 * flag on BaseAdActivity whenever the watcher reports that the app is back in the foreground.
 */
package com.prirara.video.editor.effect.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.prirara.video.editor.effect.libads.ActivityLifecycleWatcher;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.libads.BaseAdActivity;

/**
 * Starts the app-wide services once per process, from the launcher: the ad layer, and the watch
 * over the activities that marks a return from the background, so the next screen to start shows
 * the app-open ad.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private final Application application;
    /**
     * Set before the work starts, so a call made from inside the set-up only runs its callback.
     */
    private boolean initialized;

    private AppInitializer(Application application) {
        this.application = application;
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            // The cast relies on getApplicationContext returning the app's Application.
            instance = new AppInitializer((Application) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the start-up once; later calls only run onDone. onDone, when given, runs when the
     * start-up is done.
     */
    public void init(Runnable onDone) {
        if (!initialized) {
            initialized = true;
            AdManager.getInstance().init(application);
            ActivityLifecycleWatcher.register(application).addListener(new ActivityLifecycleWatcher.ForegroundListener() {
                @Override
                public void onForeground(Activity activity) {
                    BaseAdActivity.isBecameForeground = true;
                }

                @Override
                public void onBackground() {
                }
            });
        }
        // Runs synchronously on every call: after the set-up on the first call, and straight away
        // on later ones.
        if (onDone != null) {
            onDone.run();
        }
    }
}
