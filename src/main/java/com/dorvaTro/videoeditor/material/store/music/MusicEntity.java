/*
 * Plain mutable bean for one music-list track, with a getter and setter per field and no
 * validation.
 */
package com.dorvaTro.videoeditor.material.store.music;

/**
 * One track of the editor's music list: id, name, album (cover), url (server address, asset path
 * or local file), time in seconds and type (0 store entry, 33 server track, 34 bundled asset,
 * 35 a track the user picked).
 */
public class MusicEntity {
    private int id;
    private String name;
    private String album;
    /**
     * One string whose meaning depends on type.
     */
    private String url;
    /**
     * Whole seconds as an int; zero when never set.
     */
    private int time;
    /**
     * Accepts any int; only the listed codes mean anything, and a new entity starts at 0, the
     * store-entry code.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
