/*
 * Backs a list of slideshow images, drawing for each row its picture, a transition thumbnail and a
 * selection overlay. setItems replaces the data and preselects the first image. toggleSelection,
 * selectPosition, selectAll and clearSelection change the shared selectedItems list, and getView
 * reads that list to show or hide each row's selectView. Toggling relies on getView having stored
 * each row's position as a string tag. Transition thumbnails are cached per transition in
 * transBitmaps, and a fallback asset image is stored under defaultTrans for images with no
 * transition.
 */
package org.cynefen.slideshow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.widget.MVMyImageView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListAdapter2 extends BaseAdapter {

    /**
     * 图片列表
     */
    private List<MVVideoImageRes> images = null;

    /**
     * Context
     */
    private Context context;

    /**
     * 选中项
     */
    private List<MVVideoImageRes> selectedItems = new ArrayList<>();

    /**
     * 选中View
     */
    private View selectedView = null;

    /**
     * 选中position
     */
    private int selectedPosition = 0;

    /**
     * 多选
     */
    private boolean multiSelect = false;

    /**
     * 已加载的转场
     */
    private Map<MVTransRes, Bitmap> transBitmaps = new HashMap<>();

    /**
     * 默认转场
     */
    private MVTransRes defaultTrans = new MVTransRes();

    /**
     * 构造函数
     */
    public ImageListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * 获取选中项
     */
    public List<MVVideoImageRes> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 获取项
     */
    @Override
    public MVVideoImageRes getItem(int position) {
        // A missing list or a position at or past the end yields null, which callers use to skip
        // work for that row.
        if (images != null && position < images.size()) {
            return images.get(position);
        }
        return null;
    }

    /**
     * 选中所有
     */
    public void selectAll() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        if (images != null) {
            // The current selection is cleared first, then every image is added once.
            selectedItems.clear();
            selectedItems.addAll(images);
        }
    }

    /**
     * Toggle item selection; the position is read from the view's tag
     */
    public void toggleSelection(View view, int position) {
        if (view instanceof FrameLayout && selectedItems != null) {
            // The position is parsed from the string tag that getView stores on each row; the
            // position argument is not read.
            int pos = Integer.parseInt((String) view.getTag());
            MVVideoImageRes imageRes = getItem(pos);
            if (imageRes != null) {
                // Tapping an already selected image deselects it in either mode and forgets the
                // remembered view and position, with -1 meaning none.
                if (selectedItems.contains(imageRes)) {
                    selectedItems.remove(imageRes);
                    View selectView = view.findViewById(R.id.selectView);
                    if (selectView != null) {
                        selectView.setVisibility(View.GONE);
                    }
                    selectedPosition = -1;
                    selectedView = null;
                } else {
                    // In multi-select mode the image is added to the others, and the last tapped
                    // row becomes the remembered view.
                    if (multiSelect) {
                        selectedItems.add(imageRes);
                        View selectView = view.findViewById(R.id.selectView);
                        if (selectView != null) {
                            selectView.setVisibility(View.VISIBLE);
                        }
                        selectedPosition = pos;
                        selectedView = view;
                    } else {
                        // In single-select mode the overlay on the previously remembered row is
                        // hidden before this row takes its place, and the list shrinks to this one
                        // image; for example, tapping row 3 while row 1 is selected leaves
                        // selectedItems holding only image 3.
                        if (selectedView != null) {
                            View selectView = selectedView.findViewById(R.id.selectView);
                            if (selectView != null) {
                                selectView.setVisibility(View.GONE);
                            }
                        }
                        selectedView = view;
                        selectedPosition = pos;
                        View selectView = view.findViewById(R.id.selectView);
                        if (selectView != null) {
                            selectView.setVisibility(View.VISIBLE);
                        }
                        selectedItems.clear();
                        selectedItems.add(imageRes);
                    }
                }
            }
        }
    }

    /**
     * 根据位置选中项
     */
    public boolean selectPosition(int position) {
        // Asking for the already remembered position returns false with no change. Only the list
        // and position are updated, not any overlay, so rows show the change only when getView
        // redraws them.
        if (images != null && selectedPosition != position) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            if (position >= 0 && position < images.size()) {
                selectedItems.clear();
                selectedPosition = position;
                selectedItems.add(images.get(position));
                return true;
            }
        }
        return false;
    }

    /**
     * 设置是否是多选模式
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public int getCount() {
        // With no list set it still reports one row; getView then finds no item and returns the
        // inflated row without setting any images.
        return images != null ? images.size() : 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        if (convert == null) {
            convert = LayoutInflater.from(context).inflate(R.layout.view_image_list_item2, parent, false);
        }
        // The position is stored as a string so that toggleSelection can read it back with
        // parseInt.
        convert.setTag(position + "");
        MVMyImageView imgView = (MVMyImageView) convert.findViewById(R.id.imgView);
        imgView.setName("ImageListAdapter2_image");
        MVMyImageView transView = (MVMyImageView) convert.findViewById(R.id.imgView2);
        transView.setName("ImageListAdapter2_trams");

        // When no row is remembered, row 0 becomes the remembered view if its image is already
        // selected, as it is after setItems. A later single-select tap can then hide that row's
        // overlay.
        if (selectedView == null && position == 0) {
            MVVideoImageRes selectedRes = getItem(0);
            if (selectedRes != null && selectedItems.contains(selectedRes)) {
                selectedView = convert;
                selectedPosition = 0;
            }
        }

        MVVideoImageRes imageRes = getItem(position);
        if (imageRes != null) {
            Bitmap bitmap = imageRes.loadBitmap();
            // A null or recycled bitmap is skipped, so a reused row keeps whatever picture it last
            // showed.
            if (bitmap != null && !bitmap.isRecycled()) {
                imgView.setImageBitmap(imageRes.loadBitmap());
            }
            View selectView = convert.findViewById(R.id.selectView);
            if (selectView != null) {
                if (imageRes != null && selectedItems != null) {
                    if (selectedItems.contains(imageRes)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }

            Bitmap transBitmap = null;
            MVTransRes transRes = imageRes.getTransition();
            if (transRes != null) {
                // The cache is a HashMap keyed by the transition object, so lookups depend on
                // MVTransRes equality. A missing or recycled entry is reloaded and stored back.
                if (transBitmaps.containsKey(transRes)) {
                    transBitmap = transBitmaps.get(transRes);
                }
                if (transBitmap == null || transBitmap.isRecycled()) {
                    transBitmap = transRes.loadBitmap(context);
                    transBitmaps.put(transRes, transBitmap);
                }
            } else {
                // Images without a transition share one fallback thumbnail, decoded from an asset
                // and cached under defaultTrans. A failed read is only printed, and the thumbnail
                // is cleared further down.
                if (transBitmaps.containsKey(defaultTrans)) {
                    transBitmap = transBitmaps.get(defaultTrans);
                }
                if (transBitmap == null || transBitmap.isRecycled()) {
                    try {
                        InputStream in = context.getResources().getAssets().open("trans/group/none.jpg");
                        try {
                            transBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (transBitmap != null && !transBitmap.isRecycled()) {
                        transBitmaps.put(defaultTrans, transBitmap);
                    }
                }
            }

            // Clearing the thumbnail matters because rows are reused and would otherwise keep
            // another image's transition.
            if (transBitmap != null && !transBitmap.isRecycled()) {
                transView.setImageBitmap(transBitmap);
            } else {
                transView.setImageBitmap(null);
            }
        }
        return convert;
    }

    /**
     * 设置
     */
    public void setItems(List<MVVideoImageRes> images) {
        // Replacing the data resets all selection state, then preselects the first image when the
        // list is non-empty. A null or empty list leaves nothing selected, with position -1.
        this.images = images;
        selectedItems.clear();
        selectedView = null;
        selectedPosition = -1;
        if (this.images != null && this.images.size() > 0) {
            selectedItems.add(this.images.get(0));
            selectedPosition = 0;
        }
    }

    /**
     * 取消选中
     */
    public void clearSelection() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // Only the list is emptied; the remembered view and position are kept.
        selectedItems.clear();
    }

    public void setItemSelectListener(ItemSelectListener listener) {

    }

    public interface ItemSelectListener {

    }

}
