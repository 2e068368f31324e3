/*
 * Supplies the store link and the feedback address that the rate, share and feedback actions use.
 */
package com.prirara.video.editor.effect.utils;

import org.cynefen.slideshow.app.MVApplication;

/**
 * Where the app is rated and where feedback goes.
 */
public class AppInfo {
    /**
     * The feedback address; a placeholder host like the app's other ones.
     */
    public static final String FEEDBACK_EMAIL = "feedback@app.example";

    /**
     * The app's store page.
     */
    public static String getRateUrl() {
        // Built from the running package name, so each installed build links to its own listing;
        // it needs the application context to be set already.
        return "https://play.google.com/store/apps/details?id=" + MVApplication.getAppContext().getPackageName();
    }

    public static String getFeedbackEmail() {
        return FEEDBACK_EMAIL;
    }
}
