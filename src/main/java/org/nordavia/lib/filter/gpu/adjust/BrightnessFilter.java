/*
 * Holds brightness both in a field and in a shader uniform. The constructor stores it, onInit
 * looks up the uniform once the program exists, and onInitialized pushes the stored value, so a
 * value given before GL setup still reaches the shader.
 */
package org.nordavia.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness (-1..1) to every colour channel.
 */
public class BrightnessFilter extends GPUImageFilter {
    /**
     * A channel of 0.8 with brightness 0.3 becomes 1.1 and is stored as 1.0 in an 8-bit target;
     * alpha is left as it is.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(textureColor.rgb + vec3(brightness), textureColor.w);\n"
            + "}";

    private int brightnessLocation;
    private float brightness;

    public BrightnessFilter(float brightness) {
        super(BRIGHTNESS_FRAGMENT_SHADER);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }
}
