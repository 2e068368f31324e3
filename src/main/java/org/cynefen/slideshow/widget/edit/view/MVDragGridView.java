/*
 * Turns a GridView into a long-press, drag-to-reorder grid. A touch-down on an item records the
 * coordinates, copies the item's drawing into a bitmap and schedules longPressRunnable. If the
 * finger neither lifts nor leaves the item within dragResponseMs, the item is hidden and a
 * translucent copy is added to the WindowManager. While dragging, onTouchEvent moves that copy,
 * and swapDragItem makes whichever cell lies under the finger the hidden gap and reports each step
 * to OnChangeListener. scrollRunnable scrolls the grid while the finger stays in its top or bottom
 * quarter, and a lift or cancel removes the copy and recycles the bitmap.
 */
package org.cynefen.slideshow.widget.edit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class MVDragGridView extends GridView {

	private OnChangeListener onChangeListener;

	private Bitmap dragBitmap;// 被拖动的item对象的镜像
	private int statusBarHeight;// 状态栏的高度
	private int dragPosition;// 正在拖动的item在数据集所对应的position，用来保存拖动后改变数据集
	private ImageView dragImageView;// 被拖动的view
	/**
	 * Down coordinates come from ACTION_DOWN and move coordinates from onTouchEvent, all in this
	 * grid's coordinate space; scrollRunnable reads the moveX and moveY fields.
	 */
	private int downX, downY, moveX, moveY;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Raw screen position minus grid position at touch-down, used to turn grid coordinates into
	 * screen coordinates for the floating copy.
	 */
	private int touchOffsetX, touchOffsetY;
	/**
	 * Set on each touch-down to three quarters and one quarter of the grid height; a finger below
	 * the first or above the second triggers auto-scroll.
	 */
	private int scrollDownThreshold, scrollUpThreshold;
	private Vibrator vibrator;
	/**
	 * Hold time in milliseconds before a press becomes a drag; the default is 1000 and
	 * setDragResponseMS changes it.
	 */
	private long dragResponseMs = 1000;
	/**
	 * True from the moment longPressRunnable fires until the drag ends; while it is true
	 * onTouchEvent consumes every event.
	 */
	private boolean isDragging = false;
	private int itemOffsetX, itemOffsetY;// 触点相对被触item的位置

	private View dragItemView = null;
	private Handler handler = new Handler();

	/**
	 * Runs after dragResponseMs unless a move off the item, a lift or a cancel removed it first;
	 * it starts the drag with a 50 ms vibration, hides the pressed cell and shows the bitmap copy
	 * at the press point.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			isDragging = true;
			vibrator.vibrate(50);
			dragItemView.setVisibility(INVISIBLE);
			createDragImage(dragBitmap, downX, downY);
		}
	};

	/**
	 * Auto-scroll step. In the bottom quarter it places the dragged cell 80 px higher, so later
	 * rows come into view; in the top quarter it places it 80 px lower. It reposts itself every 25
	 * ms and stops reposting in the middle band. For an 800 px tall grid the bands are below 600
	 * and above 200.
	 */
	private Runnable scrollRunnable = new Runnable() {

		private int offset = 0;

		@Override
		public void run() {
			if (moveY > scrollDownThreshold) {
				offset = -80;
				handler.postDelayed(this, 25);
			} else if (moveY < scrollUpThreshold) {
				offset = 80;
				handler.postDelayed(this, 25);
			} else {
				offset = 0;
				handler.removeCallbacks(this);
			}
			// Swapping first keeps dragPosition on the cell under the finger, so the scroll is
			// anchored on that cell's current top plus offset.
			swapDragItem(moveX, moveY);
			View view = getChildAt(dragPosition - getFirstVisiblePosition());
			if (view != null) {
				smoothScrollToPositionFromTop(dragPosition, view.getTop() + offset);
			}
		}

	};

	public MVDragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MVDragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Measured once at construction; getStatusBarHeight casts the context to Activity, so the
		// view must be built with an Activity context.
		statusBarHeight = getStatusBarHeight(context);
	}

	public void setDragResponseMS(long dragResponseMs) {
		this.dragResponseMs = dragResponseMs;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * 创建拖动的视图
	 * 
	 * @param bitmap
	 * @param downX
	 *            按下的点相对父控件的X坐标
	 * @param downY
	 *            按下的点相对父控件的Y坐标
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 默认为居中，需设置为左上
		// With top-left gravity, x = downX - (downX - itemLeft) + (rawX - downX), the item's left
		// edge on screen. Example: item left 100 and touch x 130 in the grid at raw x 150 give 130
		// - 30 + 20 = 120, so the copy sits exactly over the item.
		windowParams.x = downX - itemOffsetX + touchOffsetX;
		// y is found the same way and then shifted up by the status bar height.
		windowParams.y = downY - itemOffsetY + touchOffsetY - statusBarHeight;

		windowParams.alpha = 0.55f; // 透明度
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay takes neither focus nor touches, so move and up events keep reaching this
		// grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImageView = new ImageView(getContext());
		// A null or recycled bitmap gives an empty ImageView instead of drawing a recycled bitmap.
		if(bitmap != null && !bitmap.isRecycled()){
			dragImageView.setImageBitmap(bitmap);
		}else{
			dragImageView.setImageBitmap(null);
		}
		// The copy lives in its own window so it can float over any part of the grid;
		// clearDragState removes it.
		windowManager.addView(dragImageView, windowParams);
	}

	/**
	 * Uses the top of the decor view's visible frame. If that is 0, it reads the platform's
	 * internal status_bar_height dimension by reflection, and it returns 0 if that lookup throws.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// return the result
		if (statusBarHeight != 0) {
			return statusBarHeight;
		} else {
			// statusBarHeight is equal to zero,the stuff failed,lookup the answer
			// via java reflection
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object obj = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
				return statusBarHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// finally return the default value
			return statusBarHeight;
		}
	}

	/**
	 * Bounds test in this grid's coordinates, inclusive on all four edges; a null view never
	 * contains the point.
	 */
	private boolean isPointInView(View view, int pointX, int pointY) {
		if (view == null)
			return false;
		int ax = view.getLeft();
		int ay = view.getTop();
		int bx = view.getLeft() + view.getWidth();
		int by = view.getTop() + view.getHeight();
		if (pointX >= ax && pointX <= bx && pointY >= ay && pointY <= by) {
			return true;
		} else
			return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        if (onChangeListener != null) {
	        	onChangeListener.onTouchDown();
	        }
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// pointToPosition gives INVALID_POSITION over empty space; in that case, and for the
			// locked last item, no long press is scheduled.
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			} else {
				View view = getChildAt(dragPosition - getFirstVisiblePosition());
				if (view != null) {
					// The child's tag must be a numeric String or parseInt throws; the item whose
					// tag equals count - 1 is excluded, so with 5 items the one tagged 4 cannot be
					// dragged.
					String tag = (String) view.getTag();
					if (tag != null) {
						int count = getAdapter().getCount();
						int val = Integer.parseInt(tag);
						if (val == count - 1) { // 最后一项不参与拖动
							return super.dispatchTouchEvent(ev);
						}
					}
				}
			}
			// From here the press can become a drag: the timer starts, and the offsets and scroll
			// bands for this gesture are computed.
			handler.postDelayed(longPressRunnable, dragResponseMs);

			dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
			itemOffsetY = downY - dragItemView.getTop();
			itemOffsetX = downX - dragItemView.getLeft();
			touchOffsetY = (int) (ev.getRawY() - downY);
			touchOffsetX = (int) (ev.getRawX() - downX);
			scrollUpThreshold = getHeight() / 4;
			scrollDownThreshold = getHeight() * 3 / 4;

			// The drawing cache is copied with createBitmap before destroyDrawingCache, so
			// dragBitmap outlives the cache, and the previous copy is recycled first. If the cache
			// is null, dragBitmap keeps its old value, and createDragImage shows nothing if that
			// bitmap was already recycled.
			dragItemView.setDrawingCacheEnabled(true);
			Bitmap bitmap = dragItemView.getDrawingCache();
			if(bitmap!=null && !bitmap.isRecycled()){
				recycleBitmap(dragBitmap);
				dragBitmap = Bitmap.createBitmap(bitmap);
			}
			dragItemView.destroyDrawingCache();
			break;

		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the pressed item's bounds before the timer fires cancels the long press, so
			// an ordinary scroll does not start a drag.
			if (!isPointInView(dragItemView, moveX, moveY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A lift or cancel stops both timers; an active drag is ended in onTouchEvent.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(scrollRunnable);
			break;
		}
		// Every event still goes through normal GridView dispatch, which routes it to
		// onTouchEvent.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once a drag is active, all events are consumed here, so the grid neither scrolls by
		// touch nor fires item clicks; moveX and moveY are kept in fields for scrollRunnable.
		if (isDragging && dragImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				updateDragPosition(moveX, moveY);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				stopDrag();
				isDragging = false;
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Moves the floating copy with the same formula as createDragImage, swaps cells if the finger
	 * crossed into another item, and queues an auto-scroll check.
	 */
	private void updateDragPosition(int moveX, int moveY) {
		windowParams.x = moveX - itemOffsetX + touchOffsetX;
		windowParams.y = moveY - itemOffsetY + touchOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, windowParams);
		swapDragItem(moveX, moveY);
		handler.post(scrollRunnable);
	}

	/** 停止拖动，还原view */
	private void stopDrag() {
		// dragPosition is the last cell hidden as the gap, so showing it again restores the grid.
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != null) {
			view.setVisibility(VISIBLE);
		}
		if(onChangeListener != null){
			onChangeListener.onDragEnd();
		}
		clearDragState();
	}

	/**
	 * When the finger is over a different, valid cell that is not the locked last item, that cell
	 * becomes the hidden gap, the old gap is shown, and the listener gets (old, new). Example:
	 * dragging from 2 onto 3 reports (2, 3) and sets dragPosition to 3; a quick move onto 5 then
	 * reports (3, 5).
	 */
	private void swapDragItem(int moveX, int moveY) {
		int tmpPosition = pointToPosition(moveX, moveY);
		if (tmpPosition != dragPosition && tmpPosition != AdapterView.INVALID_POSITION) {
			View view = getChildAt(tmpPosition - getFirstVisiblePosition());
			if (view != null) {
				String tag = (String) view.getTag();
				if (tag != null) {
					int count = getAdapter().getCount();
					int val = Integer.parseInt(tag);
					if (val == count - 1) { // 最后一项不参与拖动
						return;
					}
				}
			}
			View moveView = getChildAt(tmpPosition - getFirstVisiblePosition());
			if (moveView != null) {
				moveView.setVisibility(INVISIBLE);
			}
			View oldView = getChildAt(dragPosition - getFirstVisiblePosition());
			if (oldView != null) {
				oldView.setVisibility(VISIBLE);
			}
			if (onChangeListener != null) {
				onChangeListener.onPositionChanged(dragPosition, tmpPosition);
			}
			dragPosition = tmpPosition;
		}
	}

	/**
	 * onTouchDown fires on every touch-down, even outside items; onPositionChanged fires for each
	 * swap step with adapter positions; onDragEnd fires when an active drag is lifted or
	 * cancelled.
	 */
	public interface OnChangeListener {

        void onTouchDown();
		/** 数据交换时调用的函数 */
		void onPositionChanged(int from, int to);
        
        void onDragEnd();
	}

	/**
	 * Skips null and already recycled bitmaps, so calling it twice on the same bitmap does nothing
	 * the second time.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The dragBitmap field still refers to the recycled bitmap afterwards, so code reading it
	 * checks isRecycled first.
	 */
	private void clearDragState() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		recycleBitmap(dragBitmap);
	}
}
