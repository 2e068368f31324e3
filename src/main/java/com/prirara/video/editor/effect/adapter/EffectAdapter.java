/*
 * Shows the effects of a SpecialEffectProvider in a RecyclerView, one row per provider entry, each
 * with its name and a rounded asset icon loaded through Glide. Each row's icon gets its own press
 * listener. If a finger is held down for 150 ms, a delayed runnable passes that row's effect to
 * the EffectSelectionListener. Lifting the finger after that runnable has run reports
 * onSelectionEnded. The press state lives in the two flags of the per-row listener: the touch
 * callbacks write them and the runnable reads them.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVEffectItemImageView;
import com.prirara.video.editor.effect.weights.widget.RoundCornerTransform;

import org.nordavia.lib.material.Material;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectProvider;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    /**
     * Set through setSelectionListener and may stay null; every callback checks it before use.
     */
    EffectSelectionListener listener;
    private Context context;
    SpecialEffectProvider effects;

    public EffectAdapter(Context context) {
        this.context = context;
        effects = new SpecialEffectProvider();
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        // A null material leaves the recycled row showing whatever it held before.
        Material mat = effects.getMaterial(position);
        if (mat == null)
            return;

        holder.effectName.setText(mat.getName());

        Resources r = context.getResources();
        float radius = r.getDimension(R.dimen.small_corner_radius);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .transform(new RoundCornerTransform(radius));
        // Icon file names are relative to the app assets, hence the android_asset URL prefix; the
        // corner radius is read on every bind from the small_corner_radius dimension, in pixels.
        com.bumptech.glide.Glide.with(context)
                .load("file:///android_asset/" + mat.getIconFileName())
                .apply(options)
                .into(holder.effectImage);
    }

    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.effect_option_item, parent, false);
        EffectViewHolder nvh = new EffectViewHolder(v);
        return nvh;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        MVEffectItemImageView effectImage;
        TextView effectName;

        public EffectViewHolder(View itemView) {
            super(itemView);

            effectImage = itemView.findViewById(2131296602);
            effectName = itemView.findViewById(2131296608);

            // Each holder installs one press listener when it is created, so the listener outlives
            // rebinding and finds the current row through getAdapterPosition when its runnable
            // fires.
            effectImage.setFingerAction(new EffectPressListener(this, EffectAdapter.this, itemView));
        }

        class EffectPressListener implements MVEffectItemImageView.FingerActionListener {
            /**
             * longPressed becomes true whenever the delayed runnable runs and is cleared on each
             * finger up; fingerUp records whether the finger has lifted since the last finger
             * down.
             */
            boolean longPressed;
            boolean fingerUp;
            final EffectViewHolder holder;
            final View view;

            EffectPressListener(EffectViewHolder vh, EffectAdapter adapter, View v)
            {
                holder = vh;
                view = v;

                fingerUp = false;
                longPressed = false;
            }

            @Override
            public void onFingerDown() {
                fingerUp = false;
                // Every finger down posts a fresh runnable on the row view and nothing cancels it
                // on finger up, so the runnable itself checks fingerUp before selecting.
                view.postDelayed(new PressDelayRunnable(EffectPressListener.this), 150);
            }

            @Override
            public void onFingerUp() {
                fingerUp = true;
                // onSelectionEnded is only sent when the runnable has run since the previous
                // finger up, pairing it with the selection reported from run.
                if (listener != null && longPressed)
                    listener.onSelectionEnded();

                longPressed = false;
            }

            // Runs after the press delay; selects the effect if the finger is still down.
            class PressDelayRunnable implements Runnable {
                final EffectPressListener pressListener;

                PressDelayRunnable(EffectPressListener pl)
                {
                    pressListener = pl;
                }

                @Override
                public void run() {
                    pressListener.longPressed = true;
                    if (!pressListener.fingerUp) {
                        if (listener != null) {
                            if (effects != null) {
                                // The position is read when the runnable fires, not when the
                                // finger went down, and an index at or past getCount is dropped
                                // without a selection.
                                int index = pressListener.holder.getAdapterPosition();
                                if (index >= effects.getCount())
                                    return;

                                MVSpecialEffectRes mat = effects.getMaterial(index);
                                listener.onEffectSelected(mat);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setSelectionListener(EffectSelectionListener selectionListener) {
        listener = selectionListener;
    }

    /**
     * Zero when there is no provider; otherwise the provider's count, which also bounds the
     * positions passed to onBindViewHolder.
     */
    public int getItemCount() {
        if (effects != null) {
            return effects.getCount();
        }

        return 0;
    }

    public interface EffectSelectionListener {
        public void onEffectSelected(MVSpecialEffectRes res);
        public void onSelectionEnded();
    }
}
