package com.prirara.video.editor.effect.data;

import com.prirara.video.editor.effect.model.MusicItem;

import java.util.List;

/**
 * Reads the rows of the MVStickerEntity table as MusicItem objects.
 */
public interface StickerDao {
    List<MusicItem> getAllStickers();
}
