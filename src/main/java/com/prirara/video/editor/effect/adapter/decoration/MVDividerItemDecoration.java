/*
 * Draws the theme's list divider as a horizontal line across the list: one above each item and,
 * for the last item, one below as well. getItemOffsets reserves the divider's height in those same
 * places so the items are pushed apart. onDraw then paints the divider into that reserved space.
 * Both methods do nothing when no divider drawable is set, and setDivider can replace the
 * drawable.
 */
package com.prirara.video.editor.effect.adapter.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MVDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private final Rect bounds = new Rect();

    public MVDividerItemDecoration(Context context) {
        // Reads android:attr/listDivider from the context's theme; the TypedArray has to be
        // recycled once the drawable has been taken from it.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this MVDividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding set, the dividers span only the padded content area and are clipped
        // to it; otherwise they run the full width of the list.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // Needed to tell which child is the last adapter item; only children that are currently
        // attached get dividers.
        final int totalCount = parent.getAdapter().getItemCount();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            // A child being removed by an animation can report -1, and such children are skipped.
            if (adapterPosition > -1) {
                // The decorated bounds include the insets from getItemOffsets, so bounds.top is
                // where the reserved top space begins.
                parent.getDecoratedBoundsWithMargins(child, bounds);

                if (adapterPosition == totalCount - 1) {
                    // Adding the translation lets the dividers follow items that animations have
                    // moved.
                    final int topDividerTop = bounds.top + Math.round(child.getTranslationY());
                    final int topDividerBottom = topDividerTop + divider.getIntrinsicHeight();
                    divider.setBounds(left, topDividerTop, right, topDividerBottom);
                    divider.draw(canvas);

                    final int bottomDividerBottom = bounds.bottom + Math.round(child.getTranslationY());
                    // The bottom divider sits flush with the bottom of the decorated bounds,
                    // inside the extra bottom inset that only the last item gets.
                    final int bottomDividerTop = bottomDividerBottom - divider.getIntrinsicHeight();
                    divider.setBounds(left, bottomDividerTop, right, bottomDividerBottom);
                    divider.draw(canvas);
                } else {
                    final int top = bounds.top + Math.round(child.getTranslationY());
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int adapterPosition = parent.getChildAdapterPosition(view);
        // With 5 items the last position is 4, and only that position also gets a bottom inset.
        int lastAdapterPosition = parent.getAdapter().getItemCount() - 1;

        // When the position is unknown, outRect is left untouched.
        if (adapterPosition < 0) {
            return;
        }

        if (adapterPosition != lastAdapterPosition) {
            outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
        } else {
            outRect.set(0, divider.getIntrinsicHeight(), 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        drawDividers(c, parent);
    }

    /**
     * Null is rejected here, so the divider is null only when the theme does not supply one.
     */
    public void setDivider(Drawable divider) {
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        this.divider = divider;
    }
}
