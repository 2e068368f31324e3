/*
 * Runs ML Kit selfie segmentation on a bitmap and hands back the result as a bitmap whose alpha
 * follows the per-pixel confidence. One segmenter is built in the private constructor of a lazily
 * created singleton. segment feeds a bitmap to it, turns the returned float mask into colour
 * pixels, scales that to the input's size and reports through SegmentCallback.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import com.google.android.gms.tasks.Task;

import org.nordavia.lib.bitmap.BitmapTransformUtils;

import java.nio.ByteBuffer;

public final class SegmentationHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile SegmentationHelper instance;
    private Segmenter segmenter;

    private SegmentationHelper() {
        // 创建分割选项
        SelfieSegmenterOptions.Builder options = new SelfieSegmenterOptions.Builder();
        options.setDetectorMode(1);
        // The mask comes back at the model's own resolution rather than the input's, which is why
        // segment rescales it.
        options.enableRawSizeMask();
        this.segmenter = Segmentation.getClient(options.build());
    }

    public static SegmentationHelper getInstance() {
        if (instance == null) {
            synchronized (SegmentationHelper.class) {
                if (instance == null) {
                    instance = new SegmentationHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Reads one float per pixel from the buffer's current position, so the buffer must hold width
     * × height floats. A confidence of 0.5 gives alpha (int)127.5 = 127 on a magenta pixel.
     */
    private int[] toArgbPixels(int width, int height, ByteBuffer buffer) {
        int[] pixels = new int[width * height];
        int total = pixels.length;
        for (int i = 0; i < total; i++) {
            float bgConfidence = buffer.getFloat();
            int bgColor = Color.argb((int) (255 * bgConfidence), 255, 0, 255);
            pixels[i] = bgColor;
        }
        return pixels;
    }


    /**
     * takeSize is passed to InputImage.fromBitmap as the rotation in degrees. The returned Task
     * lets callers add more listeners; listeners added without an executor, like these, run on the
     * main thread.
     */
    public Task<SegmentationMask> segment(Bitmap bitmap, int takeSize, SegmentCallback callback) {
        if (segmenter == null) {
            throw new RuntimeException("Sdk 未进行初始化");
        }
        InputImage inputImage = InputImage.fromBitmap(bitmap, takeSize);
        return segmenter.process(inputImage)
                .addOnSuccessListener(mask -> {
                    try {
                        ByteBuffer maskBuffer = mask.getBuffer();
                        int maskWidth = mask.getWidth();
                        int maskHeight = mask.getHeight();
                        Bitmap maskBitmap = Bitmap.createBitmap(
                                toArgbPixels(maskWidth, maskHeight, maskBuffer),
                                maskWidth,
                                maskHeight,
                                Bitmap.Config.ARGB_8888
                        );
                        // Brings the mask to the input bitmap's width and height so mask pixels
                        // line up with source pixels.
                        maskBitmap = BitmapTransformUtils.scaleBitmap(maskBitmap, bitmap.getWidth(), bitmap.getHeight(), false, 0);
                        callback.onSuccess(maskBitmap);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
    }


    public interface SegmentCallback {
        void onSuccess(Bitmap mask);

        void onError(Exception e);
    }

}
