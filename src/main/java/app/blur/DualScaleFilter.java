/*
 * Blends a second input over the first, zooming each about the texture center by its own factor.
 * The shader maps a coordinate p to ((s - 1) * 0.5 + p) / s. Where the second input's mapped point
 * falls outside 0..1, only the first input (or black) is shown. Otherwise the second input is
 * mixed over the first by its alpha times transPercent. Setters store values in fields, onInit
 * fetches the uniform locations and onInitialized sends the stored values again.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public class DualScaleFilter extends BitmapFilter {
    private int transPercentLocation;
    private int mscaleLocation;
    private int mscale2Location;
    private float transPercent = 0f;

    private float scale = 1.0f;
    private float scale2 = 1.0f;
    public DualScaleFilter() {
        // Zoom example: with s = 2, p = 0 maps to 0.25 and p = 1 to 0.75, so the middle half fills
        // the output. With s = 0.5, p = 0 maps to -0.5, outside the texture, so border pixels show
        // black or the first input.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float mscale;\n" +
                " uniform mediump float mscale2;\n" +
                " uniform lowp float transPercent;\n" +
                " void main()\n" +
                " {\n" +
                "     highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "     highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "     pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale; " +
                "     pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale; " +
                "     pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2; " +
                "     pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2; " +
                "     lowp vec4 overlay = vec4(0.0,0.0,0.0,1.0); " +
                "     lowp vec4 base = vec4(0.0,0.0,0.0,1.0); " +
                "     if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){" +
                "           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "                 gl_FragColor = texture2D(inputImageTexture, pt1);" +
                "           }else{" +
                "               gl_FragColor = base;" +
                "           }" +
                "     }else{" +
                "           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "                 base = texture2D(inputImageTexture, pt1);" +
                "           }" +
                "           overlay = texture2D(inputImageTexture2, pt2); " +
                "           if(overlay.a>0.0){" +
                "               gl_FragColor = vec4(mix(base.rgb,overlay.rgb,overlay.a*transPercent),1.0);" +
                "           }else{" +
                "               gl_FragColor = base;" +
                "           }" +
                "     }" +
                " }");
    }

    /**
     * Both factors are single floats, applied to x and y alike.
     */
    public void setScaleXY(float scale, float scale2) {
        this.scale = scale;
        this.scale2 = scale2;
        setFloat(mscaleLocation, scale);
        setFloat(mscale2Location, scale2);
    }

    public void setTransPercent(float transPercent) {
        // Not clamped here, unlike BaseTransitionFilter.setTransPercent.
        this.transPercent = transPercent;
        setFloat(transPercentLocation, transPercent);
    }
    @Override
    public void onInit(){
        super.onInit();
        // getProgram is read after super.onInit, which builds the program these names are looked
        // up in.
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(),"transPercent");
        mscaleLocation = GLES20.glGetUniformLocation(getProgram(),"mscale");
        mscale2Location = GLES20.glGetUniformLocation(getProgram(),"mscale2");
    }

    @Override
    public void onInitialized(){
        super.onInitialized();
        // Resends values stored before the locations were known.
        setTransPercent(transPercent);
        setScaleXY(scale, scale2);
    }
}
