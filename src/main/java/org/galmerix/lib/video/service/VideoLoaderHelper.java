/*
 * A static holder guarded by the class lock. init replaces the instance, so anyone still holding
 * the old one keeps a separate task and callback. setCallback and startLoading pass straight
 * through to the VideoLoadTask built from the given context and loader.
 */
package org.galmerix.lib.video.service;

import android.content.Context;

/**
 * One shared video load: init sets it up, getInstance returns it until release.
 */
public class VideoLoaderHelper {

    private static VideoLoaderHelper instance;

    private final VideoLoadTask task;

    private VideoLoaderHelper(Context context, VideoLoader loader) {
        task = new VideoLoadTask(context, loader);
    }

    /** Sets up the shared load with the given loader, replacing an earlier one. */
    public static synchronized void init(Context context, VideoLoader loader) {
        instance = new VideoLoaderHelper(context, loader);
    }

    /** The shared load; null before init or after release. */
    public static synchronized VideoLoaderHelper getInstance() {
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setCallback(VideoLoadCallback callback) {
        task.setCallback(callback);
    }

    public void startLoading() {
        task.startLoading();
    }
}
