/*
 * Bottom bar offering five style choices, each a RhythmFilterItem that gets a fixed type from 0 to
 * 4 when the layout is inflated. One icon bitmap is loaded and shared by all five items. Each
 * item's scale depends on the time since setTopTime last reset the start. A click selects only the
 * clicked item and then reports its type to the FilterTypeListener. Confirm and cancel both close
 * the bar and recycle the shared icon.
 */
package com.prirara.video.editor.effect.ui.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.rhythm.core.BitmapLoader;
import com.prirara.video.editor.effect.ui.rhythm.core.BitmapRequest;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.libads.DisplayUtils;

/***
 * auto rhythm filter
 */
public class RhythmFilterView extends MVNormalOpBar implements View.OnClickListener {

    private RhythmFilterItem itemType0;
    private RhythmFilterItem itemType1;
    private RhythmFilterItem itemType2;
    private RhythmFilterItem itemType3;
    private RhythmFilterItem itemType4;
    private FilterTypeListener listener;
    /**
     * Stays zero until setTopTime(true), so the elapsed time is large and the scale computed in
     * loadIcon is 1.0.
     */
    private long startTime;
    private Bitmap iconBitmap;

    public RhythmFilterView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public RhythmFilterView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected String getTile() {
        return "Style";
    }

    @Override
    public void onConfirm() {
        dismiss();
        // The items still point at this bitmap, but RhythmFilterItem skips recycled bitmaps, and a
        // later loadIcon loads a fresh copy.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    @Override
    protected void onCancel() {
        dismiss();
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    @Override
    protected void inflateLayout(Context context) {
        // Each item is looked up by id and may be missing from the layout, which is why every use
        // below checks for null.
        LayoutInflater.from(context).inflate(R.layout.view_rhythm_filter_layout, this, true);

        itemType0 = findViewById(R.id.item_type_0);

        if (itemType0 != null) {
            itemType0.setType(0);
            itemType0.setOnClickListener(this);
        }

        itemType1 = findViewById(R.id.item_type_1);
        if (itemType1 != null) {
            itemType1.setType(1);
            itemType1.setOnClickListener(this);
        }

        itemType2 = findViewById(R.id.item_type_2);
        if (itemType2 != null) {
            itemType2.setType(2);
            itemType2.setOnClickListener(this);
        }

        itemType3 = findViewById(R.id.item_type_3);
        if (itemType3 != null) {
            itemType3.setType(3);
            itemType3.setOnClickListener(this);
        }
        itemType4 = findViewById(R.id.item_type_4);
        if (itemType4 != null) {
            itemType4.setType(4);
            itemType4.setOnClickListener(this);
        }
        initBar();

    }

    public void loadIcon(final Context context) {
        if (context == null) return;
        // The load and the scale update run later on the UI thread, not inside the caller's frame.
        post(new Runnable() {
            @Override
            public void run() {

                // The icon is loaded only when none is held or the held one was recycled;
                // otherwise repeated calls reuse it.
                if (iconBitmap == null || iconBitmap.isRecycled()) {
                    String iconResUrl = "rhythm/rhythm_filter_icon.jpg";
                    if (!TextUtils.isEmpty(iconResUrl)) {
                        int iconSize = DisplayUtils.dip2px(context, 76.0f);
                        BitmapLoader loader = new BitmapLoader();
                        Bitmap bitmap = loader.loadBitmap(context, new BitmapRequest(iconSize, iconSize, iconResUrl, true));
                        if (bitmap != null && !bitmap.isRecycled()) {
                            iconBitmap = bitmap;
                        }
                    }
                }

                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    // Elapsed seconds are multiplied by 1.5, subtracted from 0.3, clamped to
                    // 0..0.3 and added to 1. So 0ms gives 1.3, 100ms gives 1.15, and 200ms or more
                    // gives 1.0.
                    float time = (System.currentTimeMillis() - startTime) * 1.5f / 1000.0f;
                    float range = 0.3f;
                    time = range - time;
                    if (time < 0) time = 0;
                    if (time > range) time = range;
                    float scale = time + 1.0f;
                    // Items of type 0 and 1 drop the scale in setScale, so only types 2 to 4
                    // appear enlarged.
                    if (itemType0 != null) {
                        itemType0.setBitmap(iconBitmap);
                        itemType0.setScale(scale);
                        itemType0.invalidate();
                    }
                    if (itemType1 != null) {
                        itemType1.setBitmap(iconBitmap);
                        itemType1.setScale(scale);
                        itemType1.invalidate();
                    }
                    if (itemType2 != null) {
                        itemType2.setBitmap(iconBitmap);
                        itemType2.setScale(scale);
                        itemType2.invalidate();
                    }
                    if (itemType3 != null) {
                        itemType3.setBitmap(iconBitmap);
                        itemType3.setScale(scale);
                        itemType3.invalidate();
                    }

                    if (itemType4 != null) {
                        itemType4.setBitmap(iconBitmap);
                        itemType4.setScale(scale);
                        itemType4.invalidate();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view instanceof RhythmFilterItem) {
            RhythmFilterItem item = (RhythmFilterItem) view;
            // The item's type is the value given in inflateLayout, so the selection and the
            // reported type agree.
            setSelectType(item.getType());
            if (listener != null) listener.onTypeSelected(item.getType());
        }
    }

    public void setIRhythmFiler(FilterTypeListener listener) {
        this.listener = listener;
        // loadIcon posts again itself, so the icon is loaded two UI message turns after this call.
        post(new Runnable() {
            @Override
            public void run() {
                loadIcon(getContext());
            }
        });
    }

    public void setSelectType(int type) {
        // All items are cleared first, so at most one stays selected; a type outside 0 to 4 leaves
        // none selected.
        if (itemType0 != null) {
            itemType0.setSelected(false);
        }
        if (itemType1 != null) {
            itemType1.setSelected(false);
        }

        if (itemType2 != null) {
            itemType2.setSelected(false);
        }

        if (itemType3 != null) {
            itemType3.setSelected(false);
        }

        if (itemType4 != null) {
            itemType4.setSelected(false);
        }

        if (type == 0) {
            if (itemType0 != null) {
                itemType0.setSelected(true);
            }
        } else if (type == 1) {
            if (itemType1 != null) {
                itemType1.setSelected(true);
            }
        } else if (type == 2) {
            if (itemType2 != null) {
                itemType2.setSelected(true);
            }
        } else if (type == 3) {
            if (itemType3 != null) {
                itemType3.setSelected(true);
            }
        } else if (type == 4) {
            if (itemType4 != null) {
                itemType4.setSelected(true);
            }
        }
    }

    public void setTopTime(boolean isReset) {
        // Passing false keeps the earlier start time, so the scale keeps following the last reset.
        if (isReset) {
            startTime = System.currentTimeMillis();
        }
    }


    public interface FilterTypeListener {
        void onTypeSelected(int type);
    }
}
