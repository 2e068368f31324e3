/*
 * Builds a panel with a draggable image grid, a total count label, a push button and a three-state
 * selection button. Drag swaps reorder the caller's list in place and refresh the adapter, while
 * deletes, clicks, touch-downs and push taps go to ImageListViewListener. The selection button
 * cycles the adapter through off, single selection and select-all, and its label changes to match.
 * setCurSelect lets the caller scroll to and select an item, but the first call after a tap in the
 * grid does nothing.
 */
package org.cynefen.slideshow.widget.edit.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.widget.adapter.ImageListAdapter;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVImageListView extends LinearLayout {
    private MVDragGridView gridView;
    private TextView totalText;
    private ImageListAdapter adapter;
    private List<MVVideoImageRes> srcList = null;
    private ImageListViewListener imageListViewListener;
    /**
     * The button's selected state means selection mode is on, and multiSelect separates single
     * selection from select-all.
     */
    private Button mutiSelButton = null;
    private boolean multiSelect = false;
    private boolean selectMode;
    private Context context;

    /**
     * Defers the selection button's adapter and label changes to a later message on the thread
     * that built this view.
     */
    Handler handler = new Handler();
    /**
     * Set by an item tap and cleared by the next setCurSelect, which then returns at once.
     */
    private boolean skipScroll = false;

    public MVImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MVImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_list, this, true);
        this.context = context;
        gridView = (MVDragGridView) findViewById(R.id.gridView);
        totalText = (TextView) findViewById(R.id.total_text);

        // Only forwarded; the expanded look is set from outside through setExpandStatu.
        findViewById(R.id.push_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageListViewListener != null) {
                    imageListViewListener.onPushClick();
                }

            }
        });

        mutiSelButton = (Button) findViewById(R.id.muti_sel);
        mutiSelButton.setText(this.context.getText(R.string.muti_sel));
        mutiSelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three states: an unselected button means off, selected with multiSelect false
                // means single selection, and selected with multiSelect true means select-all.
                // Each press moves to the next state, and select-all goes back to off.
                if (v != null) {
                    if (v.isSelected()) {
                        // Select-all to off: the flags and button state change at once, while the
                        // adapter is cleared in the posted runnable.
                        if (multiSelect) {
                            multiSelect = false;
                            selectMode = false;
                            v.setSelected(false);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setSelectionMode(false);
                                        adapter.clearSelection();
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (mutiSelButton != null) {
                                        mutiSelButton.setText(MVImageListView.this.context
                                                .getText(R.string.muti_sel));
                                    }

                                }
                            });

                        } else {
                            // Single selection to select-all: the button stays selected, and the
                            // flags change only inside the posted runnable, so a second press
                            // before it runs still sees multiSelect false.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    multiSelect = true;
                                    selectMode = true;
                                    if (adapter != null) {
                                        adapter.setSelectionMode(true);
                                        adapter.selectAll();
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (mutiSelButton != null) {
                                        mutiSelButton.setText(MVImageListView.this.context
                                                .getText(R.string.single_sel));
                                    }
                                }
                            });

                        }
                    } else {
                        // Off to single selection: nothing is preselected, and the label now
                        // offers select-all.
                        v.setSelected(true);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                multiSelect = false;
                                selectMode = true;
                                if (adapter != null) {
                                    adapter.setSelectionMode(true);
                                }
                                if (mutiSelButton != null) {
                                    mutiSelButton.setText(MVImageListView.this.context.getText(R.string.sel_all));
                                }
                            }
                        });

                    }
                }

            }
        });

        adapter = new ImageListAdapter(context);
        adapter.setDeleteListener(new ImageListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // The listener hears of the delete first, and the grid is redrawn afterwards.
                if ( imageListViewListener != null ) {
                    imageListViewListener.onItemDeleted(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);

        gridView.setOnChangeListener(new MVDragGridView.OnChangeListener() {
            @Override
            public void onTouchDown() {
                // Called on every touch-down, not only when a long press starts a drag.
                if (imageListViewListener != null ) {
                    imageListViewListener.onDragStart();
                }
            }

            @Override
            public void onPositionChanged(int from, int to) {
                Log.i("SlideShow", "Switch from " + from + "  to " + to);
                if (srcList == null) {
                    return;
                }
                // Indexes at or past the end are ignored, with no refresh or callback.
                if (to >= srcList.size() || from >= srcList.size()) {
                    return;
                }

                MVVideoImageRes mvi = null;
                // Neighbours swap: [A, B, C] with from 1 to 2 removes C and reinserts it at 1,
                // giving [A, C, B].
                if ((to - from) == 1) {
                    if (to < srcList.size() && from >= 0) {
                        mvi = srcList.remove(to);
                        srcList.add(from, mvi);
                    }
                } else if ((from - to) == 1) {
                    if (from < srcList.size() && to >= 0) {
                        mvi = srcList.remove(from);
                        srcList.add(to, mvi);
                    }
                } else if (from > to) {
                    // A backward jump inserts at to and shifts the items between one place later:
                    // from 4 to 1 on [A, B, C, D, E] gives [A, E, B, C, D].
                    if (from >= 0 && from < srcList.size()) {
                        mvi = srcList.remove(from);
                    }
                    if (mvi != null) {
                        if (to >= 0 && to < srcList.size()) {
                            srcList.add(to, mvi);
                        } else if (to >= 0) {
                            srcList.add(mvi);
                        } else {
                            srcList.add(0, mvi);
                        }
                    }
                } else {
                    // A forward jump removes first, so the item ends at index to: from 1 to 3 on
                    // [A, B, C, D, E] gives [A, C, D, B, E]; a to equal to the new size appends.
                    if (from >= 0 && from < srcList.size()) {
                        mvi = srcList.remove(from);
                    }

                    if (mvi != null) {
                        if (to >= 0 && to < srcList.size()) {
                            srcList.add(to, mvi);
                        } else if (to < 0) {
                            srcList.add(0, mvi);
                        } else {
                            srcList.add(mvi);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (imageListViewListener != null) {
                    imageListViewListener.onOrderChanged();
                }
            }

            @Override
            public void onDragEnd() {
                // Redraws the grid once an active drag is lifted or cancelled.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tap so that the next setCurSelect neither scrolls nor reselects.
                skipScroll = true;
                if(adapter!=null){
                    adapter.toggleSelection(view,position);
                }
                if ( imageListViewListener != null ) {
                    imageListViewListener.onItemClicked(position);
                }
            }
        });
    }

    /**
     * Returns the adapter's selected items, or null when there is no adapter.
     */
    public List<MVVideoImageRes> getSelectList() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return null;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls pos to the top of the grid and selects it, redrawing only when selectPosition
     * returns true; a call right after an item tap just clears skipScroll.
     */
    public void setCurSelect(int pos) {
        if (skipScroll) {
            skipScroll = false;
            return;
        }
        if (gridView != null) {
            gridView.smoothScrollToPositionFromTop(pos, 0);
        }
        if (adapter != null) {
            if (adapter.selectPosition(pos)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors statu onto the selected state of push_imgview, and does nothing if the layout has no
     * such view.
     */
    public void setExpandStatu(boolean statu) {
        if (findViewById(R.id.push_imgview) != null) {

            if (statu) {
                findViewById(R.id.push_imgview).setSelected(true);
            } else {
                findViewById(R.id.push_imgview).setSelected(false);
            }
        }
    }

    public void setImageListViewListener( ImageListViewListener listener){
        imageListViewListener = listener;
    }

    /**
     * Also rewrites the total label from the Total_Cnt format string with the list size; a null
     * list leaves the label unchanged.
     */
    public void setSrcList(List<MVVideoImageRes> list){
        srcList = list;
        if(adapter != null){
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
        if (srcList != null) {
            String str = context.getString(R.string.Total_Cnt);
            totalText.setText(String.format(str, srcList.size()));
        }
    }

    /**
     * onDragStart is called for every touch-down in the grid, and onPushClick for taps on
     * push_view.
     */
    public interface ImageListViewListener {
        void onOrderChanged();
        void onItemDeleted(int position);
        void onItemClicked(int position);
        void onDragStart();
        void onPushClick();
    }
}
