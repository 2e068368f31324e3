/*
 * Feeds a list of folders from a VideoFolderData, one row per inner list of getFolderLists. Rows
 * are recycled: each new row gets a VideoGridItemView, kept as the row's tag and recorded in
 * thumbs, so release can stop every load the adapter started. getView shows the folder's first
 * video as the thumbnail, takes the row title from that video's bucket name and shows the list
 * size as the count.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.VideoFolderData;

/**
 * The folder list of the video selector: each row shows the folder's newest video, its name and
 * how many videos it holds. An item is the folder's list of videos.
 */
public class VideoFolderAdapter extends BaseAdapter {

    private final Context context;
    private ListView listView;
    private VideoFolderData folderData;
    /**
     * Every thumbnail view ever made for a row, so release also reaches views that have scrolled
     * off.
     */
    private final List<VideoGridItemView> thumbs = new ArrayList<VideoGridItemView>();

    public VideoFolderAdapter(Context context) {
        this.context = context;
    }

    /** The list this adapter feeds. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setFolderData(VideoFolderData folderData) {
        this.folderData = folderData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data, before setFolderData or after release, gives zero rows, so the list asks for
        // no views.
        return folderData == null ? 0 : folderData.getFolderLists().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this needs folderData to be set.
        return folderData.getFolderLists().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The folder's name, taken from its videos. */
    public String getFolderName(int position) {
        List<BMVideoMediaItem> folder = folderData.getFolderLists().get(position);
        // An empty folder has no video to name it and gets an empty title.
        return folder.isEmpty() ? "" : folder.get(0).getBucketName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoGridItemView thumb;
        // A null convertView means a new row is needed; otherwise the row was made here earlier
        // and its tag holds its thumbnail.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bm_video_folder_item, parent, false);
            thumb = new VideoGridItemView(context);
            ((ViewGroup) convertView.findViewById(R.id.video_sel_piccontainer)).addView(thumb, 0,
                    new FrameLayout.LayoutParams(0, 0));
            thumbs.add(thumb);
            convertView.setTag(thumb);
        } else {
            thumb = (VideoGridItemView) convertView.getTag();
        }
        List<BMVideoMediaItem> folder = folderData.getFolderLists().get(position);
        // Only a folder with videos binds a thumbnail; its first video stands for the folder.
        if (!folder.isEmpty()) {
            // The number of folders is passed as the cell count, so the shared thumbnail cache
            // grows to one entry per folder when there are more folders than it holds.
            thumb.bindItem(folder.get(0), context.getResources().getDimensionPixelSize(R.dimen.bm_video_folder_thumb), getCount());
        }
        ((TextView) convertView.findViewById(R.id.video_sel_title)).setText(getFolderName(position));
        ((TextView) convertView.findViewById(R.id.video_sel_info)).setText(String.valueOf(folder.size()));
        return convertView;
    }

    /** Stops the row thumbnails and lets go of the folders and the list. */
    public void release() {
        for (VideoGridItemView thumb : thumbs) {
            thumb.stopLoading();
        }
        thumbs.clear();
        // From here getCount is 0; getItem and getView need setFolderData again.
        folderData = null;
        listView = null;
    }
}
