/*
 * Base screen for picking one video in one of three ways: from a grid of every video on the
 * device, from the system gallery, or by recording a clip with the camera. initViews loads all
 * folders at creation, joins them into one list and hands it to a single-mode grid fragment, whose
 * taps come back through onItemChosen. Gallery and camera requests go out with request codes 1 and
 * 2 and come back through onActivityResult. Results and errors go to abstract methods that a
 * concrete subclass implements, and grid choices also go to three optional hooks. The video
 * service starts at creation and again on a restart, and stops in onStop and onDestroy.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.VideoFolderData;
import org.galmerix.lib.video.service.VideoLoader;
import org.galmerix.lib.video.service.VideoServiceManager;
import org.galmerix.lib.video.view.VideoFolderAdapter;
import org.nordavia.lib.activity.DMFragmentActivityTemplate;
import org.nordavia.lib.uri.UriUtils;

public abstract class BMSingleVideoSelectorActivity extends DMFragmentActivityTemplate implements VideoSelectorFragment.OnItemChosenListener {

    GridView gridView;
    ListView listView;
    VideoFolderAdapter folderAdapter;
    TextView titleView;
    public ImageView cameraButton;
    public ImageView galleryButton;

    VideoSelectorFragment fragment = null;

    /**
     * Set in onStop, so onStart restarts the service only after a real stop and not on the first
     * start after onCreate.
     */
    private boolean serviceStopped = false;

    private void initViews() {
        VideoServiceManager.start();

        // Clears any list left from an earlier call before the views are looked up again.
        if (listView != null) {
            listView.removeAllViewsInLayout();
        }
        listView = null;


        gridView = (GridView) this.findViewById(R.id.video_sel_gridView);

        listView = (ListView) this.findViewById(R.id.video_sel_listView1);
        titleView = (TextView) this.findViewById(R.id.video_sel_tx_title);

        cameraButton = (ImageView) this.findViewById(R.id.video_sel_single_selector_camera);
        cameraButton.setOnClickListener(new CameraClickListener());

        galleryButton = (ImageView) this.findViewById(R.id.video_sel_single_selector_gallery);
        galleryButton.setOnClickListener(new GalleryClickListener());

        VideoLoader loader = new VideoLoader();
        // The folders are loaded by a direct call, not through a callback, so the combined list is
        // ready before onCreate returns.
        VideoFolderData folder = loader.loadFolders(this);

        if (folder != null) {
            List<List<BMVideoMediaItem>> listAll = folder.getFolderLists();

            // Joins the folders in order. For example, folders of 3 and 2 videos give one list of
            // 5, with the first folder's videos first.
            List<BMVideoMediaItem> list = new ArrayList<BMVideoMediaItem>();
            for (int i = 0; i < listAll.size(); i++) {
                List<BMVideoMediaItem> temp = listAll.get(i);
                list.addAll(temp);
            }

            if (fragment == null) {
                fragment = new VideoSelectorFragment();
                // Single mode must be set before the fragment creates its view, since onCreateView
                // picks the layout and cell sizes from it.
                fragment.setSingleMode(true);
                fragment.setContext(BMSingleVideoSelectorActivity.this);
                fragment.setItemListener(BMSingleVideoSelectorActivity.this);
                fragment.loadItems(list, false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.video_sel_container, fragment);
                transaction.commit();
            } else {
                if (fragment != null) {
                    fragment.resumeAdapter();
                    fragment.setContext(BMSingleVideoSelectorActivity.this);
                    fragment.loadItems(list, true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(fragment);
                    transaction.commitAllowingStateLoss();
                }

            }
        }// folder !=null
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private class CameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            openCamera();

        }
    }

    /**
     * Records to a fixed file on external storage; if storage is not mounted, nothing happens. Any
     * earlier clip at that path is deleted first, so the file read back under request code 2 is
     * the new recording.
     */
    public void openCamera() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // has sd card

            File path = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");

            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(path, "video_tmp.mp4");
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
            try {
                // The camera app gets a content URI from the app's file provider, with leave to write.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 2 marks the result in onActivityResult as a camera recording.
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                // If the provider authority matches no declared FileProvider, getUriForFile
                // throws. That error, or a failed launch, goes to the subclass through showError.
                showError(e.toString());
            }

        }// has sdcard
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Canceled results are ignored, so no callback runs for them.
        if (resultCode == RESULT_OK) {
            // Gallery pick: the URI comes from the intent's data, or from its extras through
            // UriUtils when the data is empty. If neither gives a URI, onPickFailed gets the
            // failure text.
            if (requestCode == 1) {

                Uri takePhotoUri = data.getData();

                if ((takePhotoUri == null) && data.getExtras() != null) {
                    takePhotoUri = UriUtils.getUriFromIntent(data);
                }
                if (takePhotoUri == null) {
                    onPickFailed(getResources().getString(R.string.video_take_pic_fail));
                } else {
                    onVideoPicked(takePhotoUri);
                }

            } else if (requestCode == 2) {
                // Camera result: the URI is built from the same fixed path that openCamera handed
                // to the camera.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/video_tmp.mp4");
                Uri takePhotoUri = Uri.fromFile(file);
                if (takePhotoUri != null) {
                    onVideoCaptured(takePhotoUri);
                } else {
                    if (data.getExtras() != null) {
                        takePhotoUri = UriUtils.getUriFromIntent(data);
                        onVideoCaptured(takePhotoUri);
                    } else {
                        showError(getResources().getString(R.string.video_pic_not_exist));
                    }
                }
            }

        }
    }

    /**
     * Receives error text from the camera flow.
     */
    public abstract void showError(String str);

    /**
     * Receives the file URI of a newly recorded clip.
     */
    public abstract void onVideoCaptured(Uri uri);

    /**
     * Receives a message when a gallery pick gives no URI or the picker can't be opened.
     */
    public abstract void onPickFailed(String str);

    /**
     * Receives the URI returned by the gallery picker.
     */
    public abstract void onVideoPicked(Uri uri);

    /**
     * This hook and the two below are empty here and run in order for each grid tap; a subclass
     * may override any of them.
     */
    public void onUriChosen(Uri uri) {

    }

    public void onThumbnailChosen(Uri videoUri, Uri thumbUri) {

    }
    public void onMediaItemChosen(BMVideoMediaItem it) {

    }


    private class GalleryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                // Request code 1 marks the result as a gallery pick. A failure to start the picker
                // goes to onPickFailed.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                onPickFailed(e.toString());
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bm_video_activity_ps_single_selector);

        // The layout must be set before initViews, which looks up its views.
        initViews();


    }

    @Override
    protected void onStart() {

        super.onStart();
        if (serviceStopped) {
            VideoServiceManager.start();
            serviceStopped = false;
        }
    }

    @Override
    protected void onPause() {
        // Closes any progress dialog when the screen leaves the foreground.
        dismissProcessDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the service, stops the grid's loading and drops the view and adapter references.
        VideoServiceManager.stop();

        if (fragment != null) {
            fragment.pauseAdapter();
        }
        fragment = null;
        if (listView != null) {
            listView.removeAllViewsInLayout();
        }
        listView = null;

        if (folderAdapter != null) {
            folderAdapter.release();
        }
        folderAdapter = null;

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        VideoServiceManager.stop();
        serviceStopped = true;
        super.onStop();
    }

    @Override
    public void onItemChosen(BMVideoMediaItem it) {
        // Builds a file URI from the item's path and passes it, with the item's thumbnail URI, to
        // the three hooks.
        File file = new File(it.getPath());
        Uri uri = Uri.fromFile(file);

        onUriChosen(uri);
        onThumbnailChosen(uri, it.getThumbnailUri());
        onMediaItemChosen(it);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and reports the key as handled; other keys keep the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
