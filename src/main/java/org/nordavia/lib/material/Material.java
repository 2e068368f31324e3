/*
 * Carries a material's display data and loads its icon from one of three places, chosen by
 * iconType. The stored context serves getResources and the no-argument getIconBitmap, and both
 * give null until setContext has been called. The two-argument getIconBitmap takes its context
 * directly and does not use the stored one.
 */
package org.nordavia.lib.material;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of every material (effects, filters, stickers): a name, an icon with where it is read
 * from, and a label shown under it. Icons are read through the context set with setContext.
 */
public class Material {
    /** Where a material or its icon comes from. */
    public enum Source {
        RES,
        ASSERT,
        ONLINE,
        CACHE,
        FILTERED
    }

    private Context context;
    private String name;
    private String path;
    private String iconFileName;
    private Source iconType;
    /**
     * Drawable resource id, read only when iconType is RES.
     */
    private int iconID;
    private String showText;
    private boolean isShowText;
    private int textColor;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Resources of the context set with setContext; null when none is set. */
    public Resources getResources() {
        return context != null ? context.getResources() : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The material's file (asset path or file path). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public Source getIconType() {
        return iconType;
    }

    public void setIconType(Source iconType) {
        this.iconType = iconType;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setIsShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** The icon, read through the context set with setContext. */
    public Bitmap getIconBitmap() {
        return context != null ? getIconBitmap(context) : null;
    }

    /**
     * The icon: a drawable resource for RES, an asset file for ASSERT and a file otherwise; null
     * when it cannot be read.
     */
    public Bitmap getIconBitmap(Context context) {
        // RES needs only iconID and ignores iconFileName. Every other type needs a file name, and
        // a null iconFileName gives null before any read.
        if (iconType == Source.RES) {
            return BitmapFactory.decodeResource(context.getResources(), iconID);
        }
        if (iconFileName == null) {
            return null;
        }
        if (iconType == Source.ASSERT) {
            // try-with-resources closes the asset stream even when decoding fails; a missing asset
            // throws IOException, which gives null.
            try (InputStream in = context.getAssets().open(iconFileName)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        // ONLINE, CACHE, FILTERED and an unset iconType all end here and read iconFileName as a
        // file path. BitmapFactory.decodeFile gives null when the file cannot be decoded.
        return BitmapFactory.decodeFile(iconFileName);
    }
}
