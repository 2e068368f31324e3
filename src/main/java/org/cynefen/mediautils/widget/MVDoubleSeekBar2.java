/*
 * Draws and drives a two-thumb range selector on top of one platform SeekBar. Every progress
 * change of the underlying bar goes through an inner listener, which decides whether it moves the
 * left thumb, the right thumb or the whole range. The range is kept as minProgress and maxProgress
 * in percent, and onMeasure, onDraw and the listener each turn these into pixel thumb positions
 * from trackOffset and trackWidth. A RangeChangeListener gets the range on each change with
 * stopped false, and once more with stopped true when the touch ends.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVDoubleSeekBar2 extends AppCompatSeekBar {
    private int lastWidth;
    private int lastHeight;
    private Context context;
    private RangeChangeListener rangeListener;
    private boolean needsRecalc;
    private int barTop;
    private int barBottom;
    private int barHeight;
    /**
     * Left edge of the track in pixels; each percent-to-pixel conversion adds a share of
     * trackWidth to it.
     */
    private int trackOffset;
    private int trackWidth;
    /**
     * Range bounds in percent; the listener's cases keep minProgress <= maxProgress and clamp a
     * dragged range to 0..100.
     */
    private int minProgress;
    private int maxProgress;
    /**
     * Pixel x of each thumb, recomputed from the percents in onMeasure, in onDraw when needsRecalc
     * is set, and after every progress change.
     */
    private int leftThumbX;
    private int rightThumbX;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private boolean showLabels;
    private int videoDuration;
    private int indexId;
    /**
     * Chooses which bound a single-thumb move writes to; package-private so the inner listener can
     * set it.
     */
    boolean movingLeft;
    /**
     * Progress at the last applied range-drag step, so each step shifts the range only by the
     * change since then.
     */
    private int dragStartProgress;
    boolean tracking;
    /**
     * Once set, it stays set for the rest of the gesture and is cleared only when a touch starts
     * or stops.
     */
    boolean draggingRange;
    private Paint paint;

    public interface RangeChangeListener {
        void onRangeChanged(MVDoubleSeekBar2 seekBar, int minProgress, int maxProgress, boolean stopped);
    }

    public MVDoubleSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minProgress = 0;
        this.maxProgress = 100;
        new Handler();
        this.videoDuration = 0;
        this.context = null;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.trackOffset = 0;
        this.needsRecalc = false;
        this.indexId = -1;
        this.showLabels = false;
        this.movingLeft = false;
        this.dragStartProgress = 0;
        this.tracking = false;
        this.draggingRange = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.RED);
        this.paint.setStrokeWidth(20.0F);
        this.context = context;
        // This resolves to the platform overload taking an OnSeekBarChangeListener; the
        // RangeChangeListener overload below only stores the callback and never replaces this
        // internal listener.
        this.setOnSeekBarChangeListener(new SeekChangeListener());
    }

    /**
     * The first test only excludes AT_MOST (whose mode value is Integer.MIN_VALUE), so both
     * AT_MOST and UNSPECIFIED fall back to 100 px and only an EXACTLY spec keeps its size.
     */
    private int resolveMeasure(int spec) {
        int mode = View.MeasureSpec.getMode(spec);
        int size = View.MeasureSpec.getSize(spec);
        return mode != Integer.MIN_VALUE && mode == View.MeasureSpec.EXACTLY ? size : 100;
    }

    /**
     * Returns the raw size whatever the mode, so an UNSPECIFIED width may come back as 0, and
     * onMeasure then skips its geometry update.
     */
    private int getSpecSize(int spec) {
        View.MeasureSpec.getMode(spec);
        return View.MeasureSpec.getSize(spec);
    }

    public int getIndexId() {
        return this.indexId;
    }

    /**
     * Maps a percent of videoDuration to m:ss text. The duration is divided by 1000 in integer
     * arithmetic before scaling, so sub-second parts are dropped. Example: duration 95000 and
     * progress 50 give 95 * 50 / 100 = 47.5, truncated to 47, giving "00:47"; duration 754000 and
     * progress 100 give 754 s, giving "12:34".
     */
    public String formatTime(int progress) {
        if (this.videoDuration == 0) {
            return "00:00";
        } else {
            int totalSeconds = (int)(this.videoDuration / 1000 * (progress * 1.0F) / 100.0F);
            int minutes = 0;
            if (totalSeconds >= 60) {
                minutes = totalSeconds / 60;
            }

            int seconds = totalSeconds - minutes * 60;
            String timeText = String.format(Locale.getDefault(), "%d:%d", minutes, seconds);
            // Minutes below 10 are padded to two digits and seconds are always padded, but minutes
            // of 10 or more are printed as they are.
            if (minutes < 10) {
                timeText = seconds < 10 ? String.format(Locale.getDefault(), "0%d:0%d", minutes, seconds) : String.format(Locale.getDefault(), "0%d:%d", minutes, seconds);
            } else if (seconds < 10) {
                timeText = String.format(Locale.getDefault(), "%d:0%d", minutes, seconds);
            }

            return timeText;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsRecalc) {
            this.needsRecalc = false;
            this.trackOffset = this.getPaddingLeft();
            // Same conversion as in the listener: with trackOffset 40, trackWidth 1000 and
            // minProgress 25, the left thumb sits at 40 + 250 = 290.
            this.leftThumbX = this.trackOffset + (int)(this.trackWidth * (this.minProgress * 1.0F) / 100);
            this.rightThumbX = this.trackOffset + (int)(this.trackWidth * (this.maxProgress * 1.0F) / 100);
        }

        Paint paint = new Paint();
        paint.setColor(-8421505);
        paint.setAntiAlias(true);
        // Fallback of 15 px is used only without a context; otherwise the radius is 5 dp. Integer
        // division makes the corner radius half of that, rounded down.
        int radius = 15;
        if (this.context != null) {
            radius = DisplayUtils.dpToPx(this.context, 5.0F);
        }
        float cornerRadius = radius / 2;

        // The right edge is trackWidth plus the right padding; with equal paddings this equals the
        // view width minus the left padding, the same point rightThumbX takes at 100 percent.
        RectF rectf = new RectF(this.getPaddingLeft(), this.barTop, this.trackWidth + this.getPaddingRight(), this.barBottom);
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
        rectf = new RectF(this.leftThumbX, this.barTop, this.rightThumbX, this.barBottom);
        paint.setColor(this.context.getResources().getColor(R.color.theme_assistant_color));
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
        // Same threshold rule as the middle band in onProgressChanged: 20 percent of the selected
        // span, but never less than 5.
        int minDiff = (this.maxProgress - this.minProgress) * 20 / 100;
        if (minDiff < 5) {
            minDiff = 5;
        }

        // Grip marks appear only for spans of 16 or more. At 25 and above, minDiff is a fifth of
        // the span, so the span always exceeds three times it; below 25, minDiff is 5 and the span
        // must exceed 15. For example, a span of 15 draws nothing.
        if (this.maxProgress - this.minProgress > minDiff * 3) {
            paint.setColor(Color.WHITE);
            float centerPosition = this.trackWidth * ((this.maxProgress + this.minProgress) / 2.0F) / 100;
            int centerX = this.trackOffset + (int)centerPosition;
            int bandWidth = minDiff / 2;
            paint.setStrokeWidth(3.0F);
            Context ctx = this.context;
            int dashWidth;
            if (ctx == null) {
                dashWidth = radius;
            } else {
                // The grip spacing converts half of minDiff, a percent value, as if it were dp,
                // then keeps at least the thumb radius. The two outer lines are 3 px shorter at
                // each end than the centre line.
                dashWidth = DisplayUtils.dpToPx(ctx, bandWidth);
            }

            if (dashWidth < radius) {
                dashWidth = radius;
            }

            canvas.drawLine(centerX - dashWidth, this.barTop + radius + 3, centerX - dashWidth, this.barBottom - radius - 3, paint);
            canvas.drawLine(centerX, this.barTop + radius, centerX, this.barBottom - radius, paint);
            canvas.drawLine(centerX + dashWidth, this.barTop + radius + 3, centerX + dashWidth, this.barBottom - radius - 3, paint);
            paint.setStrokeWidth(1.0F);
        }

        Rect bitmapRect;
        if (this.leftBitmap != null && !this.leftBitmap.isRecycled()) {
            // Each thumb bitmap is scaled into a box 2 * radius wide and as tall as the bar,
            // centred on the thumb x.
            bitmapRect = new Rect(this.leftThumbX - radius, this.barTop, this.leftThumbX + radius, this.barBottom);
            canvas.drawBitmap(this.leftBitmap, (Rect)null, bitmapRect, paint);
        } else {
            Log.e("Test", "MVDoubleSeekBar2 bitmap is null or is recycle");
        }

        if (this.rightBitmap != null && !this.rightBitmap.isRecycled()) {
            bitmapRect = new Rect(this.rightThumbX - radius, this.barTop, this.rightThumbX + radius, this.barBottom);
            canvas.drawBitmap(this.rightBitmap, (Rect)null, bitmapRect, paint);
        } else {
            Log.e("Test", "MVDoubleSeekBar2 bitmap is null or is recycle");
        }

        // Time labels are drawn only while a touch is tracked, 20 px above the bar and centred on
        // each thumb.
        if (this.showLabels && this.videoDuration > 0 && this.tracking) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(24.0F);
            String leftTime = this.formatTime(this.minProgress);
            int timeWidth = (int)paint.measureText(leftTime);
            canvas.drawText(leftTime, this.leftThumbX - timeWidth / 2, this.barTop - 20, paint);
            leftTime = this.formatTime(this.maxProgress);
            timeWidth = (int)paint.measureText(leftTime);
            canvas.drawText(leftTime, this.rightThumbX - timeWidth / 2, this.barTop - 20, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.getSpecSize(widthMeasureSpec);
        int height = this.resolveMeasure(heightMeasureSpec);
        // Geometry is rebuilt only when the measured size differs from the cached values and both
        // sides are positive; otherwise the previous layout values stay.
        if (this.lastWidth != width || this.lastHeight != height) {
            if (width > 0 && height > 0) {
                this.trackOffset = this.getPaddingLeft();
                this.lastWidth = width;
                // The left padding is subtracted on both sides, so the track is centred only when
                // the left and right paddings are equal. Example: width 1080 with padding 40 gives
                // trackWidth 1000.
                this.trackWidth = width - 2 * this.getPaddingLeft();
                this.barHeight = DisplayUtils.dpToPx(this.context, 25.0F);
                this.leftThumbX = this.getPaddingLeft();
                this.rightThumbX = width - this.getPaddingLeft();
                // The bar is 25 dp tall and centred vertically; a 100 px view with a 75 px bar
                // gives barTop 12 and barBottom 87.
                this.barTop = (height - this.barHeight) / 2;
                this.barBottom = this.barTop + this.barHeight;
                if (this.minProgress != 0) {
                    this.leftThumbX += (int)(this.trackWidth * (1.0F * this.minProgress / 100.0F));
                }

                if (this.maxProgress != 100) {
                    this.rightThumbX = this.getPaddingLeft() + (int)(this.trackWidth * (1.0F * this.maxProgress / 100.0F));
                }
            }

        }
        // Reports the raw width and the resolved height, even when they were not positive and no
        // geometry was computed.
        setMeasuredDimension(width, height);
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    /**
     * Stores the range callback only; it does not change how the underlying SeekBar reports
     * progress.
     */
    public void setOnSeekBarChangeListener(RangeChangeListener listener) {
        this.rangeListener = listener;
    }

    public void setVideoDuration(int duration) {
        this.videoDuration = duration;
    }

    class SeekChangeListener implements OnSeekBarChangeListener {
        SeekChangeListener() {
        }

        /**
         * fromUser is not checked, so progress set from code moves the range as if it came from a
         * touch.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Picks the action for this step unless a range drag is already under way. Below
            // minProgress moves the left bound and above maxProgress moves the right bound. Inside
            // the range, a point strictly inside the middle band starts a range drag; otherwise
            // the nearer bound moves, and ties go to the right.
            if (!MVDoubleSeekBar2.this.draggingRange) {
                if (progress < MVDoubleSeekBar2.this.minProgress) {
                    MVDoubleSeekBar2.this.movingLeft = true;
                } else if (progress > MVDoubleSeekBar2.this.maxProgress) {
                    MVDoubleSeekBar2.this.movingLeft = false;
                } else {
                    int minDiff = (MVDoubleSeekBar2.this.maxProgress - MVDoubleSeekBar2.this.minProgress) * 20 / 100;
                    if (minDiff < 5) {
                        minDiff = 5;
                    }

                    // Example: min 20 and max 80 give minDiff 12, so progress 50 lies inside (32,
                    // 68) and starts a drag, while progress 30 is 10 from min against 50 from max
                    // and moves the left bound.
                    if (progress > MVDoubleSeekBar2.this.minProgress + minDiff && progress < MVDoubleSeekBar2.this.maxProgress - minDiff) {
                        MVDoubleSeekBar2.this.draggingRange = true;
                        MVDoubleSeekBar2.this.dragStartProgress = progress;
                    }

                    if (!MVDoubleSeekBar2.this.draggingRange) {
                        if (progress - MVDoubleSeekBar2.this.minProgress < MVDoubleSeekBar2.this.maxProgress - progress) {
                            MVDoubleSeekBar2.this.movingLeft = true;
                        } else {
                            MVDoubleSeekBar2.this.movingLeft = false;
                        }
                    }
                }
            }

            int change;
            // Each of the three branches keeps minProgress <= maxProgress: a bound is moved only
            // to a progress value on its own side of the other bound.
            if (MVDoubleSeekBar2.this.draggingRange) {
                change = progress - MVDoubleSeekBar2.this.dragStartProgress;
                if (change != 0) {
                    int movement = progress - MVDoubleSeekBar2.this.dragStartProgress;
                    // The shift is clamped so the range keeps its width inside 0..100.
                    // dragStartProgress still advances to the raw progress, so a clamped part is
                    // not applied later. Example: min 60, max 90 and start 70 moved to 85 give a
                    // shift of 15, clamped to 10, so the range becomes 70..100.
                    if (progress > MVDoubleSeekBar2.this.dragStartProgress) {
                        if (MVDoubleSeekBar2.this.maxProgress + movement > 100) {
                            movement = 100 - MVDoubleSeekBar2.this.maxProgress;
                        }
                    } else if (MVDoubleSeekBar2.this.minProgress + movement < 0) {
                        movement = 0 - MVDoubleSeekBar2.this.minProgress;
                    }

                    MVDoubleSeekBar2.this.minProgress += movement;
                    MVDoubleSeekBar2.this.maxProgress += movement;
                    MVDoubleSeekBar2.this.dragStartProgress = progress;
                }
            } else if (MVDoubleSeekBar2.this.movingLeft) {
                MVDoubleSeekBar2.this.minProgress = progress;
            } else {
                MVDoubleSeekBar2.this.maxProgress = progress;
            }

            if (MVDoubleSeekBar2.this.rangeListener != null) {
                RangeChangeListener listener = MVDoubleSeekBar2.this.rangeListener;
                listener.onRangeChanged(MVDoubleSeekBar2.this, MVDoubleSeekBar2.this.minProgress, MVDoubleSeekBar2.this.maxProgress, false);
            }

            // Thumb pixels are refreshed after the listener call, so the callback sees the new
            // percents before the x positions change.
            float leftPosition = MVDoubleSeekBar2.this.trackWidth * (1.0F * MVDoubleSeekBar2.this.minProgress) / 100.0F;
            MVDoubleSeekBar2.this.leftThumbX = MVDoubleSeekBar2.this.trackOffset + (int)leftPosition;
            float rightPosition = MVDoubleSeekBar2.this.trackWidth * (1.0F * MVDoubleSeekBar2.this.maxProgress) / 100.0F;
            MVDoubleSeekBar2.this.rightThumbX = MVDoubleSeekBar2.this.trackOffset + (int)rightPosition;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clearing draggingRange lets the first progress step of each new touch choose the
            // action again; tracking enables the time labels in onDraw.
            MVDoubleSeekBar2.this.tracking = true;
            MVDoubleSeekBar2.this.draggingRange = false;
            MVDoubleSeekBar2.this.trackOffset = MVDoubleSeekBar2.this.getPaddingLeft();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MVDoubleSeekBar2.this.tracking = false;
            MVDoubleSeekBar2.this.draggingRange = false;
            if (MVDoubleSeekBar2.this.rangeListener != null) {
                RangeChangeListener listener = MVDoubleSeekBar2.this.rangeListener;
                listener.onRangeChanged(MVDoubleSeekBar2.this, MVDoubleSeekBar2.this.minProgress, MVDoubleSeekBar2.this.maxProgress, true);
            }

            // Redraws so that the labels, which depend on tracking, disappear once the touch ends.
            MVDoubleSeekBar2.this.invalidate();
        }
    }
}
