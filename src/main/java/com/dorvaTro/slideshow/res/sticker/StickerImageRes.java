/*
 * Animated sticker image. Loading a GIF from assets or a file builds a decoder and one reusable
 * ARGB_8888 frame bitmap, which becomes the handle's bitmap. updateFrame then maps a playback time
 * onto the GIF's loop and redraws that bitmap in place when the frame index changes. Width and
 * height come from the decoder once one is loaded.
 */
package com.dorvaTro.slideshow.res.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;

import org.nordavia.lib.image.sticker.ImageHandle;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * Sticker image backed by an animated GIF; the shown frame follows the playback time.
 */
public final class StickerImageRes extends ImageHandle {
    private GifDecoder gifDecoder;
    private Bitmap frameBitmap;
    /**
     * Index of the frame now drawn into frameBitmap. It is reset to 0 on each load.
     */
    private int currentFrame = 0;

    /**
     * Subtracted from the playback time before wrapping. Nothing in this class changes it from 0.
     */
    private int timeOffset = 0;

    public int getSourceType() {
        return sourceType;
    }

    // 0 = asset, 1 = file path
    private int sourceType;

    public String getSourcePath() {
        return sourcePath;
    }

    private String sourcePath;

    public StickerImageRes(int sharpLevel) {super(sharpLevel);}

    public void loadFromAssets(AssetManager assets, String fPath) throws java.io.IOException {
        this.sourceType = 0;
        this.sourcePath = fPath;
        this.setupDecoder(new InputSource.AssetSource(assets, fPath));
    }
    public void loadFromFile(String fPath) throws java.io.IOException {
        this.sourceType = 1;
        this.sourcePath = fPath;
        this.setupDecoder(new InputSource.FileSource(fPath));
    }

    /**
     * Reloading releases the old decoder and bitmap first, so a handle holds at most one decoder
     * and one frame buffer.
     */
    private void setupDecoder(InputSource source) throws java.io.IOException {
        if (this.gifDecoder != null) {
            this.gifDecoder.recycle();
        }
        this.gifDecoder = new GifDecoder(source);
        this.currentFrame = 0;
        if (this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
            this.frameBitmap.recycle();
        }

        int w = this.gifDecoder.getWidth();
        int h = this.gifDecoder.getHeight();
        // Math.max keeps the bitmap at least 1x1 when the decoder reports a zero size, because
        // createBitmap rejects zero dimensions.
        this.frameBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        this.gifDecoder.seekToFrame(this.currentFrame, this.frameBitmap);

        this.setBitmap(this.frameBitmap);
    }

    /**
     * Renders the frame for the given time; returns true when the shown frame changed.
     */
    public boolean updateFrame(int time)
    {
        if (this.gifDecoder == null) {
            return false;
        }
        // Wraps the time into one loop of the animation: with a duration of 300 ms, a time of 750
        // gives delta 150. A time before timeOffset leaves a negative remainder, and then no
        // update happens.
        int delta = (time - this.timeOffset) % this.gifDecoder.getDuration();
        if (delta < 0) {
            return false;
        }
        int rendertime = 0;
        // Walks cumulative frame end times. With three 100 ms frames and delta 250, the ends are
        // 100, 200 and 300, so frame 2 is picked. A delta exactly on a boundary, such as 100,
        // stays on the earlier frame 0. If the matching frame is already current, the method
        // returns false.
        for (int i=0; i<this.gifDecoder.getNumberOfFrames(); i++) {
            if (delta >= rendertime) {
                rendertime += this.gifDecoder.getFrameDuration(i);
                if (delta <= rendertime && this.currentFrame != i) {
                    this.currentFrame = i;
                    // Recreates the frame buffer if it was recycled elsewhere, so seekToFrame
                    // always draws into a live bitmap.
                    if (this.frameBitmap == null || this.frameBitmap.isRecycled()) {
                        int w = this.gifDecoder.getWidth();
                        int h = this.gifDecoder.getHeight();
                        this.frameBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
                    }
                    this.gifDecoder.seekToFrame(this.currentFrame, this.frameBitmap);
                    this.setBitmap(this.frameBitmap);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Before any GIF is loaded, the base handle's size is used.
     */
    @Override
    public int getHeight() {
        if (this.gifDecoder != null) {
            return this.gifDecoder.getHeight();
        } else {
            return super.getHeight();
        }
    }

    @Override
    public int getWidth() {
        if (this.gifDecoder != null) {
            return this.gifDecoder.getWidth();
        } else {
            return super.getWidth();
        }
    }
}
