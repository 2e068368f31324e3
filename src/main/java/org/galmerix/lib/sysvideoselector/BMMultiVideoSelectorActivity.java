/*
 * Shows the device's video folders in a list and, when a folder is tapped, shows that folder's
 * videos in a grid fragment where each tap adds a video to a choose bar. Folder data comes from
 * one of two loaders, picked by platform API level, and the loader's callback fills the list
 * through showVideos. The list and the fragment take turns on screen: a folder tap hides the list
 * and shows the fragment, and the back button reverses that or closes the screen. The
 * selected-count label is rebuilt from the choose bar's item count whenever an item is added or
 * the bar reports a change.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.VideoFolderData;
import org.galmerix.lib.video.service.VideoLoadCallback;
import org.galmerix.lib.video.service.VideoLoadTask;
import org.galmerix.lib.video.service.VideoLoader;
import org.galmerix.lib.video.service.VideoLoaderHelper;
import org.galmerix.lib.video.service.VideoServiceManager;
import org.galmerix.lib.video.view.VideoChooseBarView;
import org.galmerix.lib.video.view.VideoFolderAdapter;
import org.nordavia.lib.activity.DMFragmentActivityTemplate;

/**
 * Serves as both the fragment's item listener and the choose bar's listener, so both call back
 * into this activity.
 */
public class BMMultiVideoSelectorActivity extends DMFragmentActivityTemplate implements VideoSelectorFragment.OnItemChosenListener, VideoChooseBarView.ChooseBarListener {

    TextView titleView;

    VideoChooseBarView chooseBar;
    /**
     * Null until the first folder tap creates it; later folder taps reuse the same fragment.
     */
    VideoSelectorFragment albumFragment;
    ListView listView;
    VideoFolderAdapter folderAdapter;
    ImageView backButton;
    Button okButton;
    String selectedFormat;
    TextView countView;
    /**
     * The upper figure shown in the count label; the code here uses it only for that text.
     */
    int maxCount = 9;

    /**
     * Builds a new folder adapter for each load result and attaches it to the list. A null result
     * shows a toast and leaves the list untouched.
     */
    private void showVideos(VideoFolderData folder) {
        if (folder != null) {
            Log.v("lb", String.valueOf(folder.getFolderLists().size()));
            folderAdapter = new VideoFolderAdapter(this);
            if (listView != null) {
                folderAdapter.setListView(listView);
            }
            folderAdapter.setFolderData(folder);
            listView.setAdapter(folderAdapter);
        } else {
            Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bm_video_activity_ps_multi_selector);

        // The service is also started in onStart and stopped in onStop and onDestroy.
        VideoServiceManager.start();

        listView = (ListView) this.findViewById(R.id.video_sel_listView1);
        okButton = (Button) this.findViewById(R.id.video_sel_btOK);
        selectedFormat = this.getResources().getString(R.string.video_photo_selected);

        countView = (TextView) this.findViewById(R.id.video_sel_tx_middle);
        // The format takes the current count, then the maximum; at creation that is 0 and 9.
        String countStr = String.format(selectedFormat, 0, maxCount);
        countView.setText(countStr);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                chooseBar.submit();
            }
        });

        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // API level 10 and below use a one-off load task. Newer levels use the shared helper. Both
        // callbacks fill the list and close the progress dialog.
        if (apiVersion <= 10) {
            VideoLoader loader = new VideoLoader();
            this.getActivityContext();
            VideoLoadTask lt = new VideoLoadTask(this, loader);
            lt.setCallback(new VideoLoadCallback() {
                @Override
                public void onLoaded(VideoFolderData folder) {

                    showVideos(folder);
                    dismissProcessDialog();
                }
            });
            lt.startLoading();
        } else {
            VideoLoaderHelper.init(this, new VideoLoader());
            VideoLoaderHelper loaderHelper = VideoLoaderHelper.getInstance();
            loaderHelper.setCallback(new VideoLoadCallback() {
                @Override
                public void onLoaded(VideoFolderData folder) {

                    showVideos(folder);
                    // The helper is released inside its callback, after the result is shown, so
                    // its instance lasts for this one load only.
                    VideoLoaderHelper.release();
                    dismissProcessDialog();
                }
            });

            loaderHelper.startLoading();
        }

        titleView = (TextView) this.findViewById(R.id.video_sel_tx_title);
        backButton = (ImageView) this.findViewById(R.id.video_sel_btBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is visible only while no folder is open, so Back closes the screen
                // here. Otherwise a folder grid is showing.
                if (listView.getVisibility() == View.VISIBLE) {
                    finish();
                } else if (!albumFragment.isHidden()) {
                    titleView.setText(getResources().getString(R.string.video_lib_album));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The adapter is restarted and the context refreshed before hiding. The
                    // folder-tap handler runs the same steps before it shows the fragment again.
                    albumFragment.resumeAdapter();
                    albumFragment.setContext(BMMultiVideoSelectorActivity.this);
                    transaction.hide(albumFragment);
                    transaction.commitAllowingStateLoss();
                    listView.setVisibility(View.VISIBLE);

                }
            }
        });

        chooseBar = (VideoChooseBarView) this.findViewById(R.id.video_sel_ChooseBarView1);
        chooseBar.setOnChooseClickListener(this);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item of the folder adapter is that folder's list of videos.
                List<BMVideoMediaItem> videoList = (List<BMVideoMediaItem>) folderAdapter.getItem(position);
                if (albumFragment == null) {
                    albumFragment = new VideoSelectorFragment();
                    albumFragment.setContext(BMMultiVideoSelectorActivity.this);
                    albumFragment.setItemListener(BMMultiVideoSelectorActivity.this);
                    // The fragment has no view yet, so loadItems only builds its adapter;
                    // onCreateView later attaches that adapter to the grid.
                    albumFragment.loadItems(videoList, false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.video_sel_container, albumFragment);
                    transaction.commit();
                } else {
                    albumFragment.resumeAdapter();
                    albumFragment.setContext(BMMultiVideoSelectorActivity.this);

                    // Later taps reuse the hidden fragment: loadItems swaps in a new adapter for
                    // this folder's videos, then the fragment is shown again.
                    albumFragment.loadItems(videoList, true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(albumFragment);

                    transaction.commitAllowingStateLoss();

                }
                String folderName = folderAdapter.getFolderName(position);
                titleView.setText(folderName);
                // INVISIBLE is the state the back button checks to tell that a folder is open.
                listView.setVisibility(View.INVISIBLE);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {

        // Stops the service and releases the folder adapter, the fragment's loading and the choose
        // bar, then drops each reference.
        VideoServiceManager.stop();

        if (folderAdapter != null) {
            folderAdapter.release();
        }
        folderAdapter = null;
        if (albumFragment != null) {
            // Stops all loading as the screen is being destroyed; the reference is then dropped.
            albumFragment.pauseAdapter();
            albumFragment = null;
        }
        if (chooseBar != null) {
            chooseBar.release();
        }
        chooseBar = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        VideoServiceManager.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        VideoServiceManager.stop();
        super.onStop();
    }

    @Override
    public void updateCountText() {
        // Choose-bar callback. It recomputes the label from the bar's current count; for example,
        // three chosen items give the values 3 and 9.
        String countStr = String.format(selectedFormat, chooseBar.getItemCount(), maxCount);
        countView.setText(countStr);
    }

    @Override
    public void onItemChosen(BMVideoMediaItem it) {
        // Adds the tapped video to the bar, then refreshes the label with the same format that
        // updateCountText uses.
        chooseBar.addItem(it);
        String countStr = String.format(selectedFormat, chooseBar.getItemCount(), maxCount);
        countView.setText(countStr);

    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onChooseUris(List<Uri> uris) {

    }

    @Override
    public void onChooseUrisAndItems(List<Uri> uris, List<BMVideoMediaItem> items) {

    }


}
