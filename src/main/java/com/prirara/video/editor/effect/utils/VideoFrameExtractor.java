/*
 * Opens a video with FFmpegMediaMetadataRetriever and reads its rotation and stored size. It picks
 * an output size that keeps the aspect ratio while covering the requested box, then grabs a scaled
 * frame at the given millisecond time. Quarter-turn videos are turned upright before the frame is
 * returned.
 */
package com.prirara.video.editor.effect.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.util.Stack;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoFrameExtractor {

    private static Stack<FFmpegMediaMetadataRetriever> retrieverCache = new Stack<>();

    public static Bitmap extractFrame(String path, int time, int width, int height) {
        // A null or empty path, or any negative argument, returns null before the file is opened.
        if (path == null || path.length() == 0 || width < 0 || height < 0 || time < 0) {
            return null;
        }

        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            // A source the retriever rejects with IllegalArgumentException yields null.
            retriever.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        int orientation = 0;
        String rotation = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(rotation)) {
            try {
                orientation = Integer.parseInt(rotation);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        int fWidth;
        String strWidth = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Missing width or height metadata returns null.
        if (!TextUtils.isEmpty(strWidth)) {
            fWidth = Integer.parseInt(strWidth);
        } else {
            return null;
        }
        int fHeight;
        String strHeight = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(strHeight)) {
            fHeight = Integer.parseInt(strHeight);
        } else {
            return null;
        }

        Bitmap bitmap;
        Matrix matrix = new Matrix();

        // This swaps the stored width and height in place with XOR, so the sizes are compared in
        // the orientation the video is displayed in.
        if (orientation == 90 || orientation == 270) {
            fWidth ^= fHeight;
            fHeight ^= fWidth;
            fWidth ^= fHeight;
        }

        float widthScale = fWidth * 1f / width;
        float heightScale = fHeight * 1f / height;

        // The side whose scale is smaller keeps its requested size, and the other side grows to
        // keep the aspect. For example, 1920x1080 into 400x400 gives scales 4.8 and 2.7, so the
        // width becomes 711 and the height stays 400.
        if (widthScale > heightScale && heightScale > 0) {
            width = (int) (fWidth / heightScale);
        } else if (widthScale > 0) {
            height = (int) (fHeight / widthScale);
        }

        // The target is swapped back because the frame is requested in stored orientation and
        // rotated afterwards.
        if (orientation == 90 || orientation == 270) {
            int s = width;
            width = height;
            height = s;
        }

        // The time is converted from milliseconds to the microseconds the retriever expects.
        bitmap = retriever.getScaledFrameAtTime(time * 1000L, width, height);

        if (bitmap == null) {
            // If the default lookup returns nothing, it retries with OPTION_CLOSEST for the frame
            // nearest the time.
            bitmap = retriever.getScaledFrameAtTime(time * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
        }

        if (bitmap != null && (orientation == 90 || orientation == 270)) {
            // The frame is rotated by the metadata angle about its centre to produce an upright
            // copy.
            matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }


        // On this path the retriever is released once the frame has been taken.
        retriever.release();

        return bitmap;
    }

}
