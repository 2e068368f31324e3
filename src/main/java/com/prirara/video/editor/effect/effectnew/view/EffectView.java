/*
 * Contract that effect views implement: they take resources, a config folder and string, and a
 * source bitmap with optional bounds. In return they produce a preview bitmap and a save path, and
 * they receive the pause, resume and destroy lifecycle calls.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

public interface EffectView {

    void setSaveCallback(EffectFrameLayout.SaveCallback callback);

    void setResource(EffectRes effectRes, Bitmap bitmap, Bitmap maskBitmap, Rect clipRect);

    void loadConfig(String folder, String config);

    Bitmap createPreviewBitmap(int targetWidth);

    void replaceSourceBitmap(Bitmap bitmap);

    void setSourceBitmap(Bitmap bitmap, RectF boundsRect);

    String getVideoSavePath();

    void onDestroy();

    void onPause();

    void onResume();

}
