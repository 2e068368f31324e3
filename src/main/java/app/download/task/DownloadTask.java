/*
 * Runs one download or asset copy on a pool thread and reports to the record's callback on the
 * main thread. run checks the paths, sets the record state to 19, posts onStart and starts
 * FileDownloader in the record's mode, writing to tempPath. When FileDownloader reports
 * completion, the listener moves tempPath onto target and unpacks it when asked. It then posts
 * success with state 18, or failure with state 17.
 */
package app.download.task;

import android.content.Context;
import android.text.TextUtils;

import app.util.FileDownloader;
import app.util.ThreadPool;

import java.io.File;
import java.io.IOException;

import org.nordavia.lib.archive.ArchiveUtils;

public class DownloadTask implements Runnable {
    private String url;
    private Context context;
    private String tempPath;
    private String target;
    private DownloadManager.DownloadRecord record;
    /**
     * Each posted Runnable reads record.getCallback() only when it runs. So a listener bound later
     * through DownloadManager.attachListener receives the events that follow.
     */
    private FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            super.onComplete();
            // The rename and unpack run on the calling download thread; only the callbacks are
            // posted to the main thread.
            boolean done;
            try {
                // The temp file is moved onto the target before any unpacking or success
                // callback; a failed move is reported as a failure and skips the unpack step.
                if (!new File(tempPath).renameTo(new File(target))) {
                    throw new IOException("Could not move " + tempPath + " to " + target);
                }
                if (unpack && !TextUtils.isEmpty(unpackKey)) {
                    ArchiveUtils.unpack(target, unpackKey);
                }
                done = true;
            } catch (Exception e) {
                done = false;
            }
            // done is assigned in two branches and is not effectively final, so this final copy
            // lets the posted Runnable capture it.
            final boolean completed = done;
            ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Throwing here sends a failed move or unpack into the same catch that
                        // reports failure and resets the state.
                        if (!completed) {
                            throw new IOException("Download could not be completed");
                        }
                        if (record.getCallback() != null) {
                            record.getCallback().onSuccess(record);
                        }
                        // If the success callback itself throws, the catch also calls onFailure
                        // and leaves the state at 17.
                        record.setState(18);
                    } catch (Exception e) {
                        if (record.getCallback() != null) {
                            record.getCallback().onFailure(record);
                        }
                        record.setState(17);
                    }
                }
            });
        }

        @Override
        public void onProgress(final int progress, final int total) {
            super.onProgress(progress, total);
            ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (record.getCallback() != null) {
                        record.getCallback().onProgress(record, progress, total);
                    }
                }
            });
        }
    };

    /**
     * Field initializers run in order, so listener is built before unpack and unpackKey get their
     * values. It reads them only at completion, after the constructor has assigned them.
     */
    private boolean unpack = false;
    private String unpackKey;

    public DownloadTask(Context context, DownloadManager.DownloadRecord record, String url, String tempPath, String target) {
        this.record = record;
        this.target = target;
        this.url = url;
        this.tempPath = tempPath;
        this.context = context;
    }

    public DownloadTask(Context context, DownloadManager.DownloadRecord record, String url, String tempPath, String target, boolean unpack, String unpackKey) {
        this.record = record;
        this.target = target;
        this.url = url;
        this.tempPath = tempPath;
        this.context = context;
        this.unpack = unpack;
        this.unpackKey = unpackKey;
    }

    @Override
    public void run() {
        // Any empty path ends the task before the state changes; only this check allows a null
        // record.
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url) || TextUtils.isEmpty(tempPath)) {
            if (record != null && record.getCallback() != null) {
                ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        record.getCallback().onFailure(record);
                    }
                });
            }
            return;
        }

        try {
            // The state is set before onStart is posted, so isRunning is already true when the
            // listener's onStart runs.
            record.setState(19);
            ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (record.getCallback() != null) {
                        record.getCallback().onStart(record);
                    }
                }
            });

            FileDownloader fd = new FileDownloader();
            if (record.getMode() == 20) {
                fd.downloadUrl(url, tempPath, listener);
            } else if (record.getMode() == 21) {
                fd.copyAsset(context, url, tempPath, listener);
            } else {
                // A mode other than 20 or 21 starts no transfer and only reports failure.
                ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (record.getCallback() != null) {
                            record.getCallback().onFailure(record);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the transfer are reported as failure. The state is
            // reset on this thread at once, while the callback runs later on the main thread.
            e.printStackTrace();
            ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (record.getCallback() != null) {
                        record.getCallback().onFailure(record);
                    }
                }
            });
            record.setState(17);

        }
    }

}
