/*
 * Runs one download as a Runnable on the executor it is given. run streams the response body into
 * the file and updates the shared Progress as it goes, then posts each listener event to the main
 * thread. prepare resets Progress before a new start; register adds listeners. Failures delete the
 * partial file and end with onError.
 */
package lib.net.download.task;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lib.net.http.model.Progress;
import lib.net.http.request.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one request into a file on a worker thread and reports to its listeners on the main
 * thread.
 */
public class DownloadTask implements Runnable {
    private final Request<File> request;
    private final File file;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Written by the worker thread and read by listeners on the main thread; a totalSize of -1
     * means the length is not yet known.
     */
    public final Progress progress = new Progress();

    public DownloadTask(String tag, Request<File> request, File file, ExecutorService executor) {
        this.request = request;
        this.file = file;
        this.executor = executor;
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.filePath = file.getAbsolutePath();
    }

    /**
     * Resets the progress so the task can start from nothing.
     */
    public DownloadTask prepare() {
        progress.status = Progress.NONE;
        progress.fraction = 0;
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.exception = null;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    public void start() {
        // The task itself is the Runnable, so run happens on a pool thread.
        executor.execute(this);
    }

    @Override
    public void run() {
        progress.status = Progress.LOADING;
        post(l -> l.onStart(progress));
        // try-with-resources closes the response, and with it the connection, on success and on
        // failure.
        try (Response response = request.getRawCall().execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            File parent = file.getParentFile();
            // Creates the cache folder on first use; FileOutputStream would fail if it were
            // missing.
            if (parent != null && !parent.exists()) parent.mkdirs();
            // contentLength is -1 when the server gives no length; then no progress is posted
            // until the end.
            long total = body.contentLength();
            byte[] buf = new byte[8192];
            long done = 0;
            long lastPost = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Throttled to one event per 200 ms: a 1,000,000 byte body at 250,000 bytes
                    // read reports fraction 0.25.
                    if (total > 0 && now - lastPost >= 200) {
                        lastPost = now;
                        progress.currentSize = done;
                        progress.totalSize = total;
                        progress.fraction = done * 1f / total;
                        post(l -> l.onProgress(progress));
                    }
                }
            }
            progress.currentSize = done;
            // With no length from the server, the bytes read become the total, so the final event
            // still shows a full download.
            progress.totalSize = total > 0 ? total : done;
            progress.fraction = 1f;
            progress.status = Progress.FINISH;
            // A final progress event goes out before onFinish, so a progress bar reaches 1 even if
            // a throttled update was skipped.
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(file, progress));
        } catch (Exception e) {
            progress.status = Progress.ERROR;
            progress.exception = e;
            // A partial file is deleted so it can't be taken for a finished download.
            file.delete();
            post(l -> l.onError(progress));
        }
    }

    private interface Call {
        void on(DownloadListener l);
    }

    private void post(Call call) {
        main.post(() -> {
            // Iterates over a copy, so a listener may register another one during its callback
            // without breaking the loop.
            for (DownloadListener l : new ArrayList<>(listeners)) call.on(l);
        });
    }
}
