/*
 * Composites a scaled, positioned base image with one frame of a 4×4 sticker sheet in a single
 * fragment shader. The base is shifted by leftTopPoint and scaled by mscale.x, and bgColor fills
 * the area outside it. The sheet cell chosen by procIndex is scaled about the centre by mscale.y
 * and mixed over the base, weighted by its alpha or its red channel according to overlayType.
 * Setters store each value in a field and upload it, and onInitialized replays all stored fields
 * after onInit has found the uniform locations.
 */
package app.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public class OverlayFilter extends BitmapFilter {

    private int procIndexLocation = -1;
    private int mscaleLocation;
    private int leftTopPointLocation;
    private int bgColorLocation;
    private int overlayTypeLocation;

    private float procIndex = 0.0f;
    private float mscaleX = 1.0f, mscaleY = 1.0f;
    private PointF leftTopPoint = new PointF(0, 0);
    private int bgColor = -16777216;
    private int overlayType = 0;     // 0-alpha  1-Red channel


    public OverlayFilter() {
        // Cell lookup for procIndex 5: t = step(3.5, 5) = 1, so y = y*0.25 + 0.25. Then t becomes
        // 4, and the column is step(4.5, 5) = 1 plus two zeros, so x = x*0.25 + 0.25, which is the
        // second cell of the second row; frames therefore run left to right, four per row. With
        // mscale.y 2, texture x from 0 to 1 maps to 0.25 to 0.75 of the cell, enlarging the
        // sticker twofold about its centre.
        super("varying highp vec2 textureCoordinate;\n" +
                        "varying highp vec2 textureCoordinate2;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "uniform mediump vec2 mscale;\n" +
                        "uniform mediump vec2 leftTopPoint;\n" +
                        "uniform lowp vec3 bgColor;\n" +
                        "uniform highp float overlayType;\n" +
                        "uniform mediump float procIndex;" +
                        "void main()\n" +
                        "{\n" +
                        "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                        "   pt1.x = (pt1.x - leftTopPoint.x)/mscale.x;" +
                        "   pt1.y = (pt1.y - leftTopPoint.y)/mscale.x;" +
                        "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                        "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                        "       base = texture2D(inputImageTexture, pt1);\n" +
                        "   }" +
                        "   mediump float x = ((mscale.y - 1.0)*0.5 + textureCoordinate2.x)/mscale.y; " +
                        "   mediump float y = ((mscale.y - 1.0)*0.5 + textureCoordinate2.y)/mscale.y; " +
                        "   lowp vec4 overlay = vec4(0.0, 0.0, 0.0, 0.0);" +
                        "   if(x>=0.0 && x<=1.0 && y>=0.0 && y<=1.0){" +
                        "       highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" +
                        "       y = y*0.25 + t*0.25;" +
                        "       t = t * 4.0; " +
                        "       x = x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" +
                        "       overlay = texture2D(inputImageTexture2, vec2(x,y));\n" +
                        "   }" +
                        "    if(overlayType>0.5){" +
                        "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.r), base.a);" +
                        "   }else{" +
                        "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);" +
                        "   }" +
                        "}");

    }

    /**
     * 设置背景的颜色
     * @param color 0xff ff ff ff
     */
    public void setBgColor(int color){
        // Only the low 24 bits are used, so alpha is dropped: 0xff3366cc gives (0.2, 0.4, 0.8).
        bgColor = color;
        float[] bgColors = new float[]{
                ((bgColor >> 16) & 0xff) / 255.0f,
                ((bgColor >> 8) & 0xff) / 255.0f,
                (bgColor & 0xff) / 255.0f
        };
        setFloatVec3(bgColorLocation,bgColors);
    }

    /**
     * 设置使用动画集合里面的哪一帧
     * 从左到右排序
     * @param index 帧序号
     */
    public void setProcIndex(float index){
        // Clamped to the 16 sheet cells, so -2 becomes 0 and 20 becomes 15. Fractional values pass
        // through and are settled by the shader's half-step thresholds, so 4.6 shows the same cell
        // as 5.
        if(index < 0)
            index = 0;
        if(index > 15)
            index = 15;
        this.procIndex = index;
        setFloat(procIndexLocation, index);
    }

    /**
     * 设置贴纸的类型
     * @param type 贴纸类型
     */
    public void setOverlayType(int type){
        // The shader compares the value with 0.5, so any type of 1 or more uses the red channel as
        // the mix weight.
        this.overlayType = type;
        setFloat(overlayTypeLocation, type);
    }

    /**
     * 设置底图和贴纸的缩放比例
     * @param mscaleX 底图缩放比例
     * @param mscaleY 贴纸缩放比例
     */
    public void setMscale(float mscaleX,float mscaleY){
        // mscale.x scales the base: with leftTopPoint (0.1, 0.1) and mscale.x 0.8, texture x from
        // 0.1 to 0.9 maps onto the base's 0 to 1, and bgColor shows outside that range.
        this.mscaleX = mscaleX;
        this.mscaleY = mscaleY;
        setFloatVec2(mscaleLocation,new float[]{mscaleX,mscaleY});
    }

    /**
     * 底图左上角的位置
     * @param point 归一化后的位置
     */
    public void setLeftTopPoint(PointF point){
        // The point object is kept by reference, and only its values at the time of this call are
        // uploaded.
        leftTopPoint = point;
        setFloatVec2(leftTopPointLocation,new float[]{point.x,point.y});
    }

    @Override
    public void onInit() {
        super.onInit();
        procIndexLocation = GLES20.glGetUniformLocation(getProgram(),"procIndex");
        mscaleLocation = GLES20.glGetUniformLocation(getProgram(),"mscale");
        leftTopPointLocation = GLES20.glGetUniformLocation(getProgram(),"leftTopPoint");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(),"bgColor");
        overlayTypeLocation = GLES20.glGetUniformLocation(getProgram(),"overlayType");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Replays every stored value so that settings made before initialization reach the shader;
        // setters called earlier used locations that had not yet been looked up.
        setProcIndex(procIndex);
        setMscale(mscaleX,mscaleY);
        setLeftTopPoint(leftTopPoint);
        setBgColor(bgColor);
        setOverlayType(overlayType);
    }
}
