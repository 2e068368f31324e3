/*
 * Wraps the SplashView that does the brush editing and adds two overlays: a brush-sized marker
 * that follows the finger, and a square preview window showing a bitmap whose canvas is passed to
 * SplashView. Touch callbacks from SplashView show both overlays during a gesture and hide them
 * when it ends. Near the top-left or bottom-left corner, the callbacks slide the preview down or
 * back up, away from the finger. The setters forward to SplashView, and setStrokeWidth also
 * resizes the marker.
 */
package com.prirara.video.editor.effect.weights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.bg.MvIgnoreRecycleImageView;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.effectnew.view.SplashView;

public class SplashContainerView extends FrameLayout {

    private SplashView splashView;
    private MvIgnoreRecycleImageView brushView;
    private final Context context;
    private float brushSize;
    /**
     * initViews replaces this placeholder with the real screen height; both the slide distance and
     * the bottom-corner test use it.
     */
    private int screenHeight = 500;
    private MvIgnoreRecycleImageView indicatorView;
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    /**
     * True from a gesture's first point until the gesture ends; the animation-end handlers hide
     * the preview only when this is false.
     */
    private boolean touching = false;
    /**
     * False while the preview is slid down, so each corner test starts at most one slide.
     */
    private boolean inOriginalPosition = true;  // 指示图标是否在原位置

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_splash_view, this, true);

        // This pixel value is the side of the square preview bitmap; the same value is passed to
        // SplashView and subtracted from screenHeight to get the slide distance.
        int scale = DisplayUtils.dpToPx(context, 100);  // 预览图边长（正方形）

        resultBitmap = Bitmap.createBitmap(scale, scale, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        brushSize = 30f;
        screenHeight = DisplayUtils.getScreenHeight(context);

        splashView = (SplashView) contentView.findViewById(R.id.splash_view);
        brushView = (MvIgnoreRecycleImageView)contentView.findViewById(R.id.magic_brush_indicator_iv);

        splashView.setPreviewCanvas(resultCanvas, scale);
        splashView.setColorSplashImageViewOnTouchListener(new SplashView.ColorSplashTouchListener() {

            @Override
            public void onGestureEnd() {
                touching = false;
                // Clearing the animation drops the fill-after translation, so the preview returns
                // to its laid-out position; that is why the flag below is reset without sliding.
                indicatorView.clearAnimation();
                indicatorView.setVisibility(View.INVISIBLE);

                brushView.setVisibility(View.INVISIBLE);

                if (!inOriginalPosition) {
                    inOriginalPosition = true;
                }
            }

            @Override
            public void onPointAdded(PointF point) {
                FrameLayout.LayoutParams brushParams = (LayoutParams) brushView.getLayoutParams();
                // Centers the marker on the point; e.g. with brushSize 30, a point at (200, 400)
                // gives margins of 185 and 385.
                brushParams.leftMargin = (int) (point.x - brushSize / 2);
                brushParams.topMargin = (int) (point.y - brushSize / 2);

                if (!touching) {
                    touching = true;
                    indicatorView.setVisibility(View.VISIBLE);

                    brushView.setVisibility(View.VISIBLE);
                }

                // Corner zone is 100 dp in pixels plus 50. E.g. with a conversion of 300 and
                // screenHeight 2000 the zone is 350. A point at (100, 100) with brush 30 has its
                // left and top edges at 85, inside the top-left zone, so the preview slides down.
                // A point at (100, 1900) has its bottom edge at 1915 ≥ 1650, inside the
                // bottom-left zone, so the preview slides back up.
                int offset = DisplayUtils.dpToPx(context, 100) + 50;

                if (point.x - brushSize / 2 <= offset && point.y + brushSize / 2 >= screenHeight - offset) {
                    if (!inOriginalPosition) {
                        inOriginalPosition = true;
                        slideUp();
                    }
                } else if (point.x - brushSize / 2 <= offset && point.y - brushSize / 2 <= offset) {
                    if (inOriginalPosition) {
                        inOriginalPosition = false;
                        slideDown();
                    }
                }

                brushView.setLayoutParams(brushParams);
            }
        });

        // This view is assigned after the listener is registered; the callbacks read it, so none
        // of them may run before this line.
        indicatorView = (MvIgnoreRecycleImageView) contentView.findViewById(R.id.magic_brush_indicator_win);
        indicatorView.setImageBitmap(resultBitmap);
    }

    private void slideDown() {
        if (splashView == null) {
            return;
        }
        // The slide distance is the screen height minus the preview side; fill-after keeps the
        // view there once the 500 ms animation ends.
        int offset = screenHeight - DisplayUtils.dpToPx(context, 100f);
        Animation animation = new TranslateAnimation(0, 0, 0, offset);
        animation.setDuration(500);
        animation.setFillAfter(true);
        // 保持动画在 FillAfter 状态
        animation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If the gesture ended while the slide was running, the preview is hidden
                        // once the slide finishes.
                        if (!touching) {
                            indicatorView.setVisibility(View.INVISIBLE);
                            splashView.invalidate();
                        }
                    }
                });
        indicatorView.startAnimation(animation);
    }

    private void slideUp() {
        if (splashView == null) {
            return;
        }
        int offset = screenHeight - DisplayUtils.dpToPx(context, 100f);
        // Runs the same slide in reverse, from the lowered offset back to the laid-out position.
        Animation animation = new TranslateAnimation(0, 0, offset, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        // 保持动画在 FillAfter 状态
        animation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!touching) {
                            indicatorView.setVisibility(View.INVISIBLE);
                            invalidate();
                        }
                    }
                });
        indicatorView.startAnimation(animation);
    }

    public Bitmap getForeResultBitmap() {
        return splashView != null ? splashView.getForeResultBitmap() : null;
    }

    public Bitmap getResultBitmap() {
        return splashView != null ? splashView.getResultBitmap() : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAddMode(boolean isAddMode) {
        if (splashView != null)
            splashView.setAddMode(isAddMode);
    }

    public void setBlackAndWhiteMode(boolean isBlackAndWhite) {
        if (splashView != null)
            splashView.setBlackAndWhiteMode(isBlackAndWhite);
    }

    public void setControlEnableListener(SplashView.ControlStateListener listener) {
        if (splashView != null) {
            splashView.setControlStateListener(listener);
        }
    }

    public void setMoveMode(boolean mouseMode) {
        if (splashView != null) {
            splashView.setMoveMode(mouseMode);
        }
    }

    public void setPaintBrushStyle(int status) {
        if (splashView != null)
            splashView.setPaintBrushStyle(status);
    }

    public void setStrokeWidth(int progress) {
        if (splashView != null) {
            splashView.setStrokeWidth(progress);

            // The params are changed in place, so the new size shows the next time they are
            // applied, as onPointAdded does; updating brushSize keeps the centering in step with
            // the new size.
            brushView.getLayoutParams().height = progress;
            brushView.getLayoutParams().width = progress;

            brushSize = progress;
        }
    }
}
