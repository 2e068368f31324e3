/*
 * Binds the slide list of a SlideShowController to list rows, drawing each item's icon or color,
 * its shown duration, its transition length and a transition thumbnail, and tracks which items are
 * selected. getCount and getItem read straight from the controller, so the adapter keeps no copy
 * of the items. Only the selected list, the last marked row view and its position are held here.
 * setDataSource resets the selection to the first item, and toggleSelection and selectPosition
 * change it afterwards, in single or multi mode as set by setSelectMode. Missing icons are
 * reported through ItemLoadListener rather than loaded here, while transition thumbnails are
 * loaded and cached by the adapter itself.
 */
package com.dorvaTro.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.slideshow.playback.SlideShowController;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.widget.MVMyImageView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListAdapter2 extends BaseAdapter
{
    private Context context;
    private SlideShowController source = null;
    /**
     * Selected items in the order they were picked; getView shows the marker on any row whose item
     * is in this list.
     */
    private List<InputRes> selected = new ArrayList<>();
    /**
     * Row last marked by toggleSelection, or adopted by getView for position 0; single mode hides
     * this row's marker before marking another.
     */
    private View selectedView = null;
    /**
     * -1 means nothing is marked; selectPosition ignores a request for the position already held
     * here.
     */
    private int selectedPosition = 0;
    private boolean selectMode = false;

    private ItemLoadListener listener;

    /**
     * Transition thumbnails keyed by transition resource, with defaultTrans as the key for items
     * without one; recycled entries are reloaded on the next getView.
     */
    private Map<MVTransRes, Bitmap> bitmapCache = new HashMap<>();
    private MVTransRes defaultTrans = new MVTransRes();
    
    public ImageListAdapter2(Context context)
    {
        this.context = context;
    }
    
    /**
     * Returns the live list, so callers see the adapter's selection and can change it.
     */
    public List<InputRes> getSelectedItems()
    {
        return selected;
    }
    
    @Override
    public InputRes getItem(int position)
    {
        if (source != null)
        {
            return source.getResource(position);
        }
        return null;
    }
    
    /**
     * Selects every resource of the controller, replacing the current selection; without a
     * controller the selection is left as it is. Row markers follow only on the next getView.
     */
    public void loadItems()
    {
        if (selected == null)
        {
            selected = new ArrayList<>();
        }
        
        if (source != null)
        {
            selected.clear();
            selected.addAll(source.getResources());
        }
    }

    public void toggleSelection(View view, int position)
    {
        if (view instanceof FrameLayout)
        {
            if (selected == null)
            {
                return;
            }
            
            // The position argument is replaced by the text tag that getView stores on the row, so
            // a row tagged "3" toggles item 3; the view must be a row built by getView.
            position = Integer.parseInt((String) view.getTag());
            
            InputRes value = getItem(position);
            if (value != null)
            {
                //从选择的列表删除
                if (selected.contains(value))
                {
                    // Tapping an item that is already selected deselects it in either mode and
                    // forgets the remembered row and position.
                    selected.remove(value);

                    View selectId = view.findViewById(R.id.selectView);
                    if (selectId != null)
                    {
                        selectId.setVisibility(View.GONE);
                    }

                    selectedPosition = -1;
                    selectedView = null;
                }
                else
                {
                    //多选模式，拼接
                    if (selectMode)
                    {
                        // Multi mode appends, so earlier picks stay selected.
                        selected.add(value);

                        View selectId = view.findViewById(R.id.selectView);
                        if (selectId != null)
                        {
                            selectId.setVisibility(View.VISIBLE);
                        }

                        selectedPosition = position;
                        selectedView = view;
                    }
                    else
                    {
                        //从界面的元素取消选择
                        if (selectedView != null)
                        {
                            // Only the tapped row is otherwise changed here, so the previously
                            // marked row has its marker hidden directly.
                            View selectId = selectedView.findViewById(R.id.selectView);
                            if (selectId != null)
                            {
                                selectId.setVisibility(View.GONE);
                            }
                        }

                        selectedView = view;
                        selectedPosition = position;

                        //设置当前选择元素
                        View selectId = view.findViewById(R.id.selectView);
                        if (selectId != null)
                        {
                            selectId.setVisibility(View.VISIBLE);
                        }

                        // Single mode keeps exactly one item: the list is emptied before the
                        // tapped one is added.
                        selected.clear();
                        selected.add(value);
                    }
                }
            }
        }
    }
    
    /**
     * Makes the item at position the only selection and returns true; returns false with no change
     * when there is no controller, the position is already current, or it lies outside 0 to count
     * minus one. No views are touched, so markers change only when rows are redrawn.
     */
    public boolean selectPosition(int position)
    {
        if (source == null || selectedPosition == position)
        {
            return false;
        }

        if (selected == null)
        {
            selected = new ArrayList<InputRes>();
        }

        if (position >= 0 && position < source.getResourceCount())
        {
            selected.clear();
            selectedPosition = position;
            selected.add(source.getResource(position));
            return true;
        }

        return false;
    }

    public void setListener(ItemLoadListener listener)
    {
        this.listener = listener;
    }

    /**
     * Replacing the controller drops the old selection and preselects item 0 when the new source
     * has items; with a null or empty source nothing is selected and the position is -1.
     */
    public void setDataSource(SlideShowController source)
    {
        this.source = source;
        
        selected.clear();
        selectedView = null;
        selectedPosition = -1;
        if (this.source != null) 
        {
            if (this.source.getResourceCount() > 0)
            {
                selected.add(this.source.getResource(0));
                selectedPosition = 0;
            }
        }
    }
    
    @Override
    public int getCount()
    {
        if (source != null)
        {
            return source.getResourceCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_video_edit_image_list_item2, parent, false);
        }
        
        // The row stores its position as text for toggleSelection to read back; recycled rows get
        // the tag overwritten.
        convertView.setTag("" + position);
        
        MVMyImageView imageView = (MVMyImageView) convertView.findViewById(R.id.imgView);
        imageView.setName("ImageListAdapter2_image");
        MVMyImageView traImageView = (MVMyImageView) convertView.findViewById(R.id.imgView2);
        traImageView.setName("ImageListAdapter2_trams");
        
        // Until a row has been marked, the row drawn for position 0 is adopted as the marked row
        // if item 0 is selected, matching setDataSource's preselection so single mode can later
        // unmark it.
        if (selectedView == null && position == 0)
        {
            InputRes value = getItem(0);
            if (value != null)
            {
                if (selected.contains(value))
                {
                    selectedView = convertView;
                    selectedPosition = 0;
                }
            }
        }
        
        InputRes value = getItem(position);
        if (null == value) return convertView;
        
        imageView.setTag("MVImageListView" + value.id);


        // Items of type 2 show their color with no bitmap; all others show the cached icon on
        // black.
        if (value.type == 2)
        {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(value.color);
        }
        else
        {
            imageView.setBackgroundColor(Color.BLACK);

            Bitmap iconBitmap = source.iconCache.getBitmap(value.getIconPath2());
            if (iconBitmap != null && !iconBitmap.isRecycled())
            {
                imageView.setImageBitmap(iconBitmap);
            }
            else
            {
                // A missing or recycled icon is left to the listener to load; the row is not
                // redrawn here.
                if (listener != null)
                {
                    listener.onItemNeeded(value);
                }
            }
        }
        
        //设置时长
        TextView show_duration = (TextView) convertView.findViewById(R.id.show_duration);
        if (show_duration != null)
        {
            // The shown length leaves out the transition: 5000 ms with a 1500 ms transition gives
            // 3500 ms, printed as 00:03.50 (minutes, seconds, hundredths).
            int duration = value.duration - value.getTransitionDurationMs();
            int seconds = duration / 1000;
            show_duration.setText(String.format("%02d:%02d.%02d", seconds / 60, seconds % 60, (duration % 1000) / 10));
        }

        //设置转场时长
        TextView show_tran = (TextView) convertView.findViewById(R.id.show_duration2);
        if (show_tran != null)
        {
            int duration = value.getTransitionDurationMs();
            // Without a transition the label is hidden but keeps its space; 1500 ms prints as
            // 1.50S.
            if (duration > 0)
            {
                show_tran.setVisibility(View.VISIBLE);

                show_tran.setText(String.format("%d.%dS", duration / 1000 % 60, (duration % 1000) / 10));
            }
            else
            {
                show_tran.setVisibility(View.INVISIBLE);
            }
        }
        
        //设置选择标识
        View selectId = convertView.findViewById(R.id.selectView);
        // Visibility is set on every call because a recycled row carries the marker state of its
        // previous item.
        if (selectId != null)
        {
            if (value != null && selected != null)
            {
                if (selected.contains(value))
                {
                    selectId.setVisibility(View.VISIBLE);
                }
                else
                {
                    selectId.setVisibility(View.GONE);
                }
            }
            else
            {
                selectId.setVisibility(View.GONE);
            }
        }

        ImageView t = (ImageView)convertView.findViewById(R.id.resType);
        if (t != null)
        {
            t.setVisibility(View.VISIBLE);
            if (value.type == 0)
            {
                t.setSelected(true);
            }
            else
            {
                t.setSelected(false);
            }
        }

        MVTransRes transRes = value.getTransition();
        Bitmap tramBitmap = null;
        if (transRes != null) {

            if (bitmapCache.containsKey(transRes)) {
                tramBitmap = bitmapCache.get(transRes);
            }

            // Loads again when there is no entry or the cached bitmap was recycled, storing
            // whatever loadBitmap returns.
            if (tramBitmap == null || tramBitmap.isRecycled())
            {
                tramBitmap = transRes.loadBitmap(context);
                bitmapCache.put(transRes, tramBitmap);
            }

        } else {

            if (bitmapCache.containsKey(defaultTrans)) {
                tramBitmap = bitmapCache.get(defaultTrans);
            }

            if (tramBitmap == null || tramBitmap.isRecycled())
            {
                // Items without a transition share one thumbnail decoded from the app assets; a
                // failed open or decode is logged and leaves it null.
                try {

                    InputStream input = context.getResources().getAssets().open("trans/group/none.jpg");
                    tramBitmap = BitmapFactory.decodeStream(input);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Only a usable bitmap is cached, so a failure is tried again for the next row.
                if (tramBitmap != null && !tramBitmap.isRecycled())
                {
                    bitmapCache.put(defaultTrans, tramBitmap);
                }
            }

        }

        if (tramBitmap != null && !tramBitmap.isRecycled())
        {
            traImageView.setImageBitmap(tramBitmap);
        }
        else
        {
            // Clearing the image keeps a recycled row from showing another item's thumbnail.
            traImageView.setImageBitmap(null);
        }
        return convertView;
    }

    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
    }

    /**
     * Empties the selection without touching selectedView, selectedPosition or any row marker.
     */
    public void clearSelection()
    {
        if (selected == null)
        {
            selected = new ArrayList<InputRes>();
        }
        else
        {
            selected.clear();
        }
    }

    /**
     * Called from getView for each item whose icon is not in the controller's icon cache, again on
     * every redraw until it is there.
     */
    public interface ItemLoadListener
    {
        void onItemNeeded(InputRes item);
    }
}
