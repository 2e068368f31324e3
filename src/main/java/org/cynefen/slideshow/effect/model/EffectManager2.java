/*
 * Sorts effect items into four lists by their group number, 1 to 4, and answers lookups by group,
 * by position across all groups, and by key. getInstance hands out one shared instance but empties
 * all four lists on every call, so items added before a later getInstance call are lost. Queries
 * over all groups treat the lists as one sequence in group order 1, 2, 3, 4, so positions from
 * getItem and the total from getTotalCount agree. add drops items whose group is outside 1 to 4.
 */
package org.cynefen.slideshow.effect.model;

import java.util.ArrayList;
import java.util.List;

public class EffectManager2 {

    /**
     * Because of the clear below, a caller that adds items and reads them later must keep the
     * returned reference, since calling getInstance again empties every list.
     */
    public static EffectManager2 getInstance() {
        EffectManager2 i = InstanceHolder.INSTANCE;
        i.clear();
        return i;
    }

    /**
     * The group 1 and 2 lists are package-visible and not final, and every access checks them for
     * null, treating a null list as empty; the group 3 and 4 lists are private and final and are
     * used without checks.
     */
    List<EffectItem> primaryItems = new ArrayList<>();

    List<EffectItem> secondaryItems = new ArrayList<>();

    private final List<EffectItem> tertiaryItems = new ArrayList<>();

    private final List<EffectItem> quaternaryItems = new ArrayList<>();

    private EffectManager2() {
    }

    /**
     * The JVM runs this holder's initializer once, on first use inside getInstance, so the single
     * instance is created lazily.
     */
    private static class InstanceHolder {

        private static final EffectManager2 INSTANCE = new EffectManager2();

    }

    /**
     * Appends to the list for the item's group; a null item or a group other than 1 to 4 is
     * ignored. Keys are not checked for duplicates, so adding the same key twice keeps both, and
     * findByKey returns the one in the lowest group, or the earlier one within a group.
     */
    public void add(EffectItem item) {
        if (item == null) {
            return;
        }
        int group = item.group;
        if (group == 1) {
            if (primaryItems != null) {
                primaryItems.add(item);
            }
        } else if (group == 2) {
            if (secondaryItems != null) {
                secondaryItems.add(item);
            }
        } else if (group == 4) {
            quaternaryItems.add(item);
        } else if (group == 3) {
            tertiaryItems.add(item);
        }
    }

    /**
     * Empties the lists in place, keeping the same list objects.
     */
    public void clear() {
        if (primaryItems != null) {
            primaryItems.clear();
        }
        if (secondaryItems != null) {
            secondaryItems.clear();
        }
        tertiaryItems.clear();
        quaternaryItems.clear();
    }

    /**
     * 返回指定序号的元素
     *
     * @param index 序号
     */
    public EffectItem getItem(int index) {
        // Group 0 matches none of 1 to 4, so this takes the combined walk in getItemInGroup.
        return getItemInGroup(index, 0);
    }

    /**
     * 返回指定组，指定序号的元素。group = 0，等同于 getItem(int)，返回总体排序后的对应序号
     *
     * @param index 序号
     * @param group 组序号
     */
    public EffectItem getItemInGroup(int index, int group) {
        // A negative index returns null for every group instead of throwing.
        if (index < 0) {
            return null;
        }
        if (group == 1) {
            if (primaryItems != null && index < primaryItems.size()) {
                return primaryItems.get(index);
            }
        } else if (group == 2) {
            if (secondaryItems != null && index < secondaryItems.size()) {
                return secondaryItems.get(index);
            }
        } else if (group == 3) {
            if (index < tertiaryItems.size()) {
                return tertiaryItems.get(index);
            }
        } else if (group == 4) {
            if (index < quaternaryItems.size()) {
                return quaternaryItems.get(index);
            }
        } else {
            // Any group number other than 1 to 4, not only 0, walks the lists in group order and
            // subtracts each list's size until the index falls inside one. Example: with sizes 2,
            // 3, 0, 1, index 4 becomes 2 after group 1 and returns item 2 of group 2; index 5
            // becomes 3, then 0, stays 0 past the empty group 3, and returns item 0 of group 4.
            if (primaryItems != null) {
                if (index < primaryItems.size()) {
                    return primaryItems.get(index);
                } else {
                    index -= primaryItems.size();
                }
            }
            if (secondaryItems != null) {
                if (index < secondaryItems.size()) {
                    return secondaryItems.get(index);
                } else {
                    index -= secondaryItems.size();
                }
            }

            if (index < tertiaryItems.size()) {
                return tertiaryItems.get(index);
            } else {
                index -= tertiaryItems.size();
            }

            if (index < quaternaryItems.size()) {
                return quaternaryItems.get(index);
            }
        }
        // Reached when the index is past the end of the chosen group or, in the combined walk,
        // past the total count.
        return null;
    }

    /**
     * @return 所有组的数量
     */
    public int getTotalCount() {
        // Equals the number of positions for which getItem returns an item.
        return getCountInGroup(0);
    }

    /**
     * @param group 指定组的数量 group=0 返回所有组的数量
     */
    public int getCountInGroup(int group) {
        // Groups 1 to 4 give that list's size, with a null list counting as 0; any other value,
        // not only 0, gives the sum of all four.
        if (group == 1) {
            if (primaryItems != null) {
                return primaryItems.size();
            } else {
                return 0;
            }
        } else if (group == 2) {
            if (secondaryItems != null) {
                return secondaryItems.size();
            } else {
                return 0;
            }
        } else if (group == 3) {
            return tertiaryItems.size();
        } else if (group == 4) {
            return quaternaryItems.size();
        } else {
            int count = 0;
            if (primaryItems != null) {
                count += primaryItems.size();
            }
            if (secondaryItems != null) {
                count += secondaryItems.size();
            }
            count += tertiaryItems.size();
            count += quaternaryItems.size();
            return count;
        }
    }

    /**
     * @param key 根据特效key查找特效item
     */
    public EffectItem findByKey(int key) {
        // Linear search through groups 1, 2, 3, 4 in that order; the first item with a matching
        // key wins, and null means no list holds the key.
        if (primaryItems != null && primaryItems.size() > 0) {
            for (int i = 0; i < primaryItems.size(); i++) {
                EffectItem temp = primaryItems.get(i);
                if (temp.key == key) {
                    return temp;
                }
            }
        }
        if (secondaryItems != null && secondaryItems.size() > 0) {
            for (int i = 0; i < secondaryItems.size(); i++) {
                EffectItem temp = secondaryItems.get(i);
                if (temp.key == key) {
                    return temp;
                }
            }
        }

        if (tertiaryItems.size() > 0) {
            for (int i = 0; i < tertiaryItems.size(); i++) {
                EffectItem temp = tertiaryItems.get(i);
                if (temp.key == key) {
                    return temp;
                }
            }
        }

        if (quaternaryItems.size() > 0) {
            for (int i = 0; i < quaternaryItems.size(); i++) {
                EffectItem temp = quaternaryItems.get(i);
                if (temp.key == key) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * 根据特效key，从列表中删除特效item
     */
    public EffectItem removeByKey(int key) {
        // Searches in the same order as findByKey and removes only the first match, returning it;
        // later items with the same key stay. Later items in that list shift down one place, so
        // positions from getItem change.
        if (primaryItems != null && primaryItems.size() > 0) {
            for (int i = 0; i < primaryItems.size(); i++) {
                EffectItem temp = primaryItems.get(i);
                if (temp.key == key) {
                    return primaryItems.remove(i);
                }
            }
        }
        if (secondaryItems != null && secondaryItems.size() > 0) {
            for (int i = 0; i < secondaryItems.size(); i++) {
                EffectItem temp = secondaryItems.get(i);
                if (temp.key == key) {
                    return secondaryItems.remove(i);
                }
            }
        }

        if (tertiaryItems.size() > 0) {
            for (int i = 0; i < tertiaryItems.size(); i++) {
                EffectItem temp = tertiaryItems.get(i);
                if (temp.key == key) {
                    return tertiaryItems.remove(i);
                }
            }
        }

        if (quaternaryItems.size() > 0) {
            for (int i = 0; i < quaternaryItems.size(); i++) {
                EffectItem temp = quaternaryItems.get(i);
                if (temp.key == key) {
                    return quaternaryItems.remove(i);
                }
            }
        }

        return null;
    }
}
