/*
 * Gives disk caches a base that, the first time a given key is seen, wipes the cache directory and
 * records that in the sp_loaded preferences, then makes sure the directory exists. It also offers
 * an MD5 hex helper and a nested executor that runs tasks one at a time on the shared thread pool.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.ThreadPool;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public abstract class DiskCache {

    private java.io.File cacheDir;

    static {
        new SerialExecutor();
    }

    public DiskCache(Context context, File dir, String name) {
        // 首次加载时清除缓存目录
        clearOnFirstLoad(context, dir);
        this.cacheDir = dir;
        if (!dir.exists()) {
            cacheDir.mkdirs();
        }
        new File(dir, name);
    }

    /**
     * Each byte is masked to 0..255 and padded to two hex digits, so 10 gives "0a" and -1 gives
     * "ff".
     */
    private static String toHexString(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            String temp = Integer.toHexString(digest[i] & 0xFF);
            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    private void clearOnFirstLoad(Context context, File dir) {
        SharedPreferences preferences = context.getSharedPreferences("sp_loaded", Context.MODE_PRIVATE);
        // A null or empty key falls back to key_loaded, so every subclass without a key shares one
        // flag.
        String k = TextUtils.isEmpty(getKey()) ? "key_loaded" : getKey();
        if (!preferences.getBoolean(k, false)) {
            deleteRecursive(dir);
            SharedPreferences.Editor editor = preferences.edit();
            String kk = TextUtils.isEmpty(getKey()) ? "key_loaded" : getKey();
            editor.putBoolean(kk, true);
            // commit writes the flag synchronously, so the wipe does not repeat on later
            // constructions.
            editor.commit();
        }
    }

    public static String md5(String text) {
        String k = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(text.getBytes());
            byte[] digest = mDigest.digest();
            k = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key is a decimal hashCode, possibly negative, not 32 hex digits.
            k = String.valueOf(text.hashCode());
        }
        return k;
    }

    protected void deleteRecursive(java.io.File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // Children go first because File.delete does not remove a directory that still has
        // entries.
        for (java.io.File f : file.listFiles()) {
            deleteRecursive(f);
        }
        file.delete();
    }

    protected abstract String getKey();

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {

                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Calling scheduleNext in finally starts the next task even if this one
                        // throws, so the queue keeps moving.
                        scheduleNext();
                    }
                }
            });
            // active is null only when nothing is running, so a busy executor leaves this task for
            // the running one's finally block to start.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                ThreadPool.getExecutor().execute(active);
            }
        }
    }
}
