/*
 * Lists a caller-supplied list of EffectItem clips, each with a thumbnail and a range bar, and
 * copies the bar's start and end into the item's offset and scale as the user drags. The list is
 * kept by reference, so the caller sees the edited items, and the row count follows the list's
 * current size.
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

public class ScaledClipAdapter extends RecyclerView.Adapter<ScaledClipAdapter.ScaledClipViewHolder> {
    private Context context;
    private ArrayList<EffectItem> clips;

    public ScaledClipAdapter(Context context, ArrayList<EffectItem> clips) {
        this.context = context;
        this.clips = clips;
    }

    @Override
    public void onBindViewHolder(final ScaledClipViewHolder holder, int position) {
        final EffectItem item = clips.get(position);

        // The thumbnail is requested from the item's source at 300 by 300, and Glide loads it into
        // the view.
        com.bumptech.glide.Glide.with(this.context).load(item.source.getThumbnail(300, 300))
                .into(holder.thumbnail);

        // Setting the bar from the item on every bind keeps a recycled bar from showing the values
        // of the clip it held before.
        holder.rangeBar.setRange(item.offset,item.scale);
        // Each bind installs a new listener that captures this item and replaces the listener left
        // by the holder's previous item.
        holder.rangeBar.setRangeStateChangeListener(new MVRangeSeekBar.RangeChangeListener() {
            @Override
            public void onRangeReset(float start, float end) {

            }

            @Override
            public void onRangeChanged(float start, float end) {
                // Written on every change and again on finish, so the item holds the latest range
                // during the drag as well.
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
    public ScaledClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(2131493059, parent, false);

        return new ScaledClipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    /**
     * ViewHolder class
     */
    class ScaledClipViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbnail;
        MVRangeSeekBar rangeBar;

        public ScaledClipViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            rangeBar = (MVRangeSeekBar) itemView.findViewById(R.id.rangeBar);
        }
    }
}
