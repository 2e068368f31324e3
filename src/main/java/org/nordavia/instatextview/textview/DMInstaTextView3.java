/*
 * Keeps the font list in a static field shared by every instance and by FontListAdapter, and
 * returns it from getFonts so a new text starts in the first font. setFinishAddTextCall registers
 * one callback both as the sticker host's selection listener and as the receiver of the
 * onTextAdded and onTextUpdated hooks, which pass the handle on as onImageAdded and
 * onStickerUpdated.
 */
package org.nordavia.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.sticker.listener.ImageSelectListener;
import org.nordavia.lib.text.sticker.core.TextHandle;

/**
 * The text tool of the editor: the fonts loaded at start, and a callback that hears of texts
 * added and edited and of taps on the stickers.
 */
public class DMInstaTextView3 extends DMInstaTextView {
    /**
     * Static, so a list set once serves every instance; it starts empty.
     */
    private static List<Typeface> tfList = new ArrayList<>();
    private FinishAddTextCallback finishAddTextCall;

    /** Told of finished texts and of the canvas's selection events. */
    public interface FinishAddTextCallback extends ImageSelectListener {
        /** A new text sticker was put on the canvas. */
        void onImageAdded(ImageHandle imageItem);

        /** An edited text sticker was drawn again. */
        void onStickerUpdated(ImageHandle imageItem);

        /** The selected text sticker was tapped again: it is to be edited. */
        void onTextStickerEdit();
    }

    public DMInstaTextView3(Context context) {
        super(context);
    }

    public DMInstaTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMInstaTextView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the fonts every text view offers, in list order. */
    public static void setTfList(List<Typeface> list) {
        // Null becomes an empty list, so getFonts and getTfList never return null.
        tfList = list != null ? list : new ArrayList<Typeface>();
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    @Override
    protected List<Typeface> getFonts() {
        return tfList;
    }

    public void setFinishAddTextCall(FinishAddTextCallback callback) {
        this.finishAddTextCall = callback;
        // The same object also hears the canvas's selection events.
        showTextView.setListener(callback);
    }

    @Override
    protected void onTextAdded(TextHandle handle) {
        if (finishAddTextCall != null) {
            // With no callback set, a new text is added but not reported.
            finishAddTextCall.onImageAdded(handle);
        }
    }

    @Override
    protected void onTextUpdated(TextHandle handle) {
        if (finishAddTextCall != null) {
            // Reached only for an edited sticker whose new text was not blank.
            finishAddTextCall.onStickerUpdated(handle);
        }
    }
}
