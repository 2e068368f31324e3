/*
 * Holds one exported sticker: its source sticker id, the written file's path, its top-left
 * position and size in output pixels, and optionally the rendered bitmap.
 */
package org.nordavia.lib.sticker.output;

import android.graphics.Bitmap;

/**
 * A sticker rendered to a PNG file for the export: the file, and where it goes in the output
 * frame (pixels).
 */
public class ImageItem {
    /** Id of the sticker it was rendered from. */
    public int key;
    private String path;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Set after construction; it stays null unless setBitmap is called.
     */
    private Bitmap bitmap;

    /**
     * x and y are the top-left corner in the output frame. When built by the canvas export, width
     * and height equal the file's pixel size.
     */
    public ImageItem(int key, String path, int x, int y, int width, int height) {
        this.key = key;
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
