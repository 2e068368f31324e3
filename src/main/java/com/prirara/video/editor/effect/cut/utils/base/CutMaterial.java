/*
 * Adds a name and a group to the path and icon fields of a sticker.
 */
package com.prirara.video.editor.effect.cut.utils.base;

/**
 * One sticker of a sticker group: its name, file and group. A sticker is its own icon.
 */
public class CutMaterial extends BaseCutItem {
    private String name;
    private String groupName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getIconPath() {
        // With no icon path set, the sticker file is also the icon. getIconSourceType is not
        // changed to match, so it still reports its own value.
        return super.getIconPath() != null ? super.getIconPath() : getPath();
    }
}
