/*
 * Draws the input image scaled and placed inside a solid background color, and fades it in from
 * that color or out to it. Each setter keeps its value in a field and sends it to its uniform.
 * onInit looks up the uniform locations, and onInitialized re-sends every stored value so settings
 * made earlier still take effect.
 */
package app.blur;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class SplitTransitionFilter extends GPUImageFilter{
	private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n"+
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    
	
	/**
	 * Maps each pixel to image coordinates x = (u - startX) / mscale, so mscale 0.5 and startX
	 * 0.25 place the image between u 0.25 and 0.75, with bgColor showing outside it. Type below
	 * 0.5 blends from bgColor to the image as transPercent goes from 0 to 1; otherwise it blends
	 * from the image to bgColor. mscale must not be 0.
	 */
	private static final String FRAGMENT_SHADER = 
		 " varying highp vec2 textureCoordinate;\n"+
		 " uniform sampler2D inputImageTexture;\n"+
		 " uniform mediump float mscale;\n"+
		 " uniform mediump float startX;\n"+
		 " uniform mediump float startY;\n"+
		 " uniform lowp float transPercent;\n"+
		 " uniform lowp vec3 bgColor;\n"+
		 " uniform lowp float mtype;\n"+//0==trans in  1==tran out
		 " void main()\n"+
		 " {\n"+
    	 "   mediump float x = textureCoordinate.x/mscale;"+
         "    mediump float y = textureCoordinate.y/mscale;"+
         "    x = x - startX/mscale;"+
         "   y = y - startY/mscale;"+
         "   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){"+
         "       gl_FragColor = vec4(bgColor.rgb, 1.0);"+
         "   }else{"+
         "       lowp vec4 base = texture2D(inputImageTexture, vec2(x,y));\n"+
         "       if(mtype<0.5){"+
         "           gl_FragColor = vec4(mix(bgColor.rgb,base.rgb,transPercent),1.0);"+
         "       }else{"+
         "           gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0);"+
         "       }"+
         "   } }";

	private float transPercent = 0.0f;
	private float scale = 1.0f;
	private int color = Color.WHITE;
	private int transPercentLocation;
	
	private int mscaleLocation;
	private int bgColorLocation;
	private int mtypeLocation;
	private int startXLocation;
	private int startYLocation;
	/**
	 * Kept as a float so it can be sent as-is; the shader splits the two types at 0.5.
	 */
	private float mtype = 0;//0 --tranin  1--tranout
	private PointF start = new PointF(0,0);
	
	public SplitTransitionFilter() {
		super(VERTEX_SHADER,FRAGMENT_SHADER);
	}

	/**
	 * Unpacks the red, green and blue bytes of an ARGB color int into 0..1 floats and drops alpha,
	 * so Color.WHITE gives 1, 1, 1.
	 */
	public void setColor(int value){
		color = value;
		int r = (color >> 16) & 0xFF;
	    int g = (color >> 8) & 0xFF;
	    int b = color & 0xFF;
	    float[] rgbNormalized = {r / 255.0f, g / 255.0f, b / 255.0f};
	    setFloatVec3(bgColorLocation, rgbNormalized);
	}
	
	public void setScale(float value){
		scale = value;
		setFloat(mscaleLocation,value);
	}
	
	/**
	 * Keeps the point itself, so later changes to that PointF are used at the next onInitialized() call.
	 */
	public void setStart(PointF pt){
		this.start = pt;
		setFloat(startXLocation,pt.x);
	    setFloat(startYLocation,pt.y);
	}
	
	public void setTransPercent(float percent){
		transPercent = percent;
		
		setFloat(transPercentLocation,percent);
	}
	
	public void setType(float val){
		this.mtype = val;
		
		setFloat(mtypeLocation,mtype);
	}
	
	@Override
	public void onInit() {
		super.onInit();

		
		// Only looks up locations here; the values themselves are sent in onInitialized.
		transPercentLocation = GLES20.glGetUniformLocation(getProgram(),
        		"transPercent");
		mscaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
		bgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
		mtypeLocation = GLES20.glGetUniformLocation(getProgram(), "mtype");
		startXLocation = GLES20.glGetUniformLocation(getProgram(),"startX");
		startYLocation = GLES20.glGetUniformLocation(getProgram(),"startY");
	}
	
	@Override
	public void onInitialized() {
		super.onInitialized();
		setTransPercent(transPercent);
		setScale(scale);
		setColor(color);
		setType(mtype);
		setStart(start);
	}
}
