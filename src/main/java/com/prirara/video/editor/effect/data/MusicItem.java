/*
 * A plain data holder of four public string fields, null until set, with no behaviour.
 */
package com.prirara.video.editor.effect.data;

/**
 * A row of the MVStickerEntity table: a downloaded sticker group (path, icon, uid, name).
 */
public class MusicItem {
    public String path;
    public String icon;
    public String uid;
    public String name;
}
