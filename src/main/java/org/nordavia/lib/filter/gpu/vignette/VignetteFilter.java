/*
 * Brightens or darkens the frame by each pixel's distance from a centre point, with every setting
 * fixed in the constructor. onInitialized looks up each uniform and sends the values once, and
 * nothing sends them again. The shader adds centerLift*(1-v) + edgeShift*v to rgb, where v ramps
 * from 0 at start to 1 at end, and clamps the result to 0..1.
 */
package org.nordavia.lib.filter.gpu.vignette;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * A radial light fall-off around center (0..1 image coordinates): inside start the frame is lifted
 * by centerLift, beyond end it is shifted by edgeShift, with a smooth ramp between.
 */
public class VignetteFilter extends GPUImageFilter {
    /**
     * Distance is measured in texture coordinates, so on a non-square output the ring is an
     * ellipse in pixels. With start 0.3 and end 0.75, a pixel at distance 0.525 gets v 0.5 and so
     * half of each offset. GLSL leaves smoothstep undefined unless start is below end.
     */
    public static final String VIGNETTE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp vec2 vignetteCenter;\n"
            + "uniform lowp float centerLift;\n"
            + "uniform lowp float edgeShift;\n"
            + "uniform highp float vignetteStart;\n"
            + "uniform highp float vignetteEnd;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float d = distance(textureCoordinate, vignetteCenter);\n"
            + "    lowp float v = smoothstep(vignetteStart, vignetteEnd, d);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + vec3(centerLift * (1.0 - v) + edgeShift * v), 0.0, 1.0), color.a);\n"
            + "}";

    private final PointF center;
    private final float centerLift;
    private final float edgeShift;
    private final float start;
    private final float end;

    /**
     * @param center    centre of the vignette; copied, so later changes to the point do not reach it
     * @param centerLift added to the colour inside start
     * @param edgeShift added to the colour beyond end (negative darkens)
     * @param start     distance from the centre where the ramp begins
     * @param end       distance where the ramp ends
     */
    public VignetteFilter(PointF center, float centerLift, float edgeShift, float start, float end) {
        super(VIGNETTE_FRAGMENT_SHADER);
        this.center = new PointF(center.x, center.y);
        this.centerLift = centerLift;
        this.edgeShift = edgeShift;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        int program = getProgram();
        setFloatVec2(GLES20.glGetUniformLocation(program, "vignetteCenter"), new float[]{center.x, center.y});
        setFloat(GLES20.glGetUniformLocation(program, "centerLift"), centerLift);
        setFloat(GLES20.glGetUniformLocation(program, "edgeShift"), edgeShift);
        setFloat(GLES20.glGetUniformLocation(program, "vignetteStart"), start);
        setFloat(GLES20.glGetUniformLocation(program, "vignetteEnd"), end);
    }

    public PointF getCenter() {
        // Returns the held point itself; changing it after onInitialized does not reach the
        // shader, which reads it only then.
        return center;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }
}
