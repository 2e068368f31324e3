/*
 * Finds the rectangle of a bitmap that holds visible pixels, meaning alpha above 30, and pads it
 * by 5 pixels without leaving the image. All pixels are copied once. Four scans then move inward
 * from the top, bottom, left and right edges, each testing every second row and column and
 * stopping at its first hit. A null, recycled or fully transparent bitmap gives an all-zero Rect.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapBoundsUtil {
    public static Rect findContentBounds(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new Rect(0, 0, 0, 0);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1000 by 1000 bitmap needs a 1,000,000-element array, about 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int left = 0;
        int top = 0;
        // right and bottom are the last pixel indexes, not one past them, and the returned Rect
        // keeps that convention.
        int right = width - 1;
        int bottom = height - 1;

        // 从四边向内隔点查找 alpha 大于 30 的像素
        int step = 2; // 搜索步长

        // 从上到下找 top
        boolean found = false;
        loop1:
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                // The unsigned shift isolates the alpha byte as 0 to 255; 0x80FFFFFF gives 128,
                // which passes the test.
                if ((pixels[y * width + x] >>> 24) > 30) {
                    top = y;
                    found = true;
                    break loop1;
                }
            }
        }
        // Because of the step of 2, pixels that sit only on odd rows or columns are not seen, so
        // such an image is also reported as empty.
        if (!found) {
            // 未找到不透明像素
            return new Rect(0, 0, 0, 0);
        }

        // 从下到上找 bottom
        loop2:
        for (int y = height - 1; y >= 0; y -= step) {
            for (int x = 0; x < width; x += step) {
                if ((pixels[y * width + x] >>> 24) > 30) {
                    bottom = y;
                    break loop2;
                }
            }
        }

        // 从左到右找 left
        found = false;
        loop3:
        for (int x = 0; x < width; x += step) {
            for (int y = 0; y < height; y += step) {
                if ((pixels[y * width + x] >>> 24) > 30) {
                    left = x;
                    found = true;
                    break loop3;
                }
            }
        }
        if (!found) {
            return new Rect(0, 0, 0, 0);
        }

        // 从右到左找 right
        loop4:
        for (int x = width - 1; x >= 0; x -= step) {
            for (int y = 0; y < height; y += step) {
                if ((pixels[y * width + x] >>> 24) > 30) {
                    right = x;
                    break loop4;
                }
            }
        }

        // 往外扩展 5 像素，不超出图片范围
        int expand = 5;
        left = (left - expand) < 0 ? 0 : (left - expand);
        top = (top - expand) < 0 ? 0 : (top - expand);
        // Example for width 100: right 96 plus 5 is 101, which is not below 100, so right becomes
        // 99; left 3 minus 5 is negative, so left becomes 0.
        right = (right + expand) < width ? (right + expand) : (width - 1);
        bottom = (bottom + expand) < height ? (bottom + expand) : (height - 1);

        return new Rect(left, top, right, bottom);
    }
}
