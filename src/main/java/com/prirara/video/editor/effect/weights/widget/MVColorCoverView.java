/*
 * Paints translucent colored bands across the full height of the view, one per CoverItem, each
 * spanning from startRatio to endRatio of the width. addCover appends a band and empties the
 * undone list, undo moves the newest band onto that list, and clear empties both. The width and
 * height used for drawing come from onSizeChanged and from a runnable posted at construction.
 * addCover does not invalidate, so callers trigger the redraw themselves.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MVColorCoverView extends View {

    private List<CoverItem> covers = new ArrayList<>();
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private Rect clipRect;
    /**
     * Receives covers removed by undo, newest last; it is emptied whenever a new cover is added or
     * the view is cleared.
     */
    private List<CoverItem> undoneCovers = new ArrayList<>();

    public MVColorCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MVColorCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The posted runnable runs after the view has been measured and reads its measured size;
        // onSizeChanged also keeps both fields current.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();
            }
        });
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        clipRect = new Rect();
    }

    public void addCover(CoverItem coverItem) {
        undoneCovers.clear();
        covers.add(coverItem);
    }

    public void clear() {
        if (covers != null) {
            covers.clear();
        }
        undoneCovers.clear();
        invalidate();
    }

    public void undo() {
        if (covers != null) {
            int size = covers.size();
            if (size > 0) {
                // Only the newest cover is removed, so repeated undo calls peel bands off in
                // reverse order of adding; with no covers it still invalidates.
                CoverItem item = covers.remove(size - 1);
                undoneCovers.add(item);
            }
        }
        invalidate();
    }

    /**
     * Returns the live list, so callers' changes affect what onDraw paints.
     */
    public List<CoverItem> getCovers() {
        return covers;
    }

    public CoverItem getLastCover() {
        if (covers == null || covers.size() == 0)
            return null;

        return covers.get(covers.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CoverItem coverItem : covers) {
            if (coverItem == null) {
                continue;
            }
            paint.setColor(coverItem.color);
            // Alpha 170 of 255 replaces whatever alpha the item color had, so every band is drawn
            // about two-thirds opaque.
            paint.setAlpha(170);
            // Out-of-range ratios are clamped in place, which permanently changes the stored item.
            if (coverItem.startRatio < 0f) {
                coverItem.startRatio = 0;
            }
            if (coverItem.endRatio > 1) {
                coverItem.endRatio = 1;
            }

            // An inverted band is skipped rather than drawn, for example start 0.6 with end 0.4.
            if (coverItem.startRatio > coverItem.endRatio) {
                continue;
            }

            // Example: startRatio 0.25 on a 400 px wide view gives a left edge of 100.
            clipRect.left = (int) (coverItem.startRatio * viewWidth);

            // A ratio of exactly 1 reaches the right edge; any other value is truncated by the
            // cast, so 0.999 × 401 = 400.6 gives 400.
            if (coverItem.endRatio == 1) {
                clipRect.right = viewWidth;
            } else {
                clipRect.right = (int) (coverItem.endRatio * viewWidth);
            }
            clipRect.top = 0;
            clipRect.bottom = viewHeight;
            canvas.drawRect(clipRect, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        invalidate();
    }

    public static class CoverItem {
        public float startRatio;
        public float endRatio;
        /**
         * Packed ARGB color whose alpha is ignored at draw time.
         */
        int color;

        public CoverItem(int color) {
            this.color = color;
        }
    }
}
