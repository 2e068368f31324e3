/*
 * Marker interface that extends the effect view contract unchanged.
 */
package com.prirara.video.editor.effect.effectnew.view;

public interface EffectFrameContract extends EffectView {
}
