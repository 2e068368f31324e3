/*
 * Declares a single query that returns every stored sticker as a MusicItem.
 */
package com.prirara.video.editor.effect.data;

import java.util.List;

public interface StickerDao {
    List<MusicItem> getAllStickers();
}
