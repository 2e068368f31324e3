/*
 * Queries the media store's external videos sorted by modification date, newest first, turns each
 * row into a BMVideoMediaItem, and groups the items by bucket id in a LinkedHashMap. The map keeps
 * buckets in the order they were first seen, and rows arrive newest first, so each folder's place
 * is set by its newest video.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the videos of the media library and groups them by folder.
 */
public class VideoLoader {

    /**
     * loadFolders reads the cursor by index, so moving a column here means moving its read too.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.SIZE,
    };

    /**
     * Every video, newest first, in one list per folder; folders in the order of their newest
     * video. Null when the library cannot be read.
     */
    public VideoFolderData loadFolders(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
        // Null when the provider could not be queried.
        if (cursor == null) {
            return null;
        }
        Map<String, List<BMVideoMediaItem>> folders = new LinkedHashMap<String, List<BMVideoMediaItem>>();
        try {
            while (cursor.moveToNext()) {
                BMVideoMediaItem item = new BMVideoMediaItem();
                item.setId(cursor.getString(0));
                item.setPath(cursor.getString(1));
                item.setBucketId(cursor.getString(2));
                item.setBucketName(cursor.getString(3));
                item.setDuration(cursor.getLong(4));
                // seconds to milliseconds, as the gallery does
                item.setDateModified(cursor.getLong(5) * 1000L);
                item.setWidth(cursor.getInt(6));
                item.setHeight(cursor.getInt(7));
                item.setSize(cursor.getLong(8));
                // Items with a null bucket id share one folder, since LinkedHashMap accepts a null
                // key.
                List<BMVideoMediaItem> folder = folders.get(item.getBucketId());
                if (folder == null) {
                    folder = new ArrayList<BMVideoMediaItem>();
                    folders.put(item.getBucketId(), folder);
                }
                folder.add(item);
            }
        } finally {
            // Closed even when a read throws.
            cursor.close();
        }
        VideoFolderData data = new VideoFolderData();
        data.getFolderLists().addAll(folders.values());
        return data;
    }
}
