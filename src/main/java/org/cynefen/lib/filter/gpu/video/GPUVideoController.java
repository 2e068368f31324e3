/*
 * Wraps a GPUVideoRenderer and forwards display settings to it: filter, image, scale type, flips,
 * rotation and background. After the changes that need one, it asks the attached GLSurfaceView to
 * redraw. Redraws start only once attachGlView has run, because until then requestRender does
 * nothing, so earlier calls and the "WithoutRender" variants only update renderer state. The
 * renderer starts with a plain GPUImageFilter.
 */
package org.cynefen.lib.filter.gpu.video;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUVideoController {

    private final GPUVideoRenderer renderer;

    private GLSurfaceView glView;

    private Bitmap currentImage;

    private GPUImageFilter filter;

    /**
     * Fails fast with IllegalStateException when the device reports no OpenGL ES 2.0, before any
     * renderer is built.
     */
    public GPUVideoController(final Context context) {
        GpuDisplayConfig.ScaleType scaleType = GpuDisplayConfig.ScaleType.CENTER_INSIDE;
        if (!isGlEs2Supported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        // A default filter, so the renderer has something to draw before setFilter is called.
        filter=new GPUImageFilter();
        renderer = new GPUVideoRenderer(filter);
    }

    private void loadImage(final Bitmap bitmap, final boolean recycle) {
        renderer.setImage(bitmap, recycle);
        requestRender();
    }

    private boolean isGlEs2Supported(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0 and any
        // later version also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    public void pauseRendering() {
        if (renderer != null) {
            renderer.pause();
        }
    }

    public void resetRendering() {
        renderer.reset();
        requestRender();
    }

    public boolean isFlipHorizontally() {
        return renderer.isFlipHorizontally();
    }

    public boolean isFlipVertically() {
        return renderer.isFlipVertically();
    }

    public SurfaceTexture prepareSurfaceTexture() {
        if (renderer != null) {
            renderer.prepareSurfaceTexture();
        }
        return null;
    }

    /**
     * Does nothing until attachGlView has set glView.
     */
    public void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    public void setAutoCleanBeforeDraw(boolean auto) {
        if (renderer != null) {
            renderer.setAutoClean(auto);
        }
    }

    /**
     * Each channel is scaled from 0–255 to 0–1, and the color's own alpha is replaced by full
     * opacity. Example: 0x80FF8000 gives red 1.0, green 128/255 ≈ 0.502, blue 0 and alpha 1.0.
     */
    public void setBackgroundColor(int color) {
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;
        float alpha = 1.0f;
        renderer.setBackgroundColor(red, green, blue, alpha);
    }

    public void setCleanBeforeDraw(boolean clean) {
        if (renderer != null) {
            renderer.setCleanBeforeDraw(clean);
        }
    }

    public void setFilter(final GPUImageFilter filter) {
        this.filter=filter;
        renderer.setFilter(filter);
        requestRender();
    }

    public void setFilterWithoutRender(final GPUImageFilter filter) {
        this.filter=filter;
        renderer.setFilter(filter);
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        renderer.setFlipHorizontally(flipHorizontally);
    }

    public void setFlipVertically(boolean flipVertically) {
        renderer.setFlipVertically(flipVertically);
    }

    /**
     * The order matters: GLSurfaceView accepts the client version and config chooser only before
     * setRenderer. With the flag set, the surface gets 8 bits per RGBA channel, a 16-bit depth
     * buffer, no stencil and a translucent format, and it sits above the window.
     * RENDERMODE_WHEN_DIRTY means frames are drawn only on requestRender.
     */
    public void attachGlView(GLSurfaceView view, Boolean eglConfigChooser8888) {
        glView = view;
        glView.setEGLContextClientVersion(2);
        if (eglConfigChooser8888) {
            glView.setZOrderOnTop(true);
            glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.requestRender();
    }

    /**
     * Passes false as the recycle flag, requests a frame and keeps the bitmap in currentImage.
     */
    public void setImage(final Bitmap bitmap) {
        loadImage(bitmap, false);
        currentImage=bitmap;
    }

    public void setImageWithoutRender(final Bitmap bitmap) {
        renderer.setImage(bitmap, false);
        currentImage=bitmap;
    }

    public void setSurfaceSize(int width, int height) {
        if (renderer != null) {
            renderer.setSurfaceSize(width, height);
        }
    }

    public void setRotate(Rotation rotation) {
        renderer.setRotation(rotation);
    }

    /**
     * Unlike setScaleTypeWithoutDeleteImage, this also calls renderer.reset() before the redraw.
     */
    public void setScaleType(GpuDisplayConfig.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
        renderer.reset();
        requestRender();
    }

    public void setScaleTypeWithoutDeleteImage(GpuDisplayConfig.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
        requestRender();
    }

    public void setScaleTypeWithoutRender(GpuDisplayConfig.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
    }

    public void setUpSurfaceTexture(GPUVideoRenderer.SurfaceTextureCallback surfaceTextureCallback) {
        if (renderer != null) {
            renderer.setSurfaceTextureCallback(surfaceTextureCallback);
        }
    }

    public void setPreserveSurface(boolean preserve) {
        if (renderer != null) {
            renderer.setPreserveSurface(preserve);
        }
    }

    public void refresh() {
        if (renderer != null) {
            renderer.refresh();
        }
    }
}
