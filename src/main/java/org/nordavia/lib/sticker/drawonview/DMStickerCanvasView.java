/*
 * Holds the sticker list, draws each visible sticker through its handle's matrix, and edits the
 * selected sticker's matrix in place from touch input. On each down, onTouchEvent picks a mode:
 * delete handle, scale handle, drag or none. A second finger switches to two-finger zoom, and each
 * move changes the matrix according to the mode. callBack hears about touch-down, delete, cleared
 * selection, change and release. addSticker hands out rising ids, which the show, hide, select and
 * export methods look up. loadStickerList renders each placed sticker to a file, scaled from view
 * size to output size.
 */
package org.nordavia.lib.sticker.drawonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.res.group.base.ResOption;
import org.nordavia.lib.sticker.output.ImageItem;
import org.nordavia.lib.stickercore.callback.StickerCallBack;
import org.nordavia.lib.stickers.core.StickerItem;

/**
 * Draws sticker images over the preview and lets the user move them with one finger, scale and
 * rotate them with two fingers or the corner handle, and delete the selected one with its delete
 * handle. Touches are reported to the StickerCallBack.
 */
public class DMStickerCanvasView extends View {
    /**
     * Gesture modes. MODE_DRAG moves the sticker with one finger. MODE_ZOOM scales and rotates
     * about the midpoint of two fingers. MODE_HANDLE scales and rotates about the sticker's centre
     * from the corner handle.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_HANDLE = 3;

    /**
     * Drawing order: later entries are drawn on top, and hit() searches from the end so the
     * topmost sticker wins.
     */
    private final List<StickerItem> stickers = new ArrayList<>();
    private StickerItem selected;
    private StickerCallBack callBack;
    /**
     * Ids start at 1 and are never reused in this view, even after clearStickers.
     */
    private int nextId = 1;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle circle radius is 12 dp in pixels; touches within 1.5 times this radius count as on
     * the handle.
     */
    private final float handleRadius;

    private int mode = MODE_NONE;
    private boolean moved;
    private float lastX, lastY;
    private float lastDist, lastAngle;

    public DMStickerCanvasView(Context context) {
        this(context, null);
    }

    public DMStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(0xFFE53935);
        scalePaint.setColor(0xFF1E88E5);
    }

    public void setStickerCallBack(StickerCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Adds a sticker placed by morph, then dst, then box (applied in that order to the bitmap's
     * pixels) and returns the id given to it.
     */
    public int addSticker(ImageHandle handle, Matrix boxMat, Matrix dstMat, Matrix morphMat) {
        // Because of postConcat, morph acts first and box last. With all three null, the sticker
        // is placed by the identity matrix at the view's origin.
        Matrix m = new Matrix();
        if (morphMat != null) {
            m.set(morphMat);
        }
        if (dstMat != null) {
            m.postConcat(dstMat);
        }
        if (boxMat != null) {
            m.postConcat(boxMat);
        }
        // The handle's matrix is replaced, not combined, so any earlier placement of this handle
        // is dropped.
        handle.matrix = m;
        handle.id = nextId++;
        stickers.add(new StickerItem(handle));
        invalidate();
        return handle.id;
    }

    public void clearStickers() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    /**
     * Unlike cancelSelection, this does not redraw, so the selection frame stays on screen until
     * the next invalidate.
     */
    public void resetState() {
        selected = null;
        mode = MODE_NONE;
        moved = false;
    }

    public void cancelSelection() {
        selected = null;
        invalidate();
    }

    public int getStickersCount() {
        return stickers.size();
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public void removeSelectedSticker() {
        if (selected != null) {
            stickers.remove(selected);
            selected = null;
            invalidate();
        }
    }

    /**
     * An unknown id leaves no sticker selected.
     */
    public void setCurSelected(int id) {
        selected = find(id);
    }

    /**
     * Neither showSticker nor hideSticker redraws; call refreshStickers afterwards to see the
     * change.
     */
    public void showSticker(int id) {
        StickerItem item = find(id);
        if (item != null) {
            item.visible = true;
        }
    }

    public void hideSticker(int id) {
        StickerItem item = find(id);
        if (item != null) {
            item.visible = false;
        }
    }

    /** Redraws the stickers, e.g. after a sticker's bitmap was replaced. */
    public void refreshStickers() {
        invalidate();
    }

    private StickerItem find(int id) {
        for (StickerItem item : stickers) {
            if (item.handle.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Renders every sticker, as it lies on this view of viewWidth x viewHeight, to a file
     * basePath/name_id.png scaled to an output outputWidth wide, and returns where each goes in
     * the output frame.
     */
    public List<ImageItem> loadStickerList(Context context, String basePath, String name, int viewWidth, int viewHeight,
            int outputWidth, ResOption option) {
        List<ImageItem> list = new ArrayList<>();
        // Output pixels per view pixel: a 1080 wide view exported at 720 gives 0.6667. If either
        // width is not positive, the scale stays 1.
        float scale = outputWidth > 0 && viewWidth > 0 ? outputWidth / (float) viewWidth : 1f;
        // Without an option, PNG at quality 100 is used.
        Bitmap.CompressFormat format = option != null ? option.format : Bitmap.CompressFormat.PNG;
        int quality = option != null ? option.quality : 100;
        // The result of mkdirs is not checked. If the folder cannot be made, the file writes below
        // fail and those stickers are skipped.
        new File(basePath).mkdirs();
        for (StickerItem item : stickers) {
            Bitmap src = item.handle.getBitmap();
            // A sticker with no bitmap, or a recycled one, produces no file and no entry. Hidden
            // stickers are exported like the others.
            if (src == null || src.isRecycled()) {
                continue;
            }
            // Axis-aligned bounds of the placed sticker in view pixels; a rotated sticker gets a
            // box larger than its bitmap.
            RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
            item.getMatrix().mapRect(bounds);
            // Output size is rounded up, with a minimum of 1. Bounds 300.4 wide at scale 0.6667
            // give ceil(200.27) = 201.
            int w = Math.max(1, (int) Math.ceil(bounds.width() * scale));
            int h = Math.max(1, (int) Math.ceil(bounds.height() * scale));
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Copies the placement, moves it so the bounds' top-left lands at 0,0, then scales it
            // to output pixels. The sticker's own matrix is left unchanged.
            Matrix m = new Matrix(item.getMatrix());
            m.postTranslate(-bounds.left, -bounds.top);
            m.postScale(scale, scale);
            new Canvas(out).drawBitmap(src, m, bitmapPaint);
            File file = new File(basePath, name + "_" + item.handle.id + ".png");
            // A failed write drops only this sticker from the result; the others are still
            // written.
            try (FileOutputStream os = new FileOutputStream(file)) {
                out.compress(format, quality, os);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            // The position in the output frame is the bounds' top-left, scaled and rounded. The
            // rendered bitmap stays attached for the caller.
            ImageItem result = new ImageItem(item.handle.id, file.getAbsolutePath(),
                    Math.round(bounds.left * scale), Math.round(bounds.top * scale), w, h);
            result.setBitmap(out);
            list.add(result);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickers) {
            Bitmap b = item.handle.getBitmap();
            if (item.visible && b != null && !b.isRecycled()) {
                canvas.drawBitmap(b, item.getMatrix(), bitmapPaint);
            }
        }
        // The frame joins the four mapped corners, so it turns with the sticker. The delete handle
        // sits at the top-left and the scale handle at the bottom-right.
        if (selected != null && selected.visible) {
            float[] c = corners(selected);
            canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
            canvas.drawLine(c[2], c[3], c[4], c[5], framePaint);
            canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
            canvas.drawLine(c[6], c[7], c[0], c[1], framePaint);
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
        }
    }

    /** Corners top-left, top-right, bottom-right, bottom-left in view pixels. */
    private float[] corners(StickerItem item) {
        float w = item.handle.getWidth();
        float h = item.handle.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        item.getMatrix().mapPoints(pts);
        return pts;
    }

    /**
     * Maps the touch back into each sticker's bitmap space with the inverse matrix and tests it
     * against 0..width and 0..height, so rotated and scaled stickers are hit exactly. A sticker
     * whose matrix cannot be inverted, such as one scaled to zero, is skipped.
     */
    private StickerItem hit(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem item = stickers.get(i);
            if (!item.visible || !item.getMatrix().invert(inverse)) {
                continue;
            }
            float[] p = {x, y};
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= item.handle.getWidth() && p[1] <= item.handle.getHeight()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares squared distances, so no square root is needed. At density 2 the radius is 24 px,
     * so a touch up to 36 px from the point counts.
     */
    private boolean near(float x, float y, float px, float py) {
        float r = handleRadius * 1.5f;
        return (x - px) * (x - px) + (y - py) * (y - py) <= r * r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                lastX = x;
                lastY = y;
                // Handles are checked before stickers, so a tap on a handle wins over a sticker
                // lying beneath it.
                if (selected != null && selected.visible) {
                    float[] c = corners(selected);
                    if (near(x, y, c[0], c[1])) {
                        mode = MODE_NONE;
                        // With a callback, the caller decides how to delete; without one, the
                        // selected sticker is removed here.
                        if (callBack != null) {
                            callBack.onStickerDelete();
                        } else {
                            removeSelectedSticker();
                        }
                        invalidate();
                        return true;
                    }
                    if (near(x, y, c[4], c[5])) {
                        mode = MODE_HANDLE;
                        return true;
                    }
                }
                // A tap on empty space returns false, so the rest of that gesture is not delivered
                // to this view.
                StickerItem item = hit(x, y);
                if (item == null) {
                    mode = MODE_NONE;
                    if (selected != null) {
                        selected = null;
                        invalidate();
                        if (callBack != null) {
                            callBack.onSelectionCleared();
                        }
                    }
                    return false;
                }
                selected = item;
                mode = MODE_DRAG;
                if (callBack != null) {
                    callBack.onImageTouchDown(item.handle);
                }
                invalidate();
                return true;
            }
            // A second finger on a selected sticker switches to two-finger mode. The starting
            // distance and angle are taken here, so the first move compares against them.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() >= 2) {
                    mode = MODE_ZOOM;
                    lastDist = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (mode == MODE_DRAG) {
                    // The finger's movement since the last event is applied in view pixels, after
                    // the current placement.
                    selected.getMatrix().postTranslate(x - lastX, y - lastY);
                    moved |= x != lastX || y != lastY;
                } else if (mode == MODE_HANDLE) {
                    float[] c = corners(selected);
                    // The sticker's centre is the midpoint of its top-left and bottom-right
                    // corners, which stays correct under rotation.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    float d0 = (float) Math.hypot(lastX - cx, lastY - cy);
                    float d1 = (float) Math.hypot(x - cx, y - cy);
                    // The step is skipped when either finger position sits exactly on the centre,
                    // where the ratio and angle are undefined. Moving the handle from 100 to 150
                    // px away from the centre scales by 1.5. Moving it 30 degrees around the
                    // centre rotates by 30.
                    if (d0 > 0 && d1 > 0) {
                        float a0 = (float) Math.toDegrees(Math.atan2(lastY - cy, lastX - cx));
                        float a1 = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
                        selected.getMatrix().postScale(d1 / d0, d1 / d0, cx, cy);
                        selected.getMatrix().postRotate(a1 - a0, cx, cy);
                        moved = true;
                    }
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    float dist = distance(event);
                    float ang = angle(event);
                    float mx = (event.getX(0) + event.getX(1)) / 2;
                    float my = (event.getY(0) + event.getY(1)) / 2;
                    if (lastDist > 0 && dist > 0) {
                        selected.getMatrix().postScale(dist / lastDist, dist / lastDist, mx, my);
                    }
                    selected.getMatrix().postRotate(ang - lastAngle, mx, my);
                    lastDist = dist;
                    lastAngle = ang;
                    moved = true;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Lifting one of two fingers ends the two-finger edit. The remaining finger does
            // nothing until the next down, since mode is NONE.
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_NONE;
                return true;
            // After a gesture, onStickerChanged comes first and only if a matrix changed. Then
            // onImageSelected is called for the still-selected sticker, then onTouchUp, in that
            // order.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                if (callBack != null) {
                    if (moved) {
                        callBack.onStickerChanged();
                    }
                    if (selected != null) {
                        callBack.onImageSelected(selected.handle);
                    }
                    callBack.onTouchUp();
                }
                return true;
            default:
                return false;
        }
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /**
     * Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
     */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
