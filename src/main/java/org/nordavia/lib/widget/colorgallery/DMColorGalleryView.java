/*
 * Shows every ColorPalette colour as a tappable cell in a horizontally scrolling row and keeps one
 * index as the pointed colour. initGallery builds the cells, taps and setPointTo move the index,
 * and refreshCells repaints every cell from the palette, framing the pointed one when its cell was
 * built framed. The listener hears the colour when it is set and on every accepted pointing.
 */
package org.nordavia.lib.widget.colorgallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.nordavia.lib.color.ColorPalette;
import org.nordavia.lib.view.listener.OnColorChangedListener;

/**
 * A row of the ColorPalette's colours; the pointed one is framed and reported to the listener.
 */
public class DMColorGalleryView extends HorizontalScrollView {
    /**
     * The scroll view's only child; cells are added in palette order, so child index equals
     * palette index.
     */
    private final LinearLayout row;
    private OnColorChangedListener listener;
    private int pointed = 0;

    public DMColorGalleryView(Context context) {
        this(context, null);
    }

    public DMColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /**
     * Builds one cell per palette colour, itemWidth x itemHeight dp with spacing dp between them;
     * framed marks the pointed cell with a white frame.
     */
    public void initGallery(int itemWidth, int itemHeight, int spacing, boolean framed) {
        // Clearing first lets initGallery be called again without doubling the cells.
        row.removeAllViews();
        // dp sizes become pixels by density and truncation, e.g. itemWidth 40 at density 2.5 gives
        // 100 px.
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < ColorPalette.colorCount; i++) {
            final int index = i;
            View cell = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (itemWidth * d), (int) (itemHeight * d));
            lp.rightMargin = (int) (spacing * d);
            // The framed flag rides on each cell's tag, where refreshCells reads it back.
            cell.setTag(framed);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointTo(index);
                }
            });
            row.addView(cell, lp);
        }
        refreshCells();
    }

    /** Points at the colour at index and reports it. */
    public void setPointTo(int index) {
        // Out-of-range indexes are dropped silently, with no repaint and no report; pointing at
        // the current index again still repaints and reports.
        if (index < 0 || index >= ColorPalette.colorCount) {
            return;
        }
        pointed = index;
        refreshCells();
        if (listener != null) {
            listener.onColorChanged(ColorPalette.getColor(index));
        }
    }

    public int getPointed() {
        return pointed;
    }

    /** Sets the listener and reports the pointed colour to it. */
    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
        // Reporting at once hands a new listener the colour already pointed, index 0 by default.
        if (listener != null) {
            listener.onColorChanged(ColorPalette.getColor(pointed));
        }
    }

    private void refreshCells() {
        float d = getResources().getDisplayMetrics().density;
        // Works over the cells that exist, so before initGallery it repaints nothing while pointed
        // and reports still change.
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ColorPalette.getColor(i));
            // Only the pointed cell of a framed gallery gets the 2 dp white stroke; every cell
            // gets a new drawable on each refresh.
            if (i == pointed && Boolean.TRUE.equals(cell.getTag())) {
                bg.setStroke((int) (2 * d), Color.WHITE);
            }
            cell.setBackground(bg);
        }
    }
}
