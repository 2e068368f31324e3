/*
 * Tone-maps each colour channel through a two-dimensional table image and chooses the row by how
 * far the pixel lies from a movable centre. setVignette stores a copy of the centre along with
 * start and end, and pushes them only once the program is initialised. onInitialized finds the
 * locations and pushes whatever is stored, so values set earlier are kept. HEADER is shared with
 * VignetteOverlayFilter, whose shader reads the same uniforms.
 */
package org.nordavia.lib.filter.gpu.vignette;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

/**
 * Maps each colour channel through a map image: x is the channel value and y the vignette amount
 * (0 at the centre, 1 beyond end), so the tone changes towards the edges.
 */
public class VignetteMapFilter extends BitmapFilter {
    static final String HEADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp vec2 vignetteCenter;\n"
            + "uniform highp float vignetteStart;\n"
            + "uniform highp float vignetteEnd;\n";
    /**
     * Each channel reads its own channel of the table. With the defaults, a corner lies about
     * 0.707 from the centre, giving v of about 0.974, so v reaches 1 only when the centre is moved
     * off 0.5.
     */
    public static final String VIGNETTE_MAP_FRAGMENT_SHADER = HEADER
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float v = smoothstep(vignetteStart, vignetteEnd, distance(textureCoordinate, vignetteCenter));\n"
            + "    gl_FragColor = vec4(texture2D(inputImageTexture2, vec2(color.r, v)).r,\n"
            + "                        texture2D(inputImageTexture2, vec2(color.g, v)).g,\n"
            + "                        texture2D(inputImageTexture2, vec2(color.b, v)).b, color.a);\n"
            + "}";

    private PointF center = new PointF(0.5f, 0.5f);
    private float start = 0.3f;
    private float end = 0.75f;
    private int centerLocation;
    private int startLocation;
    private int endLocation;

    public VignetteMapFilter() {
        this(VIGNETTE_MAP_FRAGMENT_SHADER);
    }

    protected VignetteMapFilter(String fragmentShader) {
        super(fragmentShader);
    }

    /** Centre (0..1 image coordinates) and the distances where the vignette starts and ends. */
    public void setVignette(PointF center, float start, float end) {
        this.center = new PointF(center.x, center.y);
        this.start = start;
        this.end = end;
        // Before initialisation the locations have not been looked up yet, so the values wait for
        // onInitialized to push them.
        if (isInitialized()) {
            pushVignette();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        int program = getProgram();
        centerLocation = GLES20.glGetUniformLocation(program, "vignetteCenter");
        startLocation = GLES20.glGetUniformLocation(program, "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(program, "vignetteEnd");
        pushVignette();
    }

    private void pushVignette() {
        setFloatVec2(centerLocation, new float[]{center.x, center.y});
        setFloat(startLocation, start);
        setFloat(endLocation, end);
    }

    public PointF getCenter() {
        // Returns the held copy, not the point passed to setVignette.
        return center;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }
}
