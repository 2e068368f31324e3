/*
 * Adds horizontal gaps between list items, with a separate left gap for the first item and an
 * extra right gap for the last.
 */
package com.prirara.video.editor.effect.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int firstItemOffset;
    private int lastItemOffset;
    private int itemOffset;

    public SpaceItemDecoration(int firstItemOffset, int lastItemOffset, int itemOffset) {
        this.firstItemOffset = firstItemOffset;
        this.lastItemOffset = lastItemOffset;
        this.itemOffset = itemOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Position 0 is checked first, so a single item gets only firstItemOffset and never
        // lastItemOffset. With offsets of 16, 24 and 8 and three items, item 0 gets a left gap of
        // 16, item 1 a left gap of 8, and item 2 a left gap of 8 and a right gap of 24.
        if (position == 0) {
            outRect.set(firstItemOffset, 0, 0, 0);
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(itemOffset, 0, lastItemOffset, 0);
        } else {
            outRect.set(itemOffset, 0, 0, 0);
        }
    }
}
