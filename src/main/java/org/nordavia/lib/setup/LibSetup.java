package org.nordavia.lib.setup;

import android.app.Application;

/**
 * Start-up of the nordavia base library: prepare hands it the application, setup then marks the
 * library ready. setup before prepare is an error.
 */
public class LibSetup {
    private static Application application;
    private static boolean ready;

    /**
     * Gives the library the application it works with.
     */
    public static void prepare(Application app) {
        application = app;
    }

    /**
     * Marks the library ready for the prepared application.
     */
    public static void setup(Application app) {
        if (application == null || application != app) {
            throw new IllegalStateException("LibSetup.prepare must run first");
        }
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }
}
