package com.prirara.video.editor.effect.info;

import com.dorvaTro.slideshow.res.sticker.StickerRes;

/**
 * Event carrying a GIF sticker that has just been downloaded.
 */
public class StickerWrapper {
    private final StickerRes sticker;

    public StickerWrapper(StickerRes sticker) {
        this.sticker = sticker;
    }

    public StickerRes getSticker() {
        return sticker;
    }
}
