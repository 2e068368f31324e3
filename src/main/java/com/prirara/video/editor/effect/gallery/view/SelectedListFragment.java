package com.prirara.video.editor.effect.gallery.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.model.GalleryMediaUtils;
import com.prirara.video.editor.effect.gallery.model.MediaLoader;
import com.prirara.video.editor.effect.gallery.model.MediaStoreEntry;
import com.prirara.video.editor.effect.gallery.presenter.SelectionPresenter;
import com.prirara.video.editor.effect.utils.ToastUtils;
import com.prirara.video.editor.effect.weights.widget2.MVBottomPhotoSelectPanel;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.service.DMImageMediaItem;

/**
 * The picked media: keeps the selection through its presenter, shows it in the bottom panel when
 * more than one may be picked, and hands it to the gallery screen on confirm. With a limit of one,
 * a pick goes on at once.
 */
public class SelectedListFragment extends Fragment implements MVBottomPhotoSelectPanel.PhotoSelectPanelClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private SelectionPresenter presenter;
    /** The library items of the picked Uris, in the same order. */
    private final ArrayList<DMImageMediaItem> items = new ArrayList<DMImageMediaItem>();
    private DMImageMediaItem pendingItem;
    private MVBottomPhotoSelectPanel panel;
    private View emptyView;
    private int mediaType;
    private Uri cameraUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaType = requireActivity().getIntent().getIntExtra(MVGalleryActivity.EXTRA_MEDIA_TYPE, MediaLoader.TYPE_IMAGE);
        presenter = new SelectionPresenter(this, mediaType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_list, container, false);
        panel = view.findViewById(R.id.layout_selected);
        panel.setPhotoSelectPanelClickListener(this);
        emptyView = view.findViewById(R.id.num_selected);
        view.setVisibility(getMaxCount() > 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    public SelectionPresenter getPresenter() {
        return presenter;
    }

    /**
     * Adds a picked Uri. A file the media library can't describe is refused with a tip; with a
     * limit of one the selection goes on at once.
     */
    public void pick(Uri uri) {
        if (!presenter.isSelectionFull()) {
            MediaStoreEntry entry = GalleryMediaUtils.queryMediaItem(getContext(), uri);
            DMImageMediaItem item = mediaType == MediaLoader.TYPE_VIDEO
                    ? GalleryMediaUtils.buildVideoItem(getContext(), entry)
                    : GalleryMediaUtils.buildImageItem(getContext(), entry);
            if (item == null) {
                ToastUtils.showToastResId(getContext(), R.string.gallery_media_unusable, Toast.LENGTH_SHORT);
                return;
            }
            pendingItem = item;
        }
        presenter.addSelected(uri);
        pendingItem = null;
        if (getMaxCount() == 1 && presenter.getSelectedCount() == 1) {
            presenter.next();
        }
    }

    public int getMaxCount() {
        return requireActivity().getIntent().getIntExtra(MVGalleryActivity.EXTRA_MAX_COUNT, 1);
    }

    public void showFullTip() {
        ToastUtils.showToast(getContext(), getString(R.string.prompt_max_photo_count, getMaxCount()), Toast.LENGTH_SHORT);
    }

    public void notifyItemInserted(int position) {
        items.add(position, pendingItem);
        panel.addItem(pendingItem);
        emptyView.setVisibility(View.GONE);
    }

    public void notifyItemRemoved(int position) {
        items.remove(position);
    }

    public void refreshView() {
        MVGalleryActivity activity = (MVGalleryActivity) getActivity();
        if (activity != null) {
            activity.refreshSelection();
        }
    }

    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Hands the selection on; going on with nothing picked is refused with a tip. */
    public void submitSelected(List<Uri> uris) {
        if (uris.isEmpty()) {
            ToastUtils.showToastResId(getContext(), R.string.atleast_one_file, Toast.LENGTH_SHORT);
            return;
        }
        ((MVGalleryActivity) requireActivity()).onSelectionSubmitted(new ArrayList<Uri>(uris), new ArrayList<DMImageMediaItem>(items));
    }

    /** Takes a new photo or video with the camera app; it is picked when the camera returns. */
    public void openCamera() {
        Intent intent;
        if (mediaType == MediaLoader.TYPE_VIDEO) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            cameraUri = null;
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            cameraUri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastResId(getContext(), R.string.warning_no_camera, Toast.LENGTH_SHORT);
        }
    }

    /** Picks from the system's own gallery app. */
    public void openGallery() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaLoader.contentUri(mediaType)), REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastResId(getContext(), R.string.warning_no_gallery, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = data != null && data.getData() != null ? data.getData() : null;
        if (requestCode == REQUEST_CAMERA && uri == null) {
            uri = cameraUri;
        }
        if (uri != null) {
            pick(uri);
        }
    }

    @Override
    public void onImagesConfirmed(ArrayList<DMImageMediaItem> selectedDMMediaItems) {
        presenter.next();
    }

    @Override
    public void onImageRemoved(DMImageMediaItem item) {
        presenter.removeSelected(items.indexOf(item));
    }
}
