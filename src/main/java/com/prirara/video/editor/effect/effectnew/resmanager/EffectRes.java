/*
 * Base description of an effect whose files ship inside the app's assets: icon getters prefix the
 * stored relative path with the android_asset file URL, and bitmaps are loaded from assets through
 * BitmapLoader2. The path and bitmap methods are the points EffectOnlineRes overrides to redirect
 * them to downloaded files, while the remaining fields are plain metadata for grouping, sorting
 * and flags with simple getters and setters.
 */
package com.prirara.video.editor.effect.effectnew.resmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader2;

public class EffectRes {

    public String name;
    public String disIconPath;
    public String iconPath;
    public String bgPath;
    public String fgPath;
    private Uri bgUri;
    public Type type = Type.None;
    public String groupname = "";
    public int groupsort;
    public String img_w_h;
    public boolean isHot;
    public boolean isNew;
    public boolean isRec;
    public boolean isLock;
    public String sort;

    /**
     * Loads whatever getBgPath returns as an asset path, so a subclass that overrides getBgPath
     * also changes where this looks unless it overrides this method too.
     */
    public Bitmap getBgBitmap(Context context) {
        return BitmapLoader2.loadFromAssets(context.getResources(), getBgPath());
    }

    /**
     * Returns the stored field as set; unlike the online subclass it is not derived from
     * getResPath.
     */
    public String getBgPath() {
        return bgPath;
    }

    public Uri getBgUri() {
        return bgUri;
    }

    /**
     * Turns the stored asset-relative path into a file URL inside the assets; a null disIconPath
     * becomes the prefix followed by "null".
     */
    public String getDisIconPath() {
        return "file:///android_asset/" + disIconPath;
    }

    public Bitmap getFgBitmap(Context context) {
        return BitmapLoader2.loadFromAssets(context.getResources(), getFgPath());
    }

    public String getFgPath() {
        return fgPath;
    }

    public String getGroupname() {
        return groupname;
    }

    public int getGroupsort() {
        return groupsort;
    }

    public String getIconPath() {
        return "file:///android_asset/" + iconPath;
    }

    public String getImg_w_h() {
        return img_w_h;
    }

    public String getName() {
        return name;
    }

    /**
     * An asset-relative path of the form effect_de/<name>/data; the context argument is not used
     * here.
     */
    public String getResPath(Context context) {
        return "effect_de/" + name + "/data";
    }

    public String getSort() {
        return sort;
    }

    public Type getType() {
        return type;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isLock() {
        return isLock;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isOnlineRes() {
        return isOnlineRes;
    }

    public boolean isRec() {
        return isRec;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setBgUri(Uri bgUri) {
        this.bgUri = bgUri;
    }

    public void setDisIconPath(String disIconPath) {
        this.disIconPath = disIconPath;
    }

    public void setFgPath(String fgPath) {
        this.fgPath = fgPath;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setGroupsort(int groupsort) {
        this.groupsort = groupsort;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setImg_w_h(String img_w_h) {
        this.img_w_h = img_w_h;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setOnlineRes(boolean onlineRes) {
        isOnlineRes = onlineRes;
    }

    public void setRec(boolean rec) {
        isRec = rec;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Defaults to false for asset effects; the online subclass declares a separate field of the
     * same name that defaults to true.
     */
    public boolean isOnlineRes = false;


    /**
     * Video is the only value that changes file choices in the online subclass; every other value
     * follows the image paths.
     */
    public enum Type {
        None,
        Video,
        Img,
        ImgAssets,
        custom,
    }
}
