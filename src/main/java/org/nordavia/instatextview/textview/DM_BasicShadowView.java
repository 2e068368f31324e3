/*
 * Wraps a 0 to 20 SeekBar that writes the attached DM_TextFixedView's shadow radius and restyles
 * the text on each user drag; refreshShadowState copies the current radius back onto the bar.
 */
package org.nordavia.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.nordavia.instatextview.edit.DM_TextFixedView;

/**
 * The shadow panel of the text editor: a bar from no shadow to a 20 px shadow.
 */
public class DM_BasicShadowView extends FrameLayout {
    private final SeekBar seekBar;
    private DM_TextFixedView fixedView;

    public DM_BasicShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(20);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser test stops refreshShadowState's own setProgress from writing the
                // value straight back into the drawer.
                if (fromUser && fixedView != null && fixedView.getTextDrawer() != null) {
                    fixedView.getTextDrawer().setShadowRadius(progress);
                    // Follows the radius change so the view is restyled with the new shadow.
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

    /** Sets the bar to the text's shadow. */
    public void refreshShadowState() {
        if (fixedView != null && fixedView.getTextDrawer() != null) {
            // The radius is truncated to an int, so 7.6 shows as 7, and SeekBar holds values above
            // 20 at its maximum.
            seekBar.setProgress((int) fixedView.getTextDrawer().getShadowRadius());
        }
    }
}
