/*
 * Data-access contract for stored music entries: read all, bulk insert, delete.
 */
package com.prirara.video.editor.effect.ui.music.model;

import java.util.List;

public interface MusicDao {
    List<MusicEntity2> getAll();

    void insertAll(MusicEntity2... interactionRecords);

    void delete(MusicEntity2 news);
}
