/*
 * Pans and zooms the input image from a start framing to an end framing as progress moves from 0
 * to 1, and fills uncovered areas with bgColor. Setters store values in fields and upload them,
 * and onInitialized replays them after onInit has found the uniforms. When jitter is on,
 * setProgress sometimes nudges the start-point uniforms by up to one step of 1/imageWidth, where
 * imageWidth comes from onOutputSizeChanged.
 */
package app.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class TransitionFilter extends GPUImageFilter {

    public TransitionFilter(){
        // Scale and offset are both interpolated by transPercent, and the sample point is (uv − d)
        // / rs. With startScale 1, endScale 2, start (0, 0), end (−0.5, −0.5) and transPercent
        // 0.5, rs is 1.5 and d is (−0.25, −0.25), so uv (0, 0) samples (0.167, 0.167). Coordinates
        // outside 0 to 1 draw bgColor.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform mediump float startX;\n" +
                " uniform mediump float startY;\n" +
                " uniform mediump float endX;\n" +
                " uniform mediump float endY;\n" +
                " uniform mediump float startScale;\n" +
                " uniform mediump float endScale;\n" +
                " uniform lowp float transPercent;\n" +
                " uniform lowp vec3 bgColor;\n" +
                " void main()\n" +
                " {\n" +
                "   mediump float rs = (endScale - startScale)*transPercent + startScale;" +
                "    mediump float x = textureCoordinate.x/rs;" +
                "    mediump float y = textureCoordinate.y/rs;" +
                "    mediump float dx = (endX - startX)*transPercent + startX;" +
                "   mediump float dy = (endY - startY)*transPercent + startY;" +
                "   x = x - dx/rs;" +
                "   y = y - dy/rs;" +
                "   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
                "       gl_FragColor = vec4(bgColor.rgb,1.0);" +
                "   }else{" +
                "       gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n" +
                "   } }"
        );
    }

    private int progressLocation;
    private int startScaleLocation,endScaleLocation;
    private int startXLocation,startYLocation,endXLocation,endYLocation;
    private int bgColorLocation;

    private float progress = 0f;
    private float startScale = 1.0f, endScale = 1.0f;
    private PointF startPoint = new PointF(0f,0f);
    private PointF endPoint = new PointF(0f,0f);
    private int bgColor = 0xff000000;
    private boolean jitter = false;


    /**
     * 设置背景颜色
     * @param color 颜色值
     */
    public void setBgColor(int color){
        // Alpha is dropped: only the low three bytes become RGB values in the range 0 to 1.
        bgColor = color;
        float[] bgColors = new float[]{
                ((bgColor >> 16) & 0xff) / 255.0f,
                ((bgColor >> 8) & 0xff) / 255.0f,
                (bgColor & 0xff) / 255.0f
        };
        setFloatVec3(bgColorLocation,bgColors);
    }

    /**
     * 设置转到哪个点位
     * @param point 归一化后的点位
     */
    public void setEndPoint(PointF point){
        // Kept by reference; the uniforms receive the point's current x and y.
        endPoint = point;
        setFloat(endXLocation,point.x);
        setFloat(endYLocation,point.y);
    }

    /**
     * 镜头是否需要放大缩小的时候，需要晃动
     * @param isJitter 是否需要晃动
     */
    public void setJitter(boolean isJitter){
        // Read only by setProgress; this setter uploads nothing itself.
        jitter = isJitter;
    }

    /**
     * 设置缩放的倍率
     * @param start 起始倍率
     * @param end 结束倍率
     */
    public void setScale(float start,float end){
        startScale = start;
        endScale = end;
        setFloat(startScaleLocation,start);
        setFloat(endScaleLocation,end);
    }

    /**
     * 设置从哪个位置出发的位置
     * @param point 归一化后的点位
     */
    public void setStartPoint(PointF point){
        startPoint = point;
        setFloat(startXLocation,point.x);
        setFloat(startYLocation,point.y);
    }

    /**
     * 设置转场的进度
     * @param progress 转场百分比
     */
    public void setProgress(float progress){
        // On one call in four on average, when nextInt() % 4 is 0 (the remainder runs from −3 to
        // 3), dx and dy each become −1, 0 or 1 and are divided by imageWidth. This offsets only
        // the startX and startY uniforms and leaves the stored startPoint unchanged, so the next
        // setStartPoint undoes the offset.
        this.progress = progress;
        setFloat(progressLocation, progress);
        if(jitter && Math.abs(random.nextInt() % 4) == 0){
            float dx = random.nextInt() % 2;
            float dy = random.nextInt() % 2;
            setFloat(startXLocation,startPoint.x + dx/imageWidth);
            setFloat(startYLocation,startPoint.y + dy/imageWidth);
        }
    }

    /**
     * Set from the output width, and stays 0 until onOutputSizeChanged runs.
     */
    int imageWidth = 0;

    /**
     * Seeded from the clock, so the jitter pattern differs between runs.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Locations only; the values are uploaded in onInitialized(), which runs after initialization.
     */
    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        startScaleLocation = GLES20.glGetUniformLocation(getProgram(), "startScale");
        endScaleLocation = GLES20.glGetUniformLocation(getProgram(), "endScale");
        startXLocation = GLES20.glGetUniformLocation(getProgram(), "startX");
        startYLocation = GLES20.glGetUniformLocation(getProgram(), "startY");
        endXLocation = GLES20.glGetUniformLocation(getProgram(), "endX");
        endYLocation = GLES20.glGetUniformLocation(getProgram(), "endY");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // setProgress runs before setStartPoint, so the plain start point is uploaded last and
        // overwrites any jitter offset made by this call.
        setProgress(progress);
        setScale(startScale,endScale);
        setStartPoint(startPoint);
        setEndPoint(endPoint);
        setBgColor(bgColor);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Only the width is kept; it sets the size of the jitter step.
        imageWidth = width;
    }
}
