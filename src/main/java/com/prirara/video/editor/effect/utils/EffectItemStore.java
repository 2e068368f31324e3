/*
 * Keeps effect cover items in four lists (magic, finger, filter, effect) plus a sticker
 * SparseArray keyed by id. addItems appends to or replaces one list, and getItems hands back the
 * list for a type.
 */
package com.prirara.video.editor.effect.utils;

import android.util.SparseArray;

import com.prirara.video.editor.effect.adapter.EffectMenuAdapter;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;

import java.util.ArrayList;
import java.util.List;

public class EffectItemStore {
    private List<MVColorCoverView.CoverItem> magicItems = new ArrayList<>();
    private List<MVColorCoverView.CoverItem> fingerItems = new ArrayList<>();
    private List<MVColorCoverView.CoverItem> filterItems = new ArrayList<>();
    private List<MVColorCoverView.CoverItem> effectItems = new ArrayList<>();

    private SparseArray<MVColorCoverView.CoverItem> stickerItems = new SparseArray<>();

    /**
     * A null list or null type is a no-op. With clear set, the list's contents are replaced;
     * otherwise the items are appended. STICKER and any other type fall through the switch, so
     * their items are ignored.
     */
    public void addItems(List<MVColorCoverView.CoverItem> list, EffectMenuAdapter.EffectType subEffect, boolean clear) {
        if (list == null || subEffect == null) {
            return;
        }

        switch (subEffect) {
            case MAGIC:
                if (clear) {
                    magicItems.clear();
                }
                magicItems.addAll(list);
                break;
            case FINGER:
                if (clear) {
                    fingerItems.clear();
                }
                fingerItems.addAll(list);
                break;
            case FILTER:
                if (clear) {
                    filterItems.clear();
                }
                filterItems.addAll(list);
                break;
            case EFFECT:
                if (clear) {
                    effectItems.clear();
                }
                effectItems.addAll(list);
                break;
        }
    }

    /**
     * Empties the magic, finger and filter lists only; effect items and stickers are kept.
     */
    public void clearCategories() {
        magicItems.clear();
        fingerItems.clear();
        filterItems.clear();
    }

    /**
     * For the four list types the backing list itself is returned, so the caller's changes alter
     * the store. STICKER gets a fresh list of the sparse array's values in ascending id order. Any
     * unmatched type returns null, and a null type throws NullPointerException from the switch.
     */
    public List<MVColorCoverView.CoverItem> getItems(EffectMenuAdapter.EffectType type) {
        List<MVColorCoverView.CoverItem> items = null;
        switch (type) {
            case MAGIC:
                items = magicItems;
                break;
            case FINGER:
                items = fingerItems;
                break;
            case FILTER:
                items = filterItems;
                break;
            case EFFECT:
                items = effectItems;
                break;
            case STICKER: {
                items = new ArrayList<>(stickerItems.size());
                for (int i = 0; i < stickerItems.size(); i++) {
                    items.add(stickerItems.valueAt(i));
                }
                break;
            }
        }
        return items;
    }

    /**
     * Removing an id that is not present changes nothing.
     */
    public void removeSticker(int stickerId) {
        stickerItems.remove(stickerId);
    }
}
