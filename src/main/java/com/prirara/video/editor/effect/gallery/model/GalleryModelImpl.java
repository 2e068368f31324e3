/*
 * Uses a GalleryContract for the activity, the selected folder and the cursor callbacks, and
 * LoaderManager for the loader's life. A reload is a restartLoader, which calls onCreateLoader
 * again, so a changed folder takes effect only on a refresh. editing and refreshPending make
 * reloads wait: setEditing(true) followed by setRefreshing(true) only sets the flag, and
 * setEditing(false) then clears it and restarts the loader once.
 */
package com.prirara.video.editor.effect.gallery.model;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.prirara.video.editor.effect.gallery.presenter.GalleryContract;

/**
 * Loads the media of the selected folder (all folders when none is selected) with a CursorLoader,
 * newest first. The first cursor is reported as loaded, later ones (a refresh, or a change in the
 * library) as updated.
 */
public class GalleryModelImpl implements GalleryModel, LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 1;

    private final GalleryContract contract;
    private final FragmentActivity activity;
    private final int mediaType;
    /**
     * Stays true for the life of the model, so only the very first cursor is reported as loaded.
     */
    private boolean loaded;
    private boolean editing;
    private boolean refreshPending;

    public GalleryModelImpl(GalleryContract contract) {
        this.contract = contract;
        this.activity = contract.getActivity();
        // The gallery's callers say which kind of media to pick; photos when they don't.
        this.mediaType = activity.getIntent().getIntExtra("media_type", MediaLoader.TYPE_IMAGE);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of making a new one.
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String folder = contract.getSelectFolder();
        String selection = null;
        String[] selectionArgs = null;
        // A null folder leaves the query unfiltered, so every bucket is included.
        if (folder != null) {
            selection = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[]{folder};
        }
        // Videos also read DURATION; images read only the id.
        String[] projection = mediaType == MediaLoader.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID};
        return new CursorLoader(activity, MediaLoader.contentUri(mediaType), projection, selection,
                selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!loaded) {
            loaded = true;
            contract.onCursorLoaded(data);
        } else {
            contract.onCursorUpdated(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the loader's cursor is about to become unavailable, for example after
        // destroy.
        contract.onCursorReset();
    }

    /**
     * Loads the media again for the folder selected now. While editing, the reload waits until
     * editing ends.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        // false asks for nothing and is ignored.
        if (!refreshing) {
            return;
        }
        if (editing) {
            refreshPending = true;
        } else {
            LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing && refreshPending) {
            // Cleared before calling setRefreshing, which now sees editing as false and restarts
            // at once.
            refreshPending = false;
            setRefreshing(true);
        }
    }

    @Override
    public void destroy() {
        LoaderManager.getInstance(activity).destroyLoader(LOADER_ID);
    }
}
