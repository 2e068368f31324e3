/*
 * Track details model that adds a cover image, an artist and an int duration to the base icon and
 * title. MusicTrack reads its displayed values from it.
 */
package com.prirara.video.editor.effect.ui.music.model;

public class MusicInfo extends MusicBase {
    private String cover;
    private String artist;
    private int duration;

    public String getCover() {
        return cover;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
