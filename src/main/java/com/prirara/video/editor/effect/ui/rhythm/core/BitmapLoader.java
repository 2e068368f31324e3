/*
 * Decodes an image from app assets or a file path at a reduced sample size and rotates file images
 * by their EXIF orientation. It then draws the result, scaled to cover and centred, into a new
 * ARGB_8888 bitmap of exactly the requested size. calculateInSampleSize turns the bounds held in
 * BitmapFactory.Options into an integer subsample factor. loadBitmap reads those bounds through
 * BitmapLoader2, passes them to calculateInSampleSize, then decodes with that factor. A null
 * request or context, or a failure to open or decode, yields null.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import org.cynefen.slideshow.utils.BitmapLoader2;

public class BitmapLoader {
    /**
     * Uses the smaller of the rounded width and height ratios, so the side needing the least
     * shrinking decides; returns 1 when the image already fits. Example: 4000x3000 into 1000x1000
     * gives ratios 4 and 3, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize;
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            float widthRatio = (float) outWidth / (float) reqWidth;
            int round = Math.round(((float) outHeight) / (float) reqHeight);
            sampleSize = Math.round(widthRatio);
            if (round <= sampleSize) {
                sampleSize = round;
            }
        } else {
            sampleSize = 1;
        }
        return sampleSize;
    }


    /**
     * IOException from opening or decoding is printed and swallowed, so callers see only a null
     * result.
     */
    public Bitmap loadBitmap(Context context, BitmapRequest bitmapRequest) {
        Bitmap createBitmap;
        Bitmap bitmap = null;
        if (bitmapRequest == null) {
            return null;
        }
        if (context == null) {
            return null;
        }

        try {
            if (bitmapRequest.fromAssets) {
                InputStream stream = context.getResources().getAssets().open(bitmapRequest.path);
                BitmapFactory.Options options = BitmapLoader2.getOptionsFromStream(stream);
                options.inSampleSize = calculateInSampleSize(options, (int) bitmapRequest.width, (int) bitmapRequest.height);
                // Bounds come from the opened stream, while the decode goes through the asset path
                // again; the stream is closed only after decoding.
                bitmap = BitmapLoader2.decodeAsset(context.getResources(), bitmapRequest.path, options.inSampleSize);
                stream.close();
            } else {
                BitmapFactory.Options options = BitmapLoader2.getOptionsFromPath(bitmapRequest.path);
                options.inSampleSize = calculateInSampleSize(options, (int) bitmapRequest.width, (int) bitmapRequest.height);
                bitmap = BitmapLoader2.decodeFile(context, bitmapRequest.path, options.inSampleSize);
                // EXIF orientation is only applied to files, not to assets
                try {
                    ExifInterface exifInterface = new ExifInterface(bitmapRequest.path);
                    // A missing tag reads as 1; only 3, 6 and 8 rotate, by 180, 90 and 270
                    // degrees. Any other value leaves the decoded bitmap as it is. A failure here
                    // is printed, and the unrotated bitmap is kept.
                    int attributeInt = exifInterface.getAttributeInt("Orientation", 1);
                    Matrix matrix = new Matrix();
                    switch (attributeInt) {
                        case 3:
                            matrix.postRotate(180.0f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                        case 6:
                            matrix.postRotate(90.0f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                        case 8:
                            matrix.postRotate(270.0f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }
        // Scale to cover the requested size and center the result
        createBitmap = Bitmap.createBitmap((int) bitmapRequest.width, (int) bitmapRequest.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Matrix matrix2 = new Matrix();
        // The larger ratio makes the image cover the target, and the overflow is cropped evenly on
        // both sides. Example: 1000x1000 into 720x1280 gives a scale of 1.28 and a 1280x1280 image
        // shifted left by 280 pixels.
        float max = Math.max(bitmapRequest.width / ((float) bitmap.getWidth()), bitmapRequest.height / ((float) bitmap.getHeight()));
        matrix2.postScale(max, max);
        matrix2.postTranslate((bitmapRequest.width - (((float) bitmap.getWidth()) * max)) / 2.0f, (bitmapRequest.height - (max * ((float) bitmap.getHeight()))) / 2.0f);
        canvas.drawBitmap(bitmap, matrix2, null);
        return createBitmap;
    }
}
