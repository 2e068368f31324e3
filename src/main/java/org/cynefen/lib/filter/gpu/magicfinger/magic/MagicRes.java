/*
 * Describes one image-sequence effect and picks its frame for a given time, with Parcel support.
 * Frames are named path + prefix + index + postfix and loaded through MagicResManager, from assets
 * when resType is 0 and from files otherwise.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicRes extends MagicBean {
    public String zipPath;
    public int fps = 30;
    public int resCount;//图片资源个数
    public String prefix;//图片序列前缀
    public String postfix;//图片序列后缀
    public int resType = 0;//资源类型，0从assets读取图片，其他从文件读取
    public String path;//图片序列地址
    public int mode = 1; //1为序列循环播放
    public final static String CENTER = "CENTER";//居中
    public final static String LEFT_CENTER = "LEFT_CENTER";//左居中
    public final static String RIGHT_CENTER = "RIGHT_CENTER";//右居中
    public final static String LEFT_TOP = "LEFT_TOP";//左上角
    public final static String RIGHT_TOP = "RIGHT_TOP";//右上角
    public final static String BOTTOM_CENTER = "BOTTOM_CENTER";//底部居中
    public final static String TOP_CENTER = "TOP_CENTER";//顶部居中
    public final static String LEFT_BOTTOM = "LEFT_BOTTOM";
    public final static String RIGHT_BOTTOM = "RIGHT_BOTTOM";
    public String gravity = BOTTOM_CENTER;//素材位置
    public String tip;
    public float radio = 1;//图片宽高比
    public float scale = 0.3f;
    public int isAssets = 0;

    public MagicRes() {
    }

    /**
     * 获取默认对象
     */
    public static MagicRes defaultMagicRes(Context context) {
        // Null when the manager found no asset effects, in which case the bare MagicRes keeps its
        // field defaults.
        MagicRes res = MagicResManager.getInstance(context).getMagicResAt(0);
        if (res == null) {
            res = new MagicRes();
        }
        return res;
    }

    /**
     * 获取当前对应时间的图片
     */
    public Bitmap getCurrentBitmap(Context context, float startTime, float time) {
        Bitmap bitmap = null;
        // Example: fps 30 and 1000 elapsed give 1000 / 33.33 = 30, which wraps to 6 when resCount
        // is 24 and mode is 1. fps 0 divides by infinity and stays at frame 0, while fps -1, as
        // parsed from a missing key, gives a negative index once a second has passed.
        int frameIndex = (int) ((time - startTime) / (1000 / (float) fps));//相对于开始时间来算
        if (resCount == 0) {//增加异常处理，防止除0
            resCount = 1;
        }
        if (frameIndex>=0) {
            if (mode == 1) {
                // Without mode 1 the index keeps growing past resCount, asking for frame names
                // beyond the sequence.
                frameIndex = frameIndex % resCount;//除去整数倍周期
            }
            bitmap = MagicResManager.getInstance(context).getBitmap(path + prefix + frameIndex + postfix, resType == 0 ? true : false);
        } else {
            // Before startTime a new transparent 100x100 bitmap is created on each call.
            bitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them; zipPath and
        // tip are not carried.
        super.writeToParcel(dest, flags);
        dest.writeInt(fps);
        dest.writeInt(resCount);
        dest.writeString(prefix);
        dest.writeString(postfix);
        dest.writeInt(resType);
        dest.writeString(path);
        dest.writeInt(mode);
        dest.writeString(gravity);
        dest.writeFloat(radio);
        dest.writeFloat(scale);
        dest.writeInt(isAssets);
    }

    protected MagicRes(Parcel in) {
        super(in);
        fps = in.readInt();
        resCount = in.readInt();
        prefix = in.readString();
        postfix = in.readString();
        resType = in.readInt();
        path = in.readString();
        mode = in.readInt();
        gravity = in.readString();
        radio = in.readFloat();
        scale = in.readFloat();
        isAssets = in.readInt();
    }

    public static final Parcelable.Creator<MagicRes> CREATOR = new Parcelable.Creator<MagicRes>() {
        @Override
        public MagicRes createFromParcel(Parcel in) {
            return new MagicRes(in);
        }

        @Override
        public MagicRes[] newArray(int size) {
            return new MagicRes[size];
        }
    };
}
