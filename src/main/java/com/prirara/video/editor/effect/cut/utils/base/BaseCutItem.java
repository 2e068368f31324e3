/*
 * Holds a material's file path and icon path, each with its own source type, and both source types
 * start as ASSERT.
 */
package com.prirara.video.editor.effect.cut.utils.base;

/**
 * Base of the sticker materials and their groups: a path, an icon and where both are read from
 * (app assets or a downloaded file).
 */
public class BaseCutItem {
    /** Where a material's files are read from. */
    public enum MaterialSourceType {
        /**
         * Read from the app's assets.
         */
        ASSERT,
        ONLINE
    }

    private String path;
    /**
     * May be null; CutMaterial then falls back to the path.
     */
    private String iconPath;
    /**
     * Both default to ASSERT, so an item whose source is never set is read from the assets.
     */
    private MaterialSourceType sourceType = MaterialSourceType.ASSERT;
    private MaterialSourceType iconSourceType = MaterialSourceType.ASSERT;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public MaterialSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(MaterialSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public MaterialSourceType getIconSourceType() {
        return iconSourceType;
    }

    public void setIconSourceType(MaterialSourceType iconSourceType) {
        this.iconSourceType = iconSourceType;
    }
}
