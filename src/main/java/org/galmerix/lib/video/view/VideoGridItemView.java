/*
 * Binds a video item to a square cell and loads its thumbnail. bindItem cancels any earlier load,
 * sizes the cell and calls startLoading, which serves the bitmap from a static LruCache keyed by
 * file path or submits a job to VideoServiceManager. The job makes a mini thumbnail and posts back
 * to the main thread, where the bitmap is cached and passed to show. Because cells are reused,
 * each step compares the target captured at submit time with the item bound now, so a late result
 * never marks a rebound cell as loaded. The fields loaded and job keep startLoading from running
 * twice for one binding.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.concurrent.Future;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.VideoServiceManager;

/**
 * One video cell: its thumbnail, loaded on the {@link VideoServiceManager} thread, with a video
 * badge once it shows. Thumbnails are kept for as many cells as the screen holds.
 */
public class VideoGridItemView extends FrameLayout {

    /**
     * Shared by all cells, keyed by file path and counted in entries; it starts at 32 and only
     * grows, through bindItem.
     */
    private static final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(32);
    /**
     * Brings worker results back to the main thread, where the cache, the views and the fields are
     * touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ImageView imageView;
    private final View videoIcon;
    private GridView gridView;
    private BMVideoMediaItem item;
    /**
     * The pending load; null when none is running.
     */
    private Future<?> job;
    /**
     * True once the bound item's thumbnail is shown; reset by bindItem and reset.
     */
    private boolean loaded;

    public VideoGridItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bm_video_grid_item, this, true);
        imageView = (ImageView) findViewById(R.id.video_sel_imgView);
        videoIcon = findViewById(R.id.video_sel_video_img);
    }

    /** The grid this cell is in; a finished load then finds its cell there by tag. */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Shows the item in a square of cellSize pixels and starts loading its thumbnail; cellCount is
     * how many cells a screen holds.
     */
    public void bindItem(BMVideoMediaItem item, int cellSize, int cellCount) {
        // Cancels first so the previous item's load does not keep running for a cell that now
        // shows another video.
        stopLoading();
        this.item = item;
        loaded = false;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A cell without params gets list params; existing params keep their type and are only
        // resized.
        if (lp == null) {
            setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        } else {
            lp.width = cellSize;
            lp.height = cellSize;
            setLayoutParams(lp);
        }
        // With 40 cells on a screen and a cache of 32 entries, the cache grows to 40, so scrolling
        // back can find every visible thumbnail; a smaller count never shrinks it.
        if (cellCount > thumbnails.maxSize()) {
            thumbnails.resize(cellCount);
        }
        // The placeholder stays until a thumbnail arrives, and also when none can be made.
        imageView.setImageResource(R.drawable.bm_video_pic_thumb);
        startLoading();
    }

    /** Loads the thumbnail of the bound item unless it is already shown or loading. */
    public void startLoading() {
        // A null item was never bound, loaded means the thumbnail is already shown and a non-null
        // job means a load is running.
        if (item == null || loaded || job != null) {
            return;
        }
        // Captured so the callback can tell whether the cell was rebound while the thumbnail was
        // made.
        final BMVideoMediaItem target = item;
        Bitmap cached = thumbnails.get(target.getPath());
        if (cached != null) {
            show(target, cached);
            return;
        }
        job = VideoServiceManager.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(target.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the job only for the same binding; after a rebind the field
                        // belongs to the new load, or stopLoading has already cleared it.
                        if (target == item) {
                            job = null;
                        }
                        if (result != null) {
                            // Cached even when the cell was rebound, so the next cell showing this
                            // path is filled at once.
                            thumbnails.put(target.getPath(), result);
                            show(target, result);
                        }
                    }
                });
            }
        });
    }

    /** Drops a load that has not finished. */
    public void stopLoading() {
        if (job != null) {
            // Passing true interrupts the worker if it has started; a result already posted can
            // still arrive, and the target checks handle that.
            job.cancel(true);
            job = null;
        }
    }

    /** Stops loading and lets the next startLoading load the thumbnail again. */
    public void reset() {
        stopLoading();
        // With loaded false, the next startLoading serves the cache or loads again.
        loaded = false;
    }

    /** Puts a thumbnail in the cell that shows the item now (through the grid's tags if in a grid). */
    private void show(BMVideoMediaItem target, Bitmap bitmap) {
        View image = null;
        View icon = null;
        // Inside a grid the views are found by tags built from the item id, so id 7 gives
        // "GridViewImageView7" and "GridViewImageViewVideo7", and the bitmap reaches whichever
        // cell shows that id now, or none.
        if (gridView != null) {
            image = gridView.findViewWithTag("GridViewImageView" + target.getId());
            icon = gridView.findViewWithTag("GridViewImageViewVideo" + target.getId());
        } else if (target == item) {
            image = imageView;
            icon = videoIcon;
        }
        // findViewWithTag gives null when no view has the tag, and the instanceof test skips that
        // case.
        if (image instanceof ImageView) {
            ((ImageView) image).setImageBitmap(bitmap);
        }
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
        // Only the current binding counts as loaded; a result for an older item leaves the flag
        // alone.
        if (target == item) {
            loaded = true;
        }
    }
}
