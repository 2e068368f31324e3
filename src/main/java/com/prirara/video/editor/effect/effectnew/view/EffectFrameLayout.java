/*
 * Transparent FrameLayout base for effect views. It holds the view size fixed at construction,
 * plus the effect resource, source bitmap, mask bitmap and clip rectangle passed to setResource.
 * Subclasses read these public fields when they draw. Config, preview and source-bitmap calls are
 * forwarded to EffectViewDefaults. The save callback and the lifecycle methods do nothing here,
 * and the save path is an empty string.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.utils.BitmapBoundsUtil;

public class EffectFrameLayout extends FrameLayout implements EffectFrameContract {
    public final int viewWidth;
    public final int viewHeight;
    public final Context context;
    public EffectRes effectRes;
    public Bitmap bitmap;
    public Bitmap maskBitmap;
    /**
     * Region of the mask that holds content; subclasses use it to place the image initially.
     */
    public Rect clipRect;

    /**
     * The sizes are stored as final fields and do not follow later layout measurement.
     */
    public EffectFrameLayout(Context context, int veiwWidth, int viewHeight) {
        super(context);
        this.viewWidth = veiwWidth;
        this.viewHeight = viewHeight;
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing at this level; MaskedEffectView overrides it to render and deliver a bitmap.
     */
    @Override
    public void setSaveCallback(SaveCallback callback) {
    }

    @Override
    public void setResource(EffectRes effectRes, Bitmap bitmap, Bitmap maskBitmap, Rect clipRect) {
        this.effectRes = effectRes;
        this.bitmap = bitmap;
        this.maskBitmap = maskBitmap;
        // A rectangle from the caller takes priority; otherwise it is derived from maskBitmap by
        // BitmapBoundsUtil.findContentBounds.
        if (clipRect != null) {
            this.clipRect = clipRect;
        } else {
            this.clipRect = BitmapBoundsUtil.findContentBounds(maskBitmap);
        }
    }

    @Override
    public void loadConfig(String folder, String config) {
        EffectViewDefaults.loadConfig(this, folder, config);
    }

    public EffectRes getRes() {
        return effectRes;
    }

    /**
     * Receives a rendered result together with flags and a count chosen by the sender;
     * MaskedEffectView, for example, sends true, false and 100.
     */
    public interface SaveCallback {
        void onResult(boolean showVideo, boolean isVip, Bitmap bitmap, int saveCount);
    }

    @Override
    public Bitmap createPreviewBitmap(int size) {
        return EffectViewDefaults.createPreviewBitmap(this,size);
    }

    @Override
    public void replaceSourceBitmap(Bitmap bitmap) {
        EffectViewDefaults.replaceSourceBitmap(this,bitmap);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap, RectF boundsRect) {
        EffectViewDefaults.setSourceBitmap(this,bitmap,boundsRect);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public String getVideoSavePath() {
        return "";
    }

    @Override
    public void onDestroy() {
    }

}
