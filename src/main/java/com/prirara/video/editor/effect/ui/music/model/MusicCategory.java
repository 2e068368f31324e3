/*
 * Music category model with an id, a name, a sort order and its list of tracks, plus the icon and
 * title inherited from the base. Categories sort by ascending sortOrder.
 */
package com.prirara.video.editor.effect.ui.music.model;

import java.util.List;

public class MusicCategory extends MusicBase implements Comparable<MusicCategory> {
    private int id;
    private String name;
    private int sortOrder;
    private List<MusicTrack> tracks;

    public MusicCategory () {

    }

    @Override
    public int compareTo(MusicCategory o) {
        if (o != null) {
            return this.sortOrder - o.getSortOrder();
        }
        return 0;
    }


    public List<MusicTrack> getTracks() {
        return tracks;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setTracks(List<MusicTrack> tracks) {
        this.tracks = tracks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
