/*
 * A GLSurfaceView that builds its own GPUVideoController when constructed and passes most settings
 * straight through to it. It also recycles the bitmaps held by a replaced filter and can lock its
 * measured size to a width-to-height ratio. Touches become coordinates centered on the view for an
 * optional listener, and the shown frame can be read back into a Bitmap.
 */
package org.cynefen.lib.filter.gpu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUVideoView extends GLSurfaceView {
    /**
     * Created in init, with this view attached as its GL surface.
     */
    public GPUVideoController controller;

    private GPUImageFilter filter;

    /**
     * Width divided by height, used by onMeasure; 0 leaves measuring to GLSurfaceView.
     */
    private float ratio = 0;

    public GPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Attaches this view without the translucent config, then sets CENTER_INSIDE, which also
     * resets the renderer and requests a frame.
     */
    private void init() {
        controller = new GPUVideoController(getContext());
        controller.attachGlView(this,false);
        controller.setScaleType(GpuDisplayConfig.ScaleType.CENTER_INSIDE);
    }


    /**
     * Recycles the bitmap of the current filter, or of each direct member when it is a group;
     * members of nested groups are not descended into.
     */
    private void recycleFilters(){
        if (filter instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> list=((GPUImageFilterGroup)filter).getFilters();
            for(GPUImageFilter filter:list) {
                recycleFilter(filter);
            }
        }else {
            recycleFilter(filter);
        }
    }

    public void pauseRendering() {
        if (null != controller)
            controller.pauseRendering();
    }

    /**
     * When true, this view consumes touches and reports them to fingerClickListener; when false
     * they go to the default handling.
     */
    private boolean fingerEnabled=false;

    public void setFingerEnabled(boolean enabled){
        fingerEnabled=enabled;
    }

    public void resetRendering() {
        if (null != controller)
            controller.resetRendering();
    }

    /**
     * Only BitmapFilter instances are handled here. A null or already recycled bitmap is left
     * alone, so calling this twice on the same filter does nothing the second time.
     */
    public void recycleFilter(GPUImageFilter filter){
        if(filter instanceof BitmapFilter){
            Bitmap bitmap=((BitmapFilter)filter).getBitmap();
            if (bitmap!=null&&!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        if (null != controller)
            controller.setSurfaceSize(width, height);

    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public boolean getFlipHorizontally() {
        return controller.isFlipHorizontally();
    }

    public boolean getFlipVertically() {
        return controller.isFlipVertically();
    }

    public SurfaceTexture getSurfaceTexture() {
        if (null != controller)
            controller.prepareSurfaceTexture();
        return null;
    }

    public void setPreserveSurface(boolean preserve) {
        if (null != controller)
            controller.setPreserveSurface(preserve);
    }

    public void refresh() {
        if (null != controller)
            controller.refresh();
    }

    /**
     * Fits the largest box with the set ratio inside the spec sizes, whatever the spec modes.
     * Example: ratio 1.5 with 900×900 gives 900/1.5 = 600 < 900, so 900×600. With 900×300, 600 is
     * not below 300, so width becomes round(300×1.5) = 450 and the result is 450×300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width / ratio < height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private float lastX;

    private float lastY;

    private OnFingerClickListener fingerClickListener;

    /**
     * Time in ms of the last forwarded move, so at most one move is forwarded per 50 ms; it starts
     * at 0, so the first move passes.
     */
    private long lastTouchTime;

    /**
     * Set on a down only when a listener exists; moves and the up are reported only while it is
     * set.
     */
    private boolean fingerDown;

    /**
     * Coordinates are mapped to −1..1 with the origin at the view's center and y pointing up.
     * Example: in a 200×100 view, a touch at (150, 25) gives x = (150−100)/100 = 0.5 and y =
     * (50−25)/50 = 0.5.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float midY = getHeight() / 2f;
        float midX = getWidth() / 2f;
        x = (x - midX) / midX;
        y = (midY - y) / midY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                long now = System.currentTimeMillis();
                if (fingerDown&&fingerEnabled) {
                    // A move is forwarded only inside the normalized bounds and more than 50 ms
                    // after the last forwarded one. lastX and lastY therefore hold the previous
                    // forwarded point, not the previous raw event.
                    if (fingerClickListener != null&&x>=-1&y>=-1&x<=1&&y<1&&now-lastTouchTime>50) {
                        fingerClickListener.onFingerMove(x, y, lastX, lastY);
                        lastX = x;
                        lastY = y;
                        lastTouchTime=now;
                    }
                }
                // With finger handling on, every event is consumed; otherwise GLSurfaceView's own
                // handling decides.
                return fingerEnabled ? true : super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                if (fingerEnabled) {
                    if (fingerClickListener != null) {
                        fingerDown = true;
                        fingerClickListener.onFingerDown(x, y);
                        lastX = x;
                        lastY = y;
                    }
                }
                return fingerEnabled ? true : super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (fingerDown&&fingerEnabled) {
                    if (fingerClickListener != null) {
                        fingerClickListener.onFingerUp();
                        fingerDown = false;
                    }
                }
                return fingerEnabled ? true : super.onTouchEvent(event);
            default:
                return fingerEnabled ? true : super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
    ///////////////////////////////////////////////////////////////////////////
    // GPUVideoController API
    ///////////////////////////////////////////////////////////////////////////

    public void setAutoCleanBeforeDraw(boolean auto) {
        if (null != controller)
            controller.setAutoCleanBeforeDraw(auto);
    }

    /**
     * Sets the renderer's GL clear color through the controller instead of a View background.
     */
    @Override
    public void setBackgroundColor(int color) {
        controller.setBackgroundColor(color);
    }

    public void setCleanBeforeDraw(boolean clean) {
        if (null != controller)
            controller.setCleanBeforeDraw(clean);
    }

    /**
     * When a different filter replaces a non-null one, the old filter's bitmaps are recycled
     * first. The old filter must then not be drawn again, and a bitmap shared with the new filter
     * is recycled too. Passing the current filter again recycles nothing.
     */
    public void setFilter(GPUImageFilter filter) {
        if(this.filter!=null&&this.filter!=filter){
            recycleFilters();
        }
        this.filter=filter;
        controller.setFilter(filter);
        requestRender();
    }

    /**
     * Replaces the filter but leaves the old one's bitmaps to the caller.
     */
    public void setFilterNotRecycle(GPUImageFilter filter) {
        this.filter=filter;
        controller.setFilter(filter);
        requestRender();
    }

    public void setFilterNotRecycleNotRender(GPUImageFilter filter) {
        this.filter=filter;
        controller.setFilterWithoutRender(filter);
    }

    public void setFilterWithOutRender(GPUImageFilter filter) {
        if(this.filter!=null&&this.filter!=filter){
            recycleFilters();
        }
        this.filter=filter;
        controller.setFilterWithoutRender(filter);
    }

    /**
     * Receives touch positions normalized by onTouchEvent; onFingerMove also gets the previous
     * forwarded point.
     */
    public interface OnFingerClickListener{

        void onFingerDown(float x, float y);

        void onFingerUp();

        void onFingerMove(float x, float y, float lastX, float lastY);
    }
    public void setFlipHorizontally(boolean flipHorizontally) {
        controller.setFlipHorizontally(flipHorizontally);
    }


    public void setFlipVertically(boolean flipVertically) {
        controller.setFlipVertically(flipVertically);
    }


    public void setImage(Bitmap bitmap) {
        if (null != controller)
            controller.setImage(bitmap);
    }

    /**
     * The frame now shown, read back from the GL surface on the render thread; null if the
     * surface has no size, or the read is interrupted or not run within a second (a paused view,
     * or a call from the render thread itself).
     */
    public Bitmap getImage() {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // One int per pixel matches the 4 bytes glReadPixels writes per pixel for RGBA with
        // unsigned bytes. A 1080×1920 view needs 2,073,600 ints, about 8.3 MB.
        final int[] pixels = new int[width * height];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // GL calls must run on the render thread that owns the context; the latch makes the
        // calling thread wait until the read has finished.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                java.nio.IntBuffer buffer = java.nio.IntBuffer.wrap(pixels);
                android.opengl.GLES20.glReadPixels(0, 0, width, height, android.opengl.GLES20.GL_RGBA,
                        android.opengl.GLES20.GL_UNSIGNED_BYTE, buffer);
                done.countDown();
            }
        });
        requestRender();
        try {
            if (!done.await(1, java.util.concurrent.TimeUnit.SECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(java.nio.IntBuffer.wrap(pixels));
        // GL rows run bottom-up: flip the picture upright.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.postScale(1f, -1f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }

    public void setImageWithOutRender(Bitmap bitmap) {
        if (null != controller)
            controller.setImageWithoutRender(bitmap);
    }

    public void setOnFingerClickListener(OnFingerClickListener fingerClickListener){
        this.fingerClickListener=fingerClickListener;
    }

    /**
     * Re-measures with the new ratio and resets rendering so the picture is drawn again for the
     * new size.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
        controller.resetRendering();
    }

    public void setRotate(Rotation rotation) {
        controller.setRotate(rotation);
    }

    public void setScaleType(GpuDisplayConfig.ScaleType scaleType) {
        if (null != controller)
            controller.setScaleType(scaleType);
    }

    public void setScaleTypeWithoutDeleteImage(GpuDisplayConfig.ScaleType scaleType) {
        if (null != controller)
            controller.setScaleTypeWithoutDeleteImage(scaleType);
    }

    public void setScaleTypeWithoutRender(GpuDisplayConfig.ScaleType scaleType) {
        if (null != controller)
            controller.setScaleTypeWithoutRender(scaleType);
    }

    public void setUpSurfaceTexture(GPUVideoRenderer.SurfaceTextureCallback surfaceTextureCallback) {
        if (null != controller)
            controller.setUpSurfaceTexture(surfaceTextureCallback);
    }

}
