/*
 * Describes one transition resource: its identity, where its image lives (assets, a download
 * directory or a filter) and the scale, point, offset and rotation values of its motion. Instances
 * pass between components as Parcelables, with the nested enums parcelled by ordinal, and copy()
 * duplicates one while snapshotting its motion values into the Copy fields. getFullPath resolves a
 * path from saveType and fileName, while loadBitmap decodes from loadType and assetPath, so the
 * fields of each pair are set independently.
 */
package org.cynefen.slideshow.res.trans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 转场资源对象
 *
 */
public class MVTransRes implements Parcelable {

    /**
     * Delegates reading to the Parcel constructor; newArray only allocates an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<MVTransRes> CREATOR = new Parcelable.Creator<MVTransRes>() {
        @Override
        public MVTransRes createFromParcel(Parcel source) {
            return new MVTransRes(source);
        }

        @Override
        public MVTransRes[] newArray(int size) {
            return new MVTransRes[size];
        }
    };


    /**
     * Each value is stored as its ordinal in a single int, so reordering or inserting constants
     * changes what earlier parcels decode to, and an int outside 0..2 makes createFromParcel throw
     * ArrayIndexOutOfBoundsException.
     */
    public enum ResSaveType implements Parcelable {
        FILTER, ASSETS, ONLINE;

        public static final Parcelable.Creator<ResSaveType> CREATOR = new Parcelable.Creator<ResSaveType>() {
            @Override
            public ResSaveType createFromParcel(Parcel source) {
                return ResSaveType.values()[source.readInt()];
            }

            @Override
            public ResSaveType[] newArray(int size) {
                return new ResSaveType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }
    
    /**
     * Parcelled by ordinal like ResSaveType; valid stored ints run from 0 to 7.
     */
    public enum ResType implements Parcelable {
        NOTRANS,
        FILTER,
        VIDEO,
        SINGLE_IMAGE,
        MUTIPLE_IMAGES,
        MUTIPLE_IMAGES_IN_ONE,
        SHADER,
        THEME_TRANS;

        public static final Parcelable.Creator<ResType> CREATOR = new Parcelable.Creator<ResType>() {
            @Override
            public ResType createFromParcel(Parcel source) {
                return ResType.values()[source.readInt()];
            }

            @Override
            public ResType[] newArray(int size) {
                return new ResType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public String name = null; //名称
    public int index = 0; //序号
    public String fileName = null; //文件名
    public ResType resType = ResType.FILTER; // 资源类型
    public ResSaveType saveType = ResSaveType.ASSETS;
    public boolean downloaded = false; //是否已下载(仅saveType==ResSaveType.ONLINE时有效)
    public String dirPath = null; //目录名（仅saveType==ResSaveType.ONLINE时有效）
    public int position = 0; //位置
    public String assetPath = null; //在assets中的存储路径
    /**
     * Takes saveType's initial value, ASSETS, when the object is built; setSaveType later leaves
     * it unchanged, so loadType must be assigned directly for loadBitmap to read from a download
     * directory.
     */
    public ResSaveType loadType = saveType; // 加载类型
    public int mode = 0;
    public int extra = 0; //额外信息
    public int groupId = 0;
    public int subId = 0;
    public int flags = 0;
    public Object tag;

    public boolean enabled = false;
    public float startScale = 1.0f;
    public float endScale = 1.0f;
    public PointF startPoint = new PointF(0, 0);
    public PointF endPoint = new PointF(0, 0);
    public float offsetX = 0;
    public float offsetY = 1;
    public int rotation = -1;

    // copy() 中从上面的属性复制
    public boolean flagged = false;
    public float startScaleCopy = 1.0f;
    public float endScaleCopy = 1.0f;
    public PointF startPointCopy = new PointF(0, 0);
    public PointF endPointCopy = new PointF(0, 0);



    public void setResType(ResType resType) {
        this.resType = resType;
    }
    
    public MVTransRes() {

    }

    /**
     * The read order must match writeToParcel field for field. tag is not read, so it keeps its
     * default after unparcelling.
     */
    protected MVTransRes(Parcel in) {
        this.name = in.readString();
        this.index = in.readInt();
        this.fileName = in.readString();
        this.downloaded = in.readByte() != 0;
        this.dirPath = in.readString();
        this.position = in.readInt();
        this.mode = in.readInt();
        this.extra = in.readInt();
        this.groupId = in.readInt();
        this.subId = in.readInt();
        this.flags = in.readInt();
        this.enabled = in.readByte() != 0;
        this.startScale = in.readFloat();
        this.endScale = in.readFloat();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        // readParcelable returns what writeToParcel stored, so a PointF written as null comes back
        // as null rather than the field's default PointF(0, 0).
        this.startPoint = in.readParcelable(PointF.class.getClassLoader());
        this.endPoint = in.readParcelable(PointF.class.getClassLoader());
        this.flagged = in.readByte() != 0;
        this.startScaleCopy = in.readFloat();
        this.endScaleCopy = in.readFloat();
        this.startPointCopy = in.readParcelable(PointF.class.getClassLoader());
        this.endPointCopy = in.readParcelable(PointF.class.getClassLoader());
        // Each enum is rebuilt through its own CREATOR, consuming the ordinal int written for it.
        this.saveType = in.readParcelable(ResSaveType.class.getClassLoader());
        this.resType = in.readParcelable(ResType.class.getClassLoader());
        this.rotation = in.readInt();
        this.assetPath = in.readString();
        this.loadType = in.readParcelable(ResSaveType.class.getClassLoader());
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Field assignment shares references, so the copy and the original hold the same PointF
     * objects and the same tag, and changing copy.startPoint.x also changes the original's point.
     * The Copy fields are filled from this object's current values, not from its own Copy fields,
     * and flagged receives enabled. Example: with startScale 1.5 the copy gets startScale 1.5 and
     * startScaleCopy 1.5, whatever this object's startScaleCopy holds.
     */
    public MVTransRes copy() {
        MVTransRes copy = new MVTransRes();
        copy.name = name;
        copy.index = index;
        copy.fileName = fileName;
        copy.resType = resType;
        copy.saveType = saveType;
        copy.downloaded = downloaded;
        copy.dirPath = dirPath;
        copy.position = position;
        copy.assetPath = assetPath;
        copy.loadType = loadType;
        copy.mode = mode;
        copy.extra = extra;
        copy.groupId = groupId;
        copy.subId = subId;
        copy.flags = flags;
        copy.enabled = enabled;
        copy.startScale = startScale;
        copy.endScale = endScale;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        copy.startPoint = startPoint;
        copy.endPoint = endPoint;
        copy.flagged = enabled;
        copy.startScaleCopy = startScale;
        copy.endScaleCopy = endScale;
        copy.startPointCopy = startPoint;
        copy.endPointCopy = endPoint;
        copy.tag = tag;
        copy.rotation = rotation;
        return copy;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public float getEndScale() {
        return endScale;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * For ONLINE resources a path exists only once downloaded is true and dirPath is non-empty,
     * otherwise null; dirPath "/data/trans" with fileName "t1.png" gives "/data/trans/t1.png". For
     * FILTER and ASSETS it returns fileName unchanged, which may itself be null.
     */
    public String getFullPath() {
        if (saveType == ResSaveType.ONLINE) {
            if (downloaded && !TextUtils.isEmpty(dirPath)) {
                return dirPath + File.separator + fileName;
            } else {
                return null;
            }
        } else {
            return fileName;
        }
    }

    /**
     * Branches on loadType rather than saveType and reads assetPath in both branches, never
     * fileName. Returns null when context or a needed path is missing, when loadType is FILTER,
     * when decoding fails, or when an exception is caught and printed.
     */
    public Bitmap loadBitmap(Context context) {
        if (loadType == ResSaveType.ASSETS) {
            if (null != context && null != assetPath) {
                try {
                    // The path is relative to the app's assets folder; a missing file throws an
                    // IOException, caught below.
                    InputStream ims = context.getAssets().open(assetPath);
                    Bitmap image = BitmapFactory.decodeStream(ims);
                    return image;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (loadType == ResSaveType.ONLINE) {
            if (downloaded && null != context && null != assetPath && null != dirPath) {
                try {
                    // The downloaded image is expected at dirPath joined with assetPath.
                    Bitmap bm = BitmapFactory.decodeFile(dirPath + File.separator + assetPath);
                    return bm;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getExtra() {
        return extra;
    }

    public ResSaveType getSaveType() {
        return saveType;
    }

    public ResType getResType() {
        return resType;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSubId() {
        return subId;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public float getStartScale() {
        return startScale;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format the Parcel constructor reads; tag is not written, and the
     * flags argument rather than the flags field is passed to the nested parcelables. A new field
     * needs its write and read at the same relative position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.index);
        dest.writeString(this.fileName);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.dirPath);
        dest.writeInt(this.position);
        dest.writeInt(this.mode);
        dest.writeInt(this.extra);
        dest.writeInt(this.groupId);
        dest.writeInt(this.subId);
        dest.writeInt(this.flags);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.startScale);
        dest.writeFloat(this.endScale);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeParcelable(this.startPoint, flags);
        dest.writeParcelable(this.endPoint, flags);
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.startScaleCopy);
        dest.writeFloat(this.endScaleCopy);
        dest.writeParcelable(this.startPointCopy, flags);
        dest.writeParcelable(this.endPointCopy, flags);
        // writeParcelable records the enum's class name before its ordinal, which lets
        // readParcelable find the matching CREATOR.
        dest.writeParcelable(this.saveType, flags);
        dest.writeParcelable(this.resType, flags);
        dest.writeInt(this.rotation);
        dest.writeString(this.assetPath);
        dest.writeParcelable(this.loadType, flags);
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Changes only saveType, which getFullPath uses; loadType, which loadBitmap uses, keeps its
     * own value.
     */
    public void setSaveType(ResSaveType saveType) {
        this.saveType = saveType;
    }
}
