/*
 * Plain row holder for one MVMusicEntity record; each field maps to the column of the same name.
 */
package com.prirara.video.editor.effect.ui.music.model;

public class MusicEntity2 {
    public String path;
    public String icon;
    public String uid;
    public String name;
    public String netPath;

}
