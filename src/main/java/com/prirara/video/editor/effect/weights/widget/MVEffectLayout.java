/*
 * Abstract lane view that draws a list of timeline items of type T through the subclass's
 * drawItem, and switches between an open and a closed height. Heights come from three dimension
 * resources: setOpen resizes the layout params and moves each item's vertical position, stored
 * through getVolume and setVolume, between matching rows. While the lane is open,
 * dispatchTouchEvent hit-tests touches against item rectangles and calls the onItemDown,
 * onItemMove, onItemUp and onTouchCancel hooks. It also forwards events to the RecyclerView given
 * to setBro, depending on allowParentTouch and on whether an item handled the gesture. The initial
 * open state comes from a styled attribute and is applied on the first setLayoutParams call.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.TimelineScale;

import java.util.ArrayList;
import java.util.List;

public abstract class MVEffectLayout<T extends MediaClipInfo> extends View {
    protected List<T> items = new ArrayList<>();
    private boolean opened = false;
    /**
     * Makes sure openByDefault is applied only once, on the first setLayoutParams, when layout
     * params first exist for setOpen to resize.
     */
    private boolean firstLayout = true;
    private boolean openByDefault = false;


    /**
     * Replaced by the density-scaled system slop in initAttributes.
     */
    private float touchSlop = 3;

    private RecyclerView recyclerView;
    private float downX;
    private float downY;
    private boolean moved = false;
    /**
     * Set true on a long click and left for subclasses to read; this class never resets it.
     */
    protected boolean longPressed;

    public MVEffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MVEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EffectLayout);
            // Index 0 of the EffectLayout attributes gives the initial open state; any failure is
            // logged and leaves it false.
            openByDefault = ta.getBoolean(0, false);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from the base constructor, before subclass field initializers run, so subclass
        // implementations must not rely on their own initialized fields here.
        initItems(context);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                onLongPress();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * Open height is three first-dimension rows plus two paddings, and closed height is three
     * second-dimension rows plus two paddings; with 40, 30 and 8 that is 136 open and 106 closed.
     * The context argument only guards against null, since the resources are read through
     * getContext().
     */
    public float computeHeight(Context context) {
        if (context == null) {
            return 0;
        }
        float itemHeightNormal = getContext().getResources().getDimension(2131165379);
        float itemHeightSelected = getContext().getResources().getDimension(2131165381);
        float itemVerticalPadding = getContext().getResources().getDimension(2131165382);
        float selectedHeight = itemHeightNormal * 3 + itemVerticalPadding * 2;
        float normalHeight = itemHeightSelected * 3 + itemVerticalPadding * 2;
        if (opened) {
            return selectedHeight;
        } else {
            return normalHeight;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Read once per event; ACTION_UP may override it to send the event to the RecyclerView.
        boolean parentAllow = allowParentTouch();
        int action = event.getAction();
        // The raw action is compared without masking, so secondary-pointer actions reach only the
        // default path at the bottom.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.dTag("eventssfdfasdsf", "down");
                moved = false;
                downX = event.getX();
                downY = event.getY();
                if (opened && getContext() != null) {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    float itemHeight = getContext().getResources().getDimension(2131165379);
                    T currentItem = null;
                    // the last item whose area contains the touch point wins
                    for (T item : items) {
                        // An item covers x from getSpeed() up to getSpeed() plus the fraction
                        // TimelineScale gives for its duration, and y from getVolume() for one
                        // first-dimension row height; the last matching item wins, and null is
                        // passed when nothing matches.
                        if (item.getSpeed() <= eventX && eventX < item.getSpeed() + TimelineScale.millisToFraction(item.getEndTime() - item.getStartTime())
                                && item.getVolume() <= eventY && eventY < item.getVolume() + itemHeight) {
                            currentItem = item;
                        }
                    }
                    onItemDown(currentItem, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.dTag("eventssfdfasdsf", "move");
                float moveX = event.getX();
                float moveY = event.getY();
                // Either axis moving beyond the slop marks the gesture as a drag and cancels any
                // pending long press; smaller jitter is ignored.
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    moved = true;
                    cancelLongPress();
                    if (opened) {
                        onItemMove(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag, onItemUp receives null and the UP event goes to the RecyclerView
                // if one is set.
                if (moved) {
                    if (opened) {
                        onItemUp(null, event);
                    }
                    setPressed(false);
                    parentAllow = false;
                } else {
                    // A tap while open is hit-tested again; hitting an item unpresses the view and
                    // sends the UP to the RecyclerView.
                    if (getContext() != null && opened) {
                        T currentItem = null;
                        float eventX = event.getX();
                        float eventY = event.getY();
                        float itemHeight = getContext().getResources().getDimension(2131165379);
                        for (T item : items) {
                            if (item.getSpeed() <= eventX && eventX < item.getSpeed() + TimelineScale.millisToFraction(item.getEndTime() - item.getStartTime())
                                    && item.getVolume() <= eventY && eventY < item.getVolume() + itemHeight) {
                                currentItem = item;
                            }
                        }
                        onItemUp(currentItem, event);
                        if (currentItem != null) {
                            setPressed(false);
                            parentAllow = false;
                        }
                    }
                }
                // The UP goes either to the RecyclerView or to this view's normal handling, never
                // both, and is always reported as consumed.
                if (recyclerView != null && !parentAllow) {
                    recyclerView.dispatchTouchEvent(event);
                } else {
                    super.dispatchTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.dTag("eventssfdfasdsf", "cancel");
                if (opened) {
                    onTouchCancel(event);
                }
                // CANCEL is routed the opposite way from UP: to the RecyclerView only while parent
                // touch is allowed.
                if (recyclerView != null && parentAllow) {
                    recyclerView.dispatchTouchEvent(event);
                } else {
                    super.dispatchTouchEvent(event);
                }
                return true;
        }

        LogUtils.dTag("eventssfdfasdsf", "super");
        // Down, move and other events are copied to the RecyclerView while parent touch is allowed
        // and are always handled normally by this view too.
        if (recyclerView != null && parentAllow) {
            recyclerView.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Subclasses return false to stop this lane's events being copied to the RecyclerView.
     */
    protected boolean allowParentTouch() {
        return true;
    }

    protected void onTouchCancel(MotionEvent event) {

    }

    protected void onLongPress() {

    }

    protected void onItemUp(T currentItem, MotionEvent event) {

    }

    protected void onItemMove(MotionEvent event) {

    }

    protected void onItemDown(T currentItem, MotionEvent event) {

    }

    public int getCount() {
        return items.size();
    }

    /**
     * A new list holding the same item objects, so changing it does not touch the lane while
     * changing items does.
     */
    public List<T> getItemsCopy() {
        return new ArrayList<>(items);
    }

    /**
     * Subtracts one row height from the current total, giving the top of the last row: with 40, 30
     * and 8 that is 136 − 40 = 96 open and 106 − 30 = 76 closed.
     */
    public float getMaxY() {
        float normalHeight = getContext().getResources().getDimension(2131165379);
        float selectedHeight = getContext().getResources().getDimension(2131165381);
        float itemVerticalPadding = getContext().getResources().getDimension(2131165382);

        float totalSelectItemHeight = computeHeight(getContext());
        return totalSelectItemHeight - (opened ? normalHeight : selectedHeight);
    }


    protected abstract void initItems(Context context);

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            for (int i = 0; i < items.size(); i++) {
                drawItem(canvas, items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void drawItem(Canvas canvas, T item);

    /**
     * The RecyclerView stored here receives the forwarded touch events.
     */
    public void setBro(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public void setIEffectInterface(EffectInterface iEffectInterface) {

    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // setOpen calls setLayoutParams itself; clearing the flag first stops that call from
        // re-entering this block.
        if (firstLayout) {
            firstLayout = false;
            setOpen(openByDefault);
        }
    }

    public void setOpen(boolean open) {
        // Because opened starts false, a closed default returns here and leaves the layout height
        // as inflated.
        if (opened == open) {
            return;
        }
        opened = open;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Without layout params the flag still changes, but nothing is resized and items keep
        // their positions.
        if (getContext() != null && layoutParams != null) {
            float itemHeightNormal = getContext().getResources().getDimension(2131165379);
            float itemHeightSelected = getContext().getResources().getDimension(2131165381);
            float itemVerticalPadding = getContext().getResources().getDimension(2131165382);
            float selectedHeight = itemHeightNormal * 3 + itemVerticalPadding * 2;
            float normalHeight = itemHeightSelected * 3 + itemVerticalPadding * 2;
            if (opened) {
                layoutParams.height = (int) selectedHeight;
                for (T item : items) {
                    // Items in the top row at 0 stay there in both states.
                    if (item.getVolume() == 0) {
                        item.setVolume(0);
                        continue;
                    }
                    // With 40, 30 and 8, the closed height is 106 and its half is 53: an item at
                    // 76 moves to 136 − 40 = 96, and one at 38 moves to 8 + 40 = 48.
                    if (item.getVolume() > normalHeight / 2) {
                        item.setVolume(selectedHeight - itemHeightNormal);
                    } else {
                        item.setVolume(itemVerticalPadding + itemHeightNormal);
                    }
                }
            } else {
                layoutParams.height = (int) normalHeight;
                for (T item : items) {
                    if (item.getVolume() == 0) {
                        item.setVolume(0);
                        continue;
                    }
                    // Closing uses half the open height, 68 with the same numbers: an item at 96
                    // returns to 106 − 30 = 76 and one at 48 returns to 8 + 30 = 38, so open and
                    // close undo each other.
                    if (item.getVolume() > selectedHeight / 2) {
                        item.setVolume(normalHeight - itemHeightSelected);
                    } else {
                        item.setVolume(itemVerticalPadding + itemHeightSelected);
                    }
                }
            }
            // Reapplying the params requests the new layout height; firstLayout is already false,
            // so this does not call setOpen again.
            setLayoutParams(layoutParams);
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming VISIBLE again does not reopen the lane.
        if (visibility == GONE || visibility == INVISIBLE) {
            // Hiding closes the lane, resizing it and moving its items to the closed rows.
            setOpen(false);
        }
    }

    public interface EffectInterface {
    }
}
