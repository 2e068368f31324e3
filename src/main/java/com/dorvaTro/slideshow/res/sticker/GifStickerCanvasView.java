/*
 * Canvas view that keeps its own list of every sticker added and, for each playback time passed to
 * setTime, moves any GIF-backed sticker to the matching frame and redraws. A sticker is animated
 * only if it was added through this addSticker override.
 */
package com.dorvaTro.slideshow.res.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.sticker.drawonview.DMStickerCanvasView;

public class GifStickerCanvasView extends DMStickerCanvasView {
    private List<ImageHandle> stickers = new ArrayList<>();

    public GifStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int addSticker(ImageHandle bitmapHandler, Matrix boxMat, Matrix dstMat, Matrix morphMat) {
        this.stickers.add(bitmapHandler);
        return super.addSticker(bitmapHandler, boxMat, dstMat, morphMat);
    }

    /**
     * The view is redrawn once for each sticker whose frame changed. Handles that are not
     * StickerImageRes stay static.
     */
    public void setTime(int time) {
        if (this.stickers.size() == 0) return;
        for (ImageHandle sticker : this.stickers) {
            if (sticker instanceof StickerImageRes) {
                boolean change = ((StickerImageRes)sticker).updateFrame(time);
                if (change) {
                    this.invalidate();
                }
            }
        }
    }
}
