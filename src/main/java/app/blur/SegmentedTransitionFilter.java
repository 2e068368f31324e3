/*
 * Runs a three-input, frame-stepped transition: the first input, placed by mscale and moveXY on
 * the background, is mixed with the second. The second input's scale and offset move from start to
 * end as procIndex goes from 0 to 15. The third input is a 4 by 4 atlas of 16 mask frames;
 * procIndex picks the frame, and its red channel, inverted or not by overlyMode, sets the overlay
 * weight. As in BaseTransitionFilter, fields mirror the uniforms, onInit fetches locations and
 * onInitialized resends all stored values.
 */
package app.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.nordavia.lib.filter.gpu.father.MultiInputFilter;

public class SegmentedTransitionFilter extends MultiInputFilter {
    private int mscaleLocation;
    private int mscale2Location;
    private int moveXYLocation;
    private int moveXY2Location;
    private int bgColorLocation;
    private int overlyModeLocation = 0;
    /**
     * The shader treats 0.5 and above as mode 1 and anything lower as mode 0.
     */
    private float overlyMode = 0.0f;
    private int procIndexLocation = -1;
    /**
     * Frame index 0..15, also used as progress through procIndex / 15.
     */
    private float procIndex = 0.0f;

    private float scale = 1.0f;
    private PointF scale2 = new PointF(1.0f, 1.0f);
    private PointF moveXY = new PointF(0.0f, 0.0f);
    private PointF moveXY2Start = new PointF(0f, 0f);
    private PointF moveXY2End = new PointF(0f, 0f);
    private int bgColor = 0xFF000000;
    private boolean randomShake = false;
    int outputWidth = 0;
    Random random = new Random(System.currentTimeMillis());

    /**
     * Atlas lookup: the row is how many of 3.5, 7.5 and 11.5 procIndex passes, and the column how
     * many of row*4 + 0.5, 1.5 and 2.5 it passes. For 6: row 1, t = 4, column 2 (4.5 and 5.5
     * passed, 6.5 not), so frame 6 lies at x 0.5..0.75, y 0.25..0.5. Since 6.6 picks frame 7,
     * fractions round to the nearest frame. The mask is sampled with the second input's
     * coordinates.
     */
    public SegmentedTransitionFilter() {
        // The mix weight is (1 - t)(1 - r) + t*r: mode 0 gives 1 - r and mode 1 gives r, so red
        // 0.8 in mode 0 leaves 80% base.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +

                " uniform mediump float mscale;\n" +
                " uniform mediump vec2 mscale2;\n" +
                " uniform mediump vec2 moveXY;\n" +
                " uniform mediump vec4 moveXY2;\n" +
                " uniform lowp vec4 bgColor;\n" +
                " uniform mediump float overlyMode;" +
                " uniform mediump float procIndex;" +

                " void main()\n" +
                " {\n" +
                "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "   mediump float rs = (mscale2.y - mscale2.x)*(procIndex/15.0) + mscale2.x; " +
                "   mediump float dx = (moveXY2.b - moveXY2.r)*(procIndex/15.0) + moveXY2.r;" +
                "   mediump float dy = (moveXY2.a - moveXY2.g)*(procIndex/15.0) + moveXY2.g;" +
                "   pt2.x = (pt2.x - dx)/rs;" +
                "   pt2.y = (pt2.y - dy)/rs;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }" +
                "     highp vec2 pt3 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "     highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" +
                "     pt3.y = pt3.y*0.25 + t*0.25;" +
                "     t = t * 4.0; " +
                "     pt3.x = pt3.x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" +
                "     lowp vec4 trans = texture2D(inputImageTexture3, pt3.xy);\n" +
                "     t = step(0.5,overlyMode);" +
                "     gl_FragColor = vec4(mix(base.rgb, overlay.rgb, (1.0-t)*(1.0-trans.r)+t*trans.r), base.a);" +
                " }");

    }

    /**
     * Sends r, g, b, a unpacked from ARGB; the shader reads only rgb.
     */
    public void setBgColor(int color) {
        bgColor = color;
        int a = (int)((color >> 24) & 0xFF);
        float[] rgba = new float[]{
                (float)((color >> 16) & 0xFF)/255f,
                (float)((color >> 8) & 0xFF)/255f,
                (float)(color & 0xFF)/255f,
                (float)a/255f
        };
        setFloatVec4(bgColorLocation, rgba);
    }

    public void setProcIndex(float index) {
        // Clamped to 0..15, so 20 becomes 15, and the clamped value is what onInitialized resends.
        if(index<0) index = 0f;
        if(index>15) index=15f;
        procIndex = index;
        setFloat(procIndexLocation, procIndex);
        if(randomShake){
            // Shakes on about half the calls, twice as often as BaseTransitionFilter. Offsets of
            // -1, 0 or 1 pixel per axis, both divided by the width, are added to the stored
            // fields, which stay unchanged.
            if(Math.abs(random.nextInt()%2)==0){
                float x= (float)(random.nextInt()%2);
                float y= (float)(random.nextInt()%2);
                float dx = x/(float)outputWidth;
                float dy = y/(float)outputWidth;
                setFloatVec2(moveXYLocation, new float[]{moveXY.x + dx, moveXY.y + dy});
                setFloatVec4(moveXY2Location, new float[]{
                        moveXY2Start.x + dx, moveXY2Start.y + dy,
                        moveXY2End.x + dx,   moveXY2End.y + dy
                });
            }
        }
    }

    public void setOverlyMode(float mode) {
        overlyMode = mode;
        setFloat(overlyModeLocation, overlyMode);
    }

    public void setRandomShake(boolean v) {
        randomShake = v;
    }

    public void setScale(float scale, float scale2) {
        this.scale = scale;
        // One value for both overlay scale components.
        this.scale2 = new PointF(scale2, scale2);
        setFloat(mscaleLocation, scale);
        setFloatVec2(mscale2Location, new float[]{scale2, scale2});
    }

    public void setScaleXY(float scale, float scale2x, float scale2y) {
        this.scale = scale;
        this.scale2 = new PointF(scale2x, scale2y);
        setFloat(mscaleLocation, scale);
        setFloatVec2(mscale2Location, new float[]{scale2x, scale2y});
    }

    public void setMoveXY(PointF moveXY, PointF moveXY2Start) {
        this.moveXY = moveXY;
        this.moveXY2Start = moveXY2Start;
        // End is copied from start, so the overlay offset does not move across frames.
        this.moveXY2End = new PointF(moveXY2Start.x, moveXY2Start.y);
        setFloatVec2(moveXYLocation, new float[]{moveXY.x, moveXY.y});
        setFloatVec4(moveXY2Location, new float[]{
                moveXY2Start.x, moveXY2Start.y,
                moveXY2Start.x, moveXY2Start.y
        });
    }

    public void setMoveXYRange(PointF moveXY, PointF moveXY2Start, PointF moveXY2End) {
        this.moveXY = moveXY;
        this.moveXY2Start = moveXY2Start;
        this.moveXY2End = moveXY2End;
        setFloatVec2(moveXYLocation, new float[]{moveXY.x, moveXY.y});
        setFloatVec4(moveXY2Location, new float[]{
                moveXY2Start.x, moveXY2Start.y,
                moveXY2End.x, moveXY2End.y
        });
    }

    @Override
    public void onInit(){
        super.onInit();
        overlyModeLocation = GLES20.glGetUniformLocation(getProgram(),"overlyMode");
        procIndexLocation = GLES20.glGetUniformLocation(getProgram(),"procIndex");
        mscaleLocation = GLES20.glGetUniformLocation(getProgram(),"mscale");
        mscale2Location = GLES20.glGetUniformLocation(getProgram(),"mscale2");
        moveXYLocation = GLES20.glGetUniformLocation(getProgram(),"moveXY");
        moveXY2Location = GLES20.glGetUniformLocation(getProgram(),"moveXY2");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(),"bgColor");
    }

    @Override
    public void onInitialized(){
        super.onInitialized();
        setOverlyMode(overlyMode);
        // Resent after the locations exist; with shaking on, this call can also jitter.
        setProcIndex(procIndex);
        setScaleXY(scale, scale2.x, scale2.y);
        setMoveXYRange(moveXY, moveXY2Start, moveXY2End);
        setBgColor(bgColor);
    }
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Width in pixels, used to scale the shake.
        outputWidth = width;
    }

}
