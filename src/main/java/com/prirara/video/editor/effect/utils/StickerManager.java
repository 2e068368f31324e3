/*
 * Builds the sticker catalogue at construction: each of eight fixed asset directories under
 * stickers/ becomes a group of sticker materials, and the groups are then sorted by an order read
 * from stored preferences. loadOnlineGroup builds groups from downloaded directories, but they
 * join the list only through addGroup, which appends without sorting again. Lookups by path
 * compare only the path's last component with group names.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *加载asset目录下的Sticker素材
 */

public class StickerManager {
    private List<StickerGroup> groups = new ArrayList<>();

    public StickerManager(Context context) {
        loadAssetGroups(context);
        sortGroups();
    }

    private StickerGroup loadAssetGroup(String dirName, Context appContext) {
        StickerGroup cutMaterialGroup = new StickerGroup(appContext);
        cutMaterialGroup.setGroupName(dirName);
        cutMaterialGroup.setSourceType(StickerGroup.SourceType.ASSERT);
        int sortOrder;
        // The stored string is looked up under "sticker_group" plus the directory name, e.g.
        // "sticker_groupheart"; when it is absent the group gets order 1.
        String sortOrderString = PreferenceUtils.getString(appContext, "xlbsticker",
                "sticker_group" + dirName);
        if (sortOrderString != null) {
            // A non-numeric stored value throws NumberFormatException, which the IOException
            // handler below does not catch; loadAssetGroups then stops, and later directories are
            // not added.
            sortOrder = Integer.valueOf(sortOrderString);
        } else {
            sortOrder = 1;
        }
        cutMaterialGroup.setSortOrder(sortOrder);

        try {
            // Listed names are relative to the group directory; an IOException leaves the group
            // with whatever items were added before it.
            String[] stickerFiles = appContext.getAssets().list("stickers/" + dirName);
            if (stickerFiles != null) {
                for (int i = 0; i < stickerFiles.length; i++) {
                    String path = "stickers/" + dirName + "/" + stickerFiles[i];

                    // icon.png becomes the group's icon rather than a sticker; every other listed
                    // name becomes one sticker item.
                    if (stickerFiles[i].equals("icon.png")) {
                        cutMaterialGroup.setIconPath(path);
                        cutMaterialGroup.setIconSourceType(StickerGroup.MaterialSourceType.ASSERT);
                    } else {
                        CutMaterial effectItem = createSticker(stickerFiles[i], path, dirName, false);
                        cutMaterialGroup.addItem(effectItem);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cutMaterialGroup;
    }

    private void loadAssetGroups(Context appContext) {
        try {
            // The order of these calls decides ties: Collections.sort is stable, so groups with
            // equal sort orders, such as all at the default 1, keep this order.
            groups.add(loadAssetGroup("emoji", appContext));
            groups.add(loadAssetGroup("emoji2", appContext));
            groups.add(loadAssetGroup("animal", appContext));
            groups.add(loadAssetGroup("face", appContext));
            groups.add(loadAssetGroup("gesture", appContext));
            groups.add(loadAssetGroup("heart", appContext));
            groups.add(loadAssetGroup("symbol", appContext));
            groups.add(loadAssetGroup("text1", appContext));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CutMaterial createSticker(String name, String path, String parentName, boolean isOnline) {
        CutMaterial effectItem = new CutMaterial();
        effectItem.setName(name);
        effectItem.setPath(path);
        effectItem.setSourceType(isOnline ? StickerGroup.MaterialSourceType.ONLINE : StickerGroup.MaterialSourceType.ASSERT);
        effectItem.setGroupName(parentName);

        return effectItem;
    }

    private void sortGroups() {
        Collections.sort(groups, new Comparator<StickerGroup>() {
            @Override
            public int compare(StickerGroup lhs, StickerGroup rhs) {
                // Sorts in ascending order; e.g. if face has a stored order of 0 and the rest
                // default to 1, face moves to the front. Comparing explicitly avoids the int
                // overflow that subtraction could hit.
                if (lhs.getSortOrder() == rhs.getSortOrder()) {
                    return 0;
                }
                return lhs.getSortOrder() > rhs.getSortOrder() ? 1 : -1;
            }
        });
    }


    public void addGroup(StickerGroup cutMaterialGroup) {
        // Adds the group at the end without sorting and without checking for a group of the same
        // name.
        if (cutMaterialGroup != null && groups != null) {
            groups.add(cutMaterialGroup);
        }
    }

    public boolean hasGroup(String groupPath) {
        if (groups == null || TextUtils.isEmpty(groupPath)) {
            return false;
        }

        // The path must exist on the file system; only its last component, such as "heart" for a
        // path ending in /heart, is compared with group names.
        File file = new File(groupPath);
        if (!file.exists()) {
            return false;
        }

        String dirName = file.getName();
        for (StickerGroup group : groups) {
            if (group != null && dirName.equals(group.getGroupName())) {
                return true;
            }

        }

        return false;
    }

    public int indexOfGroup(String groupPath) {
        if (groups == null || TextUtils.isEmpty(groupPath)) {
            // Returns 0 both when nothing matches and when the first group matches, so the result
            // alone cannot tell these apart.
            return 0;
        }

        File file = new File(groupPath);
        if (!file.exists()) {
            return 0;
        }

        String dirName = file.getName();
        for (int i = 0; i < groups.size(); i++) {
            StickerGroup group = groups.get(i);
            if (group != null && dirName.equals(group.getGroupName())) {
                return i;
            }

        }

        return 0;
    }

    public List<StickerGroup> getGroups() {
        return groups;
    }

    //加载下载group下的Sticker
    public StickerGroup loadOnlineGroup(final String groupName, final String resName,
                                        Context context) {
        // The returned group is not added to the list, and its sort order stays at 0.
        StickerGroup baseCut = new StickerGroup(context);
        baseCut.setGroupName(groupName);
        baseCut.setSourceType(StickerGroup.SourceType.ONLINE);
        try {
            File resFile = new File(resName);

            // list returns null when resName is not a readable directory, which leaves the group
            // empty.
            String[] files = resFile.list();
            if (files != null) {
                for (int j = 0; j < files.length; j++) {
                    String path = resName + File.separator + files[j];
                    File item = new File(path);
                    // Subdirectories are skipped, so only files directly inside resName become
                    // stickers or the icon.
                    if (item.isDirectory()) {
                        //防止多层目录嵌套
                        continue;
                    }

                    if (files[j].equals("icon.png")) {
                        baseCut.setIconPath(path);
                        baseCut.setIconSourceType(StickerGroup.MaterialSourceType.ONLINE);
                    } else {
                        CutMaterial effectItem = createSticker(files[j], path, groupName, true);
                        baseCut.addItem(effectItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return baseCut;
    }

    public void removeGroup(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }

        // Removes only the first group with this name; breaking right after the removal stops the
        // loop from running over the shifted indexes.
        for (int i = 0; i < groups.size(); i++) {
            StickerGroup group = groups.get(i);
            if (group != null && groupName.equals(group.getGroupName())) {
                groups.remove(group);
                break;
            }
        }
    }
}
