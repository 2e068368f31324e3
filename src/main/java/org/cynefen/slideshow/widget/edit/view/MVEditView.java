/*
 * Hosts an MVDragGridView backed by an ImageListAdapter inside a FrameLayout and keeps a
 * caller-supplied list in step with drag reordering. The grid's swap callbacks move elements of
 * srcList in place and refresh the adapter, while deletes, clicks and touch-downs are forwarded to
 * EditViewListener. Reorders are ignored until setSrcList has given a list.
 */
package org.cynefen.slideshow.widget.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.List;

import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.widget.adapter.ImageListAdapter;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVEditView extends FrameLayout {
    private MVDragGridView gridView;
    private ImageListAdapter adapter;
    /**
     * The same list object passed to setSrcList; reorders mutate it directly.
     */
    private List<MVVideoImageRes> srcList = null;
    private EditViewListener editViewListener;

    public MVEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MVEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_list, this, true);
        gridView = (MVDragGridView) findViewById(R.id.gridView);

        adapter = new ImageListAdapter(context);
        // The listener hears of the delete first, and the grid is redrawn afterwards.
        adapter.setDeleteListener(new ImageListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                if ( editViewListener != null ) {
                    editViewListener.onItemDeleted( position );
                }
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);

        gridView.setOnChangeListener(new MVDragGridView.OnChangeListener() {
            @Override
            public void onTouchDown() {
                // Fires on every touch-down in the grid, before any long press has turned it into
                // a drag.
                if (editViewListener != null ) {
                    editViewListener.onDragStart();
                }
            }

            @Override
            public void onPositionChanged(int from, int to) {
                Log.i("SlideShow", "Switch from " + from + "  to " + to);
                if (srcList == null) {
                    return;
                }
                // Positions at or past the list's end are ignored, with no refresh or callback.
                if (to >= srcList.size() || from >= srcList.size()) {
                    return;
                }

                MVVideoImageRes mvi = null;
                // Neighbouring steps swap two items: [A, B, C] with from 0 to 1 removes B and
                // reinserts it at 0, giving [B, A, C]; the from - to == 1 branch does the same
                // from the other side.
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
                    // A backward jump moves the item earlier and shifts the ones between later:
                    // [A, B, C, D] with from 3 to 1 becomes [A, D, B, C].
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
                    // After removal the list is one shorter, so inserting at to leaves the item at
                    // index to: [A, B, C, D] with from 0 to 2 becomes [B, C, A, D]; a to equal to
                    // the new size appends.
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
                // The refresh and onOrderChanged run after every in-range call, even when a
                // negative index left the list unchanged.
                adapter.notifyDataSetChanged();
                if (editViewListener != null ) {
                    editViewListener.onOrderChanged();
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
                if(adapter!=null){
                    // The adapter toggles the tapped cell's selection before the listener hears of
                    // the click.
                    adapter.toggleSelection(view,position);
                }
                if ( editViewListener != null ) {
                    editViewListener.onItemClicked(position);
                }
            }
        });
    }

    public void setEditViewListener( EditViewListener listener){
        editViewListener = listener;
    }


    public void setSrcList(List<MVVideoImageRes> list){
        srcList = list;
        if(adapter != null){
            adapter.setItems(list);
        }
    }

    public interface EditViewListener {
        void onOrderChanged();
        void onItemDeleted(int position);
        void onItemClicked(int position);
        void onDragStart();
    }

}
