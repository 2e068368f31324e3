/*
 * Drives the text editor through a pending TextDrawer and the sticker being edited. addText starts
 * a blank drawer and opens the editor at once; editText only prepares a drawer from the selected
 * sticker, and showEditLayout has to be called to show it. The editor returns the result to
 * applyTextDrawer, which either updates the sticker in editing or puts a new TextHandle on the
 * sticker host; both paths clear the pending state, as onEditCanceled does. Subclasses supply the
 * fonts and hear of results through the onText hooks.
 */
package org.nordavia.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.nordavia.instatextview.edit.DMEditTextView2;
import org.nordavia.lib.text.TextDrawer;
import org.nordavia.lib.text.sticker.core.TextHandle;

/**
 * Text tool over the preview: opens the text editor for a new or an existing text sticker and
 * puts the finished text on the sticker canvas.
 */
public class DMInstaTextView extends FrameLayout {
    /**
     * Holds the sticker canvas and the selected text sticker.
     */
    protected final ShowTextStickerHost showTextView = new ShowTextStickerHost();
    private DMEditTextView2 editTextView;
    /**
     * The drawer given to the editor on its next show; null once the editor hands back a result or
     * is cancelled.
     */
    private TextDrawer pendingDrawer;
    /** The text sticker being edited; null while a new text is written. */
    private TextHandle editing;

    public DMInstaTextView(Context context) {
        super(context);
    }

    public DMInstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMInstaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowTextStickerHost getShowTextView() {
        return showTextView;
    }

    /** The fonts the editor offers. */
    protected java.util.List<Typeface> getFonts() {
        // The base class offers no fonts, so a new text keeps the drawer's own typeface.
        return java.util.Collections.emptyList();
    }

    /** Opens the editor for a new text. */
    public void addText() {
        editing = null;
        TextDrawer drawer = new TextDrawer("");
        if (!getFonts().isEmpty()) {
            // The first font is the starting font of a new text.
            drawer.setTypeface(getFonts().get(0));
        }
        pendingDrawer = drawer;
        showEditLayout();
    }

    /** Prepares the editor for the selected text sticker, which shows the given text. */
    public void editText(String text) {
        editing = showTextView.getSelectedText();
        // With no selected sticker, or one without a drawer, a new drawer is made and the result
        // becomes a new sticker when applied.
        TextDrawer drawer = editing != null && editing.getTextDrawer() != null ? editing.getTextDrawer().copy()
                : new TextDrawer(text);
        drawer.setText(text);
        pendingDrawer = drawer;
    }

    /** Shows the editor with the text prepared by addText or editText. */
    public void showEditLayout() {
        // The editor is made on the first show and kept afterwards, filling this view.
        if (editTextView == null) {
            editTextView = new DMEditTextView2(getContext());
            editTextView.setInstaTextView(this);
            addView(editTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Showing without addText or editText first opens an empty text.
        if (pendingDrawer == null) {
            pendingDrawer = new TextDrawer("");
        }
        editTextView.setVisibility(View.VISIBLE);
        editTextView.showTextEditor(pendingDrawer);
    }

    public DMEditTextView2 getEditTextView() {
        return editTextView;
    }

    /**
     * Takes the finished text: an edited sticker is drawn again, a new text becomes a sticker.
     * Empty text adds nothing.
     */
    public void applyTextDrawer(TextDrawer drawer) {
        pendingDrawer = null;
        // Text that is blank after trimming, such as "   ", ends the edit without change: an
        // edited sticker keeps its old drawer and nothing is added.
        if (drawer == null || drawer.getText().trim().isEmpty()) {
            editing = null;
            return;
        }
        if (editing != null) {
            TextHandle handle = editing;
            // Cleared first, so the next text counts as new unless editText runs again.
            editing = null;
            handle.setTextDrawer(drawer);
            if (showTextView.getStickerCanvasView() != null) {
                showTextView.getStickerCanvasView().refreshStickers();
            }
            onTextUpdated(handle);
        } else {
            // A new sticker gets the canvas width, or this view's width when there is no canvas.
            int width = showTextView.getStickerCanvasView() != null ? showTextView.getStickerCanvasView().getWidth() : getWidth();
            TextHandle handle = new TextHandle(drawer, width);
            showTextView.addTextSticker(handle);
            onTextAdded(handle);
        }
    }

    /** Called with a new text sticker. */
    protected void onTextAdded(TextHandle handle) {
    }

    /** Called with an edited text sticker. */
    protected void onTextUpdated(TextHandle handle) {
    }

    public void closeEditView() {
        if (editTextView != null) {
            // INVISIBLE keeps the editor in place for the next show; the pending state is cleared
            // by applyTextDrawer or onEditCanceled, not here.
            editTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void onEditCanceled() {
        editing = null;
        pendingDrawer = null;
    }
}
