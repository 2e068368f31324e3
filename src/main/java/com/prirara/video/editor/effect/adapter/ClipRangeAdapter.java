/*
 * Lists a caller-supplied list of EffectItem clips, each shown with a thumbnail and a range bar,
 * and writes range edits straight back into the item. The list is stored by reference, so the
 * caller sees the edited items, and the row count follows the list's current size.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.weights.widget2.MVRangeSeekBar;
import org.cynefen.slideshow.effect.model.EffectItem;

import java.util.ArrayList;

public class ClipRangeAdapter extends RecyclerView.Adapter<ClipRangeAdapter.ClipRangeViewHolder> {
    private Context context;
    private ArrayList<EffectItem> clips;

    public ClipRangeAdapter(Context context, ArrayList<EffectItem> clips) {
        this.context = context;
        this.clips = clips;
    }

    @Override
    public void onBindViewHolder(final ClipRangeViewHolder holder, int position) {
        final EffectItem item = clips.get(position);

        // Glide is given the full bitmap from the item's source and loads it into the thumbnail
        // view.
        com.bumptech.glide.Glide.with(this.context).load(item.source.getBitmap())
                .into(holder.thumbnail);

        // The bar starts from the item's stored offset and scale, so a rebound holder shows this
        // item's values and not those of the item it held before.
        holder.rangeBar.setRange(item.offset,item.scale);
        // Each bind installs a new listener that replaces the old one, so a recycled bar writes
        // only into the item now bound to it.
        holder.rangeBar.setRangeStateChangeListener(new MVRangeSeekBar.RangeChangeListener() {
            @Override
            public void onRangeReset(float start, float end) {

            }

            @Override
            public void onRangeChanged(float start, float end) {
                // Start goes to offset and end goes to scale both while the user drags and when
                // the drag finishes, so the item already holds the latest range during the drag.
                item.offset = start;
                item.scale = end;
            }

            @Override
            public void onRangeFinished(float start, float end) {
                item.offset = start;
                item.scale = end;
            }
        });
    }

    @Override
    public ClipRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(2131493061, parent, false);

        return new ClipRangeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    /**
     * ViewHolder class
     */
    class ClipRangeViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbnail;
        MVRangeSeekBar rangeBar;

        public ClipRangeViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            rangeBar = (MVRangeSeekBar)itemView.findViewById(R.id.rangeBar);
        }
    }
}
