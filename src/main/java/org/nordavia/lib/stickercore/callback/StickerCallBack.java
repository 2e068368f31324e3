package org.nordavia.lib.stickercore.callback;

import org.nordavia.lib.image.sticker.ImageHandle;

/**
 * What the sticker canvas reports about the user's touches on its stickers.
 */
public interface StickerCallBack {
    /** A sticker was moved, scaled or rotated. */
    void onStickerChanged();

    /** A tap on an empty place cleared the selection. */
    void onSelectionCleared();

    /** The delete handle of the selected sticker was tapped. */
    void onStickerDelete();

    /** A sticker was tapped (selected). */
    void onImageSelected(ImageHandle sticker);

    /** A finger went down on a sticker. */
    void onImageTouchDown(ImageHandle sticker);

    /** The last finger went up. */
    void onTouchUp();
}
