/*
 * Acts as the sticker canvas's callback and keeps two pieces of state: current, the sticker last
 * selected or added, and changed, which is set when a sticker is altered. onImageSelected compares
 * the new selection with current and the changed flag to tell a plain tap on the already selected
 * text, which asks for editing, from a fresh selection. Clearing or deleting a sticker drops
 * current, and events go on to the FinishAddTextCallback when one is set.
 */
package org.nordavia.instatextview.textview;

import android.graphics.Matrix;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.sticker.drawonview.DMStickerCanvasView;
import org.nordavia.lib.stickercore.callback.StickerCallBack;
import org.nordavia.lib.text.sticker.core.TextHandle;

/**
 * Puts finished texts on the sticker canvas and follows the canvas's touches: a tap on the
 * selected text sticker asks for it to be edited; other touches go to the listener as selection
 * events.
 */
public class ShowTextStickerHost implements StickerCallBack {
    private DMStickerCanvasView canvasView;
    private DMInstaTextView3.FinishAddTextCallback listener;
    private ImageHandle current;
    private boolean changed;

    public void setStickerCanvasView(DMStickerCanvasView canvasView) {
        this.canvasView = canvasView;
    }

    public DMStickerCanvasView getStickerCanvasView() {
        return canvasView;
    }

    void setListener(DMInstaTextView3.FinishAddTextCallback listener) {
        this.listener = listener;
    }

    /** The text sticker selected now, or null. */
    public TextHandle getSelectedText() {
        return current instanceof TextHandle ? (TextHandle) current : null;
    }

    /**
     * Adds the text to the canvas in its middle, at most four fifths of its width wide, and selects
     * it.
     */
    public void addTextSticker(TextHandle handle) {
        // Without a canvas the text is not added and current stays as it was.
        if (canvasView == null) {
            return;
        }
        int vw = canvasView.getWidth();
        int vh = canvasView.getHeight();
        float scale = 1f;
        // Only ever shrinks: a 1000 px canvas and a 1000 px text give scale 0.8, while a 600 px
        // text keeps 1; before layout vw is 0, so the size is kept.
        if (vw > 0 && handle.getWidth() > vw * 0.8f) {
            scale = vw * 0.8f / handle.getWidth();
        }
        Matrix morph = new Matrix();
        morph.postScale(scale, scale);
        Matrix dst = new Matrix();
        // Centres the scaled size: with vw 1000 and a scaled width of 800 the left offset is 100.
        dst.postTranslate((vw - handle.getWidth() * scale) / 2f, (vh - handle.getHeight() * scale) / 2f);
        canvasView.addSticker(handle, new Matrix(), dst, morph);
        canvasView.setCurSelected(handle.id);
        canvasView.invalidate();
        // Recording the new text as current lets a following tap on it, with no change in between,
        // count as an edit.
        current = handle;
    }

    @Override
    public void onStickerChanged() {
        changed = true;
        if (listener != null) {
            listener.onStickerChanged();
        }
    }

    @Override
    public void onSelectionCleared() {
        current = null;
        if (listener != null) {
            listener.onNoStickerSelected();
        }
    }

    @Override
    public void onStickerDelete() {
        current = null;
    }

    @Override
    public void onImageSelected(ImageHandle sticker) {
        // A tap (no move) on the text sticker that was already selected asks for it to be edited.
        boolean edit = sticker == current && !changed && sticker instanceof TextHandle;
        // Reset on every selection, so a change only disqualifies the tap that comes right after
        // it.
        changed = false;
        current = sticker;
        if (listener == null) {
            return;
        }
        if (edit) {
            listener.onTextStickerEdit();
        } else {
            listener.onStickerItemSelected(sticker);
        }
    }

    @Override
    public void onImageTouchDown(ImageHandle sticker) {
        if (listener != null) {
            listener.onImageDown(sticker);
        }
    }

    @Override
    public void onTouchUp() {
    }
}
