/*
 * Implemented by GalleryModelImpl, which keeps a pending-reload flag between these two setters.
 */
package com.prirara.video.editor.effect.gallery.model;

/**
 * The gallery's media source: it loads the media of the selected folder and reports each cursor to
 * its contract.
 */
public interface GalleryModel {

    /** true asks for the media again (e.g. after the folder changed). */
    void setRefreshing(boolean refreshing);

    /** While editing, a request to load again waits until editing ends. */
    void setEditing(boolean editing);

    /**
     * Ends loading; GalleryModelImpl destroys its loader here.
     */
    void destroy();
}
