package org.cynefen.slideshow.res.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.slideshow.app.MVApplication;
import org.nordavia.lib.bitmap.BitmapTransformUtils;

/**
 * A frame drawn around a photo: its name (part of the photo's cache name), its kind, and for an
 * image frame the asset picture.
 */
public class MVWBBorderRes implements Parcelable {

    /** How the frame is drawn. */
    public enum BorderType {
        COLOR, IMAGE
    }

    private String name;
    private BorderType borderType;
    private String imagePath;
    private Context context;

    public MVWBBorderRes() {
    }

    protected MVWBBorderRes(Parcel in) {
        name = in.readString();
        int type = in.readInt();
        borderType = type < 0 ? null : BorderType.values()[type];
        imagePath = in.readString();
        // A Context can't be parcelled: the application's loads the frame picture.
        context = MVApplication.getAppContext();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BorderType getBorderType() {
        return borderType;
    }

    public void setBorderType(BorderType borderType) {
        this.borderType = borderType;
    }

    public void setImagePath(Context context, String assetPath) {
        this.context = context;
        this.imagePath = assetPath;
    }

    /** The frame picture from the assets; null without one. */
    public Bitmap getBorderBitmap() {
        return context != null ? BitmapTransformUtils.loadAssetBitmap(context.getResources(), imagePath) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(borderType == null ? -1 : borderType.ordinal());
        dest.writeString(imagePath);
    }

    public static final Creator<MVWBBorderRes> CREATOR = new Creator<MVWBBorderRes>() {
        @Override
        public MVWBBorderRes createFromParcel(Parcel in) {
            return new MVWBBorderRes(in);
        }

        @Override
        public MVWBBorderRes[] newArray(int size) {
            return new MVWBBorderRes[size];
        }
    };
}
