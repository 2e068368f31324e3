/*
 * Shows a horizontal row of picked images at the bottom of a screen, with a count, a hint that
 * states the limit of 60, and a confirm button. Callers add images through addItem. Tapping an
 * image in the row removes it, and confirming hands the whole list to the registered listener.
 * Each change to the selection list is followed by an adapter notification and a call to
 * updateCountText, so the row and the labels stay in step with the list.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.MediaPickAdapter;
import com.prirara.video.editor.effect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.service.DMImageMediaItem;

public class MVBottomPhotoSelectPanel extends ConstraintLayout {
    private TextView countText, hintText, confirmButton;
    private RecyclerView recyclerView;
    private MediaPickAdapter adapter;
    private List<DMImageMediaItem> selectedItems;
    private PhotoSelectPanelClickListener photoSelectListener;


    public MVBottomPhotoSelectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MVBottomPhotoSelectPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The list must exist before the adapter is built from it and before updateCountText reads
        // its size.
        selectedItems = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.layout_media_pick_bottom_panel, this, true);

        countText = findViewById(R.id.media_pick_photo_count_text);
        hintText = findViewById(R.id.media_pick_hint_text);
        confirmButton = findViewById(R.id.media_pick_bottom_confirm_button);
        recyclerView = findViewById(R.id.media_pick_bottom_recycler_view);


        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MediaPickAdapter(context, selectedItems);
        // A tap removes the item at the position the adapter reports and refreshes the row and the
        // count. The listener then receives the removed item.
        adapter.setListener(new MediaPickAdapter.OnMediaItemClickListener() {
            @Override
            public void onItemClick(DMImageMediaItem item, int position) {
                // delete image
                selectedItems.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyDataSetChanged();
                updateCountText();

                if (photoSelectListener != null) {
                    photoSelectListener.onImageRemoved(item);
                }
            }
        });
        // Nothing happens without a listener. With more than 60 items, a toast is shown instead,
        // so 61 items are never handed over, while exactly 60 are.
        confirmButton.setOnClickListener(v -> {
            if (photoSelectListener != null) {
                if (selectedItems.size() > 60) {
                    ToastUtils.showToast(v.getContext(), "the number of images is greater than 60 !", Toast.LENGTH_SHORT);
                } else {
                    // The cast holds because initView assigns an ArrayList to this field.
                    photoSelectListener.onImagesConfirmed(((ArrayList<DMImageMediaItem>) selectedItems));
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Sets the labels for the empty start: the count shows 0 and the hint is singular.
        updateCountText();
    }

    private void updateCountText() {
        int count = selectedItems == null ? 0 : selectedItems.size();
        countText.setText(String.valueOf(count));
        // Zero and one use the singular word, so a count of 1 gives "image(Maximum60)" and a count
        // of 2 gives "images(Maximum60)".
        if (count < 2) {
            hintText.setText("image(Maximum" + String.valueOf(60) + ")");
        } else {
            hintText.setText("images(Maximum" + String.valueOf(60) + ")");
        }
    }

    /**
     * Appends a picked image to the row and updates the count.
     */
    public void addItem(DMImageMediaItem item) {
        selectedItems.add(item);
        // The new item's index is the last one. For example, a size of 3 after the add gives
        // position 2, which is both notified and scrolled to.
        adapter.notifyItemInserted(selectedItems.size() - 1);
        recyclerView.scrollToPosition(selectedItems.size() - 1);
        updateCountText();
    }

    /**
     * Only one listener is kept, and a later call replaces it. Null stops the callbacks, while
     * removal from the row still works.
     */
    public void setPhotoSelectPanelClickListener(PhotoSelectPanelClickListener listener) {
        this.photoSelectListener = listener;
    }

    public interface PhotoSelectPanelClickListener {
        void onImagesConfirmed(ArrayList<DMImageMediaItem> selectedDMMediaItems);

        void onImageRemoved(DMImageMediaItem item);
    }


}
