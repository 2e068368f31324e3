/*
 * Plain holder for a media file's path and its display rotation; neither value is checked.
 */
package org.nordavia.lib.media;

/**
 * A picked media file: its path on disk and the rotation, in degrees, it is shown with.
 */
public class DMMediaItemRes {

    protected String path;

    protected int rotation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
