/*
 * Loading state of one ad slot, read by AdViewCache before it creates a view.
 */
package com.prirara.video.editor.effect.libads;

public interface AdSlot {

    boolean isLoaded();

    boolean isLoading();
}
