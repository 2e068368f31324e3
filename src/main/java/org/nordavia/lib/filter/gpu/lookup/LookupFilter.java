/*
 * Recolours each pixel by looking it up in a colour table held in the second input texture. The
 * shader picks two tiles from the frame's blue value, reads red and green inside each tile, blends
 * the two reads by the fractional part of blue and mixes the result with the original by
 * intensity. onInit finds the intensity uniform, and onInitialized re-sends the stored value so a
 * value set earlier still applies.
 */
package org.nordavia.lib.filter.gpu.lookup;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

/**
 * Maps colours through a 512x512 lookup image (an 8x8 grid of 64x64 tiles; blue picks the tile,
 * red and green the cell), mixed with the original by intensity.
 */
public class LookupFilter extends BitmapFilter {
    /**
     * Worked example: blue 0.5 gives blueColor 31.5. Floor 31 gives tile row 3, column 7, ceil 32
     * gives row 4, column 0, and the two reads are mixed half and half. The 0.5/512 offset and the
     * 0.125 - 1/512 span map red and green from 0 to 1 onto the centres of a tile's first and last
     * texels, so reads do not bleed into a neighbouring tile. Alpha is always taken from the
     * frame.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blueColor = textureColor.b * 63.0;\n"
            + "    highp vec2 quad1;\n"
            + "    quad1.y = floor(floor(blueColor) / 8.0);\n"
            + "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
            + "    highp vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blueColor) / 8.0);\n"
            + "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
            + "    highp vec2 texPos1;\n"
            + "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n"
            + "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n"
            + "    highp vec2 texPos2;\n"
            + "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n"
            + "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n"
            + "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
            + "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
            + "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"
            + "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n"
            + "}";

    private int intensityLocation;
    /**
     * 1 applies the table fully and 0 leaves the frame unchanged; values between blend linearly.
     */
    private float intensity = 1.0f;

    public LookupFilter() {
        super(LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    public void setIntensity(float intensity) {
        // Stored first, so that onInitialized can send it again when the program is built later.
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
