/*
 * Holds one image's media-library record: id, file path, rotation, folder id and name,
 * modification time and size. It copies that record to and from a Parcel so it can pass between
 * components. path and rotation are inherited from DMMediaItemRes; the rest are fields of this
 * class. The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package org.nordavia.lib.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.nordavia.lib.media.DMMediaItemRes;

/**
 * A picked image as the media library describes it: its library id, file, folder (bucket), date,
 * size and orientation. It travels between screens as a Parcelable.
 */
public class DMImageMediaItem extends DMMediaItemRes implements Parcelable {

    private String id;
    private String bucketId;
    private String bucketName;
    private long dateModified;
    private long size;

    public DMImageMediaItem() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, path, rotation, bucketId, bucketName,
     * dateModified, size. Adding or reordering a field must change both methods alike, or the
     * later fields are read from the wrong bytes.
     */
    protected DMImageMediaItem(Parcel in) {
        id = in.readString();
        path = in.readString();
        rotation = in.readInt();
        bucketId = in.readString();
        bucketName = in.readString();
        dateModified = in.readLong();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeInt(rotation);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateModified);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * The Android framework uses this to rebuild single items and arrays of them from a Parcel.
     */
    public static final Creator<DMImageMediaItem> CREATOR = new Creator<DMImageMediaItem>() {
        @Override
        public DMImageMediaItem createFromParcel(Parcel in) {
            return new DMImageMediaItem(in);
        }

        @Override
        public DMImageMediaItem[] newArray(int size) {
            return new DMImageMediaItem[size];
        }
    };

    /** The media library's id of the file, as a decimal string. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    /** Last change of the file, in milliseconds. */
    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /** The library's orientation of the image: the rotation it was given, in degrees. */
    public int getOrientation() {
        return rotation;
    }

    /** The file as a Uri, for loading a thumbnail. */
    public Uri getUri() {
        // new File(path) throws NullPointerException when no path was set.
        return Uri.fromFile(new File(path));
    }
}
