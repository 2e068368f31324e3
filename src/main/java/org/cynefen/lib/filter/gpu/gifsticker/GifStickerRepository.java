/*
 * A process-wide singleton that returns a fresh copy of GifStickerManager's current GIF list, so
 * callers can change what they receive without touching the manager's list.
 */
package org.cynefen.lib.filter.gpu.gifsticker;

import android.content.Context;

import app.cache.gif.GifStickerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The online GIF stickers of the last loaded list.
 */
public class GifStickerRepository {
    private static final GifStickerRepository instance = new GifStickerRepository();

    public static GifStickerRepository getInstance() {
        return instance;
    }

    public List<PlusGifRes> getStickers(Context context) {
        return new ArrayList<>(GifStickerManager.getInstance().getGifs());
    }
}
