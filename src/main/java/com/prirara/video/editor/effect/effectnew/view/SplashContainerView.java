/*
 * Hosts a SplashView together with a cursor image and a square preview image that shows an
 * offscreen bitmap the SplashView paints into through setPreviewCanvas. Touch callbacks from
 * SplashView move the cursor to each touch point and show both images while a gesture lasts. When
 * the touch nears a left corner, the preview slides down or back up. Most public methods forward
 * to SplashView after a null check, while setSourceBitmap also works out the scale and translation
 * that fit the source into the container. After releaseResources the preview, cursor and overlay
 * bitmaps are recycled.
 */
package com.prirara.video.editor.effect.effectnew.view;

import com.prirara.video.editor.effect.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirara.video.editor.effect.cut.utils.bg.MvIgnoreRecycleImageView;
import com.prirara.video.editor.effect.libads.DisplayUtils;

public class SplashContainerView extends FrameLayout {

    /**
     * Kept so that dp conversions and screen width lookups can run after construction.
     */
    private final Context context;
    private MvIgnoreRecycleImageView cursorImageView;
    /**
     * Starts as the screen width and is replaced by setSourceBitmap; it sets the bottom edge for
     * the corner test and the slide distance.
     */
    private int containerHeight = 500;
    private MvIgnoreRecycleImageView previewImageView;
    /**
     * Cursor diameter in pixels; half of it is subtracted from the touch point so the cursor is
     * centred on it. Starts at 30 and is changed by setStrokeWidth.
     */
    private float brushSize;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private SplashView splashView;
    /**
     * True from the first onPointAdded of a gesture until onGestureEnd; the animation end handlers
     * hide the preview only when this is false.
     */
    private boolean isTouchActive = false;
    /**
     * True while the preview has no downward translation and false after animatePreviewDown, so
     * each slide runs once per move.
     */
    private boolean isCentered = true;

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews(context);
    }

    private void setupViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_splash, this, true);

        // The same 100dp size is used for the overlay bitmap, for the preview canvas handed to
        // SplashView and for the slide offsets.
        int size = DisplayUtils.dpToPx(context, 100.0f);
        overlayBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);

        int defaultBrushSize = 30;
        brushSize = defaultBrushSize;
        containerHeight = DisplayUtils.getScreenWidth(this.context);

        splashView = (SplashView) findViewById(R.id.id_color_splash_image_view);
        cursorImageView = (MvIgnoreRecycleImageView) findViewById(R.id.iv_cursor);

        // SplashView draws into overlayCanvas, and the preview ImageView displays overlayBitmap,
        // so the preview shows whatever SplashView paints there.
        splashView.setPreviewCanvas(overlayCanvas, size);

        // The callbacks read previewImageView, which is only assigned at the end of this method.
        splashView.setColorSplashImageViewOnTouchListener(new SplashView.ColorSplashTouchListener() {
            @Override
            public void onGestureEnd() {
                isTouchActive = false;
                // clearAnimation drops the fillAfter translation, so the preview goes back to its
                // layout position, and isCentered is set to true to match.
                previewImageView.clearAnimation();
                previewImageView.setVisibility(View.INVISIBLE);
                cursorImageView.setVisibility(View.INVISIBLE);
                if (!isCentered) {
                    isCentered = true;
                }
            }

            @Override
            public void onPointAdded(PointF pointF) {
                LayoutParams layoutParams = (LayoutParams) cursorImageView.getLayoutParams();
                // With brushSize 30, a touch at (200, 150) gives margins 185 and 135, which
                // centres a 30px cursor on the touch.
                layoutParams.leftMargin = (int) (pointF.x - brushSize / 2);
                layoutParams.topMargin = (int) (pointF.y - brushSize / 2);

                if (!isTouchActive) {
                    isTouchActive = true;
                    previewImageView.setVisibility(View.VISIBLE);
                    cursorImageView.setVisibility(View.VISIBLE);
                }

                // At density 3.0 this is 300 + 50 = 350px.
                int offset = DisplayUtils.dpToPx(context, 100) + 50;

                // Move the preview away from whichever left corner the touch point approaches
                if (pointF.x - brushSize / 2 <= offset && pointF.y + brushSize / 2 >= containerHeight - offset) {
                    if (!isCentered) {
                        isCentered = true;
                        animatePreviewUp();
                    }
                } else if (pointF.x - brushSize / 2 <= offset && pointF.y - brushSize / 2 <= offset && isCentered) {
                    isCentered = false;
                    animatePreviewDown();
                }
                // The margins only place the cursor while its gravity is TOP|LEFT, as set by
                // resetCursor; showCursor's CENTER gravity ignores them.
                cursorImageView.setLayoutParams(layoutParams);
            }
        });

        previewImageView = (MvIgnoreRecycleImageView) findViewById(R.id.iv_preview);
        previewImageView.setImageBitmap(overlayBitmap);
    }

    private void animatePreviewDown() {
        if (splashView == null) return;

        // The preview moves down by the container height less its own 100dp size.
        int offset = containerHeight - DisplayUtils.dpToPx(context, 100.0f);
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, offset);
        animation.setDuration(500);
        // A TranslateAnimation does not move the view's layout, so fillAfter keeps the preview at
        // its end position.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the gesture ended during the slide, the preview stays hidden once the slide
                // is over.
                if (!isTouchActive) {
                    previewImageView.setVisibility(View.INVISIBLE);
                    splashView.invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        previewImageView.startAnimation(animation);
    }

    private void animatePreviewUp() {
        if (splashView == null) return;

        int offset = containerHeight - DisplayUtils.dpToPx(context, 100.0f);
        // The reverse of animatePreviewDown, from offset back to zero. The end handler invalidates
        // this container rather than splashView.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, offset, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isTouchActive) {
                    previewImageView.setVisibility(View.INVISIBLE);
                    invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        previewImageView.startAnimation(animation);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public Bitmap getForeResultBitmap() {
        return splashView != null ? splashView.getForeResultBitmap() : null;
    }

    public Bitmap getResultBitmap() {
        return splashView != null ? splashView.getResultBitmap() : null;
    }

    public void resetCursor() {
        cursorImageView.setVisibility(INVISIBLE);
        LayoutParams layoutParams = (LayoutParams) cursorImageView.getLayoutParams();
        // TOP|LEFT lets the leftMargin/topMargin values written in
        // onTouchMove position the cursor.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        cursorImageView.setLayoutParams(layoutParams);
    }

    public boolean isSplashDirty() {
        // Reports dirty when there is no SplashView.
        return splashView != null ? splashView.isDirty() : true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * resetSplash calls redo, undoSplash calls resetAll, redoSplash calls resetTranslation and
     * finishSplash calls undo.
     */
    public void resetSplash() {
        if (splashView != null) {
            splashView.redo();
        }
    }

    public void setAddMode(boolean addMode) {
        if (splashView != null) {
            splashView.setAddMode(addMode);
        }
    }

    public void setBlackAndWhiteMode(boolean mode) {
        if (splashView != null) {
            splashView.setBlackAndWhiteMode(mode);
        }
    }

    public void setControlEnableListener(SplashView.ControlStateListener listener) {
        if (splashView != null) {
            splashView.setControlStateListener(listener);
        }
    }

    public void setMoveMode(boolean moveMode) {
        if (splashView != null) {
            splashView.setMoveMode(moveMode);
        }
    }

    public void setPaintBrushStyle(int style) {
        if (splashView != null) {
            splashView.setPaintBrushStyle(style);
        }
    }

    public void setStrokeWidth(int width) {
        if (splashView != null) {
            splashView.setStrokeWidth(width);
            // The new size is only applied at the next layout pass, for example through the
            // setLayoutParams in onPointAdded.
            cursorImageView.getLayoutParams().height = width;
            cursorImageView.getLayoutParams().width = width;
            brushSize = width;
        }
    }

    public void releaseResources(boolean releaseImageBitmap) {
        // The preview shows overlayBitmap, so this already recycles it; the later recycleBitmap
        // call then skips it through its isRecycled check.
        recycleImageView(previewImageView);
        recycleImageView(cursorImageView);
        if (splashView != null) {
            splashView.release(releaseImageBitmap);
        }
        overlayCanvas = null;
        recycleBitmap(overlayBitmap);
    }

    public void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            // The cast assumes a BitmapDrawable; any other drawable type throws
            // ClassCastException.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable != null) {
                imageView.setBackgroundResource(0);
                // The callback is detached before the bitmap is recycled, and the image is then
                // cleared so that the view no longer refers to it.
                bitmapDrawable.setCallback(null);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                imageView.setImageBitmap(null);
            }
        }
    }

    public void undoSplash() {
        if (splashView != null) {
            splashView.resetAll();
        }
    }

    public void redoSplash() {
        if (splashView != null) {
            splashView.resetTranslation();
        }
    }

    public void setSourceBitmap(Bitmap source, Bitmap mask, int containerHeight) {
        // Clearing first means a null or recycled source leaves SplashView with no bitmaps.
        splashView.setBitmaps(null, null);
        if (source != null && !source.isRecycled()) {
            splashView.setBitmaps(source, mask);

            this.containerHeight = containerHeight;
            float viewWidth = (float) DisplayUtils.getScreenWidth(context);
            // Screen width 1080 and container 1200: a 2000x3000 source would be 1620 high at full
            // width, which is more than 1200, so the width becomes 1200*2000/3000 = 800 and the
            // scale 0.4. A 3000x2000 source is 720 high, so it keeps 1080 and the scale is 0.36.
            float scaleFactor = (source.getHeight() * viewWidth / source.getWidth()) > (float) containerHeight
                    ? ((float) containerHeight * source.getWidth() / source.getHeight()) : viewWidth;
            float scale = scaleFactor / source.getWidth();

            splashView.setDefaultScale(scale);

            // For the 2000x3000 case, translateY = (1200 - 3000) / 2 * 0.4 = -360 and translateX =
            // (1080 - 2000) / 2 * 0.4 = -184.
            float translateY = (containerHeight - source.getHeight()) / 2.0f * scale;
            float translateX = (viewWidth - source.getWidth()) / 2.0f * scale;

            splashView.setTranslation(translateX, translateY);
            splashView.refreshMatrix();
        }
    }

    /**
     * The counterpart of resetCursor: CENTER gravity with zero margins, visible, until resetCursor
     * restores TOP|LEFT for touch tracking.
     */
    public void showCursor() {
        cursorImageView.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) cursorImageView.getLayoutParams();
        // The margins are zeroed so that the cursor sits exactly in the
        // middle of the container.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        cursorImageView.setLayoutParams(layoutParams);
        cursorImageView.requestLayout();
    }

    public void finishSplash() {
        if (splashView != null) {
            splashView.undo();
        }
    }
}
