/*
 * Parcelable, so a job can be passed between components. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so a field added to one must go at the same
 * place in the other. The boolean travels as an int, 1 or 0.
 */
package org.cyvirix.mediautils.video.jninative;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reverse job for the native reverser: the time range of the source and the file to write.
 * The native side reads these fields by name.
 */
public class ReverseParam implements Parcelable {
    public int startTime;
    public int endTime;
    public int duration;
    public String outputPath;
    public boolean enabled;

    public ReverseParam() {
    }

    protected ReverseParam(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        duration = in.readInt();
        outputPath = in.readString();
        enabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(duration);
        dest.writeString(outputPath);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this static field by name to rebuild the object.
     */
    public static final Creator<ReverseParam> CREATOR = new Creator<ReverseParam>() {
        @Override
        public ReverseParam createFromParcel(Parcel in) {
            return new ReverseParam(in);
        }

        @Override
        public ReverseParam[] newArray(int size) {
            return new ReverseParam[size];
        }
    };
}
