/*
 * Stores saturation in a field that is mirrored to a shader uniform. The uniform location is found
 * in onInit and the stored value is sent in onInitialized, so a value from the constructor applies
 * once GL is ready.
 */
package org.nordavia.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mixes each pixel with its luminance: saturation 0 is grey, 1 unchanged, 2 doubled.
 */
public class SaturationFilter extends GPUImageFilter {
    /**
     * The luminance weights add up to 1, so a grey pixel stays the same at any saturation. Pure
     * red has luminance 0.2125: saturation 0 gives grey 0.2125, and saturation 2 pushes red to
     * 1.79 and green to -0.21 before clamping.
     */
    public static final String SATURATION_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n"
            + "    lowp vec3 greyScaleColor = vec3(luminance);\n"
            + "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n"
            + "}";

    private int saturationLocation;
    private float saturation;

    public SaturationFilter(float saturation) {
        super(SATURATION_FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }
}
