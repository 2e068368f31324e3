/*
 * Marker interface adding nothing to the effect view contract.
 */
package com.prirara.video.editor.effect.effectnew.view;

public interface BodyEffectView extends EffectView {
}
