/*
 * Runs one of three GPU effects on the input image, chosen by the ProcType uniform: a horizontal
 * wipe from gray to color, a four-quadrant view whose color moves from quadrant to quadrant, or an
 * offset red, green and blue glow. The Java side keeps the type and a progress value in fields and
 * sends them as uniforms. While animating, it steps the progress once per draw in onPreDraw, so
 * the wipe or the quadrant cycle plays without outside calls. onInit must look up both uniform
 * locations before the stored values can be sent.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class RegionGrayFilter extends GPUImageFilter {
	/**
	 * Passes texture coordinates through unchanged and places each vertex by transformMatrix, with
	 * w forced to 1.
	 */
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
     * Type 0 keeps color where x is at most process and grays the rest with a weighted sum of red,
     * green and blue, so process 0.4 leaves the left 40 percent in color. Type 1 fills each
     * quadrant with the image's middle half, shifted by 0.25 (x 0.1 samples 0.35). Color sits in
     * quadrant x≤0.5,y≤0.5 up to process 0.99, then in x>0.5,y≤0.5 up to 1.99, then in x≤0.5,y>0.5
     * up to 2.99, then in x>0.5,y>0.5. Type 2 screen-blends red, green and blue taken 0.02 away
     * onto the pixel, each at weight 0.6.
     */
    private static final String FRAGMENT_SHADER =
    	"#ifdef GL_FRAGMENT_PRECISION_HIGH\n"+
	      " precision highp float;\n"+
	      "#else\n"+
	       " precision mediump float;\n"+
	      "#endif\n"+
	      " varying highp vec2 textureCoordinate;"+
	      " uniform sampler2D inputImageTexture;"+
	      " uniform highp float ProcType;"+
	      " uniform highp float process;"+//0~1  1~2 2~3 3~4
	      " void main() {"+
	      "     if(ProcType<0.5){"+
	      "         highp vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"+
	      "         if(textureCoordinate.x<=process){"+
	      "            gl_FragColor = base;"+
	      "         }else{"+
	      "            highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"+
	      "            gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"+
	      "         }"+
	      "     }else if(ProcType<1.5){"+
	      "         highp vec2 texture = textureCoordinate.xy;"+
	      "         if (texture.x <= 0.5 && texture.y <= 0.5){"+ //左上区域
	      "             texture.x = texture.x + 0.25 ;"+
	      "             texture.y = texture.y + 0.25 ;"+
	      "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"+
	      "             if(process>0.99){"+
	      "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"+
	      "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"+
	      "             }else{"+
	      "                 gl_FragColor = base;"+
	      "             }"+
	      "         }else if (texture.y > 0.5 && texture.x <= 0.5 ){"+//左下区域
	      "             texture.x = texture.x + 0.25 ;"+
	      "             texture.y = texture.y - 0.25 ;"+
	      "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"+
	      "             if(process>2.99 || process<1.99){"+
	      "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"+
	      "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"+
	      "             }else{"+
	      "                 gl_FragColor = base;"+
	      "             }"+
	      "         }else if (texture.y > 0.5 && texture.x > 0.5){"+ //右下区域
	      "             texture.x = texture.x - 0.25 ;"+
	      "             texture.y = texture.y - 0.25 ;"+
	      "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"+
	      "             if(process<2.99){"+
	      "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"+
	      "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"+
	      "             }else{"+
	      "                 gl_FragColor = base;"+
	      "             }"+
	      "         }else{"+
	      "             texture.x = texture.x - 0.25 ;"+ //右上区域
	      "             texture.y = texture.y + 0.25 ;"+
	      "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"+
	      "             if(process>1.99 || process<0.99){"+
	      "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"+
	      "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"+
	      "             }else{"+
	      "                 gl_FragColor = base;"+
	      "             }"+
	      "         }"+
	      "     }else{"+
	      "        vec2 tex1 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98);\n"+
          "        vec2 tex2 = vec2(textureCoordinate.x*0.98,textureCoordinate.y*0.98+0.02);\n"+
          "        vec2 tex3 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98+0.02);\n"+
          "        vec4 textureColor = texture2D(inputImageTexture, textureCoordinate.xy);\n"+
          "        vec4 textureColorR = texture2D(inputImageTexture, tex1);\n"+
          "        vec4 textureColorG = texture2D(inputImageTexture, tex2);\n"+
          "        vec4 textureColorB = texture2D(inputImageTexture, tex3);\n"+
          "        vec4 whiteColor = vec4(1.0);\n"+
          "        vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n"+
          "        vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6), textureColor.a);\n"+
          "        vec4 textureColor2 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n"+
          "        vec4 fragColor2 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a* 0.6), fragColor1.a);\n"+
          "        vec4 textureColor3 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor2));\n"+
          "        gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a* 0.6), fragColor2.a);"+
	      "     } }";

	
		/**
		 * processLocation stays 0 until onInit looks it up; progress runs 0 to 1 for type 0 and 0
		 * to 4 for type 1.
		 */
		int processLocation = 0;
		float progress = 0.0f;
		
		int procTypeLocation = 0;
		/**
		 * 0 picks the wipe, 1 the quadrants, and 2 or more the glow; negative values also fall
		 * into the wipe branch.
		 */
		int procType = 0;
		boolean animating = false;
		boolean slow = false;
		
	public RegionGrayFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * Steps progress by 0.015 per call for type 0, wrapping back to 0 after 67 calls (0.015 × 67 =
	 * 1.005 > 1). Other types step by 0.05 and wrap past 4.0 after about 80 calls. When slow is
	 * set, both steps are halved.
	 */
	public void advance(){
		float fps = 1f;
		if (slow) {
			fps = 0.5f;
		}
		if (procType<1){
			progress += fps*0.015f;
			if (progress>1.0){
				progress = 0.0f;
			}
		}else{
			progress += fps*0.05f;
			if (progress>4.0){
				progress = 0.0f;
			}
		}
		setProgress(progress);
	}
	
	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	/**
	 * Sent as a float because the shader compares ProcType against 0.5 and 1.5 rather than testing
	 * integers.
	 */
	public void setProcType(int val){
		procType = val;
		
		setFloat(procTypeLocation,procType*1.0f);
	}
	
	public void setProgress(float val){
		progress = val;
		
		setFloat(processLocation,progress);
	}

	public void setSlow(boolean slow) {
		this.slow = slow;
	}
	
	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		// Advancing before the draw means each frame renders the newly stepped progress.
		if (animating) {
			advance();
		}
	}
	
	@Override
	public void onInit() {
		// Locations are looked up after super.onInit(); the stored progress and type are then sent
		// so values set before initialization reach this program.
		super.onInit();
		processLocation = GLES20.glGetUniformLocation(getProgram(), "process");
		procTypeLocation = GLES20.glGetUniformLocation(getProgram(), "ProcType");
		setProgress(progress);

		setProcType(procType);
	}
	
	
}
