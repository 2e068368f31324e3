/*
 * Callbacks between gallery model and presenter: cursor loads, updates and resets flow toward the
 * view, refreshing and editing flags toward the model.
 */
package com.prirara.video.editor.effect.gallery.presenter;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

public interface GalleryContract {

    void destroy();

    FragmentActivity getActivity();

    String getSelectFolder();

    void onCursorLoaded(Cursor data);

    void onCursorReset();

    void onCursorUpdated(Cursor data);

    void setRefreshing(boolean refreshing);

    void setEditing(boolean editing);

}
