/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the list instead
 * of at an edge.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call and targets the given adapter position.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the offset from the view's centre to the box's centre. Example: a box from 0 to
         * 1000 and a view from 100 to 200 give 500 - 150 = 350.
         */
        @Override
        public int calculateDtToFit(int start, int end, int ss, int se, int sp) {
            // 目标位置居中
            return (ss + (se - ss) / 2) - (start + (end - start) / 2);
        }
    }
}
