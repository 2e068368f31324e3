/*
 * Receives a download's life-cycle events, which DownloadTask posts to the main thread.
 */
package lib.net.download.task;

import java.io.File;

import lib.net.http.model.Progress;

/**
 * Callbacks of a download, on the main thread.
 */
public abstract class DownloadListener {
    /**
     * Set once by the subclass so a receiver can tell which download it listens to.
     */
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
