/*
 * Blurs on the GPU with a 3x3 kernel that weights the centre 4, the edge neighbours 2 and the
 * corners 1. These weights add up to 16, so dividing by 16.0 keeps the brightness. The pixel step
 * becomes texture units through the output size, so it reaches the shader only once that size is
 * known.
 */
package app.video.gpu.filter.effect.blend;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * A soft blur: each pixel is the weighted average of a 3x3 neighbourhood, the step set in pixels
 * by blurSize.
 */
public class BlurFilter extends GPUImageFilter {
    public static final String BLUR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelStep;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 4.0;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, 0.0)) * 2.0;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(texelStep.x, 0.0)) * 2.0;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelStep.y)) * 2.0;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelStep.y)) * 2.0;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep);\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep);\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, -texelStep.y));\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(-texelStep.x, texelStep.y));\n"
            + "    gl_FragColor = sum / 16.0;\n"
            + "}";

    /**
     * Kept so the step can be worked out again whenever the output size changes.
     */
    private float blurSize = 2.0f;

    public BlurFilter() {
        super(BLUR_FRAGMENT_SHADER);
    }

    /** Distance between the samples, in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        // Until the output size is known the value is only stored, because dividing by a zero size
        // would give no usable step. For example, blurSize 2 on a 1080x1920 output gives a step of
        // about 0.00185 by 0.00104.
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2(GLES20.glGetUniformLocation(getProgram(), "texelStep"),
                    new float[]{blurSize / outputWidth, blurSize / outputHeight});
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Applies the stored size again, so the step follows the new dimensions.
        setBlurSize(blurSize);
    }
}
