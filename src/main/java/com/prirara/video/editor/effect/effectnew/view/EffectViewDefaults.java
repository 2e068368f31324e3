/*
 * Static helpers that effect views delegate interface methods to, passing themselves as the first
 * argument. As written, each method either has an empty body or returns a fixed value:
 * getEffectRes and createPreviewBitmap return null, and resolveVideoSavePath returns an empty
 * string. A view that delegates createPreviewBitmap here therefore hands null back to its caller.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

public final class EffectViewDefaults {

    public static void loadConfig(EffectView view, String folder, String config) {
    }

    public static void setSaveCallback(EffectView view, EffectFrameLayout.SaveCallback callback) {
    }

    public static EffectRes getEffectRes(EffectView view) {
        return null;
    }

    public static String resolveVideoSavePath(EffectView view) {
        return "";
    }

    public static void handleDestroy(EffectView view) {
    }

    public static void handlePause(EffectView view) {
    }

    public static void handleResume(EffectView view) {
    }

    public static Bitmap createPreviewBitmap(EffectView view, int size) {
        return null;
    }

    public static void setSourceBitmap(EffectView view, Bitmap bitmap, RectF boundsRect) {
    }

    public static void setResource(EffectView view, EffectRes effectRes, Bitmap resourceBitmap,
                                   Bitmap maskBitmap, Rect clipRect) {
    }

    public static void replaceSourceBitmap(EffectView view, Bitmap bitmap) {
    }
}
