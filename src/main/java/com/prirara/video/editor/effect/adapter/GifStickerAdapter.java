/*
 * Lists GIF sticker effects, each row pairing an animated preview with a range seek bar. Binding
 * loads the GIF from the item's StickerImageRes and wires the bar so that dragging writes offset
 * and scale straight back into the EffectItem held in the list. The caller's list therefore
 * carries the edits, with no separate callback.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget2.MVRangeSeekBar;
import com.dorvaTro.slideshow.res.sticker.StickerImageRes;

import java.io.IOException;
import java.util.List;

import org.cynefen.slideshow.effect.model.EffectItem;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference; the range listeners change its EffectItem objects in
     * place.
     */
    private List<EffectItem> items;

    static class GifViewHolder extends RecyclerView.ViewHolder{

        GifImageView gifView;
        MVRangeSeekBar rangeBar;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gif_item);
            rangeBar = itemView.findViewById(R.id.range_seek);
        }
    }

    public GifStickerAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GifViewHolder){
            final GifViewHolder vh = (GifViewHolder) holder;
            final EffectItem item = items.get(position);
            // Items whose source is not a StickerImageRes get no GIF and no range listener;
            // the recycled holder's previous ones are cleared.
            if(item.source instanceof StickerImageRes){
                final StickerImageRes res = (StickerImageRes) item.source;

                // Seeds the bar from this item's stored values, since the recycled holder may
                // still show another item's range.
                vh.rangeBar.setRange(item.offset, item.scale);
                // A fresh listener per bind captures this item and replaces the one captured for
                // whatever item the holder showed before. Changed and finished events both store
                // the values; reset events are ignored.
                vh.rangeBar.setRangeStateChangeListener(new MVRangeSeekBar.RangeChangeListener() {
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
                // 类型0从assets读取，否则按文件路径读取
                if(res.getSourceType() == 0){
                    GifDrawable drawable = null;
                    try {
                        // The drawable is attached only after it opens and its loop count is set.
                        // If opening throws, nothing is attached and the error is only printed.
                        drawable = new GifDrawable(context.getAssets(), res.getSourcePath());
                        drawable.setLoopCount(0xFFFF);
                        vh.gifView.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(drawable != null){
                            drawable.recycle();
                        }
                    }
                }else{
                    GifDrawable drawable = null;
                    try {
                        drawable = new GifDrawable(res.getSourcePath());
                        drawable.setLoopCount(0xFFFF);
                        vh.gifView.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(drawable != null){
                            drawable.recycle();
                        }
                    }
                }
            }else{
                vh.gifView.setImageDrawable(null);
                vh.rangeBar.setRangeStateChangeListener(null);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so the instanceof check in onBindViewHolder holds for every
        // holder made here.
        return new GifViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gif_sticker, parent, false));
    }
}
