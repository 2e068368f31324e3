/*
 * Composites a source bitmap, usually a cut-out body region, with background, foreground,
 * multiply-overlay and user-background layers; an integer effect type read from a JSON config
 * selects the behaviour. loadConfig fills the paths and parameters. setSourceBitmap or
 * replaceSourceBitmap then runs applyEffect, which may swap in a curve- or LUT-filtered copy later
 * from a callback, or a gradient-tinted copy straight away. On the first draw with a usable
 * source, onDraw builds the placement matrix; drawLayers then paints the layers in a fixed order
 * with one shared Paint. Touch gestures and width changes post further transforms onto that same
 * matrix. createPreviewBitmap reruns drawLayers at a smaller size with a scaled copy of the
 * matrix.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nordavia.instafilter.FilterProcessor;
import org.nordavia.lib.async.callback.PostFilterCallback;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.filter.gpu.curve.CurveFilter;
import org.nordavia.lib.filter.gpu.lookup.LookupFilter;

public class BackForeWithFilterView extends View implements BodyEffectView, View.OnLayoutChangeListener {

    /**
     * Turns touch input into rotate, scale and translate deltas that are posted onto matrix.
     */
    private TransformGestureDetector gestureHandler;
    /**
     * Shared by every layer: drawLayers sets a transfer mode or colour filter on it and clears it
     * after the affected draw, so the order of those steps matters.
     */
    private Paint paint = new Paint();
    private PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

    private String resDir;
    /**
     * Read from "f_type"; the values the code tests are 1 (greyscale), 2 (curve file), 3 (LUT), 4
     * (screen blend), 5 (region outline), 6 (multiply overlay), 7 (gradient), 8 (no back layer in
     * previews), 9 (user background) and 10 (source masked into the foreground).
     */
    private int effectType;
    /**
     * Initial anchor: 0 centre, 1 bottom-right, 2 top-right, 3 bottom-left, 4 or any other value
     * top-left.
     */
    private int initPos;
    /**
     * Shrinks the fitted scale, with widthPercent taking precedence when both are above zero.
     */
    private float widthPercent;
    private float heightPercent;

    private String acvPath;
    private String mapPath;
    private String backPath;
    private String forePath;
    private String multiPath;
    private int[] gradientColors;

    private Bitmap backBitmap;
    private Bitmap multiBitmap;
    private Bitmap foreBitmap;

    /**
     * Region corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right.
     */
    private float[] regionPoints;
    private RectF region;

    private Bitmap sourceBitmap;
    private Bitmap userBg;
    /**
     * Null until the first draw with a usable source; it maps source pixels to view pixels and
     * collects all later gestures.
     */
    private Matrix matrix;

    private ColorMatrixColorFilter grayFilter;

    public BackForeWithFilterView(Context context) {
        super(context);
        init(context);
    }

    public BackForeWithFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackForeWithFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The raw source is stored first so a draw can show it before the asynchronous filter result
     * arrives, which then replaces it. A missing path makes the type fall through to a plain
     * invalidate.
     */
    private void applyEffect(Bitmap source) {
        sourceBitmap = source;
        if (effectType == 2 && !TextUtils.isEmpty(acvPath)) {
            FilterProcessor.applyFilter(source, createCurveFilter(getContext(), resDir + File.separator + acvPath), new PostFilterCallback() {
                @Override
                public void postFiltered(Bitmap bitmap) {
                    sourceBitmap = bitmap;
                    invalidate();
                }
            });
        } else if (effectType == 3 && !TextUtils.isEmpty(mapPath)) {
            FilterProcessor.applyFilter(source, createLutFilter(getContext(), resDir + File.separator + mapPath, LookupFilter.class), new PostFilterCallback() {
                @Override
                public void postFiltered(Bitmap bitmap) {
                    sourceBitmap = bitmap;
                    invalidate();
                }
            });
        } else if (effectType == 7 && gradientColors != null) {
            // Recolours the opaque pixels: the copy is drawn into an empty layer, and the SRC_IN
            // gradient then keeps only the areas where that layer has alpha, so the source's shape
            // is filled with the gradient.
            try {
                Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(copy);
                int sC = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

                canvas.drawBitmap(copy, 0, 0, paint);

                Paint gradient = new Paint();
                // Runs horizontally across the vertical middle; a null positions array spaces the
                // colours evenly.
                gradient.setShader(new LinearGradient(0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight() / 2f, gradientColors, null, Shader.TileMode.CLAMP));
                gradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), gradient);
                canvas.restoreToCount(sC);
                sourceBitmap = copy;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Returns the plain base filter instead of throwing when the curve file cannot be opened or
     * parsed.
     */
    private static GPUImageFilter createCurveFilter(Context context, String acvPath) {
        GPUImageFilter fallback = new GPUImageFilter();
        try {
            CurveFilter filter = new CurveFilter();
            InputStream curveStream = new FileInputStream(new File(acvPath));
            filter.loadCurveFile(curveStream);
            return filter;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * Creates the given class reflectively, so that class needs an accessible no-argument
     * constructor. Returns the base filter when the image does not decode or any step throws.
     */
    private static GPUImageFilter createLutFilter(Context context, String lutPath, Class<? extends BitmapFilter> filterClass) {
        GPUImageFilter fallback = new GPUImageFilter();
        try {
            BitmapFilter filter = filterClass.newInstance();
            InputStream lutStream = new FileInputStream(new File(lutPath));
            Bitmap lutBitmap = BitmapFactory.decodeStream(lutStream);
            if (lutBitmap == null) {
                return fallback;
            }
            filter.setBitmap(lutBitmap);
            return filter;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * A bad colour string yields 0, which is fully transparent.
     */
    private int parseColor(JSONArray jsonArray, int index) {
        try {
            String colorValue = jsonArray.getString(index);
            return Color.parseColor(colorValue);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Values are read as strings, so numbers and numeric strings both work; a missing or
     * unparsable key yields 0.
     */
    private float readFloat(JSONObject jSONObject, String key) {
        try {
            String currentValue = jSONObject.getString(key);
            return Float.valueOf(currentValue);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Integer.valueOf rejects a value such as "1.0", which then also yields 0.
     */
    private int readInt(JSONObject jSONObject, String key) {
        try {
            String currentValue = jSONObject.getString(key);
            return Integer.valueOf(currentValue);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A missing key yields "", which the callers treat the same as no path.
     */
    private String readString(JSONObject jSONObject, String key) {
        try {
            String currentValue = jSONObject.getString(key);
            return currentValue;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    private void init(Context context) {
        try {
            gestureHandler = new TransformGestureDetector(new TransformGestureDetector.TransformListener() {
                @Override
                public void onRotate(float rotate, float cX, float cY) {
                    // Gestures only post deltas onto matrix, which stays null until the first
                    // successful draw; the catch absorbs gestures that arrive earlier.
                    try {
                        matrix.postRotate(rotate, cX, cY);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScale(float scale, float cX, float cY) {
                    try {
                        matrix.postScale(scale, scale, cX, cY);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTranslate(float tX, float tY) {
                    try {
                        matrix.postTranslate(tX, tY);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            paint.setDither(true);
            paint.setAntiAlias(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Lets onLayoutChange rescale the matrix when the width changes.
        addOnLayoutChangeListener(this);
    }

    public void setUserBg(Bitmap userBg) {
        this.userBg = userBg;
        invalidate();
    }

    /**
     * Layers go bottom to top: back image, user background, region outline, source, foreground.
     * isFoShowInExport is true only for the preview bitmap.
     */
    private void drawLayers(Canvas canvas, Matrix drawMatrix, int width, int height, boolean isFoShowInExport) {
        try {
            // Loaded once and cached, then reloaded if it was recycled; type 9 never loads it,
            // because the user background takes its place.
            if ((backBitmap == null || backBitmap.isRecycled()) && !TextUtils.isEmpty(backPath) && effectType != 9) {
                backBitmap = BitmapLoader2.loadBitmap(getContext(), resDir + File.separator + backPath);
            }
            if (backBitmap != null) {
                // Type 8 leaves out the back image only in previews.
                if (effectType != 8 || !isFoShowInExport) {
                    canvas.drawBitmap(backBitmap, null, new RectF(0, 0, width, height), paint);
                }
            }
            if (effectType == 9 && userBg != null && !userBg.isRecycled()) {
                canvas.drawBitmap(userBg, null, new RectF(0, 0, width, height), paint);
            }
            // Fills the region quad in white, then DST_IN keeps the white only where the source,
            // drawn 1.1 times larger around the region centre, has alpha. When the source is drawn
            // normally further down, the white shows as an outline around it.
            if (effectType == 5 && regionPoints != null) {
                Bitmap areaBodyEffect = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas aC = new Canvas(areaBodyEffect);
                Matrix areaMatrix = new Matrix(drawMatrix);
                // The clone keeps the stored corners from being overwritten by the mapping.
                float[] arr = regionPoints.clone();
                areaMatrix.mapPoints(arr);
                Path path = new Path();
                path.moveTo(arr[0], arr[1]);
                path.lineTo(arr[2], arr[3]);
                // Visits the points in the order TL, TR, BR, BL, so the quad does not cross
                // itself.
                path.lineTo(arr[6], arr[7]);
                path.lineTo(arr[4], arr[5]);
                path.lineTo(arr[0], arr[1]);
                paint.setStyle(Paint.Style.FILL);
                RectF mapRegion = new RectF(region);
                areaMatrix.mapRect(mapRegion);
                areaMatrix.postScale(1.1f, 1.1f, mapRegion.centerX(), mapRegion.centerY());
                paint.setColor(Color.WHITE);
                aC.drawPath(path, paint);
                paint.setXfermode(dstInMode);
                aC.drawBitmap(sourceBitmap, areaMatrix, paint);
                paint.setXfermode(null);
                canvas.drawBitmap(areaBodyEffect, null, new RectF(0, 0, width, height), paint);
            }
            // The greyscale filter is built once and applies only to the source draw; it is
            // cleared after that draw.
            if (effectType == 1) {
                if (grayFilter == null) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(cm);
                }
                paint.setColorFilter(grayFilter);
            }
            // Screen-blends the source over the layers already drawn.
            if (effectType == 4) {
                paint.setXfermode(screenMode);
            }
            // Draws the source, then multiplies the overlay over the whole view; the mode is
            // cleared so the foreground draws normally.
            if (effectType == 6 && !TextUtils.isEmpty(multiPath)) {
                try {
                    if ((multiBitmap == null || multiBitmap.isRecycled()) && !TextUtils.isEmpty(multiPath)) {
                        multiBitmap = BitmapLoader2.loadBitmap(getContext(), resDir + File.separator + multiPath);
                    }
                    canvas.drawBitmap(sourceBitmap, drawMatrix, paint);
                    paint.setXfermode(multiplyMode);
                    canvas.drawBitmap(multiBitmap, null, new RectF(0, 0, width, height), paint);
                    paint.setXfermode(null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Type 10 draws its source inside the foreground layer below.
                if (effectType != 10) {
                    canvas.drawBitmap(sourceBitmap, drawMatrix, paint);
                }
            }
            if (effectType == 1) {
                paint.setColorFilter(null);
            }
            if (effectType == 4) {
                paint.setXfermode(null);
            }
            if (foreBitmap == null || foreBitmap.isRecycled()) {
                if (!TextUtils.isEmpty(forePath)) {
                    foreBitmap = BitmapLoader2.loadBitmap(getContext(), resDir + File.separator + forePath);
                }
            }
            if (foreBitmap != null) {
                // Inside an offscreen layer, DST_ATOP leaves only the source's shape: foreground
                // pixels where the foreground is opaque, source pixels elsewhere. The full
                // foreground is then drawn over everything once more.
                if (effectType == 10) {
                    int sC = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(foreBitmap, null, new RectF(0, 0, width, height), paint);
                    paint.setXfermode(dstAtopMode);
                    canvas.drawBitmap(sourceBitmap, drawMatrix, paint);
                    paint.setXfermode(null);
                    canvas.restoreToCount(sC);
                }
                canvas.drawBitmap(foreBitmap, null, new RectF(0, 0, width, height), paint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once matrix exists, so gestures and the first placement are kept on later draws
     * and for later source bitmaps.
     */
    private void updateMatrix(int width, int height) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        if (matrix == null) {
            matrix = new Matrix();

            int bW = 0;
            int bH = 0;
            boolean mapedRegion = false;
            // A region with zero width or height is ignored, and the whole bitmap is fitted
            // instead.
            if (region != null && region.width() > 0 && region.height() > 0) {
                bW = (int) region.width();
                bH = (int) region.height();
                mapedRegion = true;
            } else {
                bW = sourceBitmap.getWidth();
                bH = sourceBitmap.getHeight();
            }
            float sW = width;
            float bitmapWidth = bW;
            float sHeight = height;
            float bitmapHeight = bH;
            // Example: a 1080x1920 view and a 540x960 region give min(2, 2) = 2; with widthPercent
            // 0.5 this becomes 2 × 0.5 × 0.9 = 0.9.
            float scale = Math.min(sW / bitmapWidth, sHeight / bitmapHeight);
            if (widthPercent > 0) {
                scale = scale * widthPercent * 0.9f;
            } else if (heightPercent > 0) {
                scale = scale * heightPercent * 0.9f;
            }
            matrix.postScale(scale, scale);

            if (initPos == 0) {
                // Continuing the example, centring translates by ((1080 − 486) / 2, (1920 − 864) /
                // 2) = (297, 528).
                matrix.postTranslate((sW - bitmapWidth * scale) / 2, (sHeight - bitmapHeight * scale) / 2);
            } else if (initPos == 1) {
                matrix.postTranslate(sW - bitmapWidth * scale, sHeight - bitmapHeight * scale);
            } else if (initPos == 2) {
                matrix.postTranslate(sW - bitmapWidth * scale, 0);
            } else if (initPos == 3) {
                matrix.postTranslate(0, sHeight - bitmapHeight * scale);
            } else if (initPos == 4) {
                matrix.postTranslate(0, 0);
            }
            // Moves the mapped region's centre to the view centre, so with a region the final
            // position ignores initPos.
            if (mapedRegion) {
                RectF mapRect = new RectF(region);
                matrix.mapRect(mapRect);
                float dX = (mapRect.centerX() - width / 2f);
                float dY = (mapRect.centerY() - height / 2f);
                matrix.postTranslate(-dX, -dY);
            }
        }
    }

    /**
     * Any exception stops parsing, but the fields read before it keep their new values.
     */
    @Override
    public void loadConfig(String resDir, String configString) {
        try {
            this.resDir = resDir;
            JSONObject cObj = new JSONObject(configString);
            effectType = readInt(cObj, "f_type");
            initPos = readInt(cObj, "init_pos");
            widthPercent = readFloat(cObj, "w_percent");
            heightPercent = readFloat(cObj, "h_percent");
            acvPath = readString(cObj, "acvPath");
            mapPath = readString(cObj, "mapPath");
            backPath = readString(cObj, "backPath");
            forePath = readString(cObj, "forePath");
            multiPath = readString(cObj, "multiPath");
            // A missing "g_color" throws and is caught; because it is read last, the other fields
            // are already set, and gradientColors keeps its previous value.
            JSONArray jA = cObj.getJSONArray("g_color");
            if (jA != null && jA.length() > 0) {
                gradientColors = new int[jA.length()];
                for (int i = 0; i < jA.length(); i++) {
                    gradientColors[i] = parseColor(jA, i);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the view's aspect ratio: for a 1080x1920 view and destSize 540, the height is 540 /
     * 0.5625 = 960 and the matrix copy is scaled by 0.5. Returns null before layout, and uses an
     * identity matrix when none has been built yet.
     */
    @Override
    public Bitmap createPreviewBitmap(int destSize) {
        try {
            int w = getWidth();
            int h = getHeight();
            if (w > 0 && h > 0) {
                float whRatio = (float) w / (float) h;
                int bitmapWidth = destSize;
                int bitmapHeight = (int) (destSize / whRatio);
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Matrix drawMatrix = new Matrix();
                if (matrix != null) {
                    drawMatrix.set(matrix);
                    float scale = bitmapWidth / (float) w;
                    drawMatrix.postScale(scale, scale);
                }
                drawLayers(canvas, drawMatrix, bitmap.getWidth(), bitmap.getHeight(), true);
                return bitmap;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void replaceSourceBitmap(Bitmap sourceBitmap) {
        applyEffect(sourceBitmap);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap, RectF region) {
        this.region = region;
        if (region != null) {
            regionPoints = new float[]{
                    region.left, region.top,
                    region.right, region.top,
                    region.left, region.bottom,
                    region.right, region.bottom,
            };
        }
        applyEffect(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Runs before the null check because it returns early without a usable source.
        updateMatrix(width, height);
        if (sourceBitmap == null) {
            return;
        }
        // A recycled source is reloaded from "just.tmp" in the app's external files directory; if
        // that fails, nothing is drawn.
        if (sourceBitmap.isRecycled()) {
            try {
                sourceBitmap = BitmapLoader2.loadFromFile(getContext(), getContext().getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "just.tmp");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        drawLayers(canvas, matrix, width, height, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Returns false when the handler throws.
            return gestureHandler.handleTouch(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rescales only for a width change, about the origin: going from 1080 to 540 wide posts a 0.5
     * scale. A change in height alone is ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (matrix == null) {
            return;
        }
        int ow = oldRight - oldLeft;
        int nw = right - left;
        if (ow != nw) {
            float scale = nw / (float) ow;
            matrix.postScale(scale, scale);
        }
    }

    /**
     * This and the remaining interface methods hand the work to EffectViewDefaults, passing this
     * view.
     */
    @Override
    public void setSaveCallback(EffectFrameLayout.SaveCallback listener) {
        EffectViewDefaults.setSaveCallback(this, listener);
    }

    @Override
    public void setResource(EffectRes res, Bitmap bitmap, Bitmap otherBitmap, Rect rect) {
        EffectViewDefaults.setResource(this, res, bitmap, otherBitmap, rect);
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
