/*
 * Reuses MosaicFilter's block snapping and adds a circle test, so each block's centre colour is
 * drawn only within a radius and transparent black is drawn outside it. super.onInitialized sets
 * the mosaic uniforms first; this class then finds dotScaling and pushes its stored value.
 */
package org.nordavia.lib.filter.gpu.stylize;

import android.opengl.GLES20;

/**
 * Redraws the frame as round dots, one per mosaic block, each in the block's colour; the dot
 * fills dotScale of its block.
 */
public class PolkaDotFilter extends MosaicFilter {
    /**
     * coordToUse and adjustedPos stretch y by aspectRatio about 0.5, so distances are measured in
     * width units and the dots stay round. The radius is half the block width times dotScaling:
     * 0.05 and 0.9 give 0.0225 of the width. checkForPresence is 0 inside that radius, where the
     * block colour shows.
     */
    public static final String POLKA_DOT_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp float dotScaling;\n"
            + "uniform lowp float active;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n"
            + "    highp vec2 coordToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "    highp vec2 adjustedPos = vec2(samplePos.x, (samplePos.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "    highp float distanceFromSample = distance(adjustedPos, coordToUse);\n"
            + "    lowp float checkForPresence = 1.0 - step(distanceFromSample, (fractionalWidthOfPixel * 0.5) * dotScaling);\n"
            + "    lowp vec4 dot = texture2D(inputImageTexture, samplePos) * (1.0 - checkForPresence);\n"
            + "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), dot, active);\n"
            + "}";

    private float dotScale = 0.9f;
    private int dotScalingLocation = -1;

    public PolkaDotFilter() {
        super(POLKA_DOT_FRAGMENT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        dotScalingLocation = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
        // Sends the stored scale, so a value set before initialisation still applies.
        setDotScale(dotScale);
    }

    /** Dot diameter as a fraction of the block (0..1). */
    public void setDotScale(float dotScale) {
        this.dotScale = dotScale;
        setFloat(dotScalingLocation, dotScale);
    }
}
