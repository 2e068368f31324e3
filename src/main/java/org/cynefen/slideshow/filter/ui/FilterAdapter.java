/*
 * Backs a list view with one row per filter material, showing its icon and caption and
 * highlighting one selected row. getView inflates or reuses a row, starts an asynchronous icon
 * load and records in viewCache which view currently shows each position. setSelectedPosition uses
 * that cache to move the highlight directly on a row that is already bound, and stores the
 * position so getView paints rows bound later. selectedText and selectedView track the row last
 * painted as selected, so its colors can be reset when the selection moves.
 */
package org.cynefen.slideshow.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nordavia.instafilter.material.FilterMaterial;
import org.nordavia.lib.material.BitmapCallback;
import org.bridazo.musicvideo.slideshowtemp.R;

public class FilterAdapter extends BaseAdapter {

    /**
     * Gets one entry for each newly inflated row.
     */
    private List<ViewHolder> holders = new ArrayList<>();
    private Context context;

    private FilterMaterial[] filters;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first filter is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    /**
     * Maps a position to the row view last bound to it; getView keeps each view under at most one
     * position.
     */
    HashMap<Integer, View> viewCache = new HashMap<>();
    TextView selectedText;
    View selectedView;

    public FilterAdapter(Context context, FilterMaterial[] filters) {
        this.context = context;
        this.filters = filters;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Repaints only when a row for the position is in viewCache; otherwise only the stored
     * position changes, and getView applies the colors when that row is bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        View view = viewCache.get(position);
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            TextView t = holder.nameText;
            View ll = holder.container;

            // The old selected caption goes back to black on white before the new one becomes the
            // tracked selection.
            if (t != selectedText) {
                if (selectedText != null) {
                    selectedText.setTextColor(context.getResources().getColor(R.color.black));
                    selectedText.setBackgroundColor(context.getResources().getColor(R.color.white));
                    selectedText.invalidate();
                }
                selectedText = t;
            }

            // A deselected container gets a transparent background; the newly tracked container is
            // only redrawn.
            if (ll != selectedView) {
                if (selectedView != null) {
                    selectedView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    selectedView.invalidate();
                }
                selectedView = ll;
            }

            if (selectedText != null) {
                selectedText.setTextColor(context.getResources().getColor(R.color.video_filter_selected_color));
                selectedText.setBackgroundColor(context.getResources().getColor(R.color.video_filter_bottom_selected_color));
                selectedText.invalidate();
            }
            if (selectedView != null) {
                selectedView.invalidate();
            }
        }
    }

    @Override
    public int getCount() {
        // A null array yields no rows.
        return (filters != null) ? filters.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (filters != null) ? filters[position] : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell filters apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // A new row stores its holder as the view tag, which is read back when the framework
            // passes this view in again as convertView.
            View view = inflater.inflate(R.layout.video_effect_adapter_item, paramViewGroup, false);
            ImageView img_main = (ImageView) view.findViewById(R.id.img_main);
            TextView textName = (TextView) view.findViewById(R.id.txt_name);
            FrameLayout ly_img_main = (FrameLayout) view.findViewById(R.id.ly_img_main);
            ViewHolder holder = new ViewHolder();
            holder.imageView = img_main;
            holder.container = ly_img_main;
            holder.nameText = textName;
            view.setTag(holder);
            holders.add(holder);
            viewHolder = holder;
            convertView = view;
        }
        // A reused view without a holder tag yields a null row.
        if (viewHolder == null) {
            return null;
        }
        if (filters == null) {
            while (viewCache.values().remove(convertView));
            viewCache.put(position, convertView);
            return convertView;
        }

        // Before rebinding, the image the row was showing is cleared and its bitmap recycled, so a
        // reused row does not keep drawing the previous filter's icon.
        viewHolder.recycle();
        final FilterMaterial f = filters[position];
        final ViewHolder holder = viewHolder;
        f.setContext(context);
        // The callback compares against this tag.
        holder.imageView.setTag(f);
        f.getAsyncIconBitmap(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The load is asynchronous and the holder may be reused in the meantime, so a late
                // result is only applied while the view still shows this filter.
                if (holder.imageView.getTag() == f && bitmap != null && !bitmap.isRecycled()) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        });
        viewHolder.nameText.setText(f.getShowText());

        // The row at the selected position is painted as selected and becomes the tracked
        // selection; any other row is painted black on white, which also clears a highlight left
        // on a reused view.
        if (position == selectedPosition) {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.video_filter_selected_color));
            viewHolder.nameText.setBackgroundColor(context.getResources().getColor(R.color.video_filter_bottom_selected_color));
            selectedText = viewHolder.nameText;
            selectedView = viewHolder.container;
        } else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        while (viewCache.values().remove(convertView));
        // The loop above removes every entry that held this view, since a reused view now shows
        // this position instead; then the view is stored under its new position.
        viewCache.put(position, convertView);
        return convertView;
    }

    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public View container;
        public TextView nameText;

        /**
         * Clears the ImageView first, then detaches and recycles the old bitmap. The drawable is
         * cast to BitmapDrawable, which is the type setImageBitmap installs.
         */
        private void recycleImage(ImageView imageView) {
            if (imageView == null) {
                return;
            }
            Drawable drawable = imageView.getDrawable();
            imageView.setImageBitmap(null);
            if (drawable != null) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                bmpDrawable.setCallback(null);
                Bitmap bmp = bmpDrawable.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }

        /**
         * getView calls this before each rebind.
         */
        public void recycle() {
            recycleImage(imageView);
        }


    }
}
