/*
 * Builds the music list shown to the user: two built-in entries followed by whatever MusicStore
 * returns, plus a table of pinned entries by position. One shared instance holds the lists.
 */
package com.prirara.video.editor.effect.music;

import com.dorvaTro.videoeditor.material.store.music.MusicEntity;
import com.dorvaTro.videoeditor.material.store.music.MusicStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCatalog {



    private static MusicCatalog instance;


    private List<MusicEntity> remoteMusic;
    private List<MusicEntity> localMusic;
    private Map<Integer, MusicEntity> pinnedMusic;

    private MusicCatalog() {
        remoteMusic = new ArrayList<>();
        localMusic = new ArrayList<>();
        pinnedMusic = new HashMap<>();
        MusicEntity plusMusic = new MusicEntity();
        plusMusic.setName("STORE");
        plusMusic.setAlbum("music/my/plus_my_music_icon.png");
        plusMusic.setUrl("music/my/plus_my_music_icon.png");
        MusicEntity happiness = new MusicEntity();
        happiness.setName("Happiness");
        happiness.setAlbum("music/happiness/icon.png");
        happiness.setType(34);
        happiness.setUrl("music/happiness/Happiness.mp3");
        happiness.setTime(28);
        // The store entry goes first, so it always sits at index 0 of getMusicList.
        localMusic.add(plusMusic);
        localMusic.add(happiness);
    }


    private void loadRemoteMusic() {
        remoteMusic.addAll(MusicStore.getInstance().getMusicList());
    }


    public static MusicCatalog getInstance() {
        if (instance == null) {
            synchronized (MusicCatalog.class) {
                if (instance == null) {
                    instance = new MusicCatalog();
                }
            }
        }
        return instance;
    }

    public MusicEntity getPinnedMusic(int type) {
        // Null when nothing is pinned at that position.
        return pinnedMusic.get(type);
    }

    public List<MusicEntity> getMusicList() {
        // Rebuilt on every call and always the same list object, so a list returned earlier
        // changes too. Example: two built-in entries and five from the store give seven, with
        // STORE first.
        remoteMusic.clear();
        remoteMusic.addAll(localMusic);
        loadRemoteMusic();
        return remoteMusic;
    }


    public void pinMusic(int position,MusicEntity musicEntity) {
        // Only positions 17 to 20 with type 35 are kept and anything else is ignored; a later pin
        // at the same position replaces the earlier one.
        if (position>=17 && position<=20 && musicEntity.getType()==35) {
            pinnedMusic.put(position,musicEntity);
        }
    }
}
