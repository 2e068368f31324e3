/*
 * A single SeekBar with a range of 0 to 10 sets the outline width of the text in the linked field.
 * User drags write the progress into the field's TextDrawer and restyle it, and refreshStrokeState
 * copies the drawer's width back onto the bar.
 */
package org.nordavia.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.nordavia.instatextview.edit.DM_TextFixedView;

/**
 * The stroke panel of the text editor: a bar from no outline to a 10 px outline.
 */
public class DM_BasicStokeView extends FrameLayout {
    private final SeekBar seekBar;
    private DM_TextFixedView fixedView;

    public DM_BasicStokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(10);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is false for setProgress, so refreshStrokeState moving the bar never
                // writes a width back.
                if (fromUser && fixedView != null && fixedView.getTextDrawer() != null) {
                    fixedView.getTextDrawer().setStrokeWidth(progress);
                    // applyStyle invalidates the field, so its onDraw repaints the new outline.
                    fixedView.applyStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setFixedView(DM_TextFixedView view) {
        this.fixedView = view;
    }

    /** Sets the bar to the text's outline width. */
    public void refreshStrokeState() {
        if (fixedView != null && fixedView.getTextDrawer() != null) {
            // The cast truncates, so 2.7 shows as 2, and SeekBar clamps anything above 10 to the
            // end of the bar.
            seekBar.setProgress((int) fixedView.getTextDrawer().getStrokeWidth());
        }
    }
}
