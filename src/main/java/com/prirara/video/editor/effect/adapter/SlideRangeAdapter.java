/*
 * Lists slide effects as a thumbnail beside a range seek bar. Binding loads a 300 by 300 thumbnail
 * from the item's source through Glide and seeds the bar from the item's offset and scale.
 * Dragging writes both values back into the same EffectItem, so the caller's list holds the edits,
 * while resetting the bar leaves the item unchanged.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget2.MVRangeSeekBar;

import java.util.ArrayList;

import org.cynefen.slideshow.effect.model.EffectItem;

public class SlideRangeAdapter extends RecyclerView.Adapter<SlideRangeAdapter.RangeViewHolder> {

    private Context context;
    /**
     * Must be non-null, since getItemCount reads its size without a check. It is kept by
     * reference, so the caller sees the range edits.
     */
    private ArrayList<EffectItem> items;

    class RangeViewHolder extends RecyclerView.ViewHolder{

        ImageView thumb;
        MVRangeSeekBar rangeBar;

        public RangeViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.gif_item);
            rangeBar = itemView.findViewById(R.id.range_seek);
        }
    }

    public SlideRangeAdapter(Context context, ArrayList<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RangeViewHolder holder, int position) {
        final EffectItem item = items.get(position);
        Glide.with(context).load(item.source.getThumbnail(300, 300)).into(holder.thumb);

        // Seeds the bar from this item, since the recycled holder may still show another item's
        // range.
        holder.rangeBar.setRange(item.offset, item.scale);
        // A new listener per bind captures this item and replaces the one a recycled holder kept
        // for a previous item.
        holder.rangeBar.setRangeStateChangeListener(new MVRangeSeekBar.RangeChangeListener() {
            @Override
            public void onRangeChanged(float offset, float scale) {
                item.offset = offset;
                item.scale = scale;
            }

            @Override
            public void onRangeFinished(float offset, float scale) {
                item.offset = offset;
                item.scale = scale;
            }

            @Override
            public void onRangeReset(float offset, float scale) {

            }
        });
    }

    @Override
    public RangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RangeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slide_range, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
