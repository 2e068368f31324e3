/*
 * Tracks downloads in one shared instance, keyed by the md5 of each url from DiskCache.md5.
 * download and downloadAndUnpack tag the listener with that key, store a new DownloadRecord in the
 * map and pass a DownloadTask to the ThreadPool executor. ListenerBridge removes the record from
 * the map when it ends. attachListener rebinds a listener to a record already in the map, and
 * isRunning reads that record's state.
 */
package app.download.task;

import android.content.Context;
import android.text.TextUtils;

import app.cache.DiskCache;
import app.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Maps a url's md5 to the latest record for that url. A second download of the same url
     * replaces the entry, while the earlier task keeps its own record.
     */
    private Map<String, DownloadRecord> tasks = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Tags the listener even when no record exists. When a record does exist, its callback is
     * replaced by a new bridge, so the listener bound before gets no further events.
     */
    public void attachListener(ResultListener listener, String url) {
        if (listener == null || TextUtils.isEmpty(url)) return;
        listener.setTag(DiskCache.md5(url));
        DownloadRecord dr = tasks.get(DiskCache.md5(url));
        if (dr != null) {
            dr.setCallback(new ListenerBridge(listener));
        }
    }

    public Map<String, DownloadRecord> getTasks() {
        return tasks;
    }

    /**
     * True only when the record's state is 19, the value DownloadTask sets just before it starts
     * the transfer.
     */
    public boolean isRunning(String url) {
        return url != null
                && tasks.get(DiskCache.md5(url)) != null
                && tasks.get(DiskCache.md5(url)).getState() == 19;
    }

    public void download(boolean online, Context context, String url, String tempPath, String target, final ResultListener listener) {
        if (TextUtils.isEmpty(url)) return;

        String key = DiskCache.md5(url);
        if (listener != null) {
            listener.setTag(key);
        }

        DownloadRecord task = new DownloadRecord(key);
        task.setCallback(new ListenerBridge(listener));
        // online picks mode 20, which DownloadTask serves with FileDownloader.downloadUrl;
        // otherwise mode 21, which it serves with copyAsset.
        if (online) {
            task.setMode(20);
        } else {
            task.setMode(21);
        }
        tasks.put(key, task);
        ThreadPool.getExecutor().execute(new DownloadTask(context.getApplicationContext(), task, url, tempPath, target));

    }

    public void downloadAndUnpack(boolean online, Context context, String url, String tempPath, String target, String key, final ResultListener listener) {
        if (TextUtils.isEmpty(url)) return;

        String k = DiskCache.md5(url);
        if (listener != null) {
            listener.setTag(k);
        }
        DownloadRecord task = new DownloadRecord(k);
        task.setCallback(new ListenerBridge(listener));
        if (online) {
            task.setMode(20);
        } else {
            task.setMode(21);
        }
        tasks.put(k, task);
        // The key passed here is the archive key for ArchiveUtils.unpack, not the map key k.
        ThreadPool.getExecutor().execute(new DownloadTask(context.getApplicationContext(), task, url, tempPath, target, true, key));

    }

    public static class DownloadRecord {
        private ListenerBridge callback;
        private String key;
        private int state = 17;
        private int mode = 20;

        public DownloadRecord(String key) {
            this.key = key;
        }

        public ListenerBridge getCallback() {
            return callback;
        }

        public int getState() {
            return state;
        }

        public int getMode() {
            return mode;
        }

        public String getKey() {
            return key;
        }

        public void setCallback(ListenerBridge callback) {
            this.callback = callback;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
