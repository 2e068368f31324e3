/*
 * Keeps one application in a static field. prepare stores it, and setup throws
 * IllegalStateException unless prepare was last given that same instance.
 */
package org.nordavia.lib.setup;

import android.app.Application;

/**
 * Start-up of the nordavia base library: prepare hands it the application it works with; setup
 * confirms it was prepared for that application, and fails when it was not.
 */
public class LibSetup {
    private static Application application;

    /**
     * Gives the library the application it works with.
     */
    public static void prepare(Application app) {
        application = app;
    }

    /**
     * Fails unless prepare ran for this application.
     */
    public static void setup(Application app) {
        // Compares identity, so a different Application object fails even if prepare ran for
        // another one. A later prepare call replaces the stored application.
        if (application == null || application != app) {
            throw new IllegalStateException("LibSetup.prepare must run first");
        }
    }
}
