/*
 * Adds video fields to the media item and keeps them through a Parcel. The parent writes its
 * fields first; this class then appends duration as a long and four ints, and the parcel
 * constructor reads them back in the same order after the parent's. VideoLoader fills the fields
 * from the media library. filterIndex and volume have no setters, so they stay 0 unless they come
 * from a parcel.
 */
package org.galmerix.lib.video.service;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import org.nordavia.lib.service.DMImageMediaItem;

/**
 * A picked video: the library fields of a media item plus its length, frame size, and the filter and
 * volume the editor starts it with.
 */
public class BMVideoMediaItem extends DMImageMediaItem {

    private long duration;
    private int width;
    private int height;
    private int filterIndex;
    private int volume;

    public BMVideoMediaItem() {
    }

    protected BMVideoMediaItem(Parcel in) {
        super(in);
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        filterIndex = in.readInt();
        volume = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(filterIndex);
        dest.writeInt(volume);
    }

    /**
     * Declared here so that unparceling builds this subclass rather than the parent.
     */
    public static final Creator<BMVideoMediaItem> CREATOR = new Creator<BMVideoMediaItem>() {
        @Override
        public BMVideoMediaItem createFromParcel(Parcel in) {
            return new BMVideoMediaItem(in);
        }

        @Override
        public BMVideoMediaItem[] newArray(int size) {
            return new BMVideoMediaItem[size];
        }
    };

    /** Length of the clip in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public int getVolume() {
        return volume;
    }

    /** The video's entry in the media library, which the system loads its thumbnail from. */
    public Uri getThumbnailUri() {
        // The id is the media store row id, held as a string; a null id gives null.
        return getId() == null ? null : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(getId()));
    }
}
