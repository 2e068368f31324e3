/*
 * Track model that sorts by its order field. It reads icon, title, artist and duration from its
 * attached MusicInfo, falling back to an empty string or 0 when no info is set. It also carries
 * lyrics, a rank and a selection flag.
 */
package com.prirara.video.editor.effect.ui.music.model;

public class MusicTrack extends MusicBase implements Comparable<MusicTrack> {
    private int order;
    private String lyrics;
    private int rank;
    private MusicInfo info;
    private boolean selected;

    public MusicTrack () {

    }

    @Override
    public String getIcon() {
        if (info != null) return info.getCover();
        return "";
    }

    @Override
    public String getTitle() {
        if (info != null) return info.getTitle();
        return "";
    }

    @Override
    public int compareTo(MusicTrack o) {
        if (o != null) {
            return this.order - o.getOrder();
        }
        return 0;
    }

    public int getRank() {
        return rank;
    }

    public MusicInfo getInfo() {
        return info;
    }

    public String getArtist() {
        if (info != null) return info.getArtist();
        return "";
    }

    public int getOrder() {
        return order;
    }

    public int getDuration() {
        if (info != null) return info.getDuration();
        return 0;
    }

    public String getLyrics() {
        return lyrics;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInfo(MusicInfo info) {
        this.info = info;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }
}
