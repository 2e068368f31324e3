package com.prirara.video.editor.effect.gallery.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.model.GalleryMediaUtils;
import com.prirara.video.editor.effect.gallery.model.MediaLoader;
import com.prirara.video.editor.effect.gallery.presenter.GalleryPresenter;
import com.prirara.video.editor.effect.utils.TimeFormatUtils;

/**
 * The grid of media in the selected folder; a tap hands the item's Uri to the gallery screen.
 */
public class GalleryFragment extends Fragment {

    private GalleryPresenter presenter;
    private MediaAdapter adapter;
    private String selectFolder;
    private boolean video;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_grid, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video = requireActivity().getIntent().getIntExtra(MVGalleryActivity.EXTRA_MEDIA_TYPE, MediaLoader.TYPE_IMAGE) == MediaLoader.TYPE_VIDEO;
        presenter = new GalleryPresenter(this);
    }

    @Override
    public void onDestroyView() {
        presenter.destroy();
        presenter = null;
        super.onDestroyView();
    }

    /** The folder whose media are shown; null for all folders. */
    public String getSelectFolder() {
        return selectFolder;
    }

    /** Shows the media of the named folder, or of every folder for null. */
    public void setSelectFolder(String folder) {
        if (folder == null ? selectFolder == null : folder.equals(selectFolder)) {
            return;
        }
        selectFolder = folder;
        if (presenter != null) {
            presenter.setRefreshing(true);
        }
    }

    public void onCursorLoaded(Cursor data) {
        adapter.swapCursor(data);
    }

    public void onCursorUpdated(Cursor data) {
        adapter.swapCursor(data);
    }

    public void onCursorReset() {
        adapter.swapCursor(null);
    }

    /** Redraws the marks on the picked media. */
    public void refreshSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView duration;
        final View check;

        MediaHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.gallery_thumb);
            duration = itemView.findViewById(R.id.gallery_duration);
            check = itemView.findViewById(R.id.gallery_check);
        }
    }

    /** One cell per row of the library cursor. */
    class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

        private Cursor cursor;

        void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            cursor.moveToPosition(position);
            final Uri uri = video ? GalleryMediaUtils.videoUri(cursor) : GalleryMediaUtils.imageUri(cursor);
            Glide.with(GalleryFragment.this).load(uri).centerCrop().into(holder.thumb);
            if (video) {
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(TimeFormatUtils.formatDuration(GalleryMediaUtils.getDuration(cursor)));
            } else {
                holder.duration.setVisibility(View.GONE);
            }
            MVGalleryActivity activity = (MVGalleryActivity) getActivity();
            holder.check.setVisibility(activity != null && activity.isSelected(uri) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MVGalleryActivity activity = (MVGalleryActivity) getActivity();
                    if (activity != null) {
                        activity.onMediaClicked(uri);
                    }
                }
            });
        }
    }
}
