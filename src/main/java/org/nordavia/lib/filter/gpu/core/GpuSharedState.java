/*
 * Captures whichever EGL display and context are current on the constructing thread into static
 * fields, so every instance shares them and the most recently constructed instance decides what
 * the static getters return.
 */
package org.nordavia.lib.filter.gpu.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Records the EGL display and context current on this thread when created, so filters and
 * textures made later can be shared with it.
 */
public class GpuSharedState {
    private static EGLDisplay sharedDisplay;
    private static EGLContext sharedContext;

    public GpuSharedState() {
        sharedDisplay = EGL14.eglGetCurrentDisplay();
        sharedContext = EGL14.eglGetCurrentContext();
    }

    public static EGLDisplay getSharedDisplay() {
        return sharedDisplay;
    }

    public static EGLContext getSharedContext() {
        return sharedContext;
    }
}
