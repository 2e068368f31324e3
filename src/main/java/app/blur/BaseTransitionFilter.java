/*
 * Holds the parameters of a two-image transition in fields and mirrors each one into a shader
 * uniform: base scale and offset, overlay scale pair, overlay start and end offsets, progress and
 * background color. onInit looks up the uniform locations once the program exists. onInitialized
 * then sends every stored field again through the setters. setTransPercent clamps progress to 0..1
 * and, when shaking is on, may move both position uniforms by up to one pixel. Subclasses pass the
 * fragment shader text to the constructor.
 */
package app.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public abstract class BaseTransitionFilter extends BitmapFilter {
    private int mscaleLocation;
    private int mscale2Location;
    private int moveXYLocation;
    private int moveXY2Location;
    private int transPercentLocation;
    private int bgColorLocation;

    private float transPercent = 0f;
    private float scale = 1.0f;
    private PointF scale2 = new PointF(1.0f, 1.0f);
    private PointF moveXY = new PointF(0.0f, 0.0f);
    private PointF moveXY2Start = new PointF(0f, 0f);
    private PointF moveXY2End = new PointF(0f, 0f);
    private int bgColor = 0xFF000000;
    private boolean randomShake = false;
    /**
     * Width in pixels from the latest onOutputSizeChanged. The shake divides by it to turn a
     * one-pixel step into texture units, e.g. 1/720 for a 720-wide output.
     */
    int outputWidth = 0;
    Random random = new Random(System.currentTimeMillis());
    public BaseTransitionFilter(String fragmentShader) {
        super(fragmentShader);
    }

    public void setBgColor(int color) {
        bgColor = color;
        // Unpacks an ARGB int into normalized r, g, b, a in that order; 0xFF336699 gives 0.2, 0.4,
        // 0.6, 1.0.
        int a = (int)((color >> 24) & 0xFF);
        float[] rgba = new float[]{
                (float)((color >> 16) & 0xFF)/255f,
                (float)((color >> 8) & 0xFF)/255f,
                (float)(color & 0xFF)/255f,
                (float)a/255f
        };
        setFloatVec4(bgColorLocation, rgba);
    }

    public void setRandomShake(boolean v) {
        randomShake = v;
    }

    public void setScale(float scale, float scale2) {
        this.scale = scale;
        // One value is used for both overlay scale components; setScaleXY sets them separately.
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
        // With the end equal to the start, the overlay offset stays fixed for the whole
        // transition. The uniform packs start x, y, then end x, y.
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

    public void setTransPercent(float transPercent) {
        this.transPercent = transPercent;
        // Stores the clamped value, so 1.3 becomes 1.0 and onInitialized later resends 1.0.
        if(this.transPercent < 0.0f) {
            this.transPercent = 0.0f;
        }
        if(this.transPercent > 1.0f){
            this.transPercent = 1.0f;
        }
        setFloat(transPercentLocation, this.transPercent);
        if(randomShake){
            // nextInt()%4 ranges from -3 to 3, so its absolute value is 0 on about one call in
            // four; only then is a shake applied.
            if(Math.abs(random.nextInt()%4)==0){
                // Each remainder is -1, 0 or 1, and both axes are divided by the width. The jitter
                // is added to the stored fields, which stay unchanged, so shakes do not build up.
                // A call without a shake leaves the last jittered uniforms in place.
                float x= (float)(random.nextInt()%2);
                float y= (float)(random.nextInt()%2);
                float dx = x/(float)outputWidth;
                float dy = y/(float)outputWidth;
                setFloatVec2(moveXYLocation, new float[]{moveXY.x + dx, moveXY.y + dy});
                // During a shake, both ends of the overlay's path move by the jitter.
                setFloatVec4(moveXY2Location, new float[]{
                        moveXY2Start.x + dx, moveXY2Start.y + dy,
                        moveXY2End.x + dx,   moveXY2End.y + dy
                });
            }
        }
    }
    @Override
    public void onInit(){
        super.onInit();
        mscaleLocation = GLES20.glGetUniformLocation(getProgram(),"mscale");
        mscale2Location = GLES20.glGetUniformLocation(getProgram(),"mscale2");
        moveXYLocation = GLES20.glGetUniformLocation(getProgram(),"moveXY");
        moveXY2Location = GLES20.glGetUniformLocation(getProgram(),"moveXY2");
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(),"transPercent");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(),"bgColor");
    }

    @Override
    public void onInitialized(){
        super.onInitialized();
        // Resends every stored value now that the locations are known; with shaking on, this call
        // can also jitter.
        setTransPercent(transPercent);
        setScaleXY(scale, scale2.x, scale2.y);
        setMoveXYRange(moveXY, moveXY2Start, moveXY2End);
        setBgColor(bgColor);
    }
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        outputWidth = width;
    }
    public void setActive(boolean active){

    }
    /**
     * These return the opening and closing lines of a GLSL main function. Body-only text, such as
     * that returned by the subclasses' getFragmentShader, can be placed between them.
     */
    public static String getMainHeader(){
        return "void main() {";
    }
    public static String getMainFooter(){
        return "}";
    }

}
