/*
 * A GPU filter that glitches each frame, its look chosen by a style number fixed at construction.
 * onInit finds the uniforms and sets style once. Each draw then advances time, so the shader's
 * random choices change as drawing goes on.
 */
package org.cynefen.slideshow.res.filter.effect;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * The glitch effects of the effect list (GlitchFilterEight, GlitchFilterThree, GlitchFilterFour),
 * one shader with the style named by the number: 8 tears bands of rows sideways and splits the
 * colour channels, 3 throws single lines sideways, 4 darkens the frame under a trailing shadow
 * copy. The time moves on with each draw, so the glitch changes from frame to frame.
 */
public class GlitchFilter extends GPUImageFilter {
    /**
     * rand hashes a 2D point to a value in [0,1), and t = floor(time * 12) steps the random picks
     * 12 times per second of time. Style 8 cuts the rows into 16 bands. A band whose r exceeds 0.7
     * shifts by (r - 0.85) * 0.3, so r = 0.95 moves it right by 0.03, and red and blue are offset
     * by up to 0.02 either way. Style 3 shifts about one in ten of 120 lines by up to ±0.1. Any
     * other style outputs 0.36 * colour + 0.08 * a copy offset 0.01 to 0.05 to the side.
     */
    static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int style;\n"
            + "uniform highp float time;\n"
            + "highp float rand(highp vec2 co) {\n"
            + "    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    highp float t = floor(time * 12.0);\n"
            + "    if (style == 8) {\n"
            + "        highp float r = rand(vec2(floor(uv.y * 16.0), t));\n"
            + "        if (r > 0.7) uv.x = fract(uv.x + (r - 0.85) * 0.3);\n"
            + "        highp float split = 0.02 * rand(vec2(t, 1.0));\n"
            + "        lowp vec4 c = texture2D(inputImageTexture, uv);\n"
            + "        c.r = texture2D(inputImageTexture, vec2(uv.x + split, uv.y)).r;\n"
            + "        c.b = texture2D(inputImageTexture, vec2(uv.x - split, uv.y)).b;\n"
            + "        gl_FragColor = c;\n"
            + "    } else if (style == 3) {\n"
            + "        highp float line = floor(uv.y * 120.0);\n"
            + "        if (rand(vec2(line, t)) > 0.9) uv.x = fract(uv.x + (rand(vec2(t, line)) - 0.5) * 0.2);\n"
            + "        gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "    } else {\n"
            + "        lowp vec4 c = texture2D(inputImageTexture, uv);\n"
            + "        highp float dx = 0.03 + 0.02 * sin(time * 6.0);\n"
            + "        lowp vec4 s = texture2D(inputImageTexture, vec2(uv.x - dx, uv.y));\n"
            + "        gl_FragColor = vec4(mix(c.rgb * 0.6, s.rgb * 0.2, 0.4), c.a);\n"
            + "    }\n"
            + "}";

    private final int style;
    private int styleLocation;
    private int timeLocation;
    private float time;

    public GlitchFilter(int style) {
        super(FRAGMENT_SHADER);
        this.style = style;
    }

    @Override
    public void onInit() {
        super.onInit();
        styleLocation = GLES20.glGetUniformLocation(getProgram(), "style");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        // Set once here, since style is final and never changes after construction.
        setInteger(styleLocation, style);
    }

    /** Advances the time by one frame at 30 frames a second. */
    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Each draw adds 1/30, so after 30 draws time is 1.0 and t has stepped 12 times. The
        // glitch therefore follows the draw count, not the clock.
        time += 1f / 30f;
        GLES20.glUniform1f(timeLocation, time);
    }
}
