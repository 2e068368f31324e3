/*
 * Holds one named group of sticker materials and the sort order that StickerManager ranks groups
 * by; items keep the order they were added in.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;

import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;

import java.util.ArrayList;
import java.util.List;

public class StickerGroup extends BaseCutItem {
    public enum SourceType {
        ASSERT,
        ONLINE
    }
    /**
     * getItems returns this list as it is, so changes made through that list change this group and
     * its count.
     */
    private List<CutMaterial> items = new ArrayList<>();

    private String groupName;
    /**
     * StickerManager sorts on this value in ascending order, lowest first; a group that never sets
     * it has 0.
     */
    private int sortOrder;


    public StickerGroup(Context context) {

    }

    public void addItem(CutMaterial item) {
        items.add(item);
    }

    public void setSourceType(SourceType sourceType) {

    }

    public String getGroupName() {
        return groupName;
    }

    public List<CutMaterial> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
