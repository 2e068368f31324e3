/*
 * Mutable holder for one GIF sticker resource: local data and icon paths, a display name, an
 * integer resource type, a zip download URL and a group name. Each field is read and written only
 * through its own getter and setter, with no checks, so unset strings stay null and the type stays
 * zero.
 */
package org.cynefen.lib.filter.gpu.gifsticker;

public class PlusGifRes {
    private String dataPath;
    private String iconPath;
    private String name;
    private int resType;
    private String zipUrl;
    /** Name of the online category the GIF belongs to. */
    private String group;

    public String getDataPath() {
        return dataPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getName() {
        return name;
    }

    public int getResType() {
        return resType;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
