package com.prirara.video.editor.effect.info;

/**
 * Event about a downloaded sticker group: title is the group's folder, count says what happened
 * (17 or 19 added, else removed).
 */
public class ItemInfo {
    public String title;
    public int count;

    public ItemInfo(String title, int count) {
        this.title = title;
        this.count = count;
    }
}
