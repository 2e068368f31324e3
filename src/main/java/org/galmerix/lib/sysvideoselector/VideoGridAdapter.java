/*
 * Adapts a list of video items to a grid. Each cell is a VideoGridItemView bound to its item and
 * to the cell size and count set by setCellLayout. Every view the adapter hands out is kept in
 * activeViews, which startAll and stopAll walk to reset views and start or stop loading. The
 * fragment creates one adapter per item list and sets the grid and cell layout before the grid
 * asks for views.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.view.VideoGridItemView;

public class VideoGridAdapter extends BaseAdapter {

    private final Context context;
    List<BMVideoMediaItem> items;

    private GridView gridView = null;
    private int cellSize = 0;
    private int cellCount = 0;
    /**
     * Used as a set: each view maps to itself, and a recycled view is not added twice.
     */
    HashMap<VideoGridItemView, VideoGridItemView> activeViews = new HashMap<VideoGridItemView, VideoGridItemView>();

    public VideoGridAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Resets each tracked view but calls startLoading on only one of them: the first in the map's
     * iteration order, which HashMap leaves undefined. With no tracked views, nothing happens.
     */
    public void startAll() {

        Set<VideoGridItemView> ids = activeViews.keySet();
        boolean isStart = false;
        for (VideoGridItemView v : ids) {

            v.reset();
            if (!isStart) {
                v.startLoading();
            }
            isStart = true;

        }
    }

    /**
     * Same walk as startAll, with stopLoading called on a single view.
     */
    public void stopAll() {
        Set<VideoGridItemView> ids = activeViews.keySet();
        boolean isStart = false;
        for (VideoGridItemView v : ids) {

            v.reset();
            if (!isStart) {
                v.stopLoading();
            }
            isStart = true;

        }
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setItems(List<BMVideoMediaItem> items) {
        this.items = items;

    }

    /**
     * Both values are 0 until set, and getView passes them straight to bindItem.
     */
    public void setCellLayout(int cellSize, int cellCount) {
        this.cellSize = cellSize;
        this.cellCount = cellCount;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        final BMVideoMediaItem entry = items.get(position);

        // A recycled view is reused as it is; otherwise a new item view is made.
        if (convertview == null) {
            convertview = new VideoGridItemView(context);
        } else {


            VideoGridItemView view = (VideoGridItemView) convertview;
        }

        VideoGridItemView view = (VideoGridItemView) convertview;
        if (activeViews.get(view) == null) {
            activeViews.put(view, view);
        }

        View btVideo = view.findViewById(R.id.video_sel_video_img);
        // The video overlay is hidden on every bind, including binds of recycled views.
        btVideo.setVisibility(View.INVISIBLE);


        if (gridView != null) {
            View imageView = view.findViewById(R.id.video_sel_imgView);
            // The tags carry the item id, so each cell's tags name its current item.
            imageView.setTag("GridViewImageView" + entry.getId());
            btVideo.setTag("GridViewImageViewVideo" + entry.getId());
            view.setGridView(gridView);
        }
        view.bindItem(entry, cellSize, cellCount);
        return convertview;
    }


}
