/*
 * An adapter that lists image resources as square cells and adds one extra cell at the end showing
 * an add icon. Selection lives in selectedItems, selectedPosition and selectedView.
 * toggleSelection uses it for multiple choice when selectionMode is on, and otherwise for a single
 * choice. Each cell and its delete icon carry their position as a string tag, which the click
 * handlers turn back into an index. A delete click takes the item out of the selection and passes
 * its index to OnDeleteListener. setItems resets the selection to the first item.
 */
package org.cynefen.slideshow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.widget.MVMyImageView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListAdapter extends BaseAdapter {
    private Context context;
    private List<MVVideoImageRes> items = null;
    /**
     * This list holds the selected resources. getView compares each cell's item against it to
     * decide whether the cell shows its highlight.
     */
    private List<MVVideoImageRes> selectedItems = new ArrayList<MVVideoImageRes>();
    /**
     * Every inflated cell is stored here so that single-choice selection can clear the highlight
     * on all cells. The list only grows.
     */
    private List<View> itemViews = new ArrayList<View>();
    private DeleteClickListener deleteClickListener = new DeleteClickListener();
    private Bitmap addIcon = null;
    private View selectedView = null;
    private int selectedPosition = 0;
    private boolean selectionMode = false;
    private OnDeleteListener deleteListener;
    public interface OnDeleteListener{
        void onDelete(int position);
    }
    public ImageListAdapter(Context context) {
        this.context = context;
    }
    public List<MVVideoImageRes> getSelectedItems() {
        return selectedItems;
    }
    @Override
    public MVVideoImageRes getItem(int position) {
        // For the trailing add cell, whose position equals items.size(), this returns null.
        if(items!=null && (position < items.size()))
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }
    /**
     * Replaces the selection with every item. selectedPosition, selectedView and the highlights on
     * screen are left as they are.
     */
    public void selectAll() {
        if(selectedItems == null)
            selectedItems = new ArrayList<>();
        if(items != null) {
            selectedItems.clear();
            selectedItems.addAll(items);
        }
    }
    public void toggleSelection(View v, int position) {
        // Only FrameLayout cells count, and never the last (add) cell. The item is found from the
        // cell's tag, not from the position argument.
        if((v instanceof  FrameLayout) && selectedItems!=null && position != getCount()-1){
            int pos = Integer.parseInt((String)v.getTag());
            MVVideoImageRes resV = getItem(pos);
            if(resV!=null){
                // Tapping a selected item clears its highlight and sets selectedPosition to -1, in
                // either mode.
                if(selectedItems.contains(resV)){
                    selectedItems.remove(resV);
                    View vSel = v.findViewById(R.id.selectView);
                    if(vSel!=null)
                        vSel.setVisibility(View.GONE);
                    selectedPosition = -1;
                    selectedView = null;
                }else{
                    if(selectionMode){
                        selectedItems.add(resV);
                        View vSel = v.findViewById(R.id.selectView);
                        if(vSel!=null)
                            vSel.setVisibility(View.VISIBLE);
                        selectedPosition = pos;
                        selectedView = v;
                    }else {
                        // In single-choice mode, every highlight is cleared first and then the
                        // tapped cell is highlighted. For example, with item 1 selected, tapping
                        // item 3 leaves only item 3 in selectedItems.
                        if(itemViews != null){
                            for(View vItem : itemViews){
                                View vSel = vItem.findViewById(R.id.selectView);
                                if (vSel.getVisibility() == View.VISIBLE) {
                                    vSel.setVisibility(View.GONE);
                                    vItem.invalidate();
                                }
                            }
                        }
                        if(selectedView != null){
                            View vSel = selectedView.findViewById(R.id.selectView);
                            if (vSel != null)
                                vSel.setVisibility(View.GONE);
                            selectedView.invalidate();
                        }
                        selectedView = v;
                        selectedPosition = pos;
                        View vSel = v.findViewById(R.id.selectView);
                        if(vSel!=null)
                            vSel.setVisibility(View.VISIBLE);
                        selectedItems.clear();
                        selectedItems.add(resV);
                    }
                }
            }
        }
    }

    /**
     * 返回单元列表的大小
     */
    @Override
    public int getCount() {
        // The count is one more than the number of items, to make room for the add cell. With 3
        // items it returns 4, and position 3 is the add cell; with no list it returns 1, which is
        // just the add cell.
        if(items!=null)
            return items.size()+1;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_image_list_item, parent, false);
            // Four cells share the screen width minus 40 pixels of gaps. For example, a width of
            // 1080 gives (1080 - 40) / 4 = 260 pixels.
            convertView.getLayoutParams().height = (DisplayUtils.getScreenWidth(context) - 10*4) / 4;//不需要除dm.density
            itemViews.add(convertView);
        }
        // toggleSelection reads this tag back with Integer.parseInt, so the tag must stay the
        // position written as a string.
        convertView.setTag(position+"");
        MVVideoImageRes item = getItem(position);
        // setItems selects item 0 but clears selectedView, so the first cell to be bound takes
        // that role here.
        if(selectedView == null && position == 0 && item!=null){
            if(item!=null && selectedItems.contains(item)) {
                selectedView = convertView;
                selectedPosition = 0;
            }
        }
        // 获取UI组件对象
        MVMyImageView imgView = (MVMyImageView)convertView.findViewById(R.id.imgView);
        imgView.setName("MVImageListAdapter");
        ImageView delBtn = (ImageView)convertView.findViewById(R.id.delete_icon);
        if(imgView == null || delBtn == null) {
            Log.e("MVImageListAdapter", "imgView==null || delBtn==null");
        }else{
            if(position != getCount()-1 && item!=null){
                // The item's image is set only when loadBitmap returns a bitmap that is not
                // recycled.
                Bitmap image = item.loadBitmap();
                if(image!=null && !image.isRecycled())
                    imgView.setImageBitmap(item.loadBitmap());
                imgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imgView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setTag(position+"");
                delBtn.setOnClickListener(deleteClickListener);
            }else {//加载空画面在最后
                // The add icon is decoded from assets once and reused. It is loaded again only if
                // it was recycled. If loading fails, addIcon stays null and the cell is given no
                // image.
                if(addIcon == null || addIcon.isRecycled()) {
                    try {
                        InputStream is = context.getAssets().open("add.png");
                        addIcon = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(addIcon!=null && !addIcon.isRecycled())
                    imgView.setImageBitmap(addIcon);
                else
                    imgView.setImageBitmap(null);
                delBtn.setTag("65535");
                delBtn.setVisibility(View.INVISIBLE);
                // The add icon is drawn smaller than the cell. For example, with a width of 1080
                // it is 260 pixels minus 20dp converted to pixels, on each side.
                int width = DisplayUtils.getScreenWidth(context) - 4*10;
                width = width / 4 - DisplayUtils.dipToPx(context, 20.0F);
                imgView.getLayoutParams().width = width;
                imgView.getLayoutParams().height = width;
            }
        }
        TextView txtView = (TextView)convertView.findViewById(R.id.show_duration);
        if(txtView == null) {
            Log.e("MVImageListAdapter", "textView==null");
        }else{
            if(item!=null && position != getCount()-1) {
                txtView.setVisibility(View.VISIBLE);
                // The label shows where the item ends, as minutes and seconds. For example, a
                // start of 61000 ms plus a duration of 4500 ms gives 65500 ms, so 65 seconds and
                // "01:05", with the remaining milliseconds dropped.
                int time = item.getStartMs() + item.getDurationMs();
                int secs = time / 1000;
                txtView.setText(String.format("%02d:%02d", (int) (secs / 60), (int) (secs % 60)));
            }else{
                txtView.setVisibility(View.INVISIBLE);
            }
        }
        View vSel = convertView.findViewById(R.id.selectView);
        if(vSel == null) {
            Log.e("MVImageListAdapter", "selectView==null");
        }else{
            // Cells are reused for other positions, so the highlight is set again on every bind. A
            // cell becomes selectedView only if exactly one item is selected.
            if(item!=null && selectedItems!=null && selectedItems.contains(item)){
                vSel.setVisibility(View.VISIBLE);
                if(selectedView == null){
                    if(selectedItems != null && selectedItems.size()==1){//初始选择项
                        selectedView = convertView;
                    }
                }
            }else{
                vSel.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    public boolean selectPosition(int position){
        // Returns false if the position is already selected or lies outside the items. Only the
        // selection data changes here; highlights follow on the next getView.
        if(items != null && selectedPosition != position){
            if(selectedItems == null)
                selectedItems = new ArrayList<>();
            if(position>=0 && position<items.size()){
                selectedItems.clear();
                selectedPosition = position;
                selectedItems.add(items.get(position));
                return true;
            }
        }
        return false;
    }
    public void setDeleteListener(OnDeleteListener listener){
        deleteListener = listener;
    }

    public void setSelectionMode(boolean mode){
        // When this is true, taps add to the selection. When it is false, a tap replaces it.
        selectionMode = mode;
    }
    /**
     * 删除按钮监听器
     */
    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The index comes from the delete icon's tag, which getView sets to the cell's
            // position.
            if(v==null || items == null)
                return;
            int index = Integer.parseInt((String)v.getTag());

            if(index>=0 && index<items.size()){
                MVVideoImageRes resV = items.get(index);
                if(selectedItems!=null && selectedItems.contains(resV)) {
                    selectedItems.remove(resV);
                }

            }
            // The listener gets the parsed index whether or not it fell inside the list. Removing
            // the item from the list itself is left to the listener.
            if(deleteListener!= null)
                deleteListener.onDelete(index);
        }
    }
    public void setItems(List<MVVideoImageRes> list) {
        // The list is stored without copying, and the selection goes back to the first item.
        // selectedPosition becomes -1 when the list is null or empty.
        items = list;
        selectedItems.clear();
        selectedView = null;
        selectedPosition = -1;
        if(items!=null && items.size()>0) {
            selectedItems.add(items.get(0));
            selectedPosition = 0;
        }
    }
    /**
     * Empties the selection but leaves selectedPosition and selectedView as they are.
     */
    public void clearSelection(){
        if(selectedItems == null)
            selectedItems = new ArrayList<>();
        selectedItems.clear();
    }
}
