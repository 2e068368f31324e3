/*
 * Video media item that adds a trim range, playback speed and pixel size to MVBaseMedia and can
 * travel through a Parcel; a new item has trimEnd -1 and speed 1.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class MVVideoMedia extends MVBaseMedia implements Parcelable {
    private long trimStart = 0;
    private long trimEnd = -1;
    private float speed = 1.0f;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public MVVideoMedia() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(trimStart);
        dest.writeLong(trimEnd);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeFloat(speed);
    }

    /**
     * Fields are read in the order writeToParcel wrote them, after the base part, so any added
     * field must go into both methods at the same position.
     */
    protected MVVideoMedia(Parcel in) {
        super(in);
        trimStart = in.readLong();
        trimEnd = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        speed = in.readFloat();
    }

    public static final Creator<MVVideoMedia> CREATOR = new Creator<MVVideoMedia>() {
        @Override
        public MVVideoMedia createFromParcel(Parcel in) {
            return new MVVideoMedia(in);
        }

        @Override
        public MVVideoMedia[] newArray(int size) {
            return new MVVideoMedia[size];
        }
    };



}
