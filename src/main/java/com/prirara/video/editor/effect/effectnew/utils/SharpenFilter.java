/*
 * A GPUImageFilter whose fragment shader samples the four direct neighbours of each pixel. onInit
 * looks up the shader's uniforms once the program exists. onInitialized uploads the fixed
 * strength, and each output size change uploads one pixel's size in texture units.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Sharpens the image: each pixel is pushed away from the mean of its four neighbours by the
 * given strength.
 */
public class SharpenFilter extends GPUImageFilter {
    /**
     * The output is c + 4·s·(c − mean of the neighbours), clamped to 0..1, with alpha unchanged.
     * For example, s = 0.5, c = 0.5 and neighbours averaging 0.3 give 0.5·3 − 1.2·0.5 = 0.9. A
     * strength of 0 leaves the image as it is.
     */
    private static final String SHARPEN_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float sharpness;\n"
            + "uniform vec2 texelSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 n = texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n"
            + "           + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n"
            + "           + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n"
            + "           + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb * (1.0 + 4.0 * sharpness) - n * sharpness, 0.0, 1.0), c.a);\n"
            + "}";

    private final float sharpness;
    private int sharpnessLocation;
    private int texelSizeLocation;

    public SharpenFilter(float sharpness) {
        super(SHARPEN_FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(sharpnessLocation, sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel is 1/width by 1/height, for example 1/1080 across, so the shader's offsets
        // land on the adjacent pixels.
        setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
    }
}
