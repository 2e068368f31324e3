/*
 * A Parcelable record of one held filter. createWrapper picks one of three ways to build the
 * filter from resType, then copies the time range onto the wrapper. The parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

/**
 * What one held filter of the FILTER tool was, and over which time range: enough to build the
 * same filter again for the export (createWrapper).
 */
public class FunctionFilterHelper implements Parcelable {
    private MVGPUFilterType filterType;
    /** 1 preset type, 2 image blend, 3 tone curve. */
    private int resType = 1;
    /** Blend strength in percent (resType 2). */
    private int strength = 100;
    /** Asset path of the blend image or the curve file. */
    private String imageName;
    /**
     * Start of the range; -1 until set.
     */
    private int startTime = -1;
    /** -1 while the filter is still held. */
    private int endTime = -1;

    public FunctionFilterHelper(MVGPUFilterType filterType) {
        this.filterType = filterType;
    }

    protected FunctionFilterHelper(Parcel in) {
        int type = in.readInt();
        // The enum is stored by its ordinal, with -1 for null; reordering MVGPUFilterType changes
        // what existing parcels turn into.
        filterType = type < 0 ? null : MVGPUFilterType.values()[type];
        // Fields are read in exactly the order writeToParcel writes them, so adding a field means
        // changing both.
        resType = in.readInt();
        strength = in.readInt();
        imageName = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    /** A filter wrapper drawing this filter over this time range. */
    public FunctionFilterWrapper createWrapper(Context context) {
        FunctionFilterWrapper wrapper;
        // resType 2 gives the blend filter built from this helper, 3 the filter built from the
        // asset, and any other value the preset filterType; e.g. resType 5 falls back to the
        // preset.
        if (resType == 2) {
            wrapper = new FunctionFilterWrapper(FunctionFilterWrapper.createBlendFilter(context, this));
        } else if (resType == 3) {
            wrapper = new FunctionFilterWrapper(FunctionFilterWrapper.createAssetFilterFromHelper(context, this));
        } else {
            wrapper = new FunctionFilterWrapper(context, filterType);
        }
        // The range is copied as it stands, so a filter still held passes -1 as its end.
        wrapper.setRangeStart(startTime);
        wrapper.setRangeEnd(endTime);
        return wrapper;
    }

    public MVGPUFilterType getFilterType() {
        return filterType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // null is written as -1, matching the check in the parcel constructor.
        dest.writeInt(filterType == null ? -1 : filterType.ordinal());
        dest.writeInt(resType);
        dest.writeInt(strength);
        dest.writeString(imageName);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    /**
     * Required by Parcelable: Android finds this static field by name to rebuild instances.
     */
    public static final Creator<FunctionFilterHelper> CREATOR = new Creator<FunctionFilterHelper>() {
        @Override
        public FunctionFilterHelper createFromParcel(Parcel in) {
            return new FunctionFilterHelper(in);
        }

        @Override
        public FunctionFilterHelper[] newArray(int size) {
            return new FunctionFilterHelper[size];
        }
    };
}
