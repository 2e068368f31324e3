/*
 * Decodes the asset at imgPath, and at imgPressedPath when it differs, into bitmaps this view
 * owns, and shows them either as one plain drawable or as a state list keyed on pressed and
 * selected. The paths and touchFlag are read only inside loadImage, so changes take effect on its
 * next call; releaseImage detaches the drawable and recycles both bitmaps, and loadImage always
 * begins with it.
 */
package org.nordavia.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image button whose normal and pressed/selected images are asset files, loaded by loadImage
 * and freed by releaseImage.
 */
public class DMSelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private boolean touchFlag = true;
    private Bitmap normal;
    private Bitmap pressed;

    public DMSelectorImageView(Context context) {
        super(context);
    }

    public DMSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    /** With false the pressed image is not shown while touched (only when selected). */
    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
    }

    public void loadImage() {
        // Frees the bitmaps of an earlier load so that reloading does not keep two sets.
        releaseImage();
        normal = decode(imgPath);
        if (normal == null) {
            // If the normal image cannot be read, the view is left with no drawable.
            return;
        }
        // One image for both states is shown as a plain bitmap drawable.
        if (imgPressedPath == null || imgPressedPath.equals(imgPath)) {
            setImageDrawable(new BitmapDrawable(getResources(), normal));
            return;
        }
        pressed = decode(imgPressedPath);
        StateListDrawable states = new StateListDrawable();
        // A pressed image that cannot be read leaves a state list that holds only the normal
        // image.
        if (pressed != null) {
            BitmapDrawable p = new BitmapDrawable(getResources(), pressed);
            if (touchFlag) {
                states.addState(new int[]{android.R.attr.state_pressed}, p);
            }
            states.addState(new int[]{android.R.attr.state_selected}, p);
        }
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything, so the default must be added last.
        states.addState(new int[0], new BitmapDrawable(getResources(), normal));
        setImageDrawable(states);
    }

    public void releaseImage() {
        // Detached first, so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (normal != null && !normal.isRecycled()) {
            normal.recycle();
        }
        if (pressed != null && pressed != normal && !pressed.isRecycled()) {
            pressed.recycle();
        }
        normal = null;
        pressed = null;
    }

    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
