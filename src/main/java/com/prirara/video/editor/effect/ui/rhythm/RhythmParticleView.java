/*
 * Operation bar that shows shader effects as a horizontal strip of asset thumbnails labelled E1,
 * E2 and so on. setParticles supplies the list and setIrpView supplies the listener. A tap reports
 * the chosen ShaderSource, moves the highlight from the previous item to the tapped one and
 * scrolls the strip toward it. Confirm and cancel both just dismiss the bar.
 */
package com.prirara.video.editor.effect.ui.rhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.ui.rhythm.filter.shader.ShaderSource;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;

import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class RhythmParticleView extends MVNormalOpBar {

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    protected void onCancel() {
        dismiss();
    }

    private RecyclerView recyclerView;

    private OnParticleClickListener listener;

    private int screenWidth;

    private List<ShaderSource> particles;

    private ParticleAdapter adapter;

    /**
     * Registers the callback that receives the tapped ShaderSource. With no callback set, taps
     * still move the highlight and scroll.
     */
    public void setIrpView(OnParticleClickListener irpView) {
        this.listener = irpView;
    }

    /**
     * Stores the list by reference and redraws the whole strip. If the adapter does not exist yet,
     * only the field is set, and the adapter reads it once created.
     */
    public void setParticles(List<ShaderSource> particles) {
        this.particles = particles;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getTile() {
        return "Effect";
    }

    public RhythmParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context) {
        // Inflates into this view with attachToRoot set to true, then sets up the strip: 2dp
        // spacing on each side, a horizontal layout and the adapter. screenWidth is cached here
        // for centring the strip on a tap.
        LayoutInflater.from(context).inflate(R.layout.rhythm_particle_view, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        screenWidth = DisplayUtils.getScreenWidth(context);
        int padding = DisplayUtils.dip2px(context, 2f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding, padding, padding));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new ParticleAdapter());
        bindViews();
    }

    public RhythmParticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Position of the highlighted item; -1 means nothing is highlighted yet.
     */
    private int selectedIndex = -1;

    class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.ParticleViewHolder> {

        @Override
        public ParticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhythm_particle_item, parent, false);
            return new ParticleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ParticleViewHolder holder, int position) {
            ShaderSource source = particles.get(position);
            // The thumbnail is loaded from the app's assets, with the source path treated as
            // relative to the assets root.
            Glide.with(holder.itemView.getContext())
                    .load("file:///android_asset/" + source.getSource())
                    .into(holder.thumbnail);
            if (selectedIndex == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // Labels are 1-based, so position 0 shows E1.
            int posi = position + 1;
            holder.label.setText("E" + posi);
        }


        @Override
        public int getItemCount() {
            // A null list shows an empty strip.
            return particles != null ? particles.size() : 0;
        }


        class ParticleViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView label;

            ParticleViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                label = itemView.findViewById(R.id.label);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not captured at bind time,
                        // because the holder is reused for other items.
                        int position = getAdapterPosition();
                        if (particles != null && position >= 0 && position < particles.size()) {
                            if (listener != null) {
                                listener.onItemSelected(particles.get(position));
                            }
                        }
                        // Redraws both the previous and the newly tapped item so the highlight
                        // ends up only on the new one.
                        int lastPosition = selectedIndex;
                        selectedIndex = position;
                        notifyItemChanged(lastPosition);
                        notifyItemChanged(getRhythmParticleView().selectedIndex);
                        // The scroll distance is the item's centre minus half the screen width.
                        // For example, an item at left 600 with width 200 on a 1080 px screen
                        // gives 600 - 540 + 100 = 160 px.
                        if (recyclerView != null) {
                            // scroll so the tapped item ends up centred on screen
                            recyclerView.smoothScrollBy((int) (itemView.getLeft() - screenWidth / 2f + itemView.getWidth() / 2f), 0);
                        }
                    }
                });
            }
        }

        private RhythmParticleView getRhythmParticleView() {
            return RhythmParticleView.this;
        }
    }

    /**
     * Callback for effect taps; it receives the ShaderSource at the tapped position.
     */
    public interface OnParticleClickListener {
        void onItemSelected(ShaderSource sb);
    }
}
