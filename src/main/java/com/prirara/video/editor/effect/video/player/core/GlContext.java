/*
 * Wraps EGL14 set-up for one thread: the constructor picks an RGBA8888 ES2 config, creates a
 * context and a window surface on it, and makes both current. Drawing then goes to that window,
 * and swapBuffers hands each finished frame on. setPresentationTime stamps the next swap for an
 * encoder input. release unbinds and destroys everything and leaves the fields at their empty
 * values.
 */
package com.prirara.video.editor.effect.video.player.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An OpenGL ES 2 context drawing into one window surface (a SurfaceView's or an encoder's input).
 */
public class GlContext {
    /**
     * The EGL attribute name for a surface whose frames an encoder can take; only the recordable
     * config asks for it.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    /**
     * Creates the context and its surface and makes them current on this thread.
     */
    public GlContext(Surface window, boolean recordable) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor EGL versions are written into indices 0 and 1 of the same array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // Both lists ask for 8 bits per channel and ES2 rendering; the recordable one also asks
        // for a config an encoder's input surface can use.
        int[] attribs = recordable
                ? new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE}
                : new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // Only one config is requested; num[0] is 0 when none matches, and either case ends with
        // an exception, so configs[0] is set below.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The window is the Surface passed in; its size sets the size of the drawing area.
        surface = EGL14.eglCreateWindowSurface(display, configs[0], window, new int[]{EGL14.EGL_NONE}, 0);
        makeCurrent();
    }

    /**
     * Throws rather than returning false, so a thread can't go on drawing with no current context.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    /**
     * Time stamp of the next swapped frame, for an encoder's surface.
     */
    public void setPresentationTime(long nanos) {
        // Nanoseconds, applied to the frame sent by the next swapBuffers.
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
    }

    /**
     * False when EGL could not post the frame, for example after the window has gone.
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first so the surface and context are not current when they are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        // Reset even when nothing was initialized, so a second release finds EGL_NO_DISPLAY and
        // does nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }
}
