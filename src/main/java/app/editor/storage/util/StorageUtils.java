/*
 * Finds folders and free space on external storage. getStoragePath returns a named subfolder of
 * the app's external files directory and creates it when needed. getAvailableExternalStorageSize
 * reports free space in whole kilobytes.
 */
package app.editor.storage.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Folders of the app's own storage.
 */
public class StorageUtils {
    /**
     * The folder name in the app's external files (made if missing); null when there is no
     * external storage.
     */
    public static String getStoragePath(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        // An existing folder is returned as it is; a missing one that mkdirs cannot create gives
        // null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** The free space on the external storage, in kilobytes. */
    public static long getAvailableExternalStorageSize() {
        // Integer division truncates, so 1500 free bytes report as 1.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024L;
    }
}
