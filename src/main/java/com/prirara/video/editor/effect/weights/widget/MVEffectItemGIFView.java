/*
 * A GIF view that reports a press and its end to a FingerActionListener while still passing every
 * event to the superclass. ACTION_DOWN records the start point, resets actionDone and calls
 * onFingerDown. Whichever comes first, a drag past twice the touch slop, ACTION_UP or
 * ACTION_CANCEL, calls onFingerUp, and actionDone makes that happen at most once per gesture.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import pl.droidsonroids.gif.GifImageView;

public class MVEffectItemGIFView extends GifImageView {
    private int touchSlop;
    private float downY;
    private float downX;
    private MVEffectItemGIFView.FingerActionListener fingerListener;
    /**
     * Set once onFingerUp has been sent for the current gesture, and reset on ACTION_DOWN.
     */
    private boolean actionDone = false;

    public MVEffectItemGIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    public MVEffectItemGIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        if (context == null) {
            // Without a context, the unscaled framework constant is used instead of the
            // density-scaled slop.
            touchSlop = ViewConfiguration.getTouchSlop();
        } else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer index bits; secondary-pointer down and up actions match no
        // case and only reach the superclass.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                actionDone = false;
                if (fingerListener != null) {
                    fingerListener.onFingerDown();
                }
                Log.e("tag", "action_down");
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Only positive deltas count, so the gesture ends on a drag right or down of more
                // than twice the slop, for example more than 16 px with a slop of 8; dragging left
                // or up never ends it.
                if (deltaX > touchSlop * 2 || deltaY > touchSlop * 2) {
                    if (!actionDone) {
                        actionDone = true;

                        if (fingerListener != null) {
                            fingerListener.onFingerUp();
                        }
                        // Clears the pressed look once the drag has ended the gesture.
                        this.setPressed(false);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (!actionDone) {
                    actionDone = true;
                    if (fingerListener != null) {
                        fingerListener.onFingerUp();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!actionDone) {
                    actionDone = true;
                    if (fingerListener != null) {
                        fingerListener.onFingerUp();
                    }
                }
                break;

        }
        // The superclass always gets the event and decides the return value, so GIF view handling
        // is unchanged.
        return super.onTouchEvent(event);
    }

    public void setFingerAction(MVEffectItemGIFView.FingerActionListener fingerAction) {
        this.fingerListener = fingerAction;
    }

    public interface FingerActionListener {
        void onFingerDown();

        void onFingerUp();
    }
}
