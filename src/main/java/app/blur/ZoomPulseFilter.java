/*
 * Zooms the image about its center by mscale and adds an offset red, green and blue glow whose
 * strength grows with the zoom. While animating, onPreDraw calls pulse each frame, which bounces
 * scale between 1 and 2 and writes it straight to the uniform.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class ZoomPulseFilter extends GPUImageFilter {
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
     * With mscale 2 the sampled window is u 0.25..0.75. The three offset samples are
     * screen-blended in turn at weight 0.6 × (mscale - 1), so mscale 1 shows the plain image and
     * mscale 2 blends at 0.6.
     */
    private static final String FRAGMENT_SHADER =
    	"#ifdef GL_FRAGMENT_PRECISION_HIGH \n"+
			"   precision highp float;\n"+
			"#else \n"+  
			"   precision mediump float;\n"+  
			"#endif \n"+  
			"varying vec2 textureCoordinate;"+
			"uniform sampler2D inputImageTexture;"+
			"uniform float scaleType;"+
			"uniform float mscale;"+
			"const vec4 whiteColor = vec4(1.0,1.0,1.0,1.0);"+
			"void main()"+
			"{"+
        	"        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n"+
            "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n"+
            "           vec4 textureColor = texture2D(inputImageTexture, vec2(x,y));\n"+
            "           vec4 textureColorR = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98));\n"+
            "           vec4 textureColorG = texture2D(inputImageTexture, vec2(x*0.98,y*0.98+0.02));\n"+
            "           vec4 textureColorB = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98+0.02));\n"+
            "           vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n"+
	        "           vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), textureColor.a);\n"+
	        "           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n"+
	        "           fragColor1 = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a);\n"+
	        "           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor1));\n"+
	        "           gl_FragColor = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a); }";

	int mscaleLocation = 0;
	float scale = 1.0f;
	int type = 0;
	boolean animating = false;
	boolean growing = true;
	boolean slow = false;
	
	
	public ZoomPulseFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * Raises scale to at least 1, then grows by 0.1 (0.05 when slow) until it passes 2.05, where
	 * it clamps to 2 and turns; from 1.0 that takes eleven steps. Shrinking below 1 restarts at
	 * 1.15, growing again.
	 */
	public void pulse() {
		float fps = 1f;
		if (slow) {
			fps = 0.5f;
		}
		if (scale < 1.0f) {
			scale = 1.0f;
		}
		

		
		if (growing) {
			scale += fps * 0.1;	
			if (scale > 2.05) {
				scale = 2f;
				growing = false;
			}
		} else {
			scale -= 0.1 * fps;
			if (scale < 1f) {
				scale = 1.15f;
				growing = true;
			}
		}
		// Calls GL directly rather than through setFloat, so it must run on the GL thread with
		// this program in use.
		GLES20.glUniform1f(mscaleLocation, scale);
	}
	
	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public void setSlow(boolean slow) {
		this.slow = slow;
	}
	
	public void setScale(float value){
		scale = value;
		setFloat(mscaleLocation,value);
	}
	
	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		if (animating) {
			pulse();
		}
	}
	
	@Override
	public void onInit() {
		super.onInit();
		// The location must be known before setScale sends the stored scale.
		mscaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
		setScale(scale);

		GLES20.glGetUniformLocation(getProgram(), "scaleType");
		setType(type);
	}
	
	public void setType(int type){
	}

}
