/*
 * Event object posted on EventBus by the music screens. One constructor carries a status code; the
 * other carries an action, a duration and the chosen MusicEntity. Fields a constructor does not
 * set stay at 0 or null.
 */
package com.prirara.video.editor.effect.ui.music;

import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

public class MusicEvent {
    public int duration;
    public int action;
    public int status;
    public MusicEntity music;

    public MusicEvent(int status, String path) {
        this.status = status;
    }

    public MusicEvent(int action, int duration, MusicEntity music) {
        this.action = action;
        this.duration = duration;
        this.music = music;
    }
}
