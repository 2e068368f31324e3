/*
 * Custom View that composes an effect image. It first paints a background: white with a top
 * gradient for type 0, or a config-named image for type 1. On top it draws the source photo,
 * placed by a matrix, then the backPath image faded in towards the bottom and clipped to the
 * photo's shape, then a grayscale copy of the photo blended with SCREEN. loadConfig reads the type
 * and both file names from JSON, and setSourceBitmap supplies the photo and optional bounds. The
 * first draw with a photo builds a matrix that fits those bounds in the view, and
 * TransformGestureDetector callbacks then pan, scale and rotate it. createPreviewBitmap replays
 * the same drawing at another width.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader2;

import java.io.File;

import org.json.JSONObject;

public class StuffBodyView extends View implements BodyEffectView {
    /**
     * 0 selects the white gradient background, 1 the bgPath image; any other value draws no
     * background. It defaults to 0 when the type key is missing or unparsable.
     */
    private int effectType;
    private String resourceDir;
    private String backPath;
    private String bgPath;
    /**
     * Loaded on first use from resourceDir plus bgPath, and reloaded if recycled.
     */
    private Bitmap bgBitmap;
    private Bitmap sourceBitmap;
    /**
     * The backPath image, loaded on first use from resourceDir.
     */
    private Bitmap maskBitmap;
    /**
     * Grayscale copy of sourceBitmap at the source's own size, rebuilt after a source change.
     */
    private Bitmap resultBitmap;
    /**
     * The backPath image scaled to the size of the draw that first builds it, with the vertical
     * fade applied; later draws stretch it to their own size.
     */
    private Bitmap gradientBitmap;
    /**
     * Null until the first draw with a live photo, after which the gestures modify it in place; a
     * gesture that arrives earlier meets a null matrix, and the resulting exception is caught and
     * printed.
     */
    private Matrix matrix;
    private Paint paint;
    private ColorMatrixColorFilter grayFilter;
    private TransformGestureDetector gestureDetector;
    private PorterDuffXfermode dstInMode;
    private PorterDuffXfermode srcInMode;
    private PorterDuffXfermode screenMode;
    private RectF boundsRect;
    /**
     * Set by both source setters so that the next draw rebuilds resultBitmap.
     */
    private boolean sourceChanged = false;

    public StuffBodyView(Context context) {
        super(context);
        initView(context);
    }

    public StuffBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StuffBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * All three constructors run this. The paint, transfer modes, gesture detector and filter
     * built here are shared by every draw. Setting saturation to 0 turns the colour matrix into a
     * grayscale conversion.
     */
    private void initView(Context context) {
        try {
            this.paint = new Paint();
            this.dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            this.srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            this.screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
            this.gestureDetector = new TransformGestureDetector(new TransformGestureDetector.TransformListener() {
                @Override
                public void onRotate(float degree, float centerX, float centerY) {
                    try {
                        matrix.postRotate(degree, centerX, centerY);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScale(float scale, float centerX, float centerY) {
                    try {
                        matrix.postScale(scale, scale, centerX, centerY);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTranslate(float dx, float dy) {
                    try {
                        matrix.postTranslate(dx, dy);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            this.paint.setDither(true);
            this.paint.setAntiAlias(true);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            this.grayFilter = new ColorMatrixColorFilter(colorMatrix);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints one full frame at w by h, with config as the photo's placement; onDraw passes the
     * live matrix and createPreviewBitmap passes a scaled copy. The shared paint's shader, filter
     * and transfer mode are cleared after each step so none of them leaks into the next step or
     * the next frame.
     */
    private void drawContent(Canvas canvas, Matrix config, int w, int h) {
        if (this.effectType == 0) {
            canvas.drawColor(Color.WHITE);
            // The gradient runs from the top edge down to one third of the height and is clamped,
            // so the rest of the view keeps the white fill.
            LinearGradient bgShader = new LinearGradient((float) w / 2, 0, (float) w / 2, (float) h / 3, new int[]{-2013265920, Color.TRANSPARENT}, new float[]{0.0F, 1.0F}, Shader.TileMode.CLAMP);
            paint.setShader(bgShader);
            canvas.drawRect(0, 0, (float) w, (float) h, paint);
            paint.setShader(null);
        } else if (this.effectType == 1) {
            if ((bgBitmap == null || bgBitmap.isRecycled()) && !TextUtils.isEmpty(this.bgPath)) {
                bgBitmap = BitmapLoader2.loadBitmap(getContext(), resourceDir + File.separator + bgPath);
            }
            RectF bgRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
            canvas.drawBitmap(bgBitmap, null, bgRect, paint);
        }
        // Without a photo, only the background is drawn.
        if (this.sourceBitmap == null) {
            return;
        }
        // A recycled photo is reloaded from just.tmp in the app's external files directory; if
        // that fails, the check below skips all photo layers.
        if (this.sourceBitmap.isRecycled()) {
            try {
                this.sourceBitmap = BitmapLoader2.loadFromFile(getContext(), getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "just.tmp");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (this.sourceBitmap == null || this.sourceBitmap.isRecycled()) {
            return;
        }
        // The photo layers are composited in a separate offscreen layer, so SRC_IN and SCREEN act
        // only on the photo and not on the background; restoreToCount then draws the finished
        // layer onto the canvas.
        int layer = canvas.saveLayer(0.0F, 0.0F, w, h, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(sourceBitmap, config, paint);

        // the mask image is faded in towards the bottom and cached at the target size
        if ((maskBitmap == null || maskBitmap.isRecycled()) && !TextUtils.isEmpty(backPath)) {
            maskBitmap = BitmapLoader2.loadBitmap(getContext(), resourceDir + File.separator + backPath);
        }
        // Built once per mask: the backPath image is stretched to w by h, then DST_IN multiplies
        // it by a top-to-bottom alpha ramp that is 0 down to 45% of the height and full from 55%,
        // so only the lower part survives.
        if (maskBitmap != null && (gradientBitmap == null || gradientBitmap.isRecycled())) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(bitmap);
            cacheCanvas.drawBitmap(maskBitmap, null, new RectF(0.0f, 0.0f, w, h), paint);
            LinearGradient maskShader = new LinearGradient((float) w / 2, 0, (float) w / 2, (float) h, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE, Color.WHITE}, new float[]{0.0F, 0.45f, 0.55f, 1.0F}, Shader.TileMode.CLAMP);
            paint.setShader(maskShader);
            paint.setXfermode(dstInMode);
            cacheCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

            paint.setShader(null);
            paint.setXfermode(null);
            gradientBitmap = bitmap;
        }
        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            // SRC_IN replaces the layer's pixels with the faded image wherever the photo already
            // has alpha. Above the fade this clears the photo, and below it the photo's colours
            // give way to the image.
            paint.setXfermode(srcInMode);
            canvas.drawBitmap(gradientBitmap, null, new RectF(0.0f, 0.0f, w, h), paint);
            paint.setXfermode(null);
        }

        // grayscale copy of the source, blended on top with SCREEN
        if (resultBitmap == null || resultBitmap.isRecycled() || sourceChanged) {
            sourceChanged = false;
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(bitmap);
            paint.setColorFilter(grayFilter);
            cacheCanvas.drawBitmap(sourceBitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            paint.setColorFilter(null);
            resultBitmap = bitmap;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            // SCREEN adds the gray copy back; where the layer was cleared only the gray photo
            // shows, and elsewhere it lightens the faded image.
            paint.setXfermode(screenMode);
            canvas.drawBitmap(resultBitmap, config, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(layer);
    }

    /**
     * Builds the initial placement only while matrix is null and a live photo exists, so later
     * draws never overwrite gesture changes. The fit size comes from boundsRect when it has
     * positive area, and otherwise from the whole bitmap.
     */
    private void updateMatrix(int w, int h) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && this.matrix == null) {
            int bitmapW;
            int bitmapH;
            boolean hasBounds = false;
            if (boundsRect != null && boundsRect.width() > 0 && boundsRect.height() > 0) {
                bitmapW = (int) boundsRect.width();
                bitmapH = (int) boundsRect.height();
                hasBounds = true;
            } else {
                bitmapW = sourceBitmap.getWidth();
                bitmapH = sourceBitmap.getHeight();
            }

            this.matrix = new Matrix();
            // Fits the target inside the view at 90%; a 1000 by 2000 view and a 500 by 500 target
            // give min(2, 4) * 0.9 = 1.8.
            float scale = Math.min((float) w / (float) bitmapW, (float) h / (float) bitmapH) * 0.9f;
            matrix.postScale(scale, scale);

            // Centres horizontally and aligns to the bottom edge; with the numbers above, dx =
            // (1000 - 900) / 2 = 50 and dy = 2000 - 900 = 1100.
            float dx = ((float) w - (float) bitmapW * scale) / 2;
            float dy = (float) h - (float) bitmapH * scale;

            matrix.postTranslate(dx, dy);

            // The scale came from the bounds, but the translation above treats the bitmap origin
            // as the bounds origin. So the bounds are mapped and their centre is moved onto the
            // view centre; a mapped centre at (600, 1500) in a 1000 by 2000 view shifts by (-100,
            // -500). This replaces the bottom alignment.
            if (hasBounds) {
                RectF dstRect = new RectF(boundsRect);
                matrix.mapRect(dstRect);
                float moveX = dstRect.centerX() - w / 2f;
                float moveY = dstRect.centerY() - h / 2f;
                matrix.postTranslate(-moveX, -moveY);
            }

        }
    }

    @Override
    public void loadConfig(String resourceDir, String config) {
        try {
            this.resourceDir = resourceDir;
            JSONObject obj = new JSONObject(config);
            backPath = readString(obj, "backPath");
            bgPath = readString(obj, "bgPath");
            effectType = readInt(obj, "type");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Android's JSONObject.getString coerces numbers to text, so both 1 and "1" parse; a missing
     * key or a non-integer text such as "1.0" yields 0.
     */
    private int readInt(JSONObject obj, String name) {
        try {
            String value = obj.getString(name);
            return Integer.valueOf(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String readString(JSONObject obj, String name) {
        try {
            String value = obj.getString(name);
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Bitmap createPreviewBitmap(int width) {
        try {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap dst = Bitmap.createBitmap(width, (int) (width / ((float) w / (float) h)), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            Matrix dstMatrix = new Matrix();
            if (matrix != null) {
                dstMatrix.set(matrix);
                float scale = width / (float) w;
                dstMatrix.postScale(scale, scale);
            }
            drawContent(canvas, dstMatrix, dst.getWidth(), dst.getHeight());
            return dst;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void replaceSourceBitmap(Bitmap bitmap) {
        // Keeps boundsRect and the current matrix; only the gray copy is rebuilt on the next draw.
        this.sourceBitmap = bitmap;
        this.sourceChanged = true;
        invalidate();
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap, RectF boundsRect) {
        // boundsRect shapes only the initial placement, which is computed once; after the first
        // draw with a photo, new bounds do not move the image.
        this.boundsRect = boundsRect;
        this.sourceBitmap = bitmap;
        this.sourceChanged = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            // The matrix must exist before drawContent draws with it.
            updateMatrix(w, h);
            drawContent(canvas, matrix, w, h);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Gesture deltas reach the matrix through the listener built in initView; false is
            // returned only when an exception occurs.
            return gestureDetector.handleTouch(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setSaveCallback(EffectFrameLayout.SaveCallback callback) {
        // Resource, save, lifecycle and save-path calls are forwarded to EffectViewDefaults with
        // this view as the argument.
        EffectViewDefaults.setSaveCallback(this, callback);
    }

    @Override
    public void setResource(EffectRes effectRes, Bitmap bitmap, Bitmap maskBitmap, Rect clipRect) {
        EffectViewDefaults.setResource(this, effectRes, bitmap, maskBitmap, clipRect);
    }

    public EffectRes getRes() {
        return EffectViewDefaults.getEffectRes(this);
    }

    @Override
    public String getVideoSavePath() {
        return EffectViewDefaults.resolveVideoSavePath(this);
    }

    @Override
    public void onDestroy() {
        EffectViewDefaults.handleDestroy(this);
    }

    @Override
    public void onPause() {
        EffectViewDefaults.handlePause(this);
    }

    @Override
    public void onResume() {
        EffectViewDefaults.handleResume(this);
    }
}
