package com.prirara.video.editor.effect.gallery.model;

import android.net.Uri;

/**
 * One row of the media library as the gallery reads it back for a picked Uri: the file, its
 * library id, the video Uri and length, and whether it is a video or an image.
 */
public class MediaStoreEntry {

    private final Uri uri;
    private Uri fileUri;
    private int id;
    private String videoUri;
    private int duration;
    private boolean video;
    private boolean image;

    public MediaStoreEntry(Uri uri) {
        this.uri = uri;
    }

    /** The library Uri that was queried. */
    public Uri getUri() {
        return uri;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    /** Length in milliseconds (0 for an image). */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setImage(boolean image) {
        this.image = image;
    }
}
