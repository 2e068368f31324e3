/*
 * Holds one particle effect's settings, such as sprite sheet size and grid, duration, speeds and
 * accelerations, rotation, color and particle count, plus an x/y position. loadConfig builds a
 * bean by reading a JSON asset through getStringFromAsset and parsing each numeric field from its
 * text. The getters and setters are plain field access. A bean can be cloned and sent through a
 * Parcel, where writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicBean implements Cloneable, Parcelable {
    private static final String TAG = "MagicBean";

    /**
     * Position fields: loadConfig never sets them, so they stay 0 until setX/setY, and they are
     * carried through the Parcel.
     */
    protected float x;
    protected float y;
    protected String magicName;
    protected String iconPath;
    protected String imageName;
    protected int width;
    protected int height;
    /**
     * Filled from the JSON key "raw", not "row", and log() prints it under that same label.
     */
    protected int row;
    protected int column;
    protected long duration;
    protected float speedX;
    protected float speedY;
    protected float accSpeedX;
    protected float accSpeedY;
    protected float rotation;
    protected float rotationSpeed;
    /**
     * loadConfig does not read it and log() does not print it, so a loaded bean has color 0 until
     * setColor is called.
     */
    protected int color;//粒子颜色
    /**
     * Starts at 1 for beans made with the no-arg constructor; a bean returned by loadConfig takes
     * this value from the JSON instead.
     */
    private int particleCount = 1;


    /**
     * Reads a whole asset as UTF-8 text. Returns null when the path is empty or context is null;
     * on an IOException the stack trace is printed and whatever was read before the failure is
     * returned, which is an empty string if open itself failed.
     */
    public static String getStringFromAsset(Context context, String assetPath) {
        if (!TextUtils.isEmpty(assetPath) && context != null) {
            InputStream inputStream = null;
            StringBuilder builder = new StringBuilder();
            try {
                inputStream = context.getResources().getAssets().open(assetPath);
                // Reads up to 1024 chars per pass; read returns -1 at end of stream, and on a
                // short read only the rsz chars actually filled are appended.
                final char[] buffer = new char[1024];
                final Reader in = new InputStreamReader(inputStream, "UTF-8");
                while (true) {
                    final int rsz = in.read(buffer, 0, buffer.length);
                    if (rsz < 0) {
                        break;
                    }
                    builder.append(buffer, 0, rsz);
                }
                // The finally block still runs after this return, so the stream is closed on
                // success too.
                return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Builds a bean from the JSON file at dir + assetPath. Returns null when dir or assetPath is
     * empty or on a JSONException, such as a missing key or malformed text; a value that is not a
     * valid number makes the parse calls throw NumberFormatException, which is not caught here and
     * reaches the caller.
     */
    public static MagicBean loadConfig(Context context, String appPackageName, String dir, String assetPath) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(assetPath)) {
            return null;
        }
        // 图标路径带前缀，配置和图片路径不带
        String iconDir = appPackageName + dir;
        // With dir "a/", assetPath "c.json" and appPackageName "p/", the config is read from
        // "a/c.json", an iconName "i.png" becomes "p/a/i.png" and an imageName "s.png" becomes
        // "a/s.png".
        String configJson = getStringFromAsset(context, dir + assetPath);

        try {
            JSONObject object = new JSONObject(configJson);
            MagicBean magicBean = new MagicBean();
            // Fields are filled one JSON key at a time; color, x and y are not read and keep their
            // defaults.
            magicBean.setMagicName(object.getString("magicName"));
            magicBean.setIconPath(iconDir + object.getString("iconName"));
            magicBean.setImageName(dir + object.getString("imageName"));
            magicBean.setWidth(Integer.parseInt(object.getString("width")));
            magicBean.setHeight(Integer.parseInt(object.getString("height")));
            magicBean.setRow(Integer.parseInt(object.getString("raw")));
            magicBean.setColumn(Integer.parseInt(object.getString("column")));
            magicBean.setDuration(Long.parseLong(object.getString("duration")));
            magicBean.setSpeedX(Float.parseFloat(object.getString("speedX")));
            magicBean.setSpeedY(Float.parseFloat(object.getString("speedY")));
            magicBean.setAccSpeedX(Float.parseFloat(object.getString("accSpeedX")));
            magicBean.setAccSpeedY(Float.parseFloat(object.getString("accSpeedY")));
            magicBean.setRotation(Float.parseFloat(object.getString("rotation")));
            magicBean.setRotationSpeed(Float.parseFloat(object.getString("rotationSpeed")));
            magicBean.setParticleCount(Integer.parseInt(object.getString("particleCount")));
            return magicBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getAccSpeedX() {
        return accSpeedX;
    }

    public float getAccSpeedY() {
        return accSpeedY;
    }

    public int getColor() {
        return color;
    }

    public int getColumn() {
        return column;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getImageName() {
        return imageName;
    }

    public String getMagicName() {
        return magicName;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public float getRotation() {
        return rotation;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public int getRow() {
        return row;
    }

    public float getSpeedX() {
        return speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public int getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }


    /**
     * Prints every field that loadConfig fills, one info line each; x, y and color are left out.
     */
    public void log() {
        Log.i(TAG, "magicName : " + magicName);
        Log.i(TAG, "iconName : " + iconPath);
        Log.i(TAG, "imageName : " + imageName);
        Log.i(TAG, "width : " + width);
        Log.i(TAG, "height : " + height);
        Log.i(TAG, "raw : " + row);
        Log.i(TAG, "column : " + column);
        Log.i(TAG, "duration : " + duration);
        Log.i(TAG, "speedX : " + speedX);
        Log.i(TAG, "speedY : " + speedY);
        Log.i(TAG, "accSpeedX : " + accSpeedX);
        Log.i(TAG, "accSpeedY : " + accSpeedY);
        Log.i(TAG, "rotation : " + rotation);
        Log.i(TAG, "rotationSpeed : " + rotationSpeed);
        Log.i(TAG, "particleCount : " + particleCount);
    }

    public void setAccSpeedX(float accSpeedX) {
        this.accSpeedX = accSpeedX;
    }

    public void setAccSpeedY(float accSpeedY) {
        this.accSpeedY = accSpeedY;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setMagicName(String magicName) {
        this.magicName = magicName;
    }

    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a wire format: the Parcel constructor reads the same eighteen values in
        // exactly this order, so a field added or moved here must change there too, or every later
        // value lands in the wrong field.
        dest.writeString(this.iconPath);
        dest.writeString(this.imageName);
        dest.writeString(this.magicName);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.row);
        dest.writeInt(this.column);
        dest.writeLong(this.duration);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.speedX);
        dest.writeFloat(this.speedY);
        dest.writeFloat(this.accSpeedX);
        dest.writeFloat(this.accSpeedY);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.rotationSpeed);
        dest.writeInt(this.color);
        dest.writeInt(this.particleCount);
    }

    /**
     * Leaves every field at its default (numbers 0, strings null), except particleCount, which
     * starts at 1.
     */
    public MagicBean() {
    }

    @Override
    protected MagicBean clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is; since every field is a primitive or an immutable
        // String, the copy shares no changeable state with the original.
        return (MagicBean) super.clone();
    }

    /**
     * Reads back the values written by writeToParcel, in the same order.
     */
    protected MagicBean(Parcel in) {
        this.iconPath = in.readString();
        this.imageName = in.readString();
        this.magicName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.row = in.readInt();
        this.column = in.readInt();
        this.duration = in.readLong();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.speedX = in.readFloat();
        this.speedY = in.readFloat();
        this.accSpeedX = in.readFloat();
        this.accSpeedY = in.readFloat();
        this.rotation = in.readFloat();
        this.rotationSpeed = in.readFloat();
        this.color = in.readInt();
        this.particleCount = in.readInt();
    }

    /**
     * Android's Parcel reads a MagicBean back through this static field; createFromParcel hands
     * off to the Parcel constructor.
     */
    public static final Parcelable.Creator<MagicBean> CREATOR = new Parcelable.Creator<MagicBean>() {
        @Override
        public MagicBean createFromParcel(Parcel source) {
            return new MagicBean(source);
        }

        @Override
        public MagicBean[] newArray(int size) {
            return new MagicBean[size];
        }
    };
}
