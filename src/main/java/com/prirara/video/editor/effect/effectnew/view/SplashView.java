/*
 * Lets the user paint a mask over a foreground bitmap with a finger, pan and pinch-zoom the image,
 * and see a round magnifier of the area under the finger. onTouch records strokes as BoundsPath
 * objects, and onDraw rasterises them through maskCanvas onto resultBitmap, which starts as a copy
 * of backBitmap. historyState and needsFullRedraw decide whether onDraw paints the live segment,
 * only the redone stroke, or replays every stroke. applyMatrix builds imageMatrix from
 * currentScale, zoomDelta and translate, and the mapped corners in imageBounds turn touches back
 * into bitmap space. setBitmaps must run before strokes can appear.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.prirara.video.editor.effect.effectnew.ui.ManualAdjustMaskActivity;

import java.util.ArrayList;

/**
 * Acts as its own touch listener, which initPaints registers, and draws with a MATRIX scale type
 * so imageMatrix alone places the bitmaps on screen.
 */
public class SplashView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Starting content of the mask: drawBackBitmap copies it into maskCanvas on creation, on
     * resetAll and before every full replay after an undo.
     */
    Bitmap backBitmap;
    Bitmap cursorBitmap;
    /**
     * Image shown under the tinted mask and sampled by the magnifier; its size fixes the size of
     * resultBitmap.
     */
    Bitmap foreBitmap;

    public Paint brushPaint;
    private Paint maskPaint;
    Canvas maskCanvas;
    final Context context;
    private ColorSplashTouchListener touchListener;
    /**
     * Raw screen position of the previous event, used to compute pan offsets in view pixels.
     */
    final PointF lastTouch;
    final PointF pinchCenter;
    /**
     * Previous touch in bitmap space; the next quadratic segment starts here and the magnifier
     * centres on it.
     */
    final PointF lastPoint;
    private Paint cursorRingPaint;
    private Paint cursorBitmapPaint;
    /**
     * Scale change gathered by the current pinch, kept apart from currentScale until a new touch
     * or second finger folds it in.
     */
    float zoomDelta;
    /**
     * Pan offset restored by resetTranslation and resetAll; setTranslation sets it together with
     * translate.
     */
    final float[] initialTranslate;
    final float[] translate;
    Matrix imageMatrix;
    /**
     * Left, top, right and bottom of the image on screen, filled by applyMatrix as the view
     * rectangle mapped through imageMatrix.
     */
    public final float[] imageBounds;
    float defaultScale;
    float currentScale;
    float lastSpan;
    /**
     * Clamped scale last applied to imageMatrix; new strokes divide the brush width by it.
     */
    float scale;
    /**
     * Defers the first refreshMatrix to onDraw, when the view has been laid out and getWidth and
     * getHeight are set.
     */
    boolean needsInit;
    /**
     * Circle mask cached at the preview width and rebuilt only when that width changes.
     */
    Bitmap magnifierMask;

    private void drawBackBitmap(Canvas canvas){
        if(backBitmap != null && !backBitmap.isRecycled()){
            // Clears the target first so earlier strokes do not survive under transparent pixels
            // of backBitmap.
            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(backBitmap,0,0,null);
        }

    }

    /**
     * Starts in add mode with hard edges, a 30 px brush, no history and the released touch state,
     * and then builds the paints.
     */
    public SplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        imageBounds = new float[4];
        initialTranslate = new float[]{0.0f, 0.0f};
        translate = new float[]{0.0f, 0.0f};
        lastTouch = new PointF();
        scale = 1.0f;
        needsInit = true;
        canRedo = false;
        defaultScale = 1.0f;
        currentScale = 1.0f;
        lastPoint = new PointF();
        lastSpan = 0.0f;
        pinchCenter = new PointF();
        zoomDelta = 0.0f;
        this.touchState = 3;
        this.historyState = 0;
        this.brushMode = 1;
        this.addMode = true;
        this.hasMoved = false;
        this.donePaths = new ArrayList();
        this.recentPaths = new ArrayList();
        this.undonePaths = new ArrayList();
        this.currentPath = null;
        this.livePath = new BoundsPath();
        this.isZooming = false;
        this.strokeWidth = 30;
        this.isDirty = false;
        this.edgeStyle = 1;
        this.context = context;
        this.initPaints();
    }

    /**
     * Stores in midpoint the point halfway between the first two pointers; the event must have at
     * least two.
     */
    private void computeMidpoint(PointF midpoint, MotionEvent ev) {
        float x = ev.getX(0) + ev.getX(1);
        float y = ev.getY(0) + ev.getY(1);
        midpoint.set(x / 2.0f, y / 2.0f);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns the straight-line distance between the first two pointers, which a pinch compares
     * from one move to the next.
     */
    private float computeSpacing(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves the newest undone stroke back onto donePaths and makes it the only entry of
     * recentPaths. With historyState 1, the next onDraw paints just that stroke over the mask
     * without a full replay; this holds because a redone stroke is always the newest. Listeners
     * hear only flips: redo turns off when the stack empties, and undo turns on if it was off.
     */
    public void redo() {
        if (this.undonePaths.size() > 0) {
            this.donePaths.add(this.undonePaths.remove(this.undonePaths.size() - 1));
            this.recentPaths.add(this.donePaths.get(this.donePaths.size() - 1));
            // recentPaths keeps a single entry; adding the second removes the older one.
            if (this.recentPaths.size() >= 2) {
                this.recentPaths.remove(0);
            }
            this.historyState = 1;
            if (this.undonePaths.size() == 0) {
                this.canRedo = false;
                if (this.stateListener != null) {
                    this.stateListener.onRedoStateChanged(false);
                }
            }
            if (!this.canUndo) {
                this.canUndo = true;
                if (this.stateListener != null) {
                    this.stateListener.onUndoStateChanged(true);
                }
            }
            this.isDirty = true;
            invalidate();
        }
    }

    /**
     * In black-and-white mode onDraw paints a black background and shows only the mask, without
     * the foreground image.
     */
    public void setBlackAndWhiteMode(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
        invalidate();
    }

    /**
     * A raster stroke cannot be taken off the mask, so undo sets needsFullRedraw and the next
     * onDraw redraws backBitmap and replays the remaining strokes. livePath is reset so no pending
     * live segment is painted after the undo.
     */
    public void undo() {
        if (this.donePaths.size() > 0) {
            this.undonePaths.add(this.donePaths.remove(this.donePaths.size() - 1));
            if (this.recentPaths.size() > 0) {
                this.recentPaths.remove(this.recentPaths.size() - 1);
            }
            this.needsFullRedraw = true;
            this.historyState = 2;
            this.livePath.reset();
            if (!this.canRedo) {
                this.canRedo = true;
                if (this.stateListener != null) {
                    this.stateListener.onRedoStateChanged(true);
                }
            }
            if (this.donePaths.size() == 0) {
                this.canUndo = false;
                if (this.stateListener != null) {
                    this.stateListener.onUndoStateChanged(false);
                }
            }
            this.isDirty = true;
            invalidate();
        }
    }

    /**
     * Rebuilds the matrix with scaling around the view centre and no focus point.
     */
    public void refreshMatrix() {
        applyMatrix(true, 0.0f, 0.0f);
    }

    /**
     * Sets imageBounds to the view rectangle, then builds imageMatrix as a scale about the centre
     * (when zero is true) or about the focus, followed by the pan offset. Mapping the two corners
     * gives the image's screen box. Example: a 1000x800 view at scale 2 with no pan maps (0,0) to
     * (-500,-400) and (1000,800) to (1500,1200).
     */
    public void applyMatrix(boolean zero, float focusX, float focusY) {
        this.imageBounds[0] = 0.0f;
        this.imageBounds[1] = 0.0f;
        this.imageBounds[2] = getWidth();
        this.imageBounds[3] = getHeight();
        float scale = this.currentScale + this.zoomDelta;
        // When the scale is clamped to 0.5 or 10, the pinch delta is folded into currentScale and
        // cleared, so pinching further past the limit does not build up.
        if (scale < 0.5f) {
            scale = 0.5f;
            this.currentScale = 0.5f;
            this.zoomDelta = 0.0f;
        }
        if (scale > 10.0f) {
            scale = 10.0f;
            this.currentScale = 10.0f;
            this.zoomDelta = 0.0f;
        }
        if (zero) {
            this.imageMatrix.setScale(scale, scale, this.imageBounds[2] / 2.0f, this.imageBounds[3] / 2.0f);
        } else {
            this.imageMatrix.setScale(scale, scale, focusX, focusY);
        }
        this.imageMatrix.postTranslate(this.translate[0], this.translate[1]);
        this.imageMatrix.mapPoints(this.imageBounds);
        this.scale = scale;
    }

    /**
     * Sets the pan offset that later resets return to.
     */
    public void setTranslation(float x, float y) {
        this.initialTranslate[0] = x;
        this.initialTranslate[1] = y;
        this.translate[0] = x;
        this.translate[1] = y;
        refreshMatrix();
    }

    /**
     * Creates resultBitmap at the foreground's size and fills it from backBitmap; backBitmap is
     * drawn at (0,0) unscaled, so it should match that size. With a missing or recycled
     * foreground, foreBitmap is set to null and onDraw shows no image.
     */
    public void setBitmaps(Bitmap fore, Bitmap back) {
        this.foreBitmap = fore;
        this.backBitmap = back;
        if (this.foreBitmap != null && !this.foreBitmap.isRecycled()) {
            this.resultBitmap = Bitmap.createBitmap(this.foreBitmap.getWidth(), this.foreBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.maskCanvas = new Canvas(this.resultBitmap);
            drawBackBitmap(this.maskCanvas);
            return;
        }
        this.foreBitmap = null;
    }

    /**
     * Restores pan and zoom but keeps the strokes.
     */
    public void resetTranslation() {
        this.translate[0] = this.initialTranslate[0];
        this.translate[1] = this.initialTranslate[1];
        this.zoomDelta = 0.0f;
        this.currentScale = this.defaultScale;
        refreshMatrix();
        invalidate();
        if (this.isZoomed) {
            this.isZoomed = false;
            if (this.stateListener != null) {
                this.stateListener.onZoomStateChanged(false);
            }
        }
    }

    /**
     * Drops all history and redraws the mask from backBitmap, so every stroke disappears from the
     * raster. Pan and zoom are restored, and each listener flag is turned off, with a callback
     * only if it was on.
     */
    public void resetAll() {
        this.donePaths.clear();
        this.undonePaths.clear();
        this.recentPaths.clear();
        this.currentPath = null;
        this.translate[0] = this.initialTranslate[0];
        this.translate[1] = this.initialTranslate[1];
        this.zoomDelta = 0.0f;
        this.currentScale = this.defaultScale;
        if (this.foreBitmap != null && !this.foreBitmap.isRecycled()) {
            drawBackBitmap(this.maskCanvas);
        }
        refreshMatrix();
        invalidate();
        if (this.canUndo) {
            this.canUndo = false;
            if (this.stateListener != null) {
                this.stateListener.onUndoStateChanged(false);
            }
        }
        if (this.canRedo) {
            this.canRedo = false;
            if (this.stateListener != null) {
                this.stateListener.onRedoStateChanged(false);
            }
        }
        if (this.hasMoved) {
            this.hasMoved = false;
            if (this.stateListener != null) {
                this.stateListener.onMoveStateChanged(false);
            }
        }
        if (this.isZoomed) {
            this.isZoomed = false;
            if (this.stateListener != null) {
                this.stateListener.onZoomStateChanged(false);
            }
        }
        // Flips isDirty.
        this.isDirty ^= true;
    }

    public void setControlStateListener(ControlStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Paints the background and then, if a foreground exists, brings the mask up to date and draws
     * the image, followed by the magnifier while a stroke is in progress. The mask work is skipped
     * in move mode. Exceptions and errors are caught and printed so a drawing failure does not
     * crash the view. After release, canDraw is false and nothing beyond super.onDraw runs.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (this.canDraw) {
            try {
                if (this.blackAndWhite) {
                    canvas.drawColor(Color.BLACK);
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                }
                if (this.needsInit) {
                    this.needsInit = false;
                    refreshMatrix();
                }
                if (this.foreBitmap != null && !this.foreBitmap.isRecycled()) {
                    // Rebuilds the mask if it was never made or has been recycled; any strokes on
                    // the old raster are lost, because only backBitmap is copied.
                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        this.resultBitmap = Bitmap.createBitmap(this.foreBitmap.getWidth(), this.foreBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        this.maskCanvas = new Canvas(this.resultBitmap);
                        drawBackBitmap(this.maskCanvas);
                    }
                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        return;
                    }
                    if (!this.moveMode) {
                        // Per-path replay below switches brushPaint's edge style, so the user's
                        // current style is saved here and restored at the end.
                        int savedEdgeStyle = this.edgeStyle;

                        // Full replay after undo: the mask is redrawn from backBitmap and every
                        // remaining stroke is redrawn in order, each with its own width, edge
                        // style and add or erase mode.
                        if (this.needsFullRedraw) {
                            drawBackBitmap(this.maskCanvas);
                            for (BoundsPath path : this.donePaths) {
                                if (path != null && !path.isEmpty()) {
                                    int pathEdgeStyle = path.getDensity();
                                    setPaintEdgeStyle(pathEdgeStyle);
                                    // Soft-edged strokes are drawn 5 px thinner, and never thinner
                                    // than 1. Example: a brush size of 4 gives -1, which is raised
                                    // to 1.
                                    if (pathEdgeStyle == 2) {
                                        float strokeWidth = path.getBrushSize() - 5.0f;
                                        if (strokeWidth < 1.0f) {
                                            strokeWidth = 1.0f;
                                        }
                                        this.brushPaint.setStrokeWidth(strokeWidth);
                                    } else {
                                        this.brushPaint.setStrokeWidth(path.getBrushSize());
                                    }
                                    // Segments holds the brush mode recorded at creation: 1 paints
                                    // opaque white, and any other value clears mask pixels.
                                    if (path.getSegments() == 1) {
                                        this.brushPaint.setXfermode(null);
                                    } else {
                                        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    }
                                    this.maskCanvas.drawPath(path, this.brushPaint);
                                }
                            }
                            // The replay left the transfer mode of the last stroke, so it is set
                            // back to match the current add or erase mode.
                            if (this.addMode) {
                                this.brushPaint.setXfermode(null);
                            } else {
                                this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            // The flag is cleared only on the draw that follows an undo;
                            // historyState is reset to 0 below, so this happens once.
                            if (historyState == 2){
                               this.needsFullRedraw = false;
                            }

                            if (this.stateListener != null) {
                                this.stateListener.onPathDrawn();
                            }
                        } else if (this.historyState == 1) {
                            for (BoundsPath path : this.recentPaths) {
                                if (path != null && !path.isEmpty()) {
                                    int pathEdgeStyle = path.getDensity();
                                    setPaintEdgeStyle(pathEdgeStyle);
                                    if (pathEdgeStyle == 2) {
                                        float strokeWidth = path.getBrushSize() - 5.0f;
                                        if (strokeWidth < 1.0f) {
                                            strokeWidth = 1.0f;
                                        }
                                        this.brushPaint.setStrokeWidth(strokeWidth);
                                    } else {
                                        this.brushPaint.setStrokeWidth(path.getBrushSize());
                                    }
                                    if (path.getSegments() == 1) {
                                        this.brushPaint.setXfermode(null);
                                    } else {
                                        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    }
                                    this.maskCanvas.drawPath(path, this.brushPaint);
                                }
                            }
                            if (this.addMode) {
                                this.brushPaint.setXfermode(null);
                            } else {
                                this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            if (stateListener != null) {
                                this.stateListener.onPathDrawn();
                            }
                        } else {
                            // Live drawing: only the segment added since the last frame sits in
                            // livePath. Once painted, it is cleared and restarted at lastPoint, so
                            // the next segment joins on without redrawing the whole stroke.
                            if (!(livePath == null || livePath.isEmpty() || this.currentPath == null || this.currentPath.isEmpty())) {
                                int pathEdgeStyle = this.currentPath.getDensity();
                                setPaintEdgeStyle(pathEdgeStyle);
                                if (pathEdgeStyle == 2) {
                                    float newBrushSize = this.currentPath.getBrushSize() - 5.0f;
                                    if (newBrushSize < 1.0f) {
                                        newBrushSize = 1.0f;
                                    }
                                    this.brushPaint.setStrokeWidth(newBrushSize);
                                } else {
                                    this.brushPaint.setStrokeWidth(this.currentPath.getBrushSize());
                                }
                                this.maskCanvas.drawPath(this.livePath, this.brushPaint);
                                this.livePath.reset();
                                this.livePath.moveTo(this.lastPoint.x, this.lastPoint.y);
                            }
                        }
                        // Every branch counts as handled once per frame, so a redo or undo is
                        // applied on one draw only.
                        this.historyState = 0;
                        setPaintEdgeStyle(savedEdgeStyle);
                    }
                    // In black-and-white mode only the mask is shown; otherwise the foreground is
                    // drawn first and the mask is laid over it through the tinting paint.
                    if (blackAndWhite) {
                        canvas.drawBitmap(resultBitmap, this.imageMatrix, null);
                    } else {
                        canvas.drawBitmap(foreBitmap, this.imageMatrix, null);
                        canvas.drawBitmap(resultBitmap, this.imageMatrix, dimPaint);
                    }
                    // The magnifier is drawn only while a finger is down (state 1) or drawing
                    // (state 2) and a preview canvas exists. It uses the stroke in progress or, if
                    // none exists, the newest finished one; with no strokes at all it returns.
                    if (this.touchListener != null && (this.touchState == 1 || this.touchState == 2) && this.previewCanvas != null) {
                        BoundsPath path = this.currentPath;
                        if (this.currentPath == null || this.currentPath.isEmpty()) {
                            if (this.donePaths.size() <= 0) {
                                return;
                            }
                            path = this.donePaths.get(this.donePaths.size() - 1);
                        }
                        if (this.previewCanvas != null) {
                            int width = this.previewCanvas.getWidth();
                            // cursor size in percent of the preview width
                            int scaledBrushSize = 100;
                            // side of the source area around the touch point
                            int touchRadius = (int) (path.getBrushSize() / 100 * width);
                            // The sampled square may not be wider than the foreground. When it is,
                            // it is clamped and the cursor grows by the same ratio. Example: a
                            // sample of 1200 on a 1000 px wide image gives a cursor of 120 and a
                            // sample of 1000.
                            if (touchRadius > this.foreBitmap.getWidth()) {
                                scaledBrushSize = (touchRadius * 100) / this.foreBitmap.getWidth();
                                touchRadius = this.foreBitmap.getWidth();
                            } else if (touchRadius > this.foreBitmap.getHeight()) {
                                scaledBrushSize = (touchRadius * 100) / this.foreBitmap.getHeight();
                                touchRadius = this.foreBitmap.getHeight();
                            }
                            this.previewCanvas.drawColor(Color.BLACK);
                            float halfTouch = touchRadius / 2.0f;

                            // The square of side touchRadius centred on lastPoint is stretched
                            // over the whole preview. Example: a 300 px preview and a brush size
                            // of 20 sample 60 px, a fivefold enlargement.
                            Rect srcRect = new Rect((int) (lastPoint.x - halfTouch), (int) (lastPoint.y - halfTouch),
                                    (int) (lastPoint.x + halfTouch), (int) (lastPoint.y + halfTouch));
                            Rect dstRect = new Rect(0, 0, this.previewCanvas.getWidth(), previewCanvas.getHeight());

                            previewCanvas.drawBitmap(this.foreBitmap, srcRect, dstRect, null);
                            previewCanvas.drawBitmap(this.resultBitmap, srcRect, dstRect, dimPaint);

                            if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
                                // The cursor image is centred on the preview as a square of side
                                // scaledBrushSize.
                                previewCanvas.drawBitmap(cursorBitmap, new Rect(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight()),
                                        new Rect((int) ((width - (float) scaledBrushSize) / 2.0f), (int) ((width - (float) scaledBrushSize) / 2.0f),
                                                (int) ((scaledBrushSize + (float) width) / 2.0f), (int) ((scaledBrushSize + (float) width) / 2.0f)), this.cursorBitmapPaint);
                            }

                            // circular mask that cuts the preview into a round magnifier
                            if (magnifierMask == null || magnifierMask.isRecycled() || magnifierMask.getWidth() != width) {
                                recycleBitmap(magnifierMask);
                                magnifierMask = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
                                Canvas tempCanvas = new Canvas(magnifierMask);
                                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(Color.WHITE);
                                float radius = width / 2.0f;
                                tempCanvas.drawCircle(radius, radius, radius - 1.0f, paint);
                            }

                            // maskPaint uses DST_IN, so only preview pixels inside the white
                            // circle survive, and the preview becomes round.
                            previewCanvas.drawBitmap(magnifierMask, 0, 0, maskPaint);
                            previewCanvas.drawCircle(width / 2.0f, width / 2.0f, (width / 2.0f) - 3.0f, cursorRingPaint);
                        }
                        // A touch without movement shows the magnifier for one frame only; drawing
                        // sets state 2, which keeps it shown.
                        if (this.touchState == 1) {
                            this.touchState = 0;
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Throwable e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Handles every event and always consumes it. A single finger draws or, in move mode, pans,
     * and two fingers pinch-zoom and pan. Strokes start on the first move, not on touch down, so a
     * tap adds no path.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Raises the activity's static flag on every touch event, including pans and zooms.
        ManualAdjustMaskActivity.hasStroke = true;
        int pointerCount = ev.getPointerCount();
        // touch position mapped into bitmap coordinates
        float x = (((ev.getX() - this.imageBounds[0]) / (this.imageBounds[2] - this.imageBounds[0])) * getWidth()) ;
        // The fraction of the on-screen image box times the view size gives coordinates in the
        // view's untransformed space, where the bitmaps and paths live. Example: in the 1000 px
        // wide view at scale 2, a touch at x 500 gives (1000/2000)*1000 = 500.
        float y = (((ev.getY() - this.imageBounds[1]) / (this.imageBounds[3] - this.imageBounds[1])) * getHeight());

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any zoom from the last pinch is folded into the base scale before the new
                // gesture starts.
                this.currentScale += this.zoomDelta;
                this.touchState = 1;
                this.isZooming = false;
                this.lastTouch.set(ev.getX(), ev.getY());
                this.lastPoint.set(x, y);
                this.zoomDelta = 0.0f;
                this.pointerCount = 1;
                refreshMatrix();
                break;
            case MotionEvent.ACTION_UP:
                // Ending the path makes the next move start a new stroke.
                this.currentPath = null;
                this.touchState = 3;
                this.lastTouch.set(ev.getX(), ev.getY());
                if (this.touchListener != null) {
                    this.touchListener.onGestureEnd();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after the finger count changes only records the new count, so
                // positions from a different finger count do not cause a jump.
                if (this.pointerCount != pointerCount) {
                    this.pointerCount = pointerCount;
                } else if (this.isZooming) {
                    if (this.touchListener != null) {
                        this.touchListener.onGestureEnd();
                    }
                    if (pointerCount > 1) {
                        // A zero span means the pinch just started; it is seeded from this event,
                        // so the first ratio is 1 and adds nothing.
                        if (this.lastSpan == 0.0f) {
                            this.lastSpan = computeSpacing(ev);
                            this.lastTouch.set(ev.getX(), ev.getY());
                        }
                        float span = computeSpacing(ev);
                        // Adds the relative change in finger spacing. Example: a span going from
                        // 200 to 220 adds 0.1 to the scale.
                        this.zoomDelta += (span / this.lastSpan) - 1.0f;
                        this.lastSpan = span;
                        // The pan follows the first pointer's raw movement since the previous
                        // event.
                        this.translate[0] += ev.getX() - this.lastTouch.x;
                        float[] fArr = this.translate;
                        fArr[1] += ev.getY() - this.lastTouch.y;
                        this.lastTouch.set(ev.getX(), ev.getY());
                        refreshMatrix();
                        if (!this.hasMoved) {
                            this.hasMoved = true;
                            if (this.stateListener != null) {
                                this.stateListener.onMoveStateChanged(true);
                            }
                        }
                        if (!this.isZoomed) {
                            this.isZoomed = true;
                            if (this.stateListener != null) {
                                this.stateListener.onZoomStateChanged(true);
                            }
                        }
                        invalidate();
                    }
                } else if (this.moveMode) {
                    float xOffset = ev.getX() - this.lastTouch.x;
                    float yOffset = ev.getY() - this.lastTouch.y;
                    this.translate[0] += xOffset;
                    this.translate[1] += yOffset;
                    this.lastTouch.set(ev.getX(), ev.getY());
                    refreshMatrix();
                    if (!this.hasMoved) {
                        this.hasMoved = true;
                        if (this.stateListener != null) {
                            this.stateListener.onMoveStateChanged(true);
                        }
                    }
                    if (!this.isZoomed) {
                        this.isZoomed = true;
                        if (this.stateListener != null) {
                            this.stateListener.onZoomStateChanged(true);
                        }
                    }
                    invalidate();
                } else {
                    // On the first move of a stroke the new path records brush mode, edge style
                    // and a width divided by the current scale, so it keeps its on-screen
                    // thickness. Example: 30 at scale 2 is stored as 15. A new stroke also empties
                    // the redo stack.
                    if (this.currentPath == null) {
                        this.currentPath = new BoundsPath();
                        this.currentPath.reset();
                        this.undonePaths.clear();
                        this.currentPath.setSegments(this.brushMode);
                        this.currentPath.setDensity(this.edgeStyle);
                        this.currentPath.setBrushSize(this.strokeWidth / this.scale);
                        this.recentPaths.add(this.currentPath);
                        this.donePaths.add(this.currentPath);
                        if (this.recentPaths.size() >= 2) {
                            this.recentPaths.remove(0);
                        }
                        this.livePath.reset();
                        this.livePath.moveTo(x, y);
                        this.currentPath.moveTo(x, y);
                        if (this.canRedo) {
                            this.canRedo = false;
                            if (this.stateListener != null) {
                                this.stateListener.onRedoStateChanged(false);
                            }
                        }
                        if (!this.hasMoved) {
                            this.hasMoved = true;
                            if (this.stateListener != null) {
                                this.stateListener.onMoveStateChanged(true);
                            }
                        }
                        if (!this.canUndo) {
                            this.canUndo = true;
                            if (this.stateListener != null) {
                                this.stateListener.onUndoStateChanged(true);
                            }
                        }
                        refreshMatrix();
                    }
                    float trueDX = Math.abs(this.lastPoint.x - x);
                    float trueDY = Math.abs(this.lastPoint.y - y);
                    // Moves under 3 units in bitmap space on both axes are skipped, so lastPoint
                    // stays put and short jitter builds up until it crosses the threshold.
                    if (trueDX >= 3.0f || trueDY >= 3.0f) {
                        if (this.touchListener != null) {
                            this.touchListener.onPointAdded(new PointF(ev.getX(), ev.getY()));
                        }
                        // The segment is a quadratic curve to the new point with the midpoint of
                        // the old and new points as control, added to both the live segment and
                        // the full stroke.
                        this.livePath.quadTo((this.lastPoint.x + x) / 2.0f, (this.lastPoint.y + y) / 2.0f, x, y);
                        this.currentPath.quadTo((this.lastPoint.x + x) / 2.0f, (this.lastPoint.y + y) / 2.0f, x, y);
                        this.touchState = 2;
                        this.lastTouch.set(ev.getX(), ev.getY());
                        this.lastPoint.set(x, y);
                        this.isDirty = true;
                        invalidate();
                    }
                    // Called on every drawing move, including those below the threshold.
                    this.livePath.expandBounds(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches the gesture to pinch, folds the zoom of an earlier
                // pinch into the base scale and resets the span so the next move seeds it afresh.
                if (pointerCount >= 1) {
                    this.isZooming = true;
                    this.currentScale += this.zoomDelta;
                    this.zoomDelta = 0.0f;
                    this.lastSpan = 0.0f;
                    computeMidpoint(this.pinchCenter, ev);
                    this.pointerCount = pointerCount;
                    break;
                }
                break;
            // Lifting one of several fingers ends the magnifier preview.
            case MotionEvent.ACTION_POINTER_UP:
                if (this.touchListener != null) {
                    this.touchListener.onGestureEnd();
                }
                this.touchState = 3;
                break;
        }
        return true;
    }

    public void setColorSplashImageViewOnTouchListener(ColorSplashTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Builds the paints and hooks up touch handling; brushPaint draws round-capped white strokes
     * and is shared by live drawing, replay and getForeResultBitmap.
     */
    private void initPaints() {

        this.brushPaint = new Paint();
        this.brushPaint.setColor(Color.WHITE);
        this.brushPaint.setStrokeWidth(this.strokeWidth);
        this.brushPaint.setAlpha(255);
        this.brushPaint.setAntiAlias(true);
        this.brushPaint.setDither(true);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskPaint = new Paint();
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setDither(true);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setStrokeWidth(1.0f);
        this.maskPaint.setColor(Color.WHITE);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.cursorBitmapPaint = new Paint();
        this.cursorBitmapPaint.setDither(true);
        this.cursorBitmapPaint.setAntiAlias(true);
        this.cursorRingPaint = new Paint();
        this.cursorRingPaint.setAntiAlias(true);
        this.cursorRingPaint.setStyle(Paint.Style.STROKE);
        this.cursorRingPaint.setColor(Color.WHITE);
        this.cursorRingPaint.setStrokeWidth(5.0f);
        this.dimPaint = new Paint();
        // Each output channel is computed from the source alpha alone, so painted mask pixels
        // appear as one flat translucent tint.
        ColorMatrix matrix = new ColorMatrix(
                new float[]{
                        0, 0, 0, 0.957F, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0.690F, 0,
                        0, 0, 0, 0.5F, 0
                });
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        this.dimPaint.setColorFilter(filter);
        this.dimPaint.setAntiAlias(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        // cursor image drawn in the preview
        this.cursorBitmap = BitmapFactory.decodeResource(this.context.getResources(), 2131231462);
        // Keeps the view's image matrix so applyMatrix can update the transform used to draw.
        this.imageMatrix = getImageMatrix();
    }

    /**
     * Styles 1 and 3 select soft, blurred edges (edge style 2); any other value selects hard
     * edges.
     */
    public void setPaintBrushStyle(int value) {
        switch (value) {
            case 1:
                this.edgeStyle = 2;
                this.brushPaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
                return;
            case 3:
                this.edgeStyle = 2;
                this.brushPaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
                return;
            default:
                this.edgeStyle = 1;
                this.brushPaint.setMaskFilter(null);
                return;
        }
    }

    /**
     * Changes the width for strokes started later, and also sets the brush size of a stroke in
     * progress directly to the given value.
     */
    public void setStrokeWidth(int value) {
        this.strokeWidth = value;
        if (this.currentPath != null) {
            this.currentPath.setBrushSize(value);
        }
    }

    /**
     * Sets the scale that resets return to and applies it at once, dropping any pinch delta.
     */
    public void setDefaultScale(float defScale) {
        this.defaultScale = defScale;
        this.zoomDelta = 0.0f;
        this.currentScale = defScale;
        refreshMatrix();
        invalidate();
    }

    /**
     * Changes the blur filter only when the style actually changes; a value other than 1 or 2 is
     * stored without touching the filter.
     */
    public void setPaintEdgeStyle(int value) {
        if (this.edgeStyle != value) {
            if (value == 1) {
                this.brushPaint.setMaskFilter(null);
            } else if (value == 2) {
                this.brushPaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
            }
            this.edgeStyle = value;
        }
    }

    /**
     * The brush mode chosen here is copied into each new path, which is how replay later knows
     * whether that stroke painted or erased.
     */
    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
        if (addMode) {
            this.brushPaint.setXfermode(null);
            this.brushMode = 1;
            return;
        }
        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.brushMode = 2;
    }

    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    /**
     * Returns the live mask bitmap itself, which later strokes keep changing.
     */
    public Bitmap getResultBitmap() {
        return this.resultBitmap;
    }

    /**
     * Returns a new bitmap holding the foreground only where the mask has alpha: the foreground is
     * drawn into an offscreen layer and then cut by the mask with DST_IN. brushPaint is left with
     * no transfer mode afterwards.
     */
    public Bitmap getForeResultBitmap() {
        if (this.foreBitmap == null || this.foreBitmap.isRecycled()) {
            return null;
        }
        Bitmap resultForeBitmap = Bitmap.createBitmap(this.foreBitmap.getWidth(), this.foreBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultForeBitmap);
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        this.brushPaint.setXfermode(null);
        canvas.drawBitmap(this.foreBitmap, new Matrix(), this.brushPaint);
        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(getResultBitmap(), new Matrix(), this.brushPaint);
        this.brushPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        return resultForeBitmap;
    }

    /**
     * Stops drawing and drops the bitmaps and canvases. resultBitmap is recycled only on request,
     * since a caller may still hold it from getResultBitmap. The cursor and magnifier bitmaps are
     * always recycled.
     */
    public void release(boolean recycleResultBitmap) {
        this.canDraw = false;
        this.foreBitmap = null;
        this.backBitmap = null;
        this.currentPath = null;
        this.maskCanvas = null;
        this.previewCanvas = null;
        if (recycleResultBitmap) {
            recycleBitmap(this.resultBitmap);
        }
        this.resultBitmap = null;
        recycleBitmap(this.cursorBitmap);
        if (this.magnifierMask != null && !this.magnifierMask.isRecycled()) {
            this.magnifierMask.recycle();
        }
        this.magnifierMask = null;
    }

    /**
     * Only the canvas is stored; the magnifier reads its size from the canvas itself.
     */
    public void setPreviewCanvas(Canvas value, int width) {
        this.previewCanvas = value;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    Bitmap resultBitmap;
    Canvas previewCanvas = null;
    /**
     * Every committed stroke in order, including the one being drawn; full replay after undo draws
     * from this list.
     */
    final ArrayList<BoundsPath> donePaths;
    /**
     * Holds at most the newest stroke, which onDraw paints after a redo.
     */
    final ArrayList<BoundsPath> recentPaths;
    /**
     * Redo stack; a new stroke clears it.
     */
    final ArrayList<BoundsPath> undonePaths;
    /**
     * Set by undo so the next draw repaints the mask from scratch.
     */
    private boolean needsFullRedraw = false;
    private BoundsPath currentPath = null;
    /**
     * Only the part of the current stroke not yet painted onto the mask.
     */
    private final BoundsPath livePath;
    private int strokeWidth;
    private int edgeStyle;
    // 1 = touch down, 2 = drawing, 3 = released, 0 = preview shown once
    private int touchState;
    // 1 = redo pending, 2 = undo pending, 0 = none
    private int historyState;
    // 1 = add, 2 = erase
    private int brushMode;
    private boolean isZooming = false;
    private Paint dimPaint;
    private boolean isDirty = false;
    /**
     * Pointer count seen on the previous event, used to ignore the first move after a finger is
     * added or removed.
     */
    int pointerCount;
    private boolean moveMode = false;
    private boolean blackAndWhite = false;
    private boolean addMode;
    private boolean canDraw = true;
    /**
     * canUndo, canRedo, hasMoved and isZoomed mirror what the listener was last told, so callbacks
     * fire only on changes.
     */
    boolean canUndo = false;
    boolean canRedo;
    boolean hasMoved;
    boolean isZoomed = false;
    ControlStateListener stateListener;

    /**
     * Told when a gesture or pinch ends and given the raw screen point of each segment added to a
     * stroke.
     */
    public interface ColorSplashTouchListener {
        void onGestureEnd();

        void onPointAdded(PointF point);
    }

    /**
     * Told when undo, redo, move or zoom availability flips, and after each full replay or redo
     * repaint of the mask.
     */
    public interface ControlStateListener {
        void onMoveStateChanged(boolean canMove);

        void onPathDrawn();

        void onRedoStateChanged(boolean canRedo);

        void onUndoStateChanged(boolean canUndo);

        void onZoomStateChanged(boolean canZoom);
    }

}
