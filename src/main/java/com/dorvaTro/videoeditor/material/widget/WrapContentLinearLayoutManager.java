/*
 * LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, prints its trace and
 * leaves that pass unfinished instead of letting the exception escape to the RecyclerView.
 */
package com.dorvaTro.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // RecyclerView raises this when the adapter's item count and the recycler's state disagree
        // during layout. Here it is logged and swallowed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
