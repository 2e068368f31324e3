/*
 * Looks up the MediaStore audio row whose stored data path equals a file path and builds its
 * content Uri.
 */
package org.cynefen.slideshow.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the MediaStore audio row of a file on disk.
 */
public class MediaUriUtil {

    /**
     * The content Uri of the MediaStore row whose data path is path, or null when MediaStore has
     * no such file.
     */
    public static Uri findMediaUri(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        // Chooses the internal or external audio table from the path. The same base is used for
        // the query and the result, so the id matches its table.
        Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            // Only the first matching row is used if the path appears more than once.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(base, cursor.getLong(0));
            }
        } catch (Exception e) {
            // Any query failure is logged and ends in null, the same as no match.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return with a found Uri.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
