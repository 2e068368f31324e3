/*
 * Shows a list of video items in a grid and reports each tapped item to its OnItemChosenListener.
 * Items can be set before or after the view exists. loadItems always builds a new adapter and
 * attaches it only if the grid already exists. onCreateView attaches whatever adapter is present,
 * or an empty new one. Both paths size cells from the screen, with one formula in single mode and
 * another otherwise. resumeAdapter and pauseAdapter forward to the adapter's startAll and stopAll.
 */
package org.galmerix.lib.sysvideoselector;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import com.prirara.video.editor.effect.libads.DisplayUtils;

public class VideoSelectorFragment extends Fragment implements AdapterView.OnItemClickListener {

    private VideoGridAdapter adapter;
    private GridView gridView;
    private OnItemChosenListener listener;
    private Context context;
    /**
     * Chooses both the layout and the cell sizing, so it must be set before onCreateView runs.
     */
    private boolean singleMode = false;

    public void resumeAdapter() {
        if (adapter != null) {
            adapter.startAll();
        }
    }

    public void pauseAdapter() {
        if (adapter != null) {
            adapter.stopAll();
        }
    }

    /**
     * Used for screen measurements; onCreateView falls back to the host activity if none was
     * given.
     */
    public void setContext(Context co) {
        context = co;
    }

    public void loadItems(List<BMVideoMediaItem> items, boolean notifyDataSetChanged) {
        // Restarts loading on the previous adapter, if any, before it is replaced.
        resumeAdapter();

        adapter = new VideoGridAdapter(context);
        adapter.setGridView(gridView);
        adapter.registerDataSetObserver(new GridDataObserver());
        adapter.setItems(items);
        // With no grid yet, the new adapter waits for onCreateView, which keeps it because it is
        // non-null.
        if (gridView != null) {
            gridView.setAdapter(adapter);
            int cellSize;
            int cellCount;
            if (singleMode) {
                // three columns across the screen width
                cellSize = (DisplayUtils.getScreenWidth(context) - 30) / 3;
                // For example, a 1080x1920 screen gives cellSize (1080-30)/3 = 350 and cellCount
                // (1920/350 + 2) * 3 + 3 = (5 + 2) * 3 + 3 = 24.
                cellCount = (DisplayUtils.getScreenHeight(context) / (cellSize) + 2) * 3 + 3;
                adapter.setCellLayout(cellSize, cellCount);
            } else {
                cellSize = 90;
                // Fixed cell size of 90. For example, a 1080x1920 screen gives cellCount (1080/80
                // + 1) * (1920/80 + 1) = 14 * 25 = 350.
                cellCount = (DisplayUtils.getScreenWidth(context) / 80 + 1) * (DisplayUtils.getScreenHeight(context) / 80 + 1);
            }
            adapter.setCellLayout(cellSize, cellCount);
        }
    }

    public void setItemListener(OnItemChosenListener itemListener) {
        this.listener = itemListener;
    }

    public void setSingleMode(boolean enable) {
        singleMode = enable;
    }

    class GridDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {

        }

        @Override
        public void onInvalidated() {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = this.getActivity();
        }


        View rootView = null;
        if (singleMode) {
            rootView = inflater.inflate(R.layout.bm_video_single_image_grid_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.bm_video_mult_image_grid_fragment, container, false);
        }
        // Both layouts must contain a grid with this id.
        gridView = (GridView) rootView.findViewById(R.id.video_sel_gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The tap reads from the current adapter, so after loadItems it reports items
                    // from the newest list.
                    BMVideoMediaItem entry = (BMVideoMediaItem) adapter.getItem(position);
                    listener.onItemChosen(entry);
                }
            }
        });

        // An adapter already built by loadItems is kept along with its items; otherwise an empty
        // one is made.
        if (adapter == null) {
            adapter = new VideoGridAdapter(getActivity());
            adapter.registerDataSetObserver(new GridDataObserver());
        }

        adapter.setGridView(gridView);
        int cellSize;
        int cellCount;
        if (singleMode) {
            // three columns across the screen width
            cellSize = (DisplayUtils.getScreenWidth(context) - 30) / 3;
            // Same sizing as loadItems, so the grid gets these values whichever path attaches the
            // adapter.
            cellCount = (DisplayUtils.getScreenHeight(context) / (cellSize) + 2) * 3 + 3;
        } else {
            cellSize = 90;
            cellCount = (DisplayUtils.getScreenWidth(context) / 80 + 1) * (DisplayUtils.getScreenHeight(context) / 80 + 1);
        }

        adapter.setCellLayout(cellSize, cellCount);
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops all loading as the fragment is being destroyed.
        pauseAdapter();
        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Called once per grid tap with the tapped item; both selector activities implement it.
     */
    static public interface OnItemChosenListener {
        void onItemChosen(BMVideoMediaItem item);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
