/*
 * Holds one media item's path, name, timestamp, width, height, byte size, rotation, flip flag,
 * media type, GPU filter and texture coordinates, and carries it through an Android Parcel.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order,
 * including size placed between width and height. CREATOR rebuilds instances through that
 * protected constructor.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class MVBaseMedia implements Parcelable {
    private String path;
    private String name;
    private long timestamp;
    private int width;
    private int height;
    private long size;
    private int rotation;
    boolean flipped;
    int mediaType;
    private MVGPUFilterType filterType = MVGPUFilterType.NOFILTER;
    /**
     * Four (x, y) pairs, eight floats in all; the Parcel constructor reads them back into a new
     * 8-float array, and readFloatArray fails when the written length differs, so this array must
     * keep exactly eight values.
     */
    float[] textureCoords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public MVBaseMedia() {
    }

    protected MVBaseMedia(Parcel in) {
        // A null parcel leaves every field at its default, including the NOFILTER filter and the
        // default coordinates.
        if (in != null) {
            this.path = in.readString();
            this.name = in.readString();
            this.timestamp = in.readLong();
            this.width = in.readInt();
            // Size is read before height, matching writeToParcel; reordering either side alone
            // shifts every later field.
            this.size = in.readLong();
            this.height = in.readInt();
            this.rotation = in.readInt();
            this.flipped = in.readInt() == 1;
            this.mediaType = in.readInt();
            this.textureCoords = new float[8];
            in.readFloatArray(this.textureCoords);
            this.filterType = in.readParcelable(MVGPUFilterType.class.getClassLoader());
        }


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.width);
        dest.writeLong(this.size);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        // The boolean travels as an int, 1 for true and 0 for false, and the reader treats only 1
        // as true.
        dest.writeInt(this.flipped ? 1 : 0);
        dest.writeInt(this.mediaType);
        dest.writeFloatArray(this.textureCoords);
        dest.writeParcelable(this.filterType, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MVBaseMedia> CREATOR = new Creator<MVBaseMedia>() {
        @Override
        public MVBaseMedia createFromParcel(Parcel source) {
            return new MVBaseMedia(source);
        }

        @Override
        public MVBaseMedia[] newArray(int size) {
            return new MVBaseMedia[size];
        }
    };
}
