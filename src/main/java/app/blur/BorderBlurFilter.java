/*
 * Builds and runs a two-texture GPU filter that draws the second texture inside a rectangle and
 * fills the band around it with a Gaussian blur of the first texture. create turns a blur radius
 * into a tap count, and buildShader writes a fragment shader with those taps unrolled. The shader
 * adds a gray frame that fades into the blur, with rounded corners. The setters keep the
 * rectangle, blur size and rotate flag in fields, and onInitialized pushes them into the uniforms
 * whose locations onInit looks up. onOutputSizeChanged refreshes the aspect uniform and the
 * per-texel step.
 */
package app.blur;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.TwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 *
 * 不断设置的是 imgRect,和texelOffset texelOffset 重要
 *
 *         边框模糊 的 着色器
 */
public class BorderBlurFilter extends TwoInputFilter {

	/**
	 * Uniform handles read from the linked program in onInit; they hold 0 until then.
	 */
	int texelOffsetLocation;

	int imgRectLocation;
	int aspectLocation;
	int rotateLocation;

	/**
	 * Cached rectangle (left, top, right, bottom), so onInitialized can upload it again; it
	 * defaults to the whole unit square.
	 */
	private float[] rectMin = new float[] { 0, 0 };
    private float[] rectMax = new float[] { 1, 1 };
    private int width = 0;
    private int height = 0;
	/**
	 * Set to 1 by setSourceTexture2 for 90 or 270 degree rotations and to 0 otherwise; the shader
	 * treats values below 0.5 as unrotated.
	 */
	float rotate = 0;
	private float blurSize = 1.0f;
	int direction = 0;

	/**
	 * The blur argument is not stored; only the generated shader source reaches the superclass.
	 */
	public BorderBlurFilter(String fragSh, int blur) {
		super(fragSh);
	}

	/**
	 * @param numberOfOptimizedOffsets
	 *            Number of optimized texture offsets. Neighbouring Gaussian
	 *            weights are merged in pairs so that bilinear texture fetches
	 *            reduce the number of texture samples read while doing the
	 *            blur. Below 1 a pass-through shader is returned.
	 * @param blurRadius
	 *            Gaussian sigma
	 * @return the fragment shader source
	 */
	private static String buildShader(int numberOfOptimizedOffsets, int blurRadius) {
        if (numberOfOptimizedOffsets < 1) { //如果不模糊,直接返回原图的着色器
            return "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }
        // One center tap plus n taps on each side; for blurRadius 2, create passes n = 6, so 7
        // weights are computed.
        int numberOfOffsets = numberOfOptimizedOffsets + 1;//偏移点的个数
		float[] standardGaussianWeights = new float[numberOfOffsets];

		float sumOfWeights = 0.0f;//加权算
		for (int i = 0; i < numberOfOffsets; i++) {
			// Only the center and one side are computed because the kernel is symmetric, so every
			// non-center weight counts twice in the sum.
			standardGaussianWeights[i] = (float) ((1.0 / Math.sqrt(2.0f * Math.PI * Math.pow(blurRadius, 2.0f)))
					* Math.exp(-Math.pow(i, 2.0f) / (2.0f * Math.pow(blurRadius, 2.0f))));

			if (i == 0) {
				sumOfWeights += standardGaussianWeights[i];
			} else {
				sumOfWeights += 2 * standardGaussianWeights[i];
			}
		}
        // Normalizing makes center + 2 × (other weights) equal 1, so the image does not brighten
        // or darken; for sigma 2 the center weight becomes about 0.1997.
        for (int i = 0; i < numberOfOffsets; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        // Rounds n/2 up, giving the number of merged tap pairs (n = 6 gives 3). Only the first 7
        // pairs are kept in the array below.
        int count = numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2);
        count = Math.min(count, 7);

        StringBuilder shaderString = new StringBuilder();
        shaderString.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n");
        // The shader scales x by aspect to match imgRect. t counts how many of the four 0.03-wide
        // edge bands the pixel falls in, at or beyond the rectangle. Any hit takes the blur
        // branch; otherwise the pixel shows the second texture.
        shaderString.append("uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform vec2 texelOffset;\n" +
                "uniform vec4 imgRect;\n" +
                "uniform float aspect;\n" +
                "uniform float rotate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main()\n" +
                "{\n" +
                "   float x0 = textureCoordinate.x * aspect;\n" +
                "   float t = step(x0,imgRect.r-0.0001 + 0.03) + step(textureCoordinate.y,imgRect.g-0.0001 + 0.03)  + step(imgRect.b+0.0001 - 0.03,x0) + step(imgRect.a+0.0001 - 0.03,textureCoordinate.y);\n" +
                "   if(t > 0.5){" +
                "       lowp vec4 sum = vec4(0.0);\n");

        // Two neighboring weights are merged into one fetch at their weighted-average offset, so
        // bilinear filtering blends both texels. For sigma 2, weights 0.8825 and 0.6065 at offsets
        // 1 and 2 give offset about 1.407.
        float[] optimizedGaussianOffsets = new float[count];
        for (int i = 0; i < count; i++) {
            float firstWeight = standardGaussianWeights[i * 2 + 1];
            float secondWeight = standardGaussianWeights[i * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            optimizedGaussianOffsets[i] = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
        }

        // The center tap uses the unmerged weight at index 0; each merged pair is then sampled
        // once on each side along texelOffset.
        shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]));
        for (int i = 0; i < count; i++) {
            float optimizedWeight = standardGaussianWeights[i * 2 + 1] + standardGaussianWeights[i * 2 + 2];
            float optimizedOffset = optimizedGaussianOffsets[i];
            shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
        }

        //超过7组的优化偏移在这里补上
        if (count < (numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2))) {
            // Pairs past the seventh are worked out inline, so together with the first loop every
            // pair up to index n is emitted. Index i*2+2 stays within the n+1 weights because
            // create only passes even n.
            for (int i = count; i < (numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2)); i++) {
                float firstWeight = standardGaussianWeights[i * 2 + 1];
                float secondWeight = standardGaussianWeights[i * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
                shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            }
        }

        // In the edge bands the blur is mixed with gray 0.2. It is fully gray at the rectangle's
        // inner 0.03 line and fully blurred 0.03 farther out. At corners the distance to the inner
        // corner point is used instead, which rounds them.
        shaderString.append("       if(x0 > imgRect.z - 0.03) {\n");
        shaderString.append("            if (textureCoordinate.y > imgRect.w - 0.03) {\n");
        shaderString.append("                float ds = distance(vec2(imgRect.z - 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03, ds);\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            } else if (textureCoordinate.y < imgRect.y + 0.03) {\n");
        shaderString.append("                float ds = distance(vec2(imgRect.z - 0.03, imgRect.y + 0.03), vec2(x0,textureCoordinate.y));\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03, ds);\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            } else {\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03,x0 - (imgRect.z - 0.03));\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            }\n");
        shaderString.append("        }else if(x0 < imgRect.x + 0.03){\n");
        shaderString.append("            if (textureCoordinate.y > imgRect.w - 0.03) {\n");
        shaderString.append("                float ds = distance(vec2(imgRect.x + 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03, ds);\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            } else if (textureCoordinate.y < imgRect.y+0.03) {\n");
        shaderString.append("                float ds = distance(vec2(imgRect.x + 0.03,imgRect.y+0.03), vec2(x0,textureCoordinate.y));\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03, ds);\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            } else {\n");
        shaderString.append("                float mixtmp = smoothstep(0.0, 0.03,imgRect.x + 0.03 - x0);\n");
        shaderString.append("                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("            }\n");
        shaderString.append("        }else if(textureCoordinate.y < imgRect.y + 0.03){\n");
        shaderString.append("            float mixtmp = smoothstep(0.0, 0.03,imgRect.y + 0.03 - textureCoordinate.y);\n");
        shaderString.append("            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n");
        shaderString.append("        }else if(textureCoordinate.y > imgRect.w - 0.03){\n");
        shaderString.append("            float mixtmp = smoothstep(0.0, 0.03,textureCoordinate.y - (imgRect.w - 0.03));\n");
        shaderString.append("            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n");
        // Inside, the second texture's coordinate is stretched so the inset margin maps to 0..1.
        // Example with aspect 1 and a left edge of 0.07: the margin is 0.1, so 0.1 maps to 0 and
        // 0.9 maps to 1. When rotated, the aspect division moves to the y margin.
        shaderString.append("        }"+ "   }else{" +
                "       float nx = 0.0;" +
                "       float ny = 0.0;" +
                "       if(rotate<0.5){" +
                "           nx = min(imgRect.r ,imgRect.b);\n" +
                "           ny = min(imgRect.g ,imgRect.a);\n" +
                "           nx = (nx + 0.03)/aspect;" +
                "           ny = ny + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }else{" +
                "           nx = min(imgRect.g ,imgRect.a);\n" +
                "           ny = min(imgRect.r ,imgRect.b);\n" +
                "           nx = nx + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (ny + 0.03)/aspect;" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }" +
                "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                "   }" +
                "}\n");
        return shaderString.toString();
	}

	/**
	 * The sample radius is the distance where the Gaussian weight falls to 1/256. For blurRadius 2
	 * that is sqrt(-8·ln(sqrt(8π)/256)) ≈ 5.61, floored to 5. Radii below 1 keep 0 and get the
	 * pass-through shader.
	 */
	public static BorderBlurFilter create(int blurRadius) {

		int numberOfOptimizedOffsets = 0;

		//高斯模糊
		if (blurRadius >= 1) {
			int calculatedSampleRadius = 0;
			//高斯图像采样半径: 权重降到 1/256 处离中心点的距离
			//高斯分布曲线公式
			float minimumWeightToFindEdgeOfSamplingArea = 1.0f / 256.0f;
			calculatedSampleRadius = (int) Math.floor(Math.sqrt(-2.0
					* Math.pow(blurRadius, 2.0)
					* Math.log(minimumWeightToFindEdgeOfSamplingArea
							* Math.sqrt(2.0 * Math.PI * Math.pow(blurRadius, 2.0)))));
			//采样半径取偶数
			calculatedSampleRadius += calculatedSampleRadius % 2;
			// An odd radius is bumped up by one (5 becomes 6), which keeps the radius even.
			numberOfOptimizedOffsets = calculatedSampleRadius;
		}

		//Generate the fragment shader for the number of required samples
		String fragmentShaderForThisBlur = buildShader(numberOfOptimizedOffsets, blurRadius);
		BorderBlurFilter ret = new BorderBlurFilter(fragmentShaderForThisBlur, blurRadius);

		return ret;
	}


	/**
	 * When renderFrameBuffer is set, the previously held second texture is deleted before it is
	 * replaced. A -1 id resets the rotation to normal. Otherwise the rotate uniform is updated and
	 * the inherited rotation and flip state is applied again.
	 */
	@Override
	public void setSourceTexture2(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer, boolean renderFrameBuffer) {
		if (renderFrameBuffer) {
			if (filterSourceTexture2 != -1) {
				GLES20.glDeleteTextures(1, new int[]{ filterSourceTexture2 }, 0);
			}
		}
		filterSourceTexture2 = textureId;
		if (textureId == -1) {
			setRotation(Rotation.NORMAL,false,false);
		} else {
			if(rotation==Rotation.ROTATION_90||rotation==Rotation.ROTATION_270){
				setRotate(1);
			}else{
				setRotate(0);
			}
			setRotation(rotation,flipHorizontal,flipVertical);
		}
	}

	/**
	 * The step is blurSize over outputWidth in texture units. For example, 1.0 / 720 ≈ 0.00139 per
	 * texel. Direction 0 steps along x and any other value steps along y.
	 */
	protected void updateTexelOffset() {
		if(direction == 0){
			setTexelOffset(blurSize / outputWidth, 0);
		}else{
			setTexelOffset(0, blurSize / outputWidth);
		}
	}

	/**
	 * The rect values are expected in the shader's space, with left and right scaled by aspect
	 * like x0.
	 */
	public void setRect(float left, float top, float right, float bottom) {
        rectMin = new float[]{left,top};
        rectMax = new float[]{right,bottom};
		setFloatVec4(imgRectLocation, new float[]{rectMin[0],rectMin[1],rectMax[0],rectMax[1]});
		updateTexelOffset();
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		setFloat(rotateLocation, this.rotate);
	}

	public void setTexelOffset(float x,float y) {
		setFloatVec2(texelOffsetLocation, new float[]{x,y});
	}

	public void setBlurSize(float bSize) {
		blurSize = bSize;
		updateTexelOffset();
	}
	@Override
	public void onInit() {
		super.onInit();
		updateTexelOffset();
		// Each name must match a uniform declared in the generated shader. The pass-through shader
		// declares none of them.
		texelOffsetLocation = GLES20.glGetUniformLocation(getProgram(),
				"texelOffset");
		imgRectLocation = GLES20.glGetUniformLocation(getProgram(),
				"imgRect");
		aspectLocation = GLES20.glGetUniformLocation(getProgram(),
				"aspect");
		rotateLocation = GLES20.glGetUniformLocation(getProgram(),
                "rotate");
	}

	/**
	 * Re-applies values stored by the setters before the program existed.
	 */
	@Override
	public void onInitialized() {
		super.onInitialized();
        setRect(rectMin[0],rectMin[1],rectMax[0],rectMax[1]);
		setRotate(rotate);
	}

    /**
     * Only the first size received is kept in width and height. The float cast avoids integer
     * division, so 1080×1920 gives aspect 0.5625.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if(this.width==0)this.width = width;
        if(this.height==0)this.height = height;
        updateTexelOffset();
        setFloat(aspectLocation, width/(float)height);
    }
}
