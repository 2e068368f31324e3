/*
 * A FolderLoader over one MediaStore collection, chosen by selectMediaType. contentUri is shared
 * with GalleryModelImpl, so both query the same collection for the same type.
 */
package com.prirara.video.editor.effect.gallery.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prirara.video.editor.effect.gallery.presenter.SelectionContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the media library for one kind of media: images (1) or videos (2).
 */
public class MediaLoader implements FolderLoader {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private final int selectMediaType;

    public MediaLoader(SelectionContract contract, int selectMediaType) {
        this.selectMediaType = selectMediaType;
    }

    /** The library collection of the given kind; anything but video means images. */
    public static Uri contentUri(int mediaType) {
        return mediaType == TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The names of the folders holding media of this kind, newest media first, each name once.
     */
    @Override
    public List<String> loadFolderNames(Context context) {
        // LinkedHashSet keeps first-seen order and drops repeats, so with the query sorted newest
        // first, each folder sits where its newest item falls.
        Set<String> names = new LinkedHashSet<String>();
        Cursor cursor = context.getContentResolver().query(contentUri(selectMediaType),
                new String[]{MediaStore.MediaColumns.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // A null cursor gives an empty list. The query runs on the calling thread.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Items with no bucket name are skipped.
                if (name != null) {
                    names.add(name);
                }
            }
            cursor.close();
        }
        // Returns a new list on each call, so the caller may change it.
        return new ArrayList<String>(names);
    }
}
