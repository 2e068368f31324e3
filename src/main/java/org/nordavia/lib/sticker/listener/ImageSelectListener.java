/*
 * Declares the callbacks through which sticker selection, change, edit, edit-button and touch-down
 * events are passed on to a listener.
 */
package org.nordavia.lib.sticker.listener;

import org.nordavia.lib.image.sticker.ImageHandle;

/**
 * Selection events of the stickers on the canvas, as the text view hands them on.
 */
public interface ImageSelectListener {
    void onStickerItemSelected(ImageHandle imageItem);

    void onNoStickerSelected();

    void onStickerChanged();

    void onStickerEdit();

    void onEditButtonClicked();

    void onImageDown(ImageHandle imageItem);
}
