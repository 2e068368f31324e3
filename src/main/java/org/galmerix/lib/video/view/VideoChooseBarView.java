/*
 * Keeps the strip of chosen videos in two parallel lists, items and thumbs, whose indexes match
 * the order of the cells in the container. addItem grows all three together and scrolls to the
 * end. A cell's delete icon looks up the cell's current index and removes that index from both
 * lists, so the three must stay in step. submit turns the items into file Uris and calls both
 * listener methods with the same list; release stops the thumbnail loads, empties everything and
 * drops the listener.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;

/**
 * The strip of chosen videos at the bottom of the multi selector. A chosen video's delete icon
 * takes it out again; submit hands the choice to the listener.
 */
public class VideoChooseBarView extends FrameLayout {

    /** The screen that owns the bar. */
    public interface ChooseBarListener {
        /** The number of chosen videos changed from within the bar. */
        void updateCountText();

        /**
         * Receives the chosen videos as file Uris, in strip order, each time submit runs.
         */
        void onChooseUris(List<Uri> uris);

        /**
         * Called right after onChooseUris with the same Uri list and a list of the items at the
         * same indexes.
         */
        void onChooseUrisAndItems(List<Uri> uris, List<BMVideoMediaItem> items);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    /**
     * Index i here, in thumbs and among the container's children is always the same video.
     */
    private final List<BMVideoMediaItem> items = new ArrayList<BMVideoMediaItem>();
    private final List<VideoGridItemView> thumbs = new ArrayList<VideoGridItemView>();
    private ChooseBarListener listener;

    public VideoChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bm_video_choose_bar, this, true);
        scrollView = (HorizontalScrollView) findViewById(R.id.video_sel_ChooseScrollView1);
        container = (LinearLayout) findViewById(R.id.video_sel_linearLayout1);
    }

    public void setOnChooseClickListener(ChooseBarListener listener) {
        this.listener = listener;
    }

    /** Adds a video at the end of the strip and scrolls to it. */
    public void addItem(BMVideoMediaItem item) {
        // The cell is inflated without attaching so that it joins the container only after items
        // and thumbs have grown, which keeps the indexes aligned.
        final View cell = LayoutInflater.from(getContext()).inflate(R.layout.bm_video_choose_item, container, false);
        final VideoGridItemView thumb = new VideoGridItemView(getContext());
        ViewGroup pic = (ViewGroup) cell.findViewById(R.id.video_sel_piccontainer);
        // The zero size is only a placeholder: bindItem finds these params and sets width and
        // height to the thumb dimension.
        pic.addView(thumb, 0, new FrameLayout.LayoutParams(0, 0));
        // A cell count of 0 is never larger than the shared cache size, so the bar never grows
        // that cache.
        thumb.bindItem(item, getResources().getDimensionPixelSize(R.dimen.bm_video_choose_thumb), 0);
        cell.findViewById(R.id.video_sel_delete_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time rather than captured, because earlier
                // deletions shift later cells left; -1 means the cell is no longer in the strip,
                // for example after release, and the tap is ignored.
                int index = container.indexOfChild(cell);
                if (index < 0) {
                    return;
                }
                items.remove(index);
                thumbs.remove(index);
                // Cancels a thumbnail load that may still be running for the removed cell.
                thumb.stopLoading();
                container.removeView(cell);
                if (listener != null) {
                    listener.updateCountText();
                }
            }
        });
        items.add(item);
        thumbs.add(thumb);
        container.addView(cell);
        // Posted so the scroll runs after the pending layout, when the strip's width already
        // includes the new cell.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public int getItemCount() {
        return items.size();
    }

    /** Hands the chosen videos, in order, to the listener as file Uris and as items. */
    public void submit() {
        if (listener == null) {
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        for (BMVideoMediaItem item : items) {
            uris.add(Uri.fromFile(new File(item.getPath())));
        }
        listener.onChooseUris(uris);
        // A new ArrayList is handed over, so removing videos from the bar afterwards does not
        // change the list the listener holds.
        listener.onChooseUrisAndItems(uris, new ArrayList<BMVideoMediaItem>(items));
    }

    /** Stops the thumbnail loads and empties the strip. */
    public void release() {
        for (VideoGridItemView thumb : thumbs) {
            thumb.stopLoading();
        }
        thumbs.clear();
        items.clear();
        container.removeAllViews();
        // Without a listener, submit returns at once and deletions report no count until one is
        // set again.
        listener = null;
    }
}
