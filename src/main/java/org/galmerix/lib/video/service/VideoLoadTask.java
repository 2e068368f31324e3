/*
 * Each startLoading starts a new thread, so loads can overlap and each posts its own result. Only
 * the application context is kept, so the task holds no activity alive.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a {@link VideoLoader} on a worker thread and hands the result to its callback on the
 * main thread.
 */
public class VideoLoadTask {

    private final Context context;
    private final VideoLoader loader;
    private VideoLoadCallback callback;

    public VideoLoadTask(Context context, VideoLoader loader) {
        this.context = context.getApplicationContext();
        this.loader = loader;
    }

    public void setCallback(VideoLoadCallback callback) {
        this.callback = callback;
    }

    /** Starts the load; the callback set at the time the load ends gets the result. */
    public void startLoading() {
        // Bound to the main looper, so the result is posted to the main thread whichever thread
        // calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VideoFolderData data = loader.loadFolders(context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(data);
                        }
                    }
                });
            }
        }, "VideoLoadTask").start();
    }
}
