/*
 * Abstract Room database exposing a sticker DAO and a music DAO through getters that a concrete
 * subclass implements.
 */
package com.prirara.video.editor.effect.ui.music;

import androidx.room.RoomDatabase;

import com.prirara.video.editor.effect.data.StickerDao;
import com.prirara.video.editor.effect.ui.music.model.MusicDao;

public abstract class MVMaterialDatabase extends RoomDatabase {
    public abstract StickerDao getStickerDao();
    public abstract MusicDao getMusicDao();
}
