/*
 * A one-method interface; MediaLoader implements it by reading bucket names from one media
 * collection.
 */
package com.prirara.video.editor.effect.gallery.model;

import android.content.Context;

import java.util.List;

/**
 * Lists the folders (media library buckets) that hold media to pick from.
 */
public interface FolderLoader {

    List<String> loadFolderNames(Context context);
}
