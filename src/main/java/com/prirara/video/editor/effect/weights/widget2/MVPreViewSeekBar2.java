/*
 * Draws a strip of thumbnails for a list of video and image items and lets the user either scrub a
 * playhead or drag two clip handles over it. setData stores the items and posts a poll that waits
 * until the view has a size. A FrameLoader then extracts or decodes frames on an io thread and
 * hands them to the main thread, where each is appended to bitmaps and triggers a redraw. onDraw
 * lays the frames into equal slots sized by getBitmapCount and center-crops each one to its slot.
 * It then paints either the progress bar or the handles with dimmed margins, depending on
 * progressMode, while touch events update the position or handle offsets and report fractions to
 * the listeners.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.prirara.video.editor.effect.R;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.thumb.ThumbnailItem;
import com.prirara.video.editor.effect.utils.VideoFrameExtractor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.prirara.video.editor.effect.libads.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the two-argument constructor exists, so the view can be inflated from layout XML but not
 * created with a Context alone.
 */
public class MVPreViewSeekBar2 extends View {

    /**
     * Source items set by setData; each item's duration decides how many frames FrameLoader makes
     * for it, and its type decides whether they come from a video or a still image.
     */
    private List<ResourceItemFactory.ResourceItem> items;
    /**
     * Total length in milliseconds, divided by the slot count to give the spacing between
     * extracted frames.
     */
    private long duration;
    private int itemCount;
    /**
     * Index of the newest loaded thumbnail, -1 while none has arrived; onDraw uses it to tell
     * loaded slots from ones still waiting.
     */
    private int lastIndex = -1;

    /**
     * Playhead position as a fraction of the view width; setSeekBarPosition accepts 0 to 1 and the
     * touch handlers set it from x divided by the width.
     */
    private float position = 0;

    /**
     * Thumbnails in slot order, appended as frames arrive; onDraw may replace an entry with its
     * cropped copy.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Subscription of the running frame load, disposed when setData starts a new one.
     */
    private Disposable frameLoad;
    private Rect frameRect = new Rect();
    /**
     * Slot size in pixels, written as a side effect every time getBitmapCount runs, including from
     * onDraw.
     */
    private float frameWidth;
    private float frameHeight;
     private Rect progressRect = new Rect();
    private Rect borderRect = new Rect();
     private Paint paint = new Paint();

    private int progressColor = 0xffaa66cc;
    private int borderColor = 0x00000000;
    private int progressWidth = 6;
    private int borderWidth = 10;
    /**
     * True shows a playhead bar and reports seeks; false shows the two trim handles and reports
     * clip fractions instead.
     */
    private boolean progressMode = true;

    private ActionListener actionListener;
    private VisibleListener visibleListener;
    private ClipListener clipListener;
    private Drawable leftHandle;
    private Drawable rightHandle;
    /**
     * Left edges of the handles in pixels; -1 means not placed yet, and onDraw then puts them at
     * the two ends of the strip.
     */
    private int leftHandleX = -1;
    private int rightHandleX = -1;
    private int handleWidth;
    /**
     * Width over height of the left handle drawable, used to size both handles from the strip
     * height or the slot width.
     */
    private float handleAspect = 1f;
    private Rect handleRect = new Rect();
    private Rect dimRect = new Rect();
    private int dimColor = 0x88000000;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;


    public MVPreViewSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Handle positions as fractions of the width left between the two handles; layoutRunnable
     * turns them into pixel offsets.
     */
    float leftFraction;
    float rightFraction;

    /**
     * Splits the width into itemCount equal parts and fits slots of the strip height, which is two
     * thirds of the view, into each part, always at least one. For width 1080, view height 150 and
     * 3 items: height 100, part 360, floor(3.6) + 1 = 4 slots per part, 12 in total, each 90 wide.
     * Adding one to the floor keeps each slot narrower than it is tall. Returns 0 before layout or
     * with no items.
     */
    private int getBitmapCount() {
        float screenWidth = getWidth();
        float height = getHeight() * 2.0f / 3.0f;
        if (screenWidth <= 0 || height <= 0) {
            return 0;
        }
        if (itemCount > 0) {
            float oneItemWidth = screenWidth / itemCount;
            int count = (int) Math.floor(oneItemWidth / height) + 1;
            int frameCount = itemCount * count;
            frameWidth = oneItemWidth / count; //根据一个itemwidth ，计算出在这item内,应该放有多少个缩略图
            frameHeight = height;
            return frameCount;
        }
        return 0;
    }

    /**
     * Square decode size for frames, the strip height on both sides; zero before layout.
     */
    private BitmapSize getBitmapSize() {
        int height = getHeight() * 2 / 3;
        BitmapSize size = new BitmapSize(height, height);
        return size;
    }

    /**
     * Places the handles from leftFraction and rightFraction once the view has a width, retrying
     * every 50 ms until then. The range excludes both handle widths, so the right handle is
     * shifted by one handle width; the clip listener gets fractions recomputed from the rounded
     * pixel positions.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getWidth() > 0) {
                handleWidth = (int) ((getHeight() * 2 / 3) * handleAspect);
                leftHandleX = (int) ((getWidth() - handleWidth * 2) * leftFraction);
                rightHandleX = (int) ((getWidth() - handleWidth * 2) * rightFraction + handleWidth);
                invalidate();
                int width = getWidth() - handleWidth * 2;
                if (clipListener != null) {
                    clipListener.onClipChanged((float) leftHandleX / width, (float) (rightHandleX - handleWidth) / width);
                }
            } else {
                postDelayed(this, 50);
            }
        }
    };
    /**
     * Waits in 100 ms steps until layout gives a nonzero slot count, then starts the frame load
     * with that count. The visible listener is called as soon as the load starts, before any frame
     * has been delivered.
     */
    private Runnable bitmapPollRunnable = new Runnable() {
        @Override
        public void run() {
            int count = getBitmapCount();
            if (count <= 0) {
                postDelayed(this, 100);
            } else {
                setPreBitmaps(count);
                if (visibleListener != null) {
                    visibleListener.onBitmapsReady();
                }
            }
        }
    };

    /**
     * Same effect as endDrag; used for ACTION_CANCEL in clip mode.
     */
    private void cancelDrag() {
        draggingLeft = false;
        draggingRight = false;
    }

    /**
     * Picks the handle to drag from the touch x, widening each handle's hit area by touchSlop on
     * both sides. The right handle is tested second, so it wins when both are hit. When the gap is
     * at most one handle plus touchSlop, the side of the view holding the left handle decides: in
     * the right half the left handle moves, in the left half the right one moves, so the pair can
     * be pulled apart toward the side with room.
     */
    private void pressClipHandles(MotionEvent event) {
        float x = event.getX();
        if (x >= leftHandleX - touchSlop && x <= leftHandleX + handleWidth + touchSlop) {
            draggingLeft = true;
            draggingRight = false;
        }
        if (x >= rightHandleX - touchSlop && x <= rightHandleX + handleWidth + touchSlop) {
            draggingRight = true;
            draggingLeft = false;
        }
        boolean isOverlapping = false;
        if (rightHandleX - leftHandleX <= (handleWidth + touchSlop)) {
            isOverlapping = true;
        }
        if (leftHandleX >= (getWidth() / 2) && isOverlapping && draggingRight) {
            draggingRight = false;
            draggingLeft = true;
        }
        if (leftHandleX < (getWidth() / 2) && isOverlapping && draggingLeft) {
            draggingRight = true;
            draggingLeft = false;
        }
    }

    /**
     * The touch x becomes the new left edge of the dragged handle. The left handle is kept between
     * 0 and one handle width before the right one, and the right handle between one handle width
     * after the left one and the last handle width of the view. Fractions are measured over the
     * width minus both handles: with width 1000 and handles 50 wide, left at 0 gives 0 and right
     * at 950 gives (950 - 50) / 900 = 1.
     */
    private void moveClipHandles(MotionEvent event) {
        float x = event.getX();
        if (draggingLeft) {
            if (x <= 0) {
                x = 0;
            }
            if (x + handleWidth >= rightHandleX) {
                x = rightHandleX - handleWidth;
            }
            leftHandleX = (int) x;
            invalidate();
        }
        if (draggingRight) {
            if (x >= getWidth() - handleWidth) {
                x = getWidth() - handleWidth;
            }
            if (x - handleWidth <= leftHandleX) {
                x = leftHandleX + handleWidth;
            }
            rightHandleX = (int) x;
            invalidate();
        }
        if (draggingLeft || draggingRight) {
            int rangeWidth = getWidth() - handleWidth * 2;
            if (clipListener != null) {
                clipListener.onClipChanged((float) leftHandleX / rangeWidth, (float) (rightHandleX - handleWidth) / rangeWidth);
            }
        }
    }

    private void endDrag() {
        draggingLeft = false;
        draggingRight = false;
    }

    /**
     * Null or recycled bitmaps are ignored; otherwise the bitmap is appended and lastIndex
     * advances, staying at the last list index as long as both change together.
     */
    private void setPreBitmap(Bitmap bitmap) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            bitmaps.add(bitmap);
            lastIndex++;
            invalidate();
        }
    }

    /**
     * Frame spacing is the total duration over the slot count, so 12000 ms over 12 slots gives one
     * frame every 1000 ms. The decode size is the square from getBitmapSize, not the slot width.
     * Frames are produced on an io thread and passed to setPreBitmap on the main thread, so
     * appends and redraws happen on the UI thread.
     */
    private void setPreBitmaps(int count) {
        final BitmapSize reSize1 = getBitmapSize();
        if (reSize1.getHeight() > 0 && reSize1.getWidth() > 0) {
            int frameIntervalMs = (int) (duration / count);
            int frameWidth = reSize1.getWidth();
            int frameHeight = reSize1.getHeight();
            // Shared thumbnail cache taken from the application object; it stays null without a
            // context, and loading then runs uncached.
            LruCache<Integer, ThumbnailItem> cache = null;
            if (getContext() != null) {
                MVApplication application = (MVApplication) getContext().getApplicationContext();
                if (application != null) {
                    cache = application.getBitmapCache();
                }
            }
            FrameLoader frameLoader = new FrameLoader(items, frameIntervalMs, count, frameWidth, frameHeight, cache);
            frameLoad = Observable
                    .create(frameLoader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            setPreBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Touch-down in progress mode signals the start of a seek before the first position. The
     * position is x over the width, so a finger at 540 on a 1080-wide view gives 0.5; with zero
     * width only the start signal and a redraw happen.
     */
    private void onProgressDown(MotionEvent event, int rangeWidth) {
        if (actionListener != null) {
            actionListener.onProgressStart();
        }
        if (rangeWidth > 0) {
            position = event.getX() / rangeWidth;
            if (actionListener != null)
                actionListener.onProgressChanged(position, false);
        }
        invalidate();
    }

    private void onProgressMove(MotionEvent event, int rangeWidth) {
        if (rangeWidth > 0) {
            position = event.getX() / rangeWidth;
            if (actionListener != null) {
                actionListener.onProgressChanged(position, false);
            }
        }
        invalidate();
    }

    /**
     * Only the release reports scrollCompleted as true.
     */
    private void onProgressUp(MotionEvent event, int rangeWidth) {
        if (rangeWidth > 0) {
            position = event.getX() / rangeWidth;
            if (actionListener != null) {
                actionListener.onProgressChanged(position, true);
            }
        }
        invalidate();
    }

    /**
     * Returns null past the end of the list, which onDraw treats as an empty slot.
     */
    private Bitmap getBitmapAt(int position) {
        if (bitmaps != null && position < bitmaps.size()) {
            return bitmaps.get(position);
        } else {
            return null;
        }
    }

    /**
     * Hit margin around each handle, 10 dp converted to pixels.
     */
    private int touchSlop;

    /**
     * Reads colors, sizes, mode and handle drawables from XML; the fallbacks apply when an
     * attribute is missing.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreViewSeekBar2);
        progressColor = ta.getColor(R.styleable.PreViewSeekBar2_progress_color, 0xffaa66cc);
        borderColor = ta.getColor(R.styleable.PreViewSeekBar2_border_color, 0xffaa66cc);
        progressWidth = (int) ta.getDimension(R.styleable.PreViewSeekBar2_progress_width, 3);
        borderWidth = (int) ta.getDimension(R.styleable.PreViewSeekBar2_border_width, 10);
        progressMode = ta.getBoolean(R.styleable.PreViewSeekBar2_progress_mode, true);

        leftHandle = ta.getDrawable(R.styleable.PreViewSeekBar2_lefthandle);
        rightHandle = ta.getDrawable(R.styleable.PreViewSeekBar2_righthandle);
        dimColor = ta.getColor(R.styleable.PreViewSeekBar2_dim_color, 0x88000000);
        touchSlop = DisplayUtils.dip2px(getContext(), 10);

        // Without a left handle drawable the aspect stays 1, giving square handles.
        if (leftHandle != null) {
            handleAspect = (float) leftHandle.getIntrinsicWidth() / leftHandle.getIntrinsicHeight();
        }

        // The TypedArray is recycled after reading, so nothing may be read from it after this
        // line.
        ta.recycle();

        // The empty click listener makes the view clickable, so super.onTouchEvent returns true on
        // ACTION_DOWN and the view keeps receiving the MOVE and UP events of the gesture.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    public float getSeekBarPosition() {
        return position;
    }

    /**
     * Null or empty lists and durations below 1 ms are ignored and leave the current strip in
     * place.
     */
    public void setData(List<ResourceItemFactory.ResourceItem> items, long duration) {
        if (items == null || items.isEmpty() || duration < 1) {
            return;
        }
        this.items = items;
        // Restarting the load stops the one still running, clears the old frames and resets
        // lastIndex, so onDraw shows nothing until the first new bitmap arrives.
        removeCallbacks(bitmapPollRunnable);
        if (frameLoad != null) {
            frameLoad.dispose();
        }
        bitmaps.clear();
        lastIndex = -1;
        this.duration = duration;
        this.itemCount = items.size();
        // Posting defers the slot count until the view has been measured.
        post(bitmapPollRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Also refreshes frameWidth and frameHeight for the current size.
        int count = getBitmapCount();
        if (count <= 0) {
            return;
        }
        int wh = getWidth();
        // Nothing at all is drawn until the first thumbnail arrives, not even the playhead or the
        // handles.
        if (lastIndex == -1) {// no thumbnails loaded yet

        } else {
            for (int i = 0; i < count; i++) {
                Bitmap bitmap;
                // Slots whose frame hasn't loaded show the first frame as a placeholder.
                if (i <= lastIndex) {
                    bitmap = getBitmapAt(i);
                } else {
                    bitmap = getBitmapAt(0);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                //frameWidth是在计算出，有多少个时间戳时计算
                frameRect.set((int) (i * frameWidth), getHeight() / 6, (int) ((i + 1) * frameWidth), getHeight() * 5 / 6);
                int xscale = bitmap.getWidth();
                int yscale = bitmap.getHeight();
                int canvasPicWidth = frameRect.width();
                int canvasPicHeight = (int) frameHeight;

                //现在有一张图片，需要绘制到画布上,
                if (xscale != canvasPicWidth) {
                    // A new slot-sized bitmap is built for every frame whose width differs from
                    // the slot.
                    Bitmap canvasBitmap = Bitmap.createBitmap(canvasPicWidth, canvasPicHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvasBitmap1 = new Canvas(canvasBitmap);

                    Matrix scaleMatrix = new Matrix();
                    float widthNewScale = 0;
                    float heightNewScale = 0;
                    float translateX = 0;
                    float translateY = 0;
                    // Center-crop: the scale is chosen so the image covers the slot on both axes,
                    // and the overflow is split evenly. For a 100x100 frame in a 90x100 slot,
                    // 100*100 > 90*100, so the height scale 1 is used and the image is shifted by
                    // (90 - 100) / 2 = -5.
                    if ((xscale * canvasPicHeight) > (canvasPicWidth * yscale)) {
                        heightNewScale = (float) canvasPicHeight / yscale;
                        widthNewScale = heightNewScale;
                        translateX = (canvasPicWidth - (xscale * widthNewScale)) * 0.5f;
                    } else {
                        heightNewScale = (float) canvasPicWidth / xscale;
                        widthNewScale = heightNewScale;
                        translateY = (canvasPicHeight - (yscale * widthNewScale)) * 0.5f;
                    }
                    scaleMatrix.setScale(widthNewScale, heightNewScale);
                    scaleMatrix.postTranslate(Math.round(translateX), Math.round(translateY));
                    canvasBitmap1.drawBitmap(bitmap, scaleMatrix, null);
                    // Loaded slots keep the cropped copy, so later draws find the widths equal and
                    // skip this step; placeholder slots are cropped again on every draw.
                    if (!canvasBitmap.isRecycled() && i <= lastIndex) {
                        bitmaps.set(i, canvasBitmap);
                    }
                    bitmap = canvasBitmap;
                }

                canvas.drawBitmap(bitmap, null, frameRect, null);
            }

            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            int inset = borderWidth / 2;
            borderRect.set(inset, getHeight() / 6 - inset, wh - inset, getHeight() * 5 / 6 + inset);

            // Both branches below draw filled shapes.
            paint.setStyle(Paint.Style.FILL);
            if (progressMode) {
                paint.setColor(progressColor);
                int left = (int) (wh * position);
                final int right = left + progressWidth;
                // Keeps the bar inside the view: with width 1000, a 6-pixel bar and position 1,
                // left 1000 would overflow, so it becomes 994.
                if (right > wh) {
                    left = wh - progressWidth;
                } else {
                    left = (int) (wh * position);
                }
                progressRect.set(left, 0, left + progressWidth, getHeight());
                canvas.drawRect(progressRect, paint);
            } else {
                // In clip mode the handle width follows the slot width and the left drawable's
                // aspect.
                handleWidth = (int) (frameWidth * handleAspect);
                if (leftHandleX == -1) {
                    leftHandleX = 0;
                }
                if (rightHandleX == -1) {
                    rightHandleX = (getWidth() - handleWidth);
                }
                handleRect.set(leftHandleX, getHeight() / 6, leftHandleX + handleWidth, getHeight() * 5 / 6);
                if (leftHandle != null) {
                    leftHandle.setBounds(handleRect);
                    leftHandle.draw(canvas);
                }
                handleRect.set(rightHandleX, getHeight() / 6, rightHandleX + handleWidth, getHeight() * 5 / 6);
                if (rightHandle != null) {
                    rightHandle.setBounds(handleRect);
                    rightHandle.draw(canvas);
                }
                // Dims the strip outside the selection, from 0 to the left handle and from the
                // right handle's right edge to the end.
                paint.setColor(dimColor);
                dimRect.set(0, getHeight() / 6, leftHandleX, getHeight() * 5 / 6);
                canvas.drawRect(dimRect, paint);
                dimRect.set(rightHandleX + handleWidth, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
                canvas.drawRect(dimRect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rangeWidth = getWidth();
        int action = event.getAction();
        // Masking drops the pointer-index bits from the action before it is compared.
        int flag = action & MotionEvent.ACTION_MASK;
        switch (flag) {
            case MotionEvent.ACTION_DOWN:
                if (progressMode) {
                    onProgressDown(event, rangeWidth);
                } else {
                    pressClipHandles(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (progressMode) {
                    onProgressMove(event, rangeWidth);
                } else {
                    moveClipHandles(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (progressMode) {
                    onProgressUp(event, rangeWidth);
                } else {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!progressMode) {
                    cancelDrag();
                }
                break;
        }
        // Returns the View default, which is true here because the view is clickable.
        return super.onTouchEvent(event);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }

    /**
     * Values outside 0 to 1 are ignored, with no redraw.
     */
    public void setSeekBarPosition(float tSimpleTimeline) {
        if (tSimpleTimeline < 0 || tSimpleTimeline > 1) {

        } else {
            position = tSimpleTimeline;
            invalidate();
        }
    }

    public void setVisibleListener(VisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    /**
     * Empties the list but leaves lastIndex and any running load as they are, so onDraw finds null
     * for slots past the list's end and skips them.
     */
    public void clearBitmaps() {
        if (bitmaps != null) {
            bitmaps.clear();
        }
    }

    public interface ActionListener {
        /**
         * scrollCompleted is true only for the finger-up call.
         */
        void onProgressChanged(float tSimpleTimeline, boolean scrollCompleted);

        void onProgressStart();
    }

    public interface ClipListener {
        /**
         * Both values are fractions of the width left after removing the two handles.
         */
        void onClipChanged(float clipInPosition, float clipOutPosition);
    }

    public interface VisibleListener {
        /**
         * Called when the frame load starts.
         */
        void onBitmapsReady();
    }

    public class BitmapSize {
        int width;
        int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;

        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Emits bitmaps in item order when subscribed, frameCounts[i] of them for item i, skipping
     * frames that fail to load; being static, it holds no reference to the view.
     */
    static class FrameLoader implements ObservableOnSubscribe<Bitmap> {

        private List<ResourceItemFactory.ResourceItem> items;
        private LruCache<Integer, ThumbnailItem> cache;
        private long frameIntervalMs;
        private int totalCount;
        private int frameWidth;
        private int frameHeight;

        public FrameLoader(List<ResourceItemFactory.ResourceItem> items,
                           long frameIntervalMs,
                           int totalCount,
                           int frameWidth,
                           int frameHeight,
                           LruCache<Integer, ThumbnailItem> cache) {
            this.items = items;
            this.frameIntervalMs = frameIntervalMs;
            this.totalCount = totalCount;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.cache = cache;
        }

        @Override
        public void subscribe(ObservableEmitter<Bitmap> emitter) {
            // A subscription disposed before the work began does nothing, not even complete.
            if (emitter.isDisposed()) {
                return;
            }
            if (items == null || items.isEmpty()) {
                emitter.onComplete();
                return;
            }
            int[] frameCounts = computeFrameCounts();
            for (int i = 0; i < items.size(); i++) {
                ResourceItemFactory.ResourceItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                StringBuilder filePath = new StringBuilder();
                filePath.append(item.path);
                int frameCount = frameCounts[i];
                // Type 0 items get frames extracted at multiples of the spacing from the start of
                // that item's own file, so each item restarts at 0 ms.
                if (item.type == 0) {
                    for (int j = 0; j < frameCount; j++) {
                        String timeMillis = String.valueOf(this.frameIntervalMs * j);
                        // The cache key is the hash of the path with the timestamp appended, so
                        // the same file and time reuse an entry across loads.
                        int key = (filePath.toString() + timeMillis).hashCode();
                        Bitmap bitmap = null;
                        if (cache != null) {
                            ThumbnailItem item1 = cache.get(key);
                            if (item1 != null) {
                                bitmap = item1.bitmap;
                            }
                            // A recycled cached bitmap cannot be drawn, so its entry is dropped
                            // and the frame is extracted again.
                            if (bitmap != null && bitmap.isRecycled()) {
                                cache.remove(key);
                                bitmap = null;
                            }
                        }
                        if (bitmap == null) {
                            bitmap = VideoFrameExtractor.extractFrame(item.path, (int) (this.frameIntervalMs * j), this.frameWidth, this.frameHeight);
                            if (cache != null && bitmap != null && !bitmap.isRecycled()) {
                                ThumbnailItem thumbnailItem = new ThumbnailItem();
                                thumbnailItem.bitmap = bitmap;
                                // The byte count is stored in the index field of the cache entry.
                                thumbnailItem.index = bitmap.getByteCount();
                                cache.put(key, thumbnailItem);
                            }
                        }
                        if (bitmap != null) {
                            emitter.onNext(bitmap);
                        }
                    }
                } else if (item.type == 1) {
                    // Type 1 items are decoded once, keyed by path alone, and the same bitmap
                    // fills every one of their slots. Items of any other type emit nothing,
                    // leaving their slots to the placeholder.
                    final int key = filePath.toString().hashCode();
                    Bitmap bitmap = null;
                    if (cache != null) {
                        ThumbnailItem item1 = cache.get(key);
                        if (item1 != null) {
                            bitmap = item1.bitmap;
                            if (bitmap != null && bitmap.isRecycled()) {
                                cache.remove(key);
                                bitmap = null;
                            }
                        }
                    }
                    if (bitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only pass reads the size without allocating pixels; the real
                        // decode then samples down toward four times the slot size.
                        options.inJustDecodeBounds = true;
                        Bitmap testBitmap = BitmapFactory.decodeFile(item.path, options);
                        int sample = calculateSampleSize(options.outWidth, options.outHeight, frameWidth * 4, frameHeight * 4);
                        options.inSampleSize = sample;
                        options.inJustDecodeBounds = false;
                        testBitmap = BitmapFactory.decodeFile(item.path, options);
                        // The image is rotated by item.sourceId degrees, and rotateBitmap recycles
                        // the unrotated decode when it makes a new one.
                        bitmap = rotateBitmap(testBitmap, item.sourceId);
                        if (cache != null && bitmap != null && !bitmap.isRecycled()) {
                            ThumbnailItem thumbnailItem = new ThumbnailItem();
                            thumbnailItem.bitmap = bitmap;
                            thumbnailItem.index = bitmap.getByteCount();
                            cache.put(key, thumbnailItem);
                        }
                    }
                    // Emitting the same instance repeatedly means onDraw's crop gives each of
                    // these slots its own copy.
                    for (int j = 0; j < frameCount; j++) {
                        if (bitmap != null) {
                            emitter.onNext(bitmap);
                        }
                    }
                }
            }
            // Completion is sent after the last item even if some frames failed.
            emitter.onComplete();
        }

        // Splits the frames among the items, carrying the rounding error forward
        protected int[] computeFrameCounts() {
            // With a 1000 ms spacing and three items of 1400 ms, each exact share is 1.4 and
            // rounds to 1. Extra goes -0.4, -0.8, -1.2, so the third item gets 2 and extra returns
            // to -0.2. Null items get 0 frames.
            int[] counts = new int[items.size()];
            float extra = 0f;
            int totalFrameCount = 0;

            for (int i = 0; i < items.size(); i++) {
                ResourceItemFactory.ResourceItem item = items.get(i);
                if (item == null) {
                    counts[i] = 0;
                } else {
                    // A zero spacing gives every item 0 frames here, leaving the last-item
                    // adjustment to supply them all.
                    float frameCountFloat = frameIntervalMs == 0 ? 0 : (1f * item.duration / frameIntervalMs);
                    int frameCount = Math.round(frameCountFloat);
                    extra += frameCount - frameCountFloat;

                    if (extra > 1) {
                        // A surplus is not taken from an item already at 0, so extra can stay
                        // above 1 for the next item.
                        if (frameCount > 0) {
                            frameCount--;
                            extra--;
                        }
                    } else if (extra < -1) {
                        frameCount++;
                        extra++;
                    }

                    counts[i] = frameCount;
                    totalFrameCount += counts[i];
                }
                // On the last item the total is forced to equal totalCount, so the strip has
                // exactly one frame per slot computed in getBitmapCount. A surplus is taken only
                // from the last item and never pushes its count below 0. A shortfall (a negative
                // overflow) adds the missing frames to it.
                if (i == items.size() - 1) {
                    int overflow = (totalFrameCount - totalCount);
                    if (overflow > 0) {
                        counts[i] = counts[i] > overflow ? counts[i] - overflow : 0;
                    } else if (overflow < 0) {
                        counts[i] = counts[i] - overflow;
                    }
                }
            }

            return counts;
        }

        /**
         * Doubles the sample size while both halves still exceed the request. It then keeps
         * doubling until width times height over the sample size is at most twice the requested
         * area. For 1200x900 against 360x360, the first loop stops at 2; then 540000 falls to
         * 270000 and 135000 against a cap of 259200, giving 8.
         */
        protected int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
            int sampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                    sampleSize *= 2;
                }
                long totalPixels = (width * height) / sampleSize;
                final long totalReqPixelsCap = (reqWidth * reqHeight) * 2;
                while (totalPixels > totalReqPixelsCap) {
                    totalPixels /= 2;
                    sampleSize *= 2;
                }
            }
            return sampleSize;
        }

        /**
         * Returns null for a missing or recycled input and the same instance for 0 degrees.
         * Otherwise it returns a filtered, rotated copy and recycles the input, so callers must
         * not use the input afterwards.
         */
        public Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            if (rotation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotatedBitmap;
        }
    }
}
