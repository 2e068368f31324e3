/*
 * Applies one of three zoom effects chosen by scaleType: a center zoom blended half over the
 * original, horizontal ghosting from two offset samples, or a plain center zoom. The mscale
 * uniform drives all three. While animating, advance steps mscale once per draw with a different
 * cycle per type. setType and setScale keep the fields and the uniforms matched, and onInit looks
 * up each location before sending the stored value.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class ZoomModeFilter extends GPUImageFilter {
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
     * For types 0 and 2, u maps to ((mscale - 1) / 2 + u) / mscale, so mscale 2 maps u 0..1 to
     * 0.25..0.75 and enlarges the center twofold; results outside 0..1 keep the original pixel.
     * Type 0 mixes that zoom over the original at weight base.a × 0.5. Type 1 averages samples at
     * u - 0.05×mscale and u + 0.1×mscale, each falling back to the pixel itself past an edge, then
     * averages that with the pixel.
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
            "void main()"+
            "{"+
            "     if(scaleType<0.5){" +
            "         float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale; " +
            "         float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale; " +
			"         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"+
			"         if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
			"             gl_FragColor = base;" +
			"         }else{"+
			"             vec4 overlay = texture2D(inputImageTexture, vec2(x,y));" +
			"             gl_FragColor = vec4(mix(base.rgb,overlay.rgb,base.a*0.5),base.a);\n" +
			"         }"+
			"     }else if(scaleType<1.5){" +
            "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"+
            "         vec2 newCoor = textureCoordinate.xy;" +
			"         newCoor.x = textureCoordinate.x - 0.05*mscale;" +
			"         vec4 base2 = base;"+
			"         if(newCoor.x>=0.0)base2 = texture2D(inputImageTexture, newCoor.xy);"+
			"         newCoor.x = textureCoordinate.x + 0.1*mscale;" +
			"         vec4 base3 = base;"+
			"         if(newCoor.x<=1.0)base3 = texture2D(inputImageTexture, newCoor.xy);"+
			"         base2 = vec4(mix(base2.rgb,base3.rgb,0.5),base.a);"+
			"         gl_FragColor = vec4(mix(base.rgb,base2.rgb,0.5),base.a);" +
			"     }else{" +
        	"        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n"+
            "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n"+
			"        if(x>1.0 || y>1.0 || x<0.0 || y<0.0){\n" +
			"            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
			"        }else{\n"+
			"            gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n"+
			"        }"+
            "     } }";

	int mscaleLocation = 0;
	float scale = 1.0f;
	int scaleTypeLocation = 0;
	/**
	 * type picks both the shader branch and the advance cycle; growing holds the direction of the
	 * bouncing cycles.
	 */
	int type = 0;
	boolean animating = false;
	boolean growing = true;
	boolean slow = false;
	
	
	public ZoomModeFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	public void advance() {
		float fps = 1f;
		if (slow) {
			fps = 0.5f;
		}
		// Type 0 climbs from 1 by 0.1 per frame and snaps back to 1 on reaching 2, about ten
		// frames per cycle.
		if (type==0){
			if (scale < 1.0f) {
				scale = 1.0f;
			}
			scale += fps*0.1;
			if (scale>=2.0){
				scale = 1.0f;
			}
			setScale(scale);
		}else if (type==1){
			if (growing) {
				scale += fps * 0.075;	
				if (scale >= 1.0) {
					scale = 1f;
					growing = false;
				}
			} else {
				scale -= 0.075 * fps;
				if (scale <= 0f) {
					scale = 0f;
					growing = true;
				}
			}
			setScale(scale);
		}else {
			// Other types first raise a scale below 1 left by type 1, then bounce between 1 and 2
			// in steps of 0.12. Passing 2.05 clamps to 2, and dropping below 1 restarts at 1.15,
			// growing again.
			if (scale < 1.0f) {
				scale = 1.0f;
			}
			
				if (growing) {
					scale += fps * 0.12;	
					if (scale > 2.05) {
						scale = 2f;
						growing = false;
					}
				} else {
					scale -= 0.12 * fps;
					if (scale < 1f) {
						scale = 1.15f;
						growing = true;
					}
				}
			setScale(scale);
		}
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
	
	public void setType(int type){
		
		this.type = type; 
		// A scale below 1 from the type 1 cycle would shrink the overlay instead of enlarging it
		// in type 0, so it is raised to 1.
		if (type == 0 && scale < 1.0f) {
			setScale(1.0f);
		}
		setFloat(scaleTypeLocation,this.type*1.0f);
	}
	
	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		if (animating) {
			advance();
		}
	}
	
	@Override
	public void onInit() {
		super.onInit();
		mscaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
		setScale(scale);

		// setType sends to scaleTypeLocation, so that location must be looked up before this call.
		scaleTypeLocation = GLES20.glGetUniformLocation(getProgram(), "scaleType");
		setType(type);
	}
	

}
