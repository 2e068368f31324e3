/*
 * Serializable base model holding an icon address and a title; categories, track info and tracks
 * extend it, and subclasses may override the getters.
 */
package com.prirara.video.editor.effect.ui.music.model;

import java.io.Serializable;

public class MusicBase implements Serializable {
    //图标地址
    private String icon;
    //名称
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
