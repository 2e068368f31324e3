/*
 * Holds one static scale that turns milliseconds into timeline units; as an adapter it creates no
 * rows and reports a count of 0.
 */
package com.prirara.video.editor.effect.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class TimelineScale extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Static, so every caller shares one value, which stays -1 until something assigns it.
     */
    public static float scale = -1;

    // One scale unit per 3000 ms.
    public static float millisToFraction(long millis) {
        // For example, 1500 ms gives 0.5, which is then multiplied by scale; while scale is still
        // -1 the result is -0.5.
        float fraction = ((float)millis / 3000);

        return fraction * scale;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
