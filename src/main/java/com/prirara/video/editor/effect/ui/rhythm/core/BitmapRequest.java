/*
 * Carries one load request for BitmapLoader: a target size, which BitmapLoader truncates to int,
 * and a path read from assets when fromAssets is true.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

public class BitmapRequest extends RhythmEffect {

    public float width;
    public float height;
    public String path;
    public boolean fromAssets;

    public BitmapRequest(float width, float height, String path, boolean fromAssets) {
        this.width = width;
        this.height = height;
        this.path = path;
        this.fromAssets = fromAssets;
    }
}
