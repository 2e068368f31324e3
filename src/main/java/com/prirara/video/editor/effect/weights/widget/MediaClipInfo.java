/*
 * Abstract base holding a clip's start and end times, speed and volume as private fields; volume
 * is the only one with a setter.
 */
package com.prirara.video.editor.effect.weights.widget;

public abstract class MediaClipInfo {
    private long startTime;
    private long endTime;


    private float speed;
    private float volume;

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
