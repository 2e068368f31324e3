/*
 * Shows the effect group names held by the shared EffectManager singleton as a row of selectable
 * tabs. The mode is fixed at construction: gallery mode takes each group's name from the first
 * resource in that group, and simple mode reads a plain list of names. The adapter registers as an
 * Observer of the manager, so each manager notification rebinds every row, and
 * unregisterFromManager must be called to drop that registration. A tap records the tapped row as
 * selected, rebinds all rows so that only it gets the selected background, and passes its position
 * to the GroupSelectListener.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EffectGroupAdapter extends RecyclerView.Adapter<EffectGroupAdapter.GroupViewHolder> implements Observer {
    /**
     * Index of the highlighted tab. It starts at 0, so the first group is shown as selected before
     * any tap or setSelectedPosition call.
     */
    private int selectedPosition = 0;

    final boolean galleryMode;
    GroupSelectListener listener;

    final EffectManager effectManager;
    GroupViewHolder selectedHolder;

    public EffectGroupAdapter(Context context, boolean galleryMode) {
        this.galleryMode = galleryMode;
        effectManager = EffectManager.getInstance();
        // The singleton keeps a reference to this adapter from here on, until
        // unregisterFromManager removes it.
        effectManager.addObserver(this);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        if (this.selectedPosition == position) {
            holder.nameText.setBackgroundResource(R.drawable.my_bill_category_selected);
            holder.nameText.setSelected(true);
        } else {
            holder.nameText.setBackgroundResource(R.drawable.my_bill_category_normal);
            holder.nameText.setSelected(false);
        }

        if (effectManager != null) {
            if (galleryMode) {
                List<List<EffectRes>> galleryGroups = effectManager.getEffectGroupResForGallery();
                // Each gallery group is a list of resources, and the tab label is the group name
                // of element 0, so every gallery group needs at least one entry.
                holder.nameText.setText(galleryGroups.get(position).get(0).getGroupname());
            } else {
                List<String> groupNames = effectManager.getEffectGroupNameForSimple();
                holder.nameText.setText(groupNames.get(position));
            }
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ie_item_category, parent, false));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind is needed because the old and new selected rows must both change their
        // background.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (effectManager != null) {
            // The count comes from the same list that onBindViewHolder reads for the current mode,
            // so every bound position stays inside that list.
            return (galleryMode ? effectManager.getEffectGroupResForGallery() : effectManager.getEffectGroupNameForSimple()).size();
        }
        return 0;
    }

    public void setGroupSelectListener(GroupSelectListener groupSelectListener) {
        this.listener = groupSelectListener;
    }

    public void unregisterFromManager() {
        if (effectManager != null) {
            effectManager.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any change the manager reports may change both the number of groups and their names, so
        // every row is rebound rather than a single item.
        notifyDataSetChanged();
    }

    public interface GroupSelectListener {
        void onGroupSelected(EffectRes effectRes, int position);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_category);
            nameText.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // The click updates the shared selection and redraws every row, so the background
                // state is recomputed in onBindViewHolder and not set on this holder alone.
                selectedHolder = GroupViewHolder.this;
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    // Only the position carries information here, because the resource argument is
                    // always null; a listener has to look the group up by its position.
                    listener.onGroupSelected(null, position);
                }
            });
        }
    }
}
