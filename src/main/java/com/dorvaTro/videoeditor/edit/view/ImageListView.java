/*
 * Panel that lists slideshow input images in a draggable grid and forwards user actions to an
 * ImageListListener. The grid's adapter takes its items from a SlideShowController given through
 * setInputOperator, which also supplies thumbnails through its loader and carries out drag
 * reorders. A button cycles the adapter through selection states, and item clicks toggle selection
 * and report a position back. setCurSelect lets the host move the highlight, but it is skipped
 * once after each user click.
 */
package com.dorvaTro.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bitmap.loader.BitmapManager;
import app.bitmap.loader.ImageRequest;
import app.slideshow.playback.SlideShowController;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.List;

import org.cynefen.slideshow.widget.edit.view.MVDragGridView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListView extends LinearLayout {
    private ImageListListener listener;
    /**
     * Handler bound to the thread that built the view. The callbacks below post their UI updates
     * through it.
     */
    Handler handler;
    private ImageListAdapter adapter;
    /**
     * Source of items, counts, moves and thumbnails. It stays null until setInputOperator is
     * called, and every use checks for that.
     */
    private SlideShowController inputOperator = null;
    private MVDragGridView gridView;
    private TextView totalText;
    /**
     * multiSelect and selectMode together track the button's three-step cycle.
     */
    private boolean multiSelect = false;
    private boolean selectMode;
    private Button selectAllButton = null;
    private Context context;
    /**
     * Set by a grid item click and cleared by the next setCurSelect call, which that flag makes
     * return without scrolling or selecting.
     */
    private boolean itemClicked;

    public ImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
        this.itemClicked = false;
        this.setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true puts the layout's children directly into this
        // LinearLayout, which is why the findViewById calls below find them.
        inflater.inflate(R.layout.view_image_list, this, true);
        this.gridView = (MVDragGridView)this.findViewById(R.id.gridView);
        this.totalText = (TextView)this.findViewById(R.id.total_text);
        this.findViewById(R.id.push_view).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ImageListView.this.listener != null) {
                    ImageListView.this.listener.onPushClicked();
                }

            }
        });
        this.selectAllButton = (Button) this.findViewById(R.id.muti_sel);
        this.selectAllButton.setText(this.context.getText(R.string.muti_sel));
        // Each tap moves one step through three states. The first tap selects the button, turns
        // selection on and shows sel_all. The second turns on multiSelect, reloads the items and
        // shows single_sel. The third deselects the button, clears and disables selection, and
        // restores muti_sel.
        this.selectAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (v != null) {
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        // The state change is posted, so it runs after this click handler returns.
                        ImageListView.this.handler.post(new Runnable() {
                            public void run() {
                                ImageListView.this.multiSelect = false;
                                ImageListView.this.selectMode = true;
                                if (ImageListView.this.adapter != null) {
                                    ImageListView.this.adapter.setMultiSelect(true);
                                }

                                if (ImageListView.this.selectAllButton != null) {
                                    ImageListView.this.selectAllButton.setText(ImageListView.this.context.getText(R.string.sel_all));
                                }

                            }
                        });
                    } else if (ImageListView.this.multiSelect) {
                        ImageListView.this.multiSelect = false;
                        ImageListView.this.selectMode = false;
                        v.setSelected(false);
                        ImageListView.this.handler.post(new Runnable() {
                            public void run() {
                                if (ImageListView.this.adapter != null) {
                                    ImageListView.this.adapter.setMultiSelect(false);
                                    ImageListView.this.adapter.clearSelection();
                                    ImageListView.this.adapter.notifyDataSetChanged();
                                }

                                if (ImageListView.this.selectAllButton != null) {
                                    ImageListView.this.selectAllButton.setText(ImageListView.this.context.getText(R.string.muti_sel));
                                }

                            }
                        });
                    } else {
                        ImageListView.this.handler.post(new Runnable() {
                            public void run() {
                                ImageListView.this.multiSelect = true;
                                ImageListView.this.selectMode = true;
                                if (ImageListView.this.adapter != null) {
                                    ImageListView.this.adapter.setMultiSelect(true);
                                    ImageListView.this.adapter.loadItems();
                                    ImageListView.this.adapter.notifyDataSetChanged();
                                }

                                if (ImageListView.this.selectAllButton != null) {
                                    ImageListView.this.selectAllButton.setText(ImageListView.this.context.getText(R.string.single_sel));
                                }

                            }
                        });
                    }
                }

            }
        });
        this.adapter = new ImageListAdapter(context);
        this.adapter.setItemListener(new ImageListAdapter.ItemListener() {
            @Override
            public void onItemAction(int pos) {
                if (ImageListView.this.listener != null) {
                    ImageListView.this.listener.onItemAction(pos);
                }

                // The grid is refreshed after every item action, whether or not a listener is set.
                ImageListView.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onImageNeeded(InputRes input) {
                // A thumbnail is applied only while the resource still belongs to the controller,
                // a loader exists and the bitmap manager has not been released. Requests that fail
                // these checks are ignored.
                if (input != null && ImageListView.this.inputOperator != null && ImageListView.this.inputOperator.containsResource(input) && ImageListView.this.inputOperator.loader != null && !BitmapManager.released) {
                    Bitmap iconBitmap = ImageListView.this.inputOperator.loader.getCachedByPath(input.getIconPath2());
                    if (iconBitmap != null && !iconBitmap.isRecycled()) {
                        if (ImageListView.this.gridView != null) {
                            // Image views are found by the tag MVImageListView followed by the
                            // input id, so the adapter's views must carry that tag for a thumbnail
                            // to appear.
                            ImageView imageView = (ImageView)ImageListView.this.gridView.findViewWithTag("MVImageListView" + (input).id);
                            if (imageView != null) {
                                imageView.setImageBitmap(iconBitmap);
                            }
                        }
                    } else  {//request load it.
                        // On a cache miss, the loaded bitmap is applied to whichever view carries
                        // the returned source's tag when it arrives, not to a view captured now.
                        ImageListView.this.inputOperator.loader.requestLoad(ImageListView.this.context.getApplicationContext(),
                                input, new ImageRequest.ImageLoadListener() {
                                    @Override
                                    public void onImageReady(Bitmap bitmap, InputRes bitmapSrc, String bitmapHost) {
                                        if (bitmap != null && !bitmap.isRecycled() && bitmapSrc != null) {
                                            if (ImageListView.this.gridView != null) {
                                                ImageView imageView = (ImageView)ImageListView.this.gridView.findViewWithTag("MVImageListView" + (bitmapSrc).id);
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnChangeListener(new MVDragGridView.OnChangeListener() {
            @Override
            public void onTouchDown() {
                if (ImageListView.this.listener != null) {
                    ImageListView.this.listener.onDragStarted();
                }

            }

            @Override
            public void onPositionChanged(int from, int oldPosition) {
                if (ImageListView.this.inputOperator != null) {
                    int midEnd = ImageListView.this.inputOperator.getResourceCount();
                    // A move is applied only when both positions lie inside the controller's
                    // resources. For example, with 5 resources, a drag from 2 to 5 is ignored and
                    // no reorder is reported.
                    if (oldPosition < midEnd && from < midEnd) {
                        ImageListView.this.inputOperator.moveResource(from, oldPosition, new SlideShowController.MoveCallback() {
                            @Override
                            public void onComplete() {
                                // The refresh goes through the handler, so it runs on the view's
                                // thread no matter where onComplete is called from.
                                Handler handler = ImageListView.this.handler;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (ImageListView.this.adapter != null) {
                                                ImageListView.this.adapter.notifyDataSetChanged();
                                            }

                                        }
                                    });
                                }

                            }
                        });
                        if (ImageListView.this.listener != null) {
                            ImageListView.this.listener.onReordered();
                        }

                    }
                }
            }

            @Override
            public void onDragEnd() {
                // Once a drag ends, the grid is rebound from the adapter so the items show their
                // final order.
                if (ImageListView.this.adapter != null) {
                    ImageListView.this.adapter.notifyDataSetChanged();
                }

            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                ImageListView.this.itemClicked = true;
                // The selection is read before toggling, so the click can tell whether it hit an
                // item that was already selected.
                List<InputRes> selectList = ImageListView.this.getSelectList();
                boolean isAlready = false;
                if (ImageListView.this.adapter != null) {
                    InputRes item = ImageListView.this.adapter.getItem(pos);
                    if (item != null && selectList != null && selectList.contains(item)) {
                        isAlready = true;
                    }

                    ImageListView.this.adapter.toggleSelect(view, pos);
                }

                if (ImageListView.this.listener != null) {
                    // When an already selected item is clicked, the reported position is the
                    // controller index of the last item still selected after the toggle. Otherwise
                    // the clicked grid position is reported. For example, if the selection
                    // afterwards holds only the item at index 1, clicking an already selected item
                    // at 3 reports 1.
                    if (isAlready) {
                        List<InputRes> curselect = ImageListView.this.getSelectList();
                        if (curselect != null && curselect.size() > 0) {
                            InputRes curSel = curselect.get(curselect.size() - 1);
                            if (ImageListView.this.inputOperator != null && curSel != null) {
                                int curSelPos = ImageListView.this.inputOperator.indexOfResource(curSel);
                                ImageListView.this.listener.onItemClick2(curSelPos);
                            } else {
                                ImageListView.this.listener.onItemClick2(pos);
                            }
                        } else {
                            ImageListView.this.listener.onItemClick2(pos);
                        }
                    } else {
                        ImageListView.this.listener.onItemClick2(pos);
                    }



                }

            }
        });
    }

    public List<InputRes> getSelectList() {
        return this.adapter != null?this.adapter.getSelectList():null;
    }

    /**
     * Skips exactly one call after a user click and clears the flag. Other calls scroll position
     * curselect to the top of the grid and highlight it.
     */
    public void setCurSelect(final int curselect) {
        if (!this.itemClicked) {
            if (this.gridView != null) {
                this.gridView.smoothScrollToPositionFromTop(curselect, 0);
            }

            // The adapter is refreshed only when selectPosition reports a change.
            if (this.adapter != null && this.adapter.selectPosition(curselect)) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.itemClicked = false;
        }

    }

    public void setExpandStatu(final boolean exp) {
        // Does nothing if the inflated layout has no push_imgview.
        if (this.findViewById(R.id.push_imgview) != null) {
            if (exp) {
                this.findViewById(R.id.push_imgview).setSelected(true);
            } else {
                this.findViewById(R.id.push_imgview).setSelected(false);
            }
        }

    }

    public void setImageListViewListener(ImageListListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null still hands null to the adapter, but leaves the total count text unchanged.
     */
    public void setInputOperator(SlideShowController op) {
        this.inputOperator = op;
        if (this.adapter != null) {
            this.adapter.setOperator(op);
            this.adapter.notifyDataSetChanged();
        }

        if (this.inputOperator != null) {
            // Total_Cnt is a format string with one integer slot, which is filled with the
            // resource count.
            String fm = this.context.getString(R.string.Total_Cnt);
            this.totalText.setText(String.format(fm, new Object[]{Integer.valueOf(this.inputOperator.getResourceCount())}));
        }

    }

    /**
     * Same setup as the two-argument constructor, with a default style attribute added.
     */
    public ImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler();
        this.itemClicked = false;
        this.setupViews(context);
    }

    /**
     * Callbacks to the hosting screen. Positions are grid positions, except that onItemClick2 can
     * carry a controller index, as in the click handler.
     */
    public interface ImageListListener {
        void onDragStarted();
        void onPushClicked();
        void onItemClick2(int pos);
        void onReordered();
        void onItemAction(int pos);
    }
}
