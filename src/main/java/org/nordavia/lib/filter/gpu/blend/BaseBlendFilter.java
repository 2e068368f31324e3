/*
 * Subclasses supply only a GLSL expression. buildShader splices it into one fixed fragment shader
 * that samples both textures and fades between the base and the blended result.
 */
package org.nordavia.lib.filter.gpu.blend;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

/**
 * Blends the bitmap input (inputImageTexture2) over the frame with one blend expression, weighted
 * by the bitmap's alpha and mixturePercent (setMix).
 */
public abstract class BaseBlendFilter extends BitmapFilter {

    /** The fragment shader for a blend whose result colour is the GLSL expression blendExpr of base and overlay. */
    static String buildShader(String blendExpr) {
        // blendExpr is pasted in as source text, so it must be a vec3 expression in base and
        // overlay. The weight is overlay alpha times mixturePercent, so alpha 0.5 with
        // mixturePercent 1 gives a half-way mix; the frame's own alpha is kept.
        return ""
                + "varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float mixturePercent;\n"
                + "void main()\n"
                + "{\n"
                + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    mediump vec3 blended = " + blendExpr + ";\n"
                + "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a * mixturePercent), base.a);\n"
                + "}";
    }

    protected BaseBlendFilter(String blendExpr) {
        super(buildShader(blendExpr));
    }
}
