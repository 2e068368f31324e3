/*
 * Keeps an EditText and a TextDrawer in step. setTextDrawer copies the drawer's text, colour,
 * typeface and style into the field while the binding flag keeps the text watcher quiet. After
 * that, every edit goes through afterTextChanged into drawer.setText, and the setTextColor and
 * setTypeface overrides push style changes into the drawer. applyStyle maps the drawer's shadow
 * and background onto the view, and onDraw paints the drawer's outline before the normal text.
 */
package org.nordavia.instatextview.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import org.nordavia.lib.text.TextDrawer;
import org.nordavia.lib.view.listener.OnColorChangedListener;

/**
 * The text field of the text editor: shows the TextDrawer's text in its style and writes what is
 * typed, and every style change, back into the drawer.
 */
public class DM_TextFixedView extends EditText implements OnColorChangedListener {
    private TextDrawer textDrawer;
    private boolean showCaretFlag = true;
    /**
     * True only inside setTextDrawer, so the setText calls there are not written back into the
     * drawer by the watcher.
     */
    private boolean binding;

    public DM_TextFixedView(Context context) {
        super(context);
        init();
    }

    public DM_TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher fires on programmatic setText as well as on typing, which is why the
                // binding check is needed.
                if (!binding && textDrawer != null) {
                    textDrawer.setText(s.toString());
                }
            }
        });
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /** Shows the drawer's text and style; null empties the field. */
    public void setTextDrawer(TextDrawer drawer) {
        textDrawer = drawer;
        binding = true;
        if (drawer != null) {
            setText(drawer.getText());
            setSelection(getText().length());
            // The super calls bypass this class's overrides, which would only write the drawer's
            // own values back into it.
            super.setTextColor(drawer.getTextColor());
            super.setTypeface(drawer.getTypeface());
            applyStyle();
        } else {
            // textDrawer is already null here, so the watcher has nothing to update.
            setText("");
        }
        binding = false;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (textDrawer != null) {
            textDrawer.setTextColor(color);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // A null typeface still reaches the field, but the drawer keeps its previous one.
        if (textDrawer != null && tf != null) {
            textDrawer.setTypeface(tf);
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Goes through the override so that a picked colour reaches both the field and the drawer.
        setTextColor(color);
    }

    /** Shows the drawer's shadow, background and its alpha on the field; onDraw adds its outline. */
    public void applyStyle() {
        if (textDrawer == null) {
            return;
        }
        float r = textDrawer.getShadowRadius();
        // Matches TextDrawer.createBitmap: the offset is half the radius, so radius 6 gives a 3,3
        // offset in semi-opaque black; radius 0 gets a transparent shadow colour.
        setShadowLayer(r, r / 2, r / 2, r > 0 ? 0xAA000000 : Color.TRANSPARENT);
        int bg = textDrawer.getBgColor();
        // Swaps the colour's alpha byte for bgAlpha, e.g. bg 0xFF00FF00 with bgAlpha 128 gives
        // 0x8000FF00.
        setBackgroundColor(bg == 0 ? Color.TRANSPARENT : (bg & 0x00FFFFFF) | (textDrawer.getBgAlpha() << 24));
        invalidate();
    }

    /** Draws the drawer's outline under the text, as TextDrawer does on the sticker. */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // getLayout is null until the text has been laid out, so the outline pass is skipped until
        // then.
        if (textDrawer != null && textDrawer.getStrokeWidth() > 0 && layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textDrawer.getStrokeWidth());
            paint.setColor(textDrawer.getStrokeColor());
            canvas.save();
            // Layout coordinates start at the text area, so the canvas moves by the total padding
            // to line up with the text that super.onDraw draws.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // super.onDraw draws with this same paint, so the style must go back to FILL first.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }

    public int getBgAlpha() {
        // Without a drawer this reports fully opaque, which is TextDrawer's default.
        return textDrawer != null ? textDrawer.getBgAlpha() : 255;
    }

    public void setBgAlpha(int alpha) {
        if (textDrawer != null) {
            textDrawer.setBgAlpha(alpha);
            applyStyle();
        }
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    public void setShowCaretFlag(boolean showCaretFlag) {
        this.showCaretFlag = showCaretFlag;
        setCursorVisible(showCaretFlag);
    }

    /** The editor became visible. */
    public void onShown() {
        setCursorVisible(showCaretFlag);
    }

    /** The editor was hidden. */
    public void onHidden() {
        // onShown brings the caret back only when showCaretFlag allows it.
        setCursorVisible(false);
        clearFocus();
    }
}
