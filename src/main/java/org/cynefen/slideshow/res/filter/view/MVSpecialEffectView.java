/*
 * Shows a row of special effects below cancel and confirm buttons and reports the user's choices
 * to one listener. Construction inflates the layout into this frame, then wires the list: effects
 * are read from a SpecialEffectProvider into the adapter, and a click looks up the same provider
 * by position. The provider, adapter and listener fields are shared between setup and the click
 * handlers, and a handler does nothing on the listener while it is unset.
 */
package org.cynefen.slideshow.res.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.nordavia.lib.resource.widget.DMWBHorizontalListView;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectAdapter;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectProvider;
import org.bridazo.musicvideo.slideshowtemp.R;

/**
 * 特效列表选择view
 *
 */
public class MVSpecialEffectView extends FrameLayout {

    private DMWBHorizontalListView filterList;
    private SpecialEffectProvider effectProvider;
    protected SpecialEffectAdapter adapter;
    /**
     * Stays null until setSpecialEffectViewListener is called; every callback site checks for
     * null, so clicks before then are dropped.
     */
    private OnSpecialEffectListener listener;
    private Context context;

    /**
     * The context is stored before initLayout runs because initViews reads it.
     */
    public MVSpecialEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    private void initViews() {
        DisplayUtils.getScreenWidth(context);
        DisplayUtils.dip2px(context, 130.0F);

        filterList = (DMWBHorizontalListView) findViewById(R.id.hrzFilter);
        effectProvider = new SpecialEffectProvider();
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener hears only about positions for which the provider returns a
                // material, but the adapter's highlight moves to the clicked position even when
                // that material is null.
                if (effectProvider != null) {
                    MVSpecialEffectRes material = effectProvider.getMaterial(position);
                    if (material != null) {
                        if (listener != null) {
                            listener.onEffectSelected(position, material);
                        }
                    }
                    if (adapter != null) {
                        adapter.setSelectedPosition(position);
                    }
                }
            }
        });

        // effect list
        int count = effectProvider.getCount();
        // The adapter gets a snapshot of count entries taken in index order, so list position j
        // matches provider index j, which the click handler relies on when it calls
        // getMaterial(position).
        MVSpecialEffectRes[] materials = new MVSpecialEffectRes[count];
        for (int j = 0; j < count; j++) {
            materials[j] = effectProvider.getMaterial(j);
        }
        adapter = new SpecialEffectAdapter(getContext(), materials);
        filterList.setAdapter(adapter);

        findViewById(R.id.edit_view_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.edit_view_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

    }

    /**
     * With attachToRoot true the inflated layout becomes this frame's child; initViews must run
     * afterwards because its findViewById lookups only succeed once those children exist.
     */
    private void initLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.special_effect_view, this, true);
        initViews();
    }

    public void setSpecialEffectViewListener(OnSpecialEffectListener listener) {
        this.listener = listener;
    }

    public interface OnSpecialEffectListener {
        public void onCancel();

        public void onConfirm();

        public void onEffectSelected(int position, MVSpecialEffectRes effectRes);
    }

}
