/*
 * blur reads the pixels into an int array and runs three rounds of a separable box blur that pass
 * the data back and forth between that array and a second buffer, then writes the result back.
 * boxBlur serves both directions through its line and step arguments.
 */
package org.nordavia.lib.effect.blur.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: three box passes across and down, which come close to a Gaussian.
 */
public class BlurUtils {

    /**
     * The bitmap blurred over radius pixels, written into it when canReuseInBitmap and it is
     * mutable, else into a copy; below radius 1 it comes back as it is.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        // A mutable bitmap is needed because setPixels throws on an immutable one.
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // Across: height rows of width pixels, rows width apart and pixels next to each other;
            // the result lands in across.
            boxBlur(pixels, across, height, width, width, 1, radius);
            // Down: width columns of height pixels, columns 1 apart and pixels width apart; the
            // result goes back into pixels for the next round.
            boxBlur(across, pixels, width, height, 1, width, radius);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * One box pass over lines of length pixels (pixel i of a line at line * lineStep + i * step);
     * past the ends the edge pixel repeats.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int length, int lineStep, int step, int radius) {
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window for pixel 0 with clamped indices, so with radius 2 pixel 0 is
            // counted three times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[base + Math.max(0, Math.min(length - 1, i)) * step];
                // The unsigned shift keeps alpha in 0 to 255, even though the packed int is
                // negative when alpha is above 127.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Truncating division by the window size: a sum of 766 over size 3 gives 255.
                dst[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                // Slides the window by adding the pixel that enters on the right and dropping the
                // one that leaves on the left, clamped at both ends.
                int in = src[base + Math.min(length - 1, i + radius + 1) * step];
                int out = src[base + Math.max(0, i - radius) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }
}
