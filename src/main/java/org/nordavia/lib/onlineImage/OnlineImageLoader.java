/*
 * Runs one download on a pool thread and hands the outcome back on the main thread. One listener
 * call is posted per request: onDownloaded with the given path once downloadUrl returns, or
 * onFailed with any Exception it throws.
 */
package org.nordavia.lib.onlineImage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.FileDownloader;
import app.util.ThreadPool;

/**
 * Downloads a file off the main thread with FileDownloader and reports the result on the main
 * thread.
 */
public class OnlineImageLoader {
    /** Told where the file was written, or why it was not. */
    public interface OnDownloadListener {
        void onDownloaded(String filepath);

        void onFailed(Exception e);
    }

    public void downloadToFile(Context context, final String url, final String path, final OnDownloadListener listener) {
        // Bound to the main looper rather than the caller's, so callbacks reach the main thread
        // whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new FileDownloader().downloadUrl(url, path, null);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloaded(path);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }
        });
    }
}
