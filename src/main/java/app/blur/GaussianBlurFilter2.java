/*
 * Builds and runs a single-pass, one-direction Gaussian blur whose shader is generated for a given
 * blur radius. Before blurring, the shader zooms into the image center by a margin derived from
 * the rectangle's left and top edges. create picks the tap count and builds the vertex and
 * fragment shaders. onInit finds the uniform locations, and setRect, setBlurSize and
 * onOutputSizeChanged keep the uniforms in step with the stored rectangle, blur size and output
 * size.
 */
package app.blur;

import android.opengl.GLES20;

import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 *         高斯模糊
 */
public class GaussianBlurFilter2 extends GPUImageFilter {

	/**
	 * Uniform handles looked up in onInit; only one of the two offsets is nonzero at a time.
	 */
	int texelWidthOffsetLocation;
	int texelHeightOffsetLocation;

	int imgRectLocation;
	int aspectLocation;

	/**
	 * Cached rectangle re-uploaded in onInitialized; it defaults to the whole unit square.
	 */
	private float[] rectMin = new float[] { 0, 0 };
    private float[] rectMax = new float[] { 1, 1 };
    private int width = 0;
    private int height = 0;
	
	private float blurSize = 1.0f;
	int direction = 0;

	/**
	 * The blur argument is not stored; only the two shader sources reach the superclass.
	 */
	public GaussianBlurFilter2(String vertexSh, String fragSh, int blur) {
		super(vertexSh, fragSh);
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

        // For blurRadius 1, create passes n = 4, so 5 weights (center plus 4 on one side) are
        // computed.
        int numberOfOffsets = numberOfOptimizedOffsets + 1;//偏移点的个数
		/*********************** Generate the normal and gaussian weights for the number of blur radii *******************/
		float[] standardGaussianWeights = new float[numberOfOffsets];

		/**
		 * Gaussian distribution as a function of distance from the center of the curve.
		 * 计算完所有点后，对每个点的权重进行归一化处理
		 **/
		float sumOfWeights = 0.0f;//加权算
		for (int i = 0; i < numberOfOffsets; i++) {
			standardGaussianWeights[i] = (float) ((1.0 / Math.sqrt(2.0f * Math.PI * Math.pow(blurRadius, 2.0f)))
					* Math.exp(-Math.pow(i, 2.0f) / (2.0f * Math.pow(blurRadius, 2.0f))));

			if (i == 0) {
				sumOfWeights += standardGaussianWeights[i];
			} else {
				sumOfWeights += 2 * standardGaussianWeights[i];
			}
		}
        // After normalizing, center + 2 × (other weights) equals 1, so brightness is preserved.
        for (int i = 0; i < numberOfOffsets; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        // Rounds n/2 up (n = 4 gives 2 merged pairs). Pairs beyond 7 are emitted by the second
        // loop below.
        int count = numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2);
        count = Math.min(count, 7);

        // 计算优化的offset和权重
        StringBuilder shaderString = new StringBuilder();
        shaderString.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n");
        // maxScale takes the larger of the left margin (divided by aspect) and the top margin.
        // Coordinates are then squeezed into [maxScale, 1 − maxScale]; with maxScale 0.1, 0 maps
        // to 0.1 and 1 maps to 0.9, which zooms into the center.
        shaderString.append("uniform sampler2D inputImageTexture;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "uniform float aspect;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform vec4 imgRect;\n" +
                "void main()\n" +
                "{\n" +
                "       lowp vec4 sum = vec4(0.0);\n" +
                "       float maxScale = max(imgRect.r / aspect,imgRect.g);\n" +
                "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*maxScale)+maxScale, textureCoordinate.y*(1.0 - 2.0*maxScale)+maxScale);\n" +
                "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
        // Each pair's offset is its two weights' weighted average, so one bilinear fetch covers
        // two texels.
        float[] optimizedGaussianOffsets = new float[count];
        for (int i = 0; i < count; i++) {
            float firstWeight = standardGaussianWeights[i * 2 + 1];
            float secondWeight = standardGaussianWeights[i * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            optimizedGaussianOffsets[i] = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
        }

        // All taps read around newCoor, so the blur follows the zoomed coordinate.
        shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n", standardGaussianWeights[0]));
        for (int i = 0; i < count; i++) {
            float optimizedWeight = standardGaussianWeights[i * 2 + 1] + standardGaussianWeights[i * 2 + 2];
            float optimizedOffset = optimizedGaussianOffsets[i];
            shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
        }

        //超过7组的优化偏移在这里补上
        if (count < (numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2))) {
            // Adds the pairs the capped loop skipped. The even n from create keeps index i*2+2 at
            // or below n.
            for (int i = count; i < (numberOfOptimizedOffsets / 2 + (numberOfOptimizedOffsets % 2)); i++) {
                float firstWeight = standardGaussianWeights[i * 2 + 1];
                float secondWeight = standardGaussianWeights[i * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
                shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            }
        }

        // Footer
        shaderString.append("       gl_FragColor = sum;\n");
        shaderString.append("}\n");
        return shaderString.toString();
	}

	public static GaussianBlurFilter2 create(int blurRadius) {

		int numberOfOptimizedOffsets = 0;

		//高斯模糊
		if (blurRadius >= 1) {
			int calculatedSampleRadius = 0;
			//高斯图像采样半径: 权重降到 1/256 处离中心点的距离
			//高斯分布曲线公式
			float minimumWeightToFindEdgeOfSamplingArea = 1.0f / 256.0f;
			// The radius is where the Gaussian weight drops to 1/256. For blurRadius 1 that is
			// about 3.04, floored to 3 and then made even as 4.
			calculatedSampleRadius = (int) Math.floor(Math.sqrt(-2.0
					* Math.pow(blurRadius, 2.0)
					* Math.log(minimumWeightToFindEdgeOfSamplingArea
							* Math.sqrt(2.0 * Math.PI * Math.pow(blurRadius, 2.0)))));
			//采样半径取偶数
			calculatedSampleRadius += calculatedSampleRadius % 2;
			numberOfOptimizedOffsets = calculatedSampleRadius;
		}

		//Generate the fragment shader for the number of required samples
		String fragmentShaderForThisBlur = buildShader(numberOfOptimizedOffsets, blurRadius);
		
		// Positions are multiplied by the transformMatrix uniform; the texture coordinate passes
		// through unchanged.
		String vertexShaderForTest = "attribute vec4 position;\n" +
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
			"}";
		GaussianBlurFilter2 ret = new GaussianBlurFilter2(vertexShaderForTest, fragmentShaderForThisBlur, blurRadius);
		return ret;
	}

	/**
	 * Direction 0 blurs vertically, stepping blurSize over outputHeight; any other value blurs
	 * horizontally over outputWidth. For example, 1.0 / 1280 ≈ 0.00078.
	 */
	protected void updateOffsets() {
		if(direction == 0){
			setFloat(texelWidthOffsetLocation, 0);
			setFloat(texelHeightOffsetLocation, blurSize / outputHeight);
		}else{
			setFloat(texelWidthOffsetLocation, blurSize / outputWidth);
			setFloat(texelHeightOffsetLocation, 0);
		}
	}

	/**
	 * Only left and top reach the shader's maxScale; right and bottom are uploaded but not read
	 * there.
	 */
	public void setRect(float left, float top, float right, float bottom) {
        rectMin = new float[]{left,top};
        rectMax = new float[]{right,bottom};
		setFloatVec4(imgRectLocation, new float[]{rectMin[0],rectMin[1],rectMax[0],rectMax[1]});
		updateOffsets();
	}
	public void setBlurSize(float bSize) {
		blurSize = bSize;
		
		updateOffsets();
	}
	@Override
	public void onInit() {
		super.onInit();
		updateOffsets();
		texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(),
				"texelWidthOffset");
		texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(),
				"texelHeightOffset");
		imgRectLocation = GLES20.glGetUniformLocation(getProgram(),
				"imgRect");
		aspectLocation = GLES20.glGetUniformLocation(getProgram(),
				"aspect");
	}

	/**
	 * Pushes the rect cached before initialization into the new program.
	 */
	@Override
	public void onInitialized() {
		super.onInitialized();
        setRect(rectMin[0],rectMin[1],rectMax[0],rectMax[1]);
	}

    /**
     * Only the first size is kept in width and height. Aspect is width over height as a float, so
     * 720×1280 gives 0.5625.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if(this.width==0)this.width = width;
        if(this.height==0)this.height = height;
        updateOffsets();
        setFloat(aspectLocation, width/(float)height);
    }
}
