/*
 * Extends the parent image record with a file type and eight crop coordinates and carries both
 * through a Parcel after the parent's fields.
 */
package com.dorvaTro.slideshow.res.gif.save;

import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.slideshow.saveVideo.MVVideoImage;

public class VideoGif extends MVVideoImage {

    public int fileType = 1;

    public float[] cropPoints = new float[8];

    public VideoGif() {

    }

    @Override
    public String toString() {
        return super.toString() + " fileType = " + fileType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fileType);
        // The Parcel constructor must read these in the same order, right after super(in).
        dest.writeFloatArray(cropPoints);
    }

    protected VideoGif(Parcel in) {
        super(in);
        fileType = in.readInt();
        // readFloatArray fills the existing eight-slot array and throws if the written length
        // differs, so cropPoints must hold eight values when written.
        in.readFloatArray(cropPoints);
    }

    public static final Parcelable.Creator<VideoGif> CREATOR = new Parcelable.Creator<VideoGif>() {
        @Override
        public VideoGif createFromParcel(Parcel in) {
            return new VideoGif(in);
        }

        @Override
        public VideoGif[] newArray(int size) {
            return new VideoGif[size];
        }
    };

}
