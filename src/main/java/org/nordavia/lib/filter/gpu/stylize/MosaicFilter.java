/*
 * Snaps each pixel's sample position to the centre of its block, so every pixel in a block takes
 * one colour. The active uniform chooses between the original and the snapped coordinate inside
 * the shader, so switching the effect off needs no other program. Uniform locations are found in
 * onInitialized, which then pushes the stored active and pixelSize values. onOutputSizeChanged
 * re-pushes pixelSize so the aspect ratio follows the output size.
 */
package org.nordavia.lib.filter.gpu.stylize;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Pixelates the frame into square blocks; the block size is a fraction of the image width.
 * While not active the frame passes unchanged.
 */
public class MosaicFilter extends GPUImageFilter {
    /**
     * Dividing by aspectRatio (height over width) makes blocks square in pixels. At 1080x1920 with
     * pixelSize 0.05, the steps are 0.05 of the width and 0.028125 of the height, 54 pixels each
     * way.
     */
    public static final String MOSAIC_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform lowp float active;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, mix(textureCoordinate, samplePos, active));\n"
            + "}";

    protected boolean active;
    protected float pixelSize = 0.05f;
    /**
     * Locations start at -1 and are replaced in onInitialized; the stored fields carry values set
     * before then.
     */
    private int activeLocation = -1;
    private int fractionalWidthLocation = -1;
    private int aspectRatioLocation = -1;

    public MosaicFilter() {
        this(MOSAIC_FRAGMENT_SHADER);
    }

    protected MosaicFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        activeLocation = GLES20.glGetUniformLocation(getProgram(), "active");
        fractionalWidthLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        setActive(active);
        setPixelSize(pixelSize);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setPixelSize(pixelSize);
    }

    public void setActive(boolean active) {
        this.active = active;
        setFloat(activeLocation, active ? 1f : 0f);
    }

    /** Block size as a fraction of the image width (0..1). */
    public void setPixelSize(float pixelSize) {
        this.pixelSize = pixelSize;
        setFloat(fractionalWidthLocation, pixelSize);
        // Falls back to 1 until both sizes are known, which avoids dividing by zero; until then
        // blocks need not be square.
        setFloat(aspectRatioLocation,
                outputWidth > 0 && outputHeight > 0 ? (float) outputHeight / outputWidth : 1f);
    }
}
