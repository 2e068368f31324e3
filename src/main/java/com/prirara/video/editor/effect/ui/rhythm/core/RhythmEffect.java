/*
 * Empty abstract base type; BitmapRequest is the subclass shown here.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

public abstract class RhythmEffect {
}
