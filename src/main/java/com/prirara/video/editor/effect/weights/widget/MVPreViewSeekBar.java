/*
 * Draws a strip of video frame thumbnails and lets the user either scrub a playback position or
 * drag two trim handles over it, chosen by the progressMode attribute. Frames are pulled from
 * videoPath on an io thread once loadBitmapsRunnable finds a non-zero tile count. They are
 * appended to preBitmaps on the main thread and drawn in equal slots by onDraw. In progress mode,
 * touches set seekPosition as a fraction of the width and report it to ActionListener. In clip
 * mode, touches move leftThumbX or rightThumbX and report start and end fractions to ClipListener,
 * while layoutRunnable places the handles from startRatio and endRatio once the view has a width.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.VideoFrameExtractor;

import com.prirara.video.editor.effect.libads.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MVPreViewSeekBar extends View {
    private List<Bitmap> preBitmaps;
    /**
     * Index of the last frame appended to preBitmaps; -1 means none yet, and onDraw draws nothing
     * until it changes. setPreBitmap keeps it equal to preBitmaps.size() - 1.
     */
    private int loadedBitmapIndex = -1;
    /**
     * Playback position as a fraction of the view width; setSeekBarPosition accepts only 0 to 1,
     * while touches store x / width as it comes.
     */
    private float seekPosition = 0.0f;
    private Rect frameRect = new Rect();
    private Rect progressRect = new Rect();
    private Rect strokeRect = new Rect();
    private Paint paint = new Paint();
    private int progressColor = 0xffaa66cc;
    private int indicatorWidth = 6;
    private int strokeWidth = 10;

    private boolean progressMode = true;
    private Drawable leftDrawable;
    private Drawable rightDrawable;

    /**
     * Left edges, in pixels, of the two trim handles; -1 means not placed yet, and onDraw then
     * puts them at the two ends.
     */
    private int leftThumbX = -1;
    private int rightThumbX = -1;
    private Rect thumbRect = new Rect();
    private Rect maskRect = new Rect();
    private int maskColor = 0x88000000;
    private int strokeColor = 0;

    private long duration;
    private String videoPath;

    public interface ActionListener {
        void onSeekChanged(float progress,boolean bStart);
        void onSeekStart();
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    private boolean leftPressed = false;
    private boolean rightPressed = false;
    /**
     * Extra pixels on each side of a handle that still count as a hit; initAttrs sets it to 10dp.
     */
    private int touchSlop;
    private int thumbWidth;
    /**
     * Taken from leftDrawable's intrinsic size in initAttrs and multiplied by a tile or slot size
     * to get thumbWidth; stays 1 without a left drawable.
     */
    private float thumbAspect = 1f; // 滑块宽高比

    public interface ClipListener {
        void onClipChanged(float start, float end);
    }

    private ClipListener clipListener;

    public void setClipListener(ClipListener listener) {
        this.clipListener = listener;
    }

    public interface VisibleListener {
        void onBitmapsLoaded();
    }

    private VisibleListener visibleListener;

    public MVPreViewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        preBitmaps = new ArrayList<Bitmap>();
        initAttrs(context, attrs);
    }

    /**
     * Counts the square tiles of side height * 2 / 3 needed to cover the width, rounding up, or
     * returns 0 before layout. For example, a 1000 x 90 view gives tiles of 60, and 1000 / 60 = 16
     * with 40 left over, so 17.
     */
    private int getBitmapCount() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        int mode = width % (height * 2 / 3);
        int count = (int) (width / (height * 2 / 3));

        if (mode != 0) {
            count += 1;
        }
        return count;
    }

    /**
     * Size asked of the frame extractor: a square whose side is two thirds of the view height, the
     * same tile getBitmapCount uses.
     */
    private BitmapSize getBitmapSize() {
        BitmapSize bitmapSize = new BitmapSize(getHeight() * 2 / 3, getHeight() * 2 / 3);
        return bitmapSize;
    }

    public class BitmapSize {
        int width;
        int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight2() {
            return height;
        }

        public int getWidth2() {
            return width;
        }
    }

    // 重置触摸状态
    private void resetTouchState() {
        leftPressed = false;
        rightPressed = false;
    }

    /**
     * 处理剪辑模式下的触摸逻辑
     */
    private void onClipTouchDown(MotionEvent ev) {
        float x = ev.getX();
        // A touch within touchSlop of either handle's span selects it; when both match, the
        // right-handle test runs second and wins.
        if (x >= leftThumbX - touchSlop && x <= leftThumbX + thumbWidth + touchSlop) {
            leftPressed = true;
            rightPressed = false;
        }
        if (x >= rightThumbX - touchSlop && x <= rightThumbX + thumbWidth + touchSlop) {
            rightPressed = true;
            leftPressed = false;
        }
        //兼容两个滑块靠的太近导致无法判断
        boolean hitRight = (rightThumbX - leftThumbX <= thumbWidth + touchSlop);
        if (leftThumbX >= (getWidth() / 2) && hitRight && rightPressed) {
            leftPressed = true;
            rightPressed = false;
        }
        if (leftThumbX < (getWidth() / 2) && hitRight && leftPressed) {
            rightPressed = true;
            leftPressed = false;
        }
    }

    private void onClipTouchMove(MotionEvent ev) {
        float x = ev.getX();
        if (leftPressed) {
            // The left handle is kept between 0 and one handle width short of the right handle, so
            // the two do not overlap.
            if (x <= 0) {
                x = 0;
            }
            if (x + (float) thumbWidth >= rightThumbX) {
                x = rightThumbX - thumbWidth;
            }
            leftThumbX = (int) x;
            invalidate();
        }
        if (rightPressed) {
            // The right handle is kept inside the view and at least one handle width past the left
            // handle; the second clamp runs last and so wins when the two conflict.
            if (x >= getWidth() - thumbWidth) {
                x = getWidth() - thumbWidth;
            }
            if (x - (float) thumbWidth <= leftThumbX) {
                x = leftThumbX + thumbWidth;
            }
            rightThumbX = (int) x;
            invalidate();
        }

        if (leftPressed || rightPressed) {
            // Both fractions are taken over the width minus two handles, the right one from its
            // left edge minus a handle width, so each runs 0 to 1. With width 1000 and thumbWidth
            // 40 the span is 920; leftThumbX 92 gives 0.1 and rightThumbX 868 gives 828 / 920 =
            // 0.9.
            int totalDistance = getWidth() - thumbWidth * 2;
            if (clipListener != null) {
                clipListener.onClipChanged((float) leftThumbX / totalDistance, (float) (rightThumbX - thumbWidth) / totalDistance);
            }
        }
    }

    private void onClipTouchUp() {
        leftPressed = false;
        rightPressed = false;
    }

    private void setPreBitmap(Bitmap bitmap) {
        // Null or recycled frames are dropped, so the index advances only for frames actually
        // added.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.preBitmaps.add(bitmap);
        loadedBitmapIndex += 1;
        invalidate();
    }

    private void setPreBitmaps(final int count) {
        BitmapSize bitmapSize = getBitmapSize();
        if (null == bitmapSize || bitmapSize.getHeight2() <= 0 || bitmapSize.getWidth2() <= 0) {
            return;
        }

        // Frame i is taken at time * i, with duration split evenly into count steps. With duration
        // 10000 and count 17, time is 588 and frames come at 0, 588 and so on up to 9408.
        final int time = (int) (duration / count);

        final int bitmapWidth = bitmapSize.getWidth2();
        final int bitmapHeight = bitmapSize.getHeight2();

        Observable<Bitmap> bitmapObservable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) {
                // Runs on the io scheduler; a frame the extractor cannot produce is skipped, so
                // later frames move up one slot in preBitmaps.
                for (int i = 0; i < count; i++) {
                    Bitmap bitmap = VideoFrameExtractor.extractFrame(videoPath, time * i, bitmapWidth, bitmapHeight);
                    if (bitmap != null) {
                        e.onNext(bitmap);
                    }
                }
                e.onComplete();
            }
        });

        // Extraction runs on Schedulers.io() but each frame is delivered on the main thread, so
        // preBitmaps is only changed on the thread where onDraw reads it.
        bitmapObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                setPreBitmap(bitmap);
            }
        });
    }

    /**
     * Down calls onSeekStart first, then reports the touch position as a fraction of width with
     * bStart false; a zero width skips the position update.
     */
    private void onProgressTouchDown(MotionEvent ev, int width) {
        if (actionListener != null) {
            actionListener.onSeekStart();
        }
        if (width > 0) {
            seekPosition = ev.getX() / width;
            if (actionListener != null) {
                actionListener.onSeekChanged(seekPosition, false);
            }
        }
        invalidate();
    }

    private void onProgressTouchMove(MotionEvent ev, int width) {
        if (width > 0) {
            seekPosition = ev.getX() / width;
            if (actionListener != null) {
                actionListener.onSeekChanged(seekPosition, false);
            }
        }
        invalidate();
    }

    /**
     * Only the up event reports with bStart true, marking the end of a drag.
     */
    private void onProgressTouchUp(MotionEvent ev, int width) {
        if (width > 0) {
            seekPosition = ev.getX() / width;
            if (actionListener != null) {
                actionListener.onSeekChanged(seekPosition, true);
            }
        }
        invalidate();
    }

    private Bitmap getPreBitmap(int index) {
        // Returns null for an index not loaded yet, which onDraw treats as an empty slot.
        if (preBitmaps != null && index < preBitmaps.size()) {
            return preBitmaps.get(index);
        } else {
            return null;
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreViewSeekBar);

        // Values are read by their index in the PreViewSeekBar styleable, so these numbers must
        // follow the attribute order declared there.
        progressColor = typedArray.getColor(5, 0xffaa66cc);
        indicatorWidth = (int) typedArray.getDimension(6, 3);
        strokeWidth = (int) typedArray.getDimension(4, 3);
        progressMode = typedArray.getBoolean(2, true);
        leftDrawable = typedArray.getDrawable(0);
        rightDrawable = typedArray.getDrawable(1);
        maskColor = typedArray.getColor(7, 0x88000000);
        strokeColor = typedArray.getColor(3, 0x88000000);

        touchSlop = DisplayUtils.dip2px(getContext(), 10);

        // 根据 Drawable 尺寸计算宽高比
        if (leftDrawable != null) {
            thumbAspect = (float) leftDrawable.getIntrinsicWidth() / leftDrawable.getIntrinsicHeight();
        }
        typedArray.recycle();

        // 空的点击监听
        setOnClickListener(new OnClickListener() {
            // Registering a listener makes the view clickable, so View.onTouchEvent returns true
            // and the view keeps getting move and up events after a down.
            @Override
            public void onClick(View v) {
            }
        });
    }

    public float getSeekBarPosition() {
        return seekPosition;
    }

    /**
     * Places the handles from startRatio and endRatio once the view has a width, retrying every 50
     * ms until then, and reports the result to clipListener. For a 1000 x 90 view with thumbAspect
     * 0.5, thumbWidth is 30 and the span is 940; startRatio 0.25 gives leftThumbX 235, and
     * endRatio 0.75 gives rightThumbX 30 + 705 = 735.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getWidth() > 0) {
                thumbWidth = (int) ((getHeight() * 2 / 3) * thumbAspect);
                leftThumbX = (int) ((getWidth() - thumbWidth * 2) * startRatio);
                rightThumbX = (int) (thumbWidth + (getWidth() - thumbWidth * 2) * endRatio);
                invalidate();

                int all = getWidth() - thumbWidth * 2;
                if (clipListener != null) {
                    // The fractions are recomputed from the truncated pixel positions, so they can
                    // differ slightly from startRatio and endRatio.
                    clipListener.onClipChanged(leftThumbX / (float) all, (rightThumbX - thumbWidth) / (float) all);
                }
            } else {
                // 宽高未就绪，继续等待
                postDelayed(layoutRunnable, 50);
            }
        }
    };

    /**
     * Starts frame extraction once getBitmapCount is positive, retrying every 100 ms before
     * layout. onBitmapsLoaded fires as soon as extraction is scheduled, before any frame has
     * arrived.
     */
    private Runnable loadBitmapsRunnable = new Runnable() {
        @Override
        public void run() {
            int count = getBitmapCount();
            if (count <= 0) {
                // 尺寸未就绪，继续等待
                postDelayed(loadBitmapsRunnable, 100);
            } else {
                setPreBitmaps(count);
                if (visibleListener != null) {
                    visibleListener.onBitmapsLoaded();
                }
            }
        }
    };

    /**
     * Handle positions as fractions of the draggable span, read by layoutRunnable; both start at
     * 0.
     */
    float startRatio;
    float endRatio;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bitmapCount = getBitmapCount();
        if (bitmapCount <= 0) {
            return;
        }
        int width = getWidth();
        // Slots are width / count wide, which is at most the tile size because the count rounds
        // up; 1000 / 17 gives 58-pixel slots.
        int blockSize = getWidth() / bitmapCount;
        if (loadedBitmapIndex == -1) {
            return;
        }
        for (int i = 0; i < bitmapCount; i++) {
            Bitmap originalBitmap = null;
            // Slots past the last loaded frame show frame 0 as a placeholder until their own frame
            // arrives.
            if (i <= loadedBitmapIndex) {
                originalBitmap = getPreBitmap(i);
            } else {
                originalBitmap = getPreBitmap(0); // 尚未加载的位置取第一个
            }
            if (originalBitmap == null || originalBitmap.isRecycled()) {
                continue;
            }

            // Each frame fills its slot across the middle two thirds of the height, from height /
            // 6 to height * 5 / 6.
            frameRect.set(
                    i * blockSize,
                    getHeight() / 6,
                    (i + 1) * blockSize,
                    getHeight() * 5 / 6
            );

            int srcWidth = originalBitmap.getWidth();
            int srcHeight = originalBitmap.getHeight();

            Bitmap scaledBitmap = originalBitmap;
            // A non-square frame is scaled to cover a blockSize square and centred, cropping the
            // overflow. The result replaces the cached frame, whose old bitmap is recycled, so
            // later passes find it square and draw it directly.
            if (srcWidth != srcHeight) {
                // 裁剪
                scaledBitmap = Bitmap.createBitmap(blockSize, blockSize, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(scaledBitmap);

                Matrix matrix = new Matrix();
                // The larger scale makes the frame cover the square: a 120 x 60 frame in a 58
                // square scales by 58 / 60 to about 116 x 58, and dx of about -29 shifts it so the
                // middle is kept.
                float scale = Math.max((float) blockSize / srcWidth, (float) blockSize / srcHeight);
                matrix.postScale(scale, scale);

                float dx = (blockSize - srcWidth * scale) / 2f;
                float dy = (blockSize - srcHeight * scale) / 2f;
                matrix.postTranslate(dx, dy);

                bitmapCanvas.drawBitmap(originalBitmap, matrix, null);
                // 更新缓存中的 Bitmap
                if (!scaledBitmap.isRecycled()) {
                    // 替换缓存并回收原始 Bitmap
                    if (i <= loadedBitmapIndex) {
                        Bitmap old = preBitmaps.set(i, scaledBitmap);
                        if (old != null) {
                            old.recycle();
                        }
                    }
                }
            }

            canvas.drawBitmap(scaledBitmap, null, frameRect, null);
        }

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        strokeRect.set(
                strokeWidth / 2,
                getHeight() / 6 - strokeWidth / 2,
                width - strokeWidth / 2,
                getHeight() * 5 / 6 + strokeWidth / 2
                );

        paint.setStyle(Paint.Style.FILL);
        if (progressMode) {
            paint.setColor(progressColor);
            int left;
            // The indicator starts at seekPosition times the width but is pulled back to stay
            // inside the right edge. With width 1000, indicatorWidth 6 and position 0.998, 998 + 6
            // exceeds 1000, so left becomes 994.
            if ((int) (getWidth() * seekPosition) + indicatorWidth > getWidth()) {
                left = getWidth() - indicatorWidth;
            } else {
                left = (int) (getWidth() * seekPosition);
            }
            int right = left + indicatorWidth;
            progressRect.set(left, 0, right, getHeight());
            canvas.drawRect(progressRect, paint);
        } else {
            // 使用 Drawable 的固有尺寸来计算宽高比
            thumbWidth = (int) (blockSize * thumbAspect);

            // thumbWidth above is recomputed from blockSize on every clip-mode draw, replacing the
            // tile-based value layoutRunnable set. Handles still at -1 go to the two ends.
            if (leftThumbX == -1) {
                leftThumbX = 0;
            }
            if (rightThumbX == -1) {
                rightThumbX = getWidth() - thumbWidth;
            }

            thumbRect.set(leftThumbX, getHeight() / 6, leftThumbX + thumbWidth, getHeight() * 5 / 6);
            if (leftDrawable != null) {
                leftDrawable.setBounds(thumbRect);
                leftDrawable.draw(canvas);
            }
            thumbRect.set(rightThumbX, getHeight() / 6, rightThumbX + thumbWidth, getHeight() * 5 / 6);
            if (rightDrawable != null) {
                rightDrawable.setBounds(thumbRect);
                rightDrawable.draw(canvas);
            }

            // Areas left of the left handle and right of the right handle are shaded with
            // maskColor to show what the trim leaves out.
            paint.setColor(maskColor);
            maskRect.set(0, getHeight() / 6, leftThumbX, getHeight() * 5 / 6);
            canvas.drawRect(maskRect, paint);
            maskRect.set(rightThumbX + thumbWidth, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
            canvas.drawRect(maskRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        // Each action goes to the progress or clip handler by mode; a cancel only clears handle
        // selection, and only in clip mode. The result of super.onTouchEvent is returned, which
        // the click listener from initAttrs makes true.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (progressMode) {
                    onProgressTouchDown(event, width);
                } else {
                    onClipTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (progressMode) {
                    onProgressTouchMove(event, width);
                } else {
                    onClipTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (progressMode) {
                    onProgressTouchUp(event, width);
                } else {
                    onClipTouchUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!progressMode) {
                    resetTouchState();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSeekBarPosition(float seekPosition) {
        // Values outside 0 to 1 are ignored and keep the old position; no listener is notified
        // from here.
        if (seekPosition < 0d) {
            return;
        }
        if (seekPosition > 1d) {
            return;
        }
        this.seekPosition = seekPosition;
        invalidate();
    }

    public void setVisibleListener(VisibleListener listener) {
        this.visibleListener = listener;
    }
}
