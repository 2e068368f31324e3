/*
 * Applies a per-channel tone curve on the GPU. loadCurveFile parses up to four curves, samples
 * each with splineCurve into 256 integer outputs and composes the composite curve with each colour
 * curve into lut. The table reaches the shader as a 256x1 RGBA texture on unit 3: onInit creates
 * the empty texture, onInitialized or a later loadCurveFile queue the upload through runOnDraw,
 * and onPreDraw binds it before every draw.
 */
package org.nordavia.lib.filter.gpu.curve;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * A tone-curve filter: reads a Photoshop curves file (.acv) and maps each channel through the
 * composite curve and then its own curve, using a 256x1 lookup texture.
 */
public class CurveFilter extends GPUImageFilter {
    /**
     * Each channel looks up row 0 of the curve texture at its own value and takes the matching
     * channel of that texel, so red, green and blue follow separate curves while alpha passes
     * through.
     */
    public static final String TONE_CURVE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D toneCurveTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;\n"
            + "    lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;\n"
            + "    lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;\n"
            + "    gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n"
            + "}";

    /**
     * One-element array so glGenTextures can write the id; -1 means no texture exists, which
     * onPreDraw and release check.
     */
    private final int[] toneCurveTexture = {-1};
    private int toneCurveTextureUniformLocation;
    /** Per channel 0..255 output for each 0..255 input: red, green, blue. */
    private int[][] lut = identityLut();

    public CurveFilter() {
        super(TONE_CURVE_FRAGMENT_SHADER);
    }

    private static int[][] identityLut() {
        int[][] table = new int[3][256];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                table[c][i] = i;
            }
        }
        return table;
    }

    /**
     * Reads an .acv stream (big-endian shorts: version, curve count, then for each curve a point
     * count and (output, input) pairs; curve 0 is the composite, 1..3 red, green, blue) and closes it.
     */
    public void loadCurveFile(InputStream input) throws IOException {
        // Slot 0 holds the composite curve and slots 1..3 the colour curves; a slot stays null
        // when the file has fewer curves.
        int[][] curves = new int[4][];
        DataInputStream in = new DataInputStream(input);
        try {
            in.readShort();
            int count = in.readShort();
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                float[] xs = new float[points];
                float[] ys = new float[points];
                for (int p = 0; p < points; p++) {
                    // Each point stores its output before its input, so ys is filled first.
                    ys[p] = in.readShort();
                    xs[p] = in.readShort();
                }
                // Curves past the fourth are still read so the stream is consumed, but they are
                // dropped.
                if (c < 4) {
                    curves[c] = splineCurve(xs, ys);
                }
            }
        } finally {
            in.close();
        }
        int[][] table = new int[3][256];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                // The composite is applied first, then the channel curve to its result: if the
                // composite maps 100 to 120 and red maps 120 to 140, red input 100 becomes 140; a
                // missing curve acts as the identity.
                int v = curves[0] == null ? i : curves[0][i];
                table[c][i] = curves[c + 1] == null ? v : curves[c + 1][v];
            }
        }
        lut = table;
        // Before initialisation the upload is left to onInitialized, which reads the new lut.
        if (isInitialized()) {
            uploadCurves();
        }
    }

    /** The curves as a 0..255 table per channel (red, green, blue). */
    public int[][] getLut() {
        return lut;
    }

    /**
     * The 256 values of a natural cubic spline through the points (x ascending, 0..255); values
     * outside the first and last point stay at those points' outputs.
     */
    static int[] splineCurve(float[] xs, float[] ys) {
        int n = xs.length;
        int[] out = new int[256];
        // With no points the curve is the identity; with one point every input maps to that
        // point's output, because both end branches below return it.
        if (n == 0) {
            for (int i = 0; i < 256; i++) {
                out[i] = i;
            }
            return out;
        }
        // Second derivatives stay zero for two or fewer points, which reduces the spline to
        // straight lines: points (0,0) and (255,255) give a=127/255 and b=128/255 at x=128, so
        // y=128.
        double[] second = new double[n];
        if (n > 2) {
            double[] u = new double[n];
            // Forward sweep of the tridiagonal system for a natural spline, with second[0] and
            // u[0] left at zero; xs must be strictly ascending, since equal neighbours divide by
            // zero.
            for (int i = 1; i < n - 1; i++) {
                double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
                double p = sig * second[i - 1] + 2.0;
                second[i] = (sig - 1.0) / p;
                double d = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
                u[i] = (6.0 * d / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
            }
            second[n - 1] = 0;
            for (int k = n - 2; k >= 0; k--) {
                second[k] = second[k] * second[k + 1] + u[k];
            }
        }
        // x only grows, so the segment index only moves forward and the whole curve is sampled in
        // one pass.
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (seg < n - 2 && x > xs[seg + 1]) {
                    seg++;
                }
                double h = xs[seg + 1] - xs[seg];
                double a = (xs[seg + 1] - x) / h;
                double b = (x - xs[seg]) / h;
                y = a * ys[seg] + b * ys[seg + 1]
                        + ((a * a * a - a) * second[seg] + (b * b * b - b) * second[seg + 1]) * (h * h) / 6.0;
            }
            // Rounded and clamped to 0..255 so overshoot between points still fits a byte.
            out[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return out;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The curve sampler uses texture unit 3, apart from the input image on unit 0; the texture
        // gets no pixels until uploadCurves runs.
        toneCurveTextureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, toneCurveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadCurves();
    }

    private void uploadCurves() {
        // The table is captured now, so a queued upload sends the curves current at queue time
        // even if lut is replaced before the next draw.
        final int[][] table = lut;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
                byte[] bytes = new byte[256 * 4];
                for (int i = 0; i < 256; i++) {
                    bytes[i * 4] = (byte) table[0][i];
                    bytes[i * 4 + 1] = (byte) table[1][i];
                    bytes[i * 4 + 2] = (byte) table[2][i];
                    bytes[i * 4 + 3] = (byte) 255;
                }
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(bytes));
            }
        });
    }

    @Override
    protected void onPreDraw() {
        if (toneCurveTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
            GLES20.glUniform1i(toneCurveTextureUniformLocation, 3);
        }
    }

    @Override
    public void release() {
        super.release();
        if (toneCurveTexture[0] != -1) {
            GLES20.glDeleteTextures(1, toneCurveTexture, 0);
            // Reset so a second release deletes nothing and onPreDraw stops binding.
            toneCurveTexture[0] = -1;
        }
    }
}
