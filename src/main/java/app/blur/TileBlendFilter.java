/*
 * Fills the output with one cell of a 4×4 sprite sheet bound as inputImageTexture2, scaled about
 * the centre, with bgColor outside it. procIndex picks the cell, counting left to right and four
 * per row. onInitialized replays the stored values after onInit has found the uniform locations.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public class TileBlendFilter extends BitmapFilter {

    public TileBlendFilter(){
        // With mscale 0.5, texture x from 0 to 1 maps to -0.5 to 1.5, so only the middle half
        // shows the cell, shrunk to half size, and the rest takes bgColor.
        super(" precision highp float; varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float mixturePercent;\n" +
                " uniform mediump float procIndex;"+
                " uniform lowp vec3 bgColor;\n" +
                " uniform mediump float mscale;\n" +
                " void main()\n" +
                " {\n" +
                "     mediump float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale; " +
                "     mediump float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale; " +
                "     if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
                "         gl_FragColor = vec4(bgColor.rgb,1.0);" +
                "     }else{" +
                "         float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" +
                "         y = y*0.25 + t*0.25;" +
                "         t = t * 4.0; " +
                "         x = x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" +
                "         gl_FragColor = texture2D(inputImageTexture2, vec2(x,y));\n" +
                "     } }");
    }

    private int bgColorLocation;
    private int procIndexLocation = -1;
    private int mscaleLocation;

    private float procIndex = 0.0f;
    /**
     * Alpha is dropped on upload, so this default gives white (1, 1, 1).
     */
    private int bgColor = 0xffffffff;
    private float mixturePercent = 1.0f;

    public void setBgColor(int color){
        bgColor = color;
        float[] bgColors = new float[]{
                ((bgColor >> 16) & 0xff) / 255.0f,
                ((bgColor >> 8) & 0xff) / 255.0f,
                (bgColor & 0xff) / 255.0f
        };
        setFloatVec3(bgColorLocation,bgColors);
    }

    /**
     * No clamping here: values above 15 pass every threshold and select the last cell, and
     * negative values select the first.
     */
    public void setProcIndex(float index){
        this.procIndex = index;
        setFloat(procIndexLocation,index);
    }

    /**
     * The value is uploaded to the mscale uniform, so it sets the scale the shader divides by; the
     * default of 1.0 shows the cell edge to edge.
     */
    public void setMixturePercent(float percent){
        mixturePercent = percent;
        setFloat(mscaleLocation,percent);
    }

    @Override
    public void onInit() {
        super.onInit();
        procIndexLocation = GLES20.glGetUniformLocation(getProgram(),"procIndex");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(),"bgColor");
        mscaleLocation = GLES20.glGetUniformLocation(getProgram(),"mscale");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setProcIndex(procIndex);
        setBgColor(bgColor);
        setMixturePercent(mixturePercent);
    }
}
