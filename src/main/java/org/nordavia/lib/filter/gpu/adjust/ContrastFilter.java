/*
 * Keeps contrast in a field and in a shader uniform. onInit finds the uniform after the program is
 * built and onInitialized sends the stored value, so the constructor's value takes effect once GL
 * is ready.
 */
package org.nordavia.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales each channel's distance from mid grey by contrast (0..4, 1 = unchanged).
 */
public class ContrastFilter extends GPUImageFilter {
    /**
     * With contrast 2, a channel of 0.75 becomes 1.0 and 0.25 becomes 0.0; contrast 0 turns every
     * channel to 0.5. Alpha passes through unchanged.
     */
    public static final String CONTRAST_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n"
            + "}";

    private int contrastLocation;
    private float contrast;

    public ContrastFilter(float contrast) {
        super(CONTRAST_FRAGMENT_SHADER);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }
}
