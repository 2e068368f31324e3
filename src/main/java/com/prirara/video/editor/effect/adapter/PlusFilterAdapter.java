/*
 * Shows filter groups as an expandable RecyclerView list. With nothing expanded, each position is
 * one group header. Expanding group e of size s inserts s minus 1 child rows right after header e;
 * these hold elements 1 to s minus 1, while element 0 supplies the header's icon and title.
 * expandedIndex is the one shared piece of state: header clicks change it, and isHeaderPosition,
 * getItemCount, getItemViewType, binding and long-press handling derive positions from it. Holding
 * a child icon for 150 ms previews that filter through the listener, and lifting the finger ends
 * the preview.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVEffectItemImageView;
import com.prirara.video.editor.effect.weights.widget.MVRoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import org.nordavia.lib.material.BitmapCallback;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;

public class PlusFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Each inner list is one group whose first element represents its header, so binding a header
     * reads element 0 of that group.
     */
    List<ArrayList<PlusFilterRes>> groups;

    /**
     * The two view types only need to differ from each other; getItemViewType returns nothing
     * else, so the null branch of onCreateViewHolder is not taken.
     */
    private int headerViewType = 256;
    private int itemViewType = 512;
    /**
     * Loaded once from the assets and passed to every asynchronous child icon load.
     */
    private final Bitmap placeholder;
    /**
     * -1 while all groups are collapsed; otherwise the index of the single expanded group, which
     * is also its header position.
     */
    int expandedIndex = -1;

    public PlusFilterAdapter(Context context, List<ArrayList<PlusFilterRes>> groups) {
        this.groups = groups;
        this.context = context;
        placeholder = BitmapTransformUtils.loadAssetBitmap(context.getResources(), "filter/mm.png");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.group_header_viewholder, parent, false);
            return new GroupViewHolder(v);
        }
        else if (viewType == itemViewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.effect_option_item_no_text, parent, false);
            return new EffectItemViewHolder(v);
        }

        return null;
    }

    // Every position outside the expanded group's children is a group header.
    private boolean isHeaderPosition(int position) {
        if (expandedIndex == -1)
            return true;

        // Headers up to and including the expanded one keep their group index as position, and the
        // children follow. With e 1 and s 4, children sit at positions 2 to 4 and position 5 is a
        // header again.
        if (position <= expandedIndex)
            return true;
        else if (position <= expandedIndex)
            return true;
        else if (position > expandedIndex + groups.get(expandedIndex).size() - 1)
            return true;

        return false;
    }

    /**
     * Expands only when nothing is expanded, so position is both the group index and the header
     * position; unlike a header click, it does not notify the listener.
     */
    public void expandGroup(int position) {
        if (expandedIndex == -1 && position < groups.size()) {
            expandedIndex = position;
            notifyItemRangeInserted(position + 1, groups.get(position).size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isHeaderPosition(position)) {
            PlusFilterRes res = null;

            // Headers after the expanded group are shifted by its child count: with group sizes 3,
            // 4 and 2 and group 1 expanded, position 5 maps to section 5 minus 3, which is group
            // 2.
            if (expandedIndex != -1 && position > expandedIndex) {
                int section = position - (groups.get(expandedIndex).size() - 1);
                res = groups.get(section).get(0);
            }
            else {
                res = groups.get(position).get(0);
            }

            if (res !=null && holder instanceof GroupViewHolder) {
                com.bumptech.glide.Glide.with(context)
                        .load("file:///android_asset/" + res.getIconName())
                        .into(((GroupViewHolder) holder).coverView);

                ((GroupViewHolder) holder).titleView.setText(res.getName());
            }
        } else {
            // Child positions map back by subtracting the header position: position 3 with group 1
            // expanded is element 2, and element 0 never appears as a child.
            PlusFilterRes res = groups.get(expandedIndex).get(position - expandedIndex);
            if (res == null) return;
            if (holder instanceof EffectItemViewHolder) {
                ((EffectItemViewHolder) holder).iconView.setTag(res);
                // The tag set on the icon records which filter the row now shows, letting the
                // callback drop a late bitmap meant for a filter the recycled row showed before.
                if (res.getResType() == 1) {
                    res.getAsyncIconBitmap(new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // The callback may arrive after the bitmap was recycled or failed to
                            // load, or after the row was reused for another filter.
                            if (bitmap == null || bitmap.isRecycled() || ((EffectItemViewHolder) holder).iconView.getTag() != res) return;

                            ((EffectItemViewHolder) holder).iconView.setImageBitmap(bitmap);
                        }
                    }, placeholder, context);
                }
                else if (res.getResType() == 2 || res.getResType() == 3) {
                    // Types 2 and 3 read their icon from the app assets; other types get no icon
                    // here.
                    com.bumptech.glide.Glide.with(context)
                            .load("file:///android_asset/" + res.getIconName())
                            .into(((EffectItemViewHolder) holder).iconView);
                }



                ((EffectItemViewHolder) holder).nameView.setText(res.getName());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViewType;
        }
        else {
            return itemViewType;
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed, the count is the group count; expanded, the child rows add s minus 1. For
        // example, sizes 3, 4 and 2 with group 1 open give 3 plus 3, six rows.
        if (expandedIndex == -1) {
            if (groups != null) {
                return groups.size();
            }
        }
        else {
            if (groups != null) {
                return groups.size() + groups.get(expandedIndex).size() - 1;
            }
        }

        return  0;
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        MVRoundImageView coverView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title_textView);
            coverView = (MVRoundImageView) itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Three cases: expand when nothing is open, collapse when the open header is
                    // tapped, otherwise collapse the open group and then expand the tapped one.
                    if (expandedIndex == -1) {
                        expandedIndex = position;
                        notifyItemRangeInserted(position + 1, groups.get(position).size() - 1);

                        if (listener != null)
                            listener.onGroupExpanded(expandedIndex);
                    }
                    else if (position == expandedIndex) {
                        expandedIndex = -1;
                        notifyItemRangeRemoved(position + 1, groups.get(position).size() - 1);
                    }
                    else {
                        int oldSelectioin = expandedIndex;
                        int itemCount = groups.get(oldSelectioin).size() - 1;
                        expandedIndex = -1;
                        notifyItemRangeRemoved(oldSelectioin + 1, itemCount);

                        // A header below the collapsed group moves up by its child count. With
                        // sizes 3, 4 and 2 and group 0 open, the header at 4 becomes position 2,
                        // group 2, once 2 rows are removed.
                        if (position > oldSelectioin)
                            position -= itemCount;

                        expandedIndex = position;
                        notifyItemRangeInserted(position + 1, groups.get(position).size() - 1);

                        if (listener != null)
                            listener.onGroupExpanded(expandedIndex);
                    }
                }
            });
        }
    }

    public void setListener(PlusFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; each call site checks it for null.
     */
    PlusFilterListener listener;

    public interface PlusFilterListener {
        void onFilterLongPressed(PlusFilterRes effect);
        void onPreviewEnded();
        void onGroupExpanded(int expandedIndex);
    }

    class EffectItemViewHolder extends RecyclerView.ViewHolder {
        MVEffectItemImageView iconView;
        TextView nameView;

        public EffectItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(2131296471);
            iconView = (MVEffectItemImageView) itemView.findViewById(2131296470);

            // Only child rows get a press listener; headers respond to clicks instead.
            iconView.setFingerAction(new EffectItemPressListener(this, PlusFilterAdapter.this, itemView));
        }

        class EffectItemPressListener implements MVEffectItemImageView.FingerActionListener {
            boolean longPressed;
            boolean fingerUp;
            final EffectItemViewHolder holder;
            final View view;

            EffectItemPressListener(EffectItemViewHolder vh, PlusFilterAdapter adapter, View v)
            {
                holder = vh;
                view = v;

                fingerUp = false;
                longPressed = false;
            }

            @Override
            public void onFingerDown() {
                fingerUp = false;
                // Every finger down posts a new runnable after 150 ms and nothing cancels it, so
                // run checks fingerUp itself.
                view.postDelayed(new ItemPressRunnable(EffectItemPressListener.this), 150);
            }

            @Override
            public void onFingerUp() {
                fingerUp = true;
                // onPreviewEnded is only sent after the runnable has run since the previous finger
                // up.
                if (listener != null && longPressed)
                    listener.onPreviewEnded();

                longPressed = false;
            }

            // Runs after the press delay; previews the filter if the finger is still down.
            class ItemPressRunnable implements Runnable {
                final EffectItemPressListener pressListener;

                ItemPressRunnable(EffectItemPressListener pl)
                {
                    pressListener = pl;
                }

                @Override
                public void run() {
                    pressListener.longPressed = true;
                    if (!pressListener.fingerUp) {
                        if (listener != null) {

                            // Returns for a row without a position, for a state with no group
                            // expanded, or for an offset from the expanded header that falls
                            // outside the group.
                            int index = pressListener.holder.getAdapterPosition();
                            if (index == -1)
                                return;

                            if (expandedIndex < 0 || expandedIndex >= groups.size())
                                return;

                            // Same mapping as onBindViewHolder: the offset from the expanded
                            // header is the element index.
                            index = index - expandedIndex;
                            if (index < 0 || index >= groups.get(expandedIndex).size())
                                return;

                            PlusFilterRes res = groups.get(expandedIndex).get(index);
                            listener.onFilterLongPressed(res);
                        }
                    }
                }
            }
        }
    }
}
