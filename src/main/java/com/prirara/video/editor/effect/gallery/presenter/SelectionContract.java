/*
 * Operations a selection presenter offers its screen: adding and removing picked media URIs,
 * folder queries, capacity checks, opening camera or gallery, and lifecycle calls.
 */
package com.prirara.video.editor.effect.gallery.presenter;

import android.net.Uri;

import java.util.List;

public interface SelectionContract {
    void addSelected(Uri mediaUri);

    void destroy();

    int getFolderCount();

    String getFolderName(int i);

    int getSelectedCount();

    List<Uri> getSelectedUris();

    boolean isSelectionFull();

    void next();

    void openCamera();

    void openGallery();

    void pause();

    void removeSelected(int position);

    void reset();

    void resume();

}
