/*
 * Lets list views ask their host where a track's file is stored locally and whether that track is
 * currently selected.
 */
package com.prirara.video.editor.effect.ui.music;

import com.prirara.video.editor.effect.ui.music.model.MusicBase;

public interface MusicSelectionCallback<T extends MusicBase> {
    String getLocalPath(T t);

    boolean isSelected(T t);
}
