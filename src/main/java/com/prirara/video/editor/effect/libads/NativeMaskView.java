/*
 * An invisible overlay that splits its area into a 4 by 4 grid and takes the touch-down on any
 * cell listed in masks, so those touches never reach the views below. The list comes from the
 * remote config string fb_ad_mask as comma-separated cell numbers, or from setMasks. Without a
 * config string the view is gone. Cells are numbered 1 to 16 row by row from the top left.
 */
package com.prirara.video.editor.effect.libads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.libads.admob.AdConfig;

public class NativeMaskView extends View {

    /**
     * Cell numbers to block; null means no touch is taken.
     */
    int[] masks;

    public NativeMaskView(Context context) {
        this(context, null);
    }

    public NativeMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NativeMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        String fb_ad_mask = AdConfig.getRemoteString("fb_ad_mask");
        if (!TextUtils.isEmpty(fb_ad_mask)) {
            String[] array = fb_ad_mask.split(",");
            try {
                masks = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    int m = Integer.parseInt(array[i]);
                    masks[i] = m;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (masks == null) {
            setVisibility(GONE);
        }
    }

    private int cellWidth;
    private int cellHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division drops any remainder of the measured size.
        cellWidth = getMeasuredWidth() / 4;
        cellHeight = getMeasuredHeight() / 4;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (masks != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int row = (int) (y / cellHeight);
            int col = (int) (x / cellWidth);
            // Example: in a 400 by 400 view each cell is 100 px, so a touch at (250, 120) gives
            // row 1, column 2 and cell 7.
            int no = row * 4 + col + 1;
            for (int m : masks) {
                if (m == no) {
                    // Returning true on the down event takes the whole gesture, so the views below
                    // see none of it.
                    return true;
                }
            }
        }
        // Unblocked cells and other actions fall to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Draws nothing, not even a background, so the view stays invisible while it still takes
     * touches.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
    }

    public void setMasks(int... masks) {
        // Replaces the list without changing visibility, so a view hidden in the constructor stays
        // gone.
        this.masks = masks;
    }
}
