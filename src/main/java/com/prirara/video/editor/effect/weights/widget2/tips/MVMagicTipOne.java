/*
 * A full-size tip overlay that inflates mv_magic_tip_one into itself and moves its
 * mv_magic_tip_one_resource view by a margin taken from the screen size. When tapped, it removes
 * itself from its parent and then notifies an optional dismiss listener.
 */
package com.prirara.video.editor.effect.weights.widget2.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class MVMagicTipOne extends FrameLayout {

    private MVMagicTipDismissListener listener;

    public MVMagicTipOne(Context context) {
        super(context);
        init(context);
    }

    public MVMagicTipOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MVMagicTipOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the layout and tap handler are set up however the view is
     * created.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_magic_tip_one, this, true);

        View mv_magic_tip_one_resource = findViewById(R.id.mv_magic_tip_one_resource);
        // The cast needs the resource view's parent in the layout to be a ConstraintLayout;
        // otherwise a ClassCastException is thrown.
        ConstraintLayout.LayoutParams mv_magic_tip_one_resource_params = (ConstraintLayout.LayoutParams) mv_magic_tip_one_resource.getLayoutParams();
        int mv_bottom_menu_height = DisplayUtils.getScreenWidthDp(context);
        // The margin is the screen height minus dip2px of the getScreenWidthDp value plus 100; for
        // a value of 360, dip2px is applied to 460 and the result is subtracted from the screen
        // height.
        mv_magic_tip_one_resource_params.bottomMargin = DisplayUtils.getScreenHeight(context)-DisplayUtils.dip2px(context,mv_bottom_menu_height+50+50);
        mv_magic_tip_one_resource.setLayoutParams(mv_magic_tip_one_resource_params);

        // The tip must still have a ViewGroup parent when tapped; it is detached first, then the
        // listener is called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MVMagicTipOne.this);
                if (MVMagicTipOne.this.listener != null) {
                    MVMagicTipOne.this.listener.onDismissed();
                }
            }
        });
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the callback off.
     */
    public void setListener(MVMagicTipDismissListener listener) {
        this.listener = listener;
    }

    public interface MVMagicTipDismissListener {
        void onDismissed();
    }
}
