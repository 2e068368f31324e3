/*
 * Draws a one-direction Gaussian blur of the first input everywhere outside a rectangle, and shows
 * the second (external) texture stretched into that rectangle. The static create derives a sample
 * radius from the blur sigma, and buildShader bakes the normalized weights and paired tap offsets
 * into GLSL as constants. At runtime the instance only pushes uniforms: imgRect, rotate and a
 * per-texel step that updateOffsets recomputes whenever the blur scale, rectangle or output size
 * changes. Uniform locations are looked up in onInit, and the stored rectangle and rotation are
 * pushed again in onInitialized.
 */
package app.gpu;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.TwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GalleryTopAdapter extends TwoInputFilter {
    /**
     * Uniform locations filled in onInit; they stay 0 until then.
     */
    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int imgRectLocation;
    int rotateLocation;
    /**
     * Rectangle corners in normalized texture coordinates, by default the whole frame (0..1). They
     * are kept in fields so onInitialized can push them again.
     */
    private float[] imgRectMin = new float[] {0, 0} ;
    private float[] imgRectMax = new float[] {1, 1} ;
    /**
     * Set from the first nonzero output size only; later size changes leave them unchanged.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * 1 when the second texture is shown rotated by 90 or 270 degrees, 0 otherwise. Kept so
     * onInitialized can reapply it.
     */
    float rotateValue = 0;

    /**
     * Multiplier on the one-texel step: 1 samples at whole-texel spacing, 2 spreads every tap
     * twice as far.
     */
    private float blurSize = 1.f;
    // 0 = horizontal, otherwise vertical
    int blurDirection = 0;


    /**
     * radius is the number of taps on each side of the centre and blurRadius the Gaussian sigma. A
     * radius below 1 returns a plain pass-through shader that declares none of the uniforms this
     * class sets.
     */
    private static String buildShader(int radius, int blurRadius) {
        if (radius < 1) {
            return "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }

        // First, generate the normal Gaussian weights for a given radius
        float[] standardGaussianWeights = new float[radius + 1];
        // The kernel is symmetric, so the centre weight counts once and each side weight twice.
        // After normalizing, w0 + 2*(w1+...+wr) = 1.
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // Gaussian density at distance i for sigma blurRadius.
            standardGaussianWeights[currentGaussianWeightIndex] = (float)
                    (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(blurRadius, 2.0)) *
                            Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(blurRadius, 2.0))));

            if (currentGaussianWeightIndex == 0)
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            else
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
        }

        // Next, normalize these weights so that the whole kernel sums to one
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] /= sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(radius / 2 + (radius % 2), 7);
        // Each pair of adjacent taps (2k+1, 2k+2) becomes one linearly filtered read. That gives
        // ceil(radius/2) reads per side, of which only the first seven are stored here; radius 6
        // gives 3.
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            // The read falls between the two texels, weighted by their weights, so bilinear
            // filtering returns their weighted mix. Example: w1=0.2 and w2=0.1 give offset
            // (0.2*1+0.1*2)/0.3 = 1.333 with combined weight 0.3.
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        // The four step() calls count the sides of imgRect that the fragment lies beyond by more
        // than 0.0001. t > 0.5 selects the blurred branch; otherwise the fragment is inside the
        // rectangle.
        String shaderString = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "uniform vec4 imgRect;\n" +
                "uniform float rotate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main()\n" +
                "{\n" +
                "   float t = step(textureCoordinate.x,imgRect.r-0.0001) + step(textureCoordinate.y,imgRect.g-0.0001)  + step(imgRect.b+0.0001,textureCoordinate.x) + step(imgRect.a+0.0001,textureCoordinate.y);\n" +
                "   if(t > 0.5){" +
                "       lowp vec4 sum = vec4(0.0);\n" +
                "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

        // Inner texture loop
        shaderString += String.format(Locale.ENGLISH,
                "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n",
                standardGaussianWeights[0]);

        // Emits a symmetric pair of reads, forward and backward along singleStepOffset, both using
        // the pair's combined weight.
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float totalWeight = firstWeight + secondWeight;
            float offset = optimizedGaussianOffsets[currentBlurCoordinateIndex];

            shaderString += String.format(Locale.ENGLISH,
                    "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n",
                    offset, totalWeight);
            shaderString += String.format(Locale.ENGLISH,
                    "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n",
                    offset, totalWeight);
        }

        // Offsets beyond the first seven are emitted here
        if (numberOfOptimizedOffsets < radius / 2 + (radius % 2)) {
            // Offsets past the stored seven are recomputed inline with the same formula. For
            // blurRadius 8, create gives radius 18, which is 9 pairs, so pairs 7 and 8 come from
            // here.
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < radius / 2 + (radius % 2); currentOverlowTextureRead++) {
                float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                float totalWeight = firstWeight + secondWeight;
                float offset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / totalWeight;

                shaderString += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", offset, totalWeight);
                shaderString += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", offset, totalWeight);
            }
        }


        // Inside the rectangle, textureCoordinate2 is remapped to 0..1, using the smaller edge
        // coordinate as an equal margin on both sides. For a rectangle from 0.1 to 0.9, nx =
        // (x-0.1)/0.8. With rotate set, the x and y margins are taken from the other axis.
        shaderString += "       gl_FragColor = sum;" +
                "   }else{" +
                "       float nx = 0.0;" +
                "       float ny = 0.0;" +
                "       if(rotate<0.5){" +
                "           nx = min(imgRect.r ,imgRect.b);\n" +
                "           ny = min(imgRect.g ,imgRect.a);\n" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }else{" +
                "           nx = min(imgRect.g ,imgRect.a);\n" +
                "           ny = min(imgRect.r ,imgRect.b);\n" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }" +
                "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                "   }" +
                "}\n";

        return shaderString;
    }
    /**
     * Finds the distance at which the Gaussian density falls to 1/256 and floors it. Example:
     * blurRadius 2 gives sqrt(31.46)=5.61, then 5, then 6 after the even adjustment, which is 3
     * paired reads. Near sigma 102 and above, the log argument reaches 1 or more, the square root
     * gives 0 or NaN, the int cast yields 0, and the pass-through shader is used.
     */
    public static GalleryTopAdapter create(int blurRadius) {
        int radius = 0;
        if (blurRadius >= 1) {
            int calculatedSampleRadius = 0;
            float minimumWeigtToFindEdgeOfSamplingArea = 1 / 256.0f;
            calculatedSampleRadius = (int)Math.floor(Math.sqrt(-2.0 * Math.pow(blurRadius, 2.0) * Math.log(minimumWeigtToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(blurRadius, 2.0)))));
            // Rounds an odd radius up to even (5 becomes 6), so the pairs 2k+1, 2k+2 cover it
            // exactly.
            calculatedSampleRadius += calculatedSampleRadius % 2;
            radius = calculatedSampleRadius;
        }
        String shader = buildShader(radius, blurRadius);
        return new GalleryTopAdapter(shader, blurRadius);
    }

    public GalleryTopAdapter(String fragmentShaderInput,int blurRadius) {
        super( fragmentShaderInput);
    }
    /**
     * A texture id of -1 means there is no second texture.
     */
    @Override
    public void setSourceTexture2(int texture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isExternalOES) {
        // For an external texture, the previously stored id is deleted with GL before being
        // replaced, so this filter releases the old id.
        if (isExternalOES && (filterSourceTexture2 != -1)) {
            int[] textures = new int[1];
            textures[0] = filterSourceTexture2;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        filterSourceTexture2 = texture;
        // With no second texture, rotation resets to normal and unflipped.
        if (texture == -1) {
            setRotation(Rotation.NORMAL, false, false);
        } else {
            // A quarter-turn swaps which rectangle axis supplies the x margin in the shader, so
            // rotate is set before the current rotation and flips are applied again.
            if ((rotation == Rotation.ROTATION_90) || (rotation == Rotation.ROTATION_270)) {
                setRotate(1);
            } else {
                setRotate(0);
            }
            setRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    /**
     * The blur runs along one axis only. The step is blurSize divided by the output size in
     * pixels: width 1080 with blurSize 1 gives 1/1080 across and 0 down.
     */
    protected void updateOffsets() {
        if (blurDirection == 0) {

            //horizontal
            setFloat(texelWidthOffsetLocation, blurSize / outputWidth);
            setFloat(texelHeightOffsetLocation, 0);
        } else {
            //vertical
            setFloat(texelWidthOffsetLocation, 0);
            setFloat(texelHeightOffsetLocation, blurSize / outputHeight);
        }
    }

    /**
     * Values go to the shader as (x1, y1, x2, y2) without reordering. The outside test treats the
     * first pair as the lower bounds, so x1 <= x2 and y1 <= y2 are expected.
     */
    public void setImgRect(float x1,float y1, float x2,float y2) {
        imgRectMin[0] = x1;
        imgRectMin[1] = y1;
        imgRectMax[0] = x2;
        imgRectMax[1] = y2;
        setFloatVec4(imgRectLocation, new float[]{imgRectMin[0],imgRectMin[1],imgRectMax[0],imgRectMax[1]});
        updateOffsets();
        return;
    }

    /**
     * Values of 0.5 and above select the swapped-axis branch in the shader.
     */
    public void setRotate(float rotate) {
        rotateValue = rotate;
        setFloat(rotateLocation, rotate);
    }

    public void setBlurScale(float scale) {
        blurSize = scale;
        updateOffsets();
    }



    // Binds the second (external OES) texture to unit 3
    @Override
    protected void onPreDraw() {
        // A missing second texture is only logged; binding and drawing still go ahead.
        if(filterSourceTexture2==-1){
            Log.i("GLES", GalleryTopAdapter.class.getName() + " filterSourceTexture2:"+filterSourceTexture2);
        }

        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // The second sampler reads from unit 3, matching the value given to glUniform1i below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(0x8D65, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        ((Buffer) texture2CoordinatesBuffer).position(0);
        // The buffer is rewound so the attribute pointer reads from its first coordinate.
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);

    }

    @Override
    public void onInit() {
        super.onInit();
        // updateOffsets runs before the uniform locations below are fetched. The values are
        // applied later, when onInitialized() calls setImgRect.
        updateOffsets();
        // The names match the uniforms in the generated shader. With the pass-through shader they
        // return -1, and GL ignores uniform writes to -1.
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(getProgram(), "imgRect");
        rotateLocation = GLES20.glGetUniformLocation(getProgram(), "rotate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Locations are valid now, so the stored rectangle and rotation reach the program here.
        setImgRect(imgRectMin[0],imgRectMin[1],imgRectMax[0],imgRectMax[1]);
        setRotate(rotateValue);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The texel step depends on the output size, so the offsets are recomputed.
        super.onOutputSizeChanged(width, height);
        if (imageWidth == 0) {
            imageWidth  = width;
        }
        if (imageHeight == 0){
            imageHeight = height;
        }
        updateOffsets();
    }
}
