/*
 * Shows the editor's effect menu as a row of tiles built from the EffectType constants, each tile
 * a sixth of the screen wide. The int mode chooses the item set. Mode 1 shows every constant. Any
 * other mode hides the sixth constant by shifting positions 5 and up by one, and binding and
 * clicking apply the same shift so the tile shown and the type reported agree. A first-run flag
 * read once in the constructor decides whether the EFFECT tile carries a new badge, and an
 * accepted click on that tile stores the flag as seen.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.NewFlagPrefs;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class EffectMenuAdapter extends RecyclerView.Adapter<EffectMenuAdapter.EffectViewHolder>{

    private Context context;
    private final int mode;
    /**
     * Holds every EffectType in declaration order and is not edited here; the visible list is
     * derived from it only by index remapping.
     */
    private EffectType[] items = EffectType.values();
    private OnEffectItemClickListener listener;

    /**
     * Shared by all view holders, so the click filter applies across the whole menu rather than
     * per tile. It starts at 0, so the first click passes.
     */
    private long lastClickTime = 0;

    /**
     * Read once at construction; clicking EFFECT stores the seen flag but does not change this
     * field, so this adapter keeps the badge state it read.
     */
    private boolean showNewBadge = false;


    public EffectMenuAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        showNewBadge = NewFlagPrefs.isFirstRun(context, "new_effect");
    }

    @Override
    public int getItemCount() {
        // Any mode other than 1 hides one constant, so with the ten EffectType values the menu
        // shows 9 tiles.
        if(mode == 1){
            return items.length;
        }
        else{
            return items.length - 1;
        }
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        // items[position] is right for mode 1 and for positions below 5. In the other mode,
        // position 4 stays FILTER, position 5 maps to index 6 (EDIT), and the last position 8 maps
        // to index 9 (TEXT).
        EffectType type = items[position];
        if(mode == 1){
            type = EffectType.values()[position];
        }
        else{
            // 非1模式下跳过第6项(TIME)
            if(position >= 5){
                type = EffectType.values()[position + 1];
            }
        }

        holder.icon.setBackgroundResource(type.iconRes);
        holder.title.setText(type.titleRes);

        // Visibility is set in both branches because a recycled holder may still show the badge
        // from an earlier EFFECT binding.
        if(type.equals(EffectType.EFFECT) && showNewBadge){
            holder.newBadge.setVisibility(View.VISIBLE);
        }
        else{
            holder.newBadge.setVisibility(View.GONE);
        }

    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the root view layout params, which
        // the holder constructor reads and resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_effect_menu, parent, false);

        return new EffectViewHolder(view);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder{

        View icon;
        TextView title;

        View newBadge;

        public EffectViewHolder(View itemView) {
            super(itemView);
            // Forces every tile to one sixth of the screen width, so six tiles fill a row; a 1080
            // px wide screen gives 180 px tiles.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DisplayUtils.getScreenWidth(context) / 6;

            itemView.setLayoutParams(params);

            icon = itemView.findViewById(R.id.icon_mv);
            title = itemView.findViewById(R.id.title_mv);
            newBadge = itemView.findViewById(R.id.new_badge);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    long currentClickTime = System.currentTimeMillis();

                    long gap = currentClickTime - lastClickTime;

                    // 避免重复点击
                    if((position >= 0 && position < items.length) && gap > 500){    // 500毫秒以内的点击，要过滤
                        lastClickTime = currentClickTime;
                        // Same shift as in onBindViewHolder, so the tile at position 5 reports
                        // EDIT, matching what it displays.
                        if(mode != 1 && position >= 5){
                            position = position + 1;
                        }

                        if(listener != null){
                            listener.onEffectSelected(items[position]);
                        }

                        // Uses the same "new_effect" key that the constructor checked with
                        // isFirstRun.
                        if(showNewBadge && items[position].equals(EffectType.EFFECT)){
                            NewFlagPrefs.markShown(newBadge.getContext(), "new_effect");
                        }

                    }
                }
            });
        }
    }

    public enum LegacyEffectType{
        MAGIC(R.drawable.menu_magic_bg, R.string.menu_magic),
        FINGER(R.drawable.menu_finger_bg, R.string.menu_finger),
        EFFECT(R.drawable.menu_effect_bg, R.string.menu_effect),
        MUSIC(R.drawable.menu_music_bg, R.string.menu_music),
        FILTER(R.drawable.menu_filter_bg, R.string.menu_filter),
        STICKER(R.drawable.menu_event_bg, R.string.menu_sticker_img),
        EDIT(R.drawable.menu_edit_bg, R.string.menu_edit),
        TEXT(R.drawable.menu_edit_bg, R.string.menu_text),
        STICKER_IMG(R.drawable.menu_event_bg, R.string.menu_event);

        LegacyEffectType(int iconRes, int titleRes) {

        }

    }

    /**
     * Declaration order is the menu order, and the remapping depends on it: TIME must stay at
     * index 5 for the non-1 mode to hide it.
     */
    public enum EffectType{
        MAGIC(R.drawable.menu_magic_bg, R.string.menu_magic),
        FINGER(R.drawable.menu_finger_bg, R.string.menu_finger),
        EFFECT(R.drawable.menu_effect_bg, R.string.menu_effect),
        MUSIC(R.drawable.menu_music_bg, R.string.menu_music),
        FILTER(R.drawable.menu_filter_bg, R.string.menu_filter),
        TIME(R.drawable.menu_time_bg, R.string.menu_time),
        EDIT(R.drawable.menu_edit_bg, R.string.menu_edit),
        STICKER(R.drawable.menu_sticker_img_bg, R.string.menu_sticker_img),
        STICKER_IMG(R.drawable.menu_event_bg, R.string.menu_event),
        TEXT(R.drawable.menu_text_bg, R.string.menu_text);

        int iconRes;
        int titleRes;

        EffectType(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

    }

    /**
     * Receives the already remapped EffectType of an accepted click; nothing is called while no
     * listener is set.
     */
    public interface OnEffectItemClickListener{
        void onEffectSelected(EffectType type);
    }

    public void setListener(OnEffectItemClickListener listener){
        this.listener = listener;
    }
}
