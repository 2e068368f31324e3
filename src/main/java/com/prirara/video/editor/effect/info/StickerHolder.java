package com.prirara.video.editor.effect.info;

import com.dorvaTro.slideshow.res.sticker.StickerRes;

/**
 * Event asking for a GIF sticker to be downloaded.
 */
public class StickerHolder {
    private StickerRes sticker;

    public StickerRes getSticker() {
        return sticker;
    }

    public void setSticker(StickerRes sticker) {
        this.sticker = sticker;
    }
}
