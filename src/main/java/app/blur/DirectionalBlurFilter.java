/*
 * Renders a one-axis Gaussian blur of the first input outside a rectangle, and inside it shows the
 * second input remapped to the rectangle's span. createFilter turns an integer sigma into an even
 * sample radius. createShaderSource bakes normalized Gaussian weights into GLSL, and the
 * constructor passes that source to the base class. Once the program exists, onInit looks up the
 * uniform locations and onInitialized replays the stored rectangle and rotation flag. updateOffset
 * sets the per-texel step along the axis chosen by direction, and runs again when the rectangle,
 * blur scale or output size changes; setSourceTexture2 swaps the inner texture and sets the rotate
 * flag from the base-class rotation.
 */
package app.blur;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.TwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/*
 * 直接模糊
 */

public class DirectionalBlurFilter extends TwoInputFilter {

    /**
     * Uniform locations, filled in onInit from the linked program; until then they hold 0.
     */
    int texelWidthHandle;
    int texelHeightHandle;
    int rectHandle;
    int rotateHandle;

    /**
     * Rectangle corners in texture coordinates, starting as the whole frame; kept so onInitialized
     * can upload them again to a newly built program.
     */
    private float[] rectMin = new float[] { 0, 0 };
    private float[] rectMax = new float[] { 1, 1 };
    /**
     * Record the first output size seen; onOutputSizeChanged writes them only while they are still
     * 0.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Value sent to the rotate uniform: setSourceTexture2 uses 1 for 90 or 270 degree rotation and
     * 0 otherwise, and the shader swaps its x and y margins when it is 0.5 or more.
     */
    float rotation = 0;

    /**
     * Multiplies the one-texel step in updateOffset, so 2 spreads every tap twice as far from the
     * centre.
     */
    private float blurScale = 1.0f;
    int direction = 0; // 0: 水平模糊，1： 垂直模糊

    /**
     * The blur size has already shaped the source built by createFilter; only that source reaches
     * the base class.
     */
    public DirectionalBlurFilter(String shader, int blurSize) {
        super(shader);
    }


    /**
     * Generates the fragment shader for radius r in texels and sigma Size. r must be even, because
     * each loop reads weights 2i+1 and 2i+2, and an odd r would index weights[r+1]. With r below 1
     * it returns a pass-through shader that only samples the first texture.
     */
    private static String createShaderSource(int r, int Size) {
        if (r < 1) {
            return "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }

        // Gaussian density at each distance 0..r. The centre counts once in the sum and every
        // other weight twice, because it is applied on both sides, so after dividing by sum all
        // taps total 1. For Size 1 and r 4 the weights are near 0.399, 0.242, 0.054, 0.0044 and
        // 0.0001.
        float[] weights = new float[r + 1];
        float sum = 0;
        for (int i = 0; i < r + 1; i++) {
            weights[i] = (float) (1 / (Math.sqrt(2 * Math.PI * Math.pow(Size, 2))) * Math.exp(-Math.pow(i, 2) / (2 * Math.pow(Size, 2))));
            if (i == 0) {
                sum += weights[i];
            } else {
                sum += weights[i] * 2;
            }
        }
        for (int i = 0; i < r + 1; i++) {
            weights[i] /= sum;
        }

        // Each loop merges two neighbouring taps, so r taps per side need r/2 loops, rounded up; r
        // 4 gives 2.
        int glslLoops = r / 2 + r % 2;
        int realLoops = glslLoops;
        // At most 7 pairs go through the first loop; further pairs are written by the remainder
        // loop with the same formula, so every pair up to glslLoops still reaches the shader.
        realLoops = Math.min(realLoops, 7);

        final StringBuilder fragmentShaderBuilder = new StringBuilder();
        // t adds one for each side the fragment lies beyond: before rectMin or past rectMax on
        // either axis. The 0.0001 margin makes points on the border count as inside, and any t
        // above 0.5 takes the blur path.
        fragmentShaderBuilder.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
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
                "       lowp vec4 sum = vec4(0.0);\n");

        // updateOffset leaves one component at 0, so every tap lies on a single row or column.
        fragmentShaderBuilder.append("       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");

        // Locale.ENGLISH keeps a dot as the decimal separator; a locale using a comma would emit
        // invalid GLSL.
        fragmentShaderBuilder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", weights[0]));

        float[] optimizedOffset = new float[realLoops];
        for (int i = 0; i < realLoops; i++) {
            // Weighted mean of the two tap distances, so one fetch there, with linear filtering
            // between texels, returns both taps in their proportions. For Size 1 the first pair
            // (0.242 at 1, 0.054 at 2) gives offset (0.242 + 0.108) / 0.296 ≈ 1.18 with weight
            // 0.296.
            optimizedOffset[i] = (weights[(i * 2) + 1] * ((i * 2) + 1) + weights[(i * 2) + 2] * ((i * 2) + 2)) / (weights[(i * 2) + 1] + weights[(i * 2) + 2]);
        }

        for (int i = 0; i < realLoops; i++) {
            float weight = weights[(i * 2) + 1] + weights[(i * 2) + 2];
            // Each merged sample is added at the same distance on both sides of the centre,
            // keeping the blur symmetric.
            fragmentShaderBuilder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset[i], weight));
            fragmentShaderBuilder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset[i], weight));
        }

        if (glslLoops > realLoops) {
            // 剩余的工作量
            for (int i = realLoops; i < glslLoops; i++) {
                float firstWeight = weights[i * 2 + 1];
                float secondWeight = weights[i * 2 + 2];
                float weight = firstWeight + secondWeight;
                float offset = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / weight;
                fragmentShaderBuilder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", offset, weight));
                fragmentShaderBuilder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", offset, weight));
            }
        }

        // Inside, the second texture is drawn. With m the smaller bound, (c - m) / (1 - 2m) maps
        // [m, 1 - m] onto [0, 1]; m 0.2 sends 0.2 to 0, 0.5 to 0.5 and 0.8 to 1, so the fit
        // matches the rectangle exactly only when it is centred. When rotate is 0.5 or more, the y
        // bounds set the x margin and the x bounds set the y margin.
        fragmentShaderBuilder.append("       gl_FragColor = sum;" +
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

                "}\n");
        return fragmentShaderBuilder.toString();
    }


    /**
     * Size is the Gaussian sigma in texels, and the radius is the largest distance whose density
     * still reaches 1/256. For Size 1 the root is about 3.04, floored to 3; a Size below 1 gives r
     * 0 and the pass-through shader.
     */
    public static DirectionalBlurFilter createFilter(int Size) {
        // compute the required radius from the sigma value (0.004 is the least-noticeable pixel color value change)
        int r = Size >= 1 ? (int) Math.floor(Math.sqrt(-2 * Math.pow(Size, 2) * Math.log(1 / 256f * Math.sqrt(2 * Math.PI * Math.pow(Size, 2))))) : 0;
        // generate the shader based on this config
        r = r + r % 2;

        String shaderString = createShaderSource(r, Size);
        return new DirectionalBlurFilter(shaderString, Size);
    }

    /**
     * With isSetBg, the texture currently held is deleted before the new id replaces it; -1 means
     * no texture and resets to NORMAL without flips. Otherwise 90 and 270 degree rotations set
     * rotate to 1 so the shader swaps margins. Then the base-class rotation is passed back to
     * setRotation with the current flip flags.
     */
    @Override
    public void setSourceTexture2(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isSetBg) {
        if(isSetBg) {
            if (filterSourceTexture2 != -1) {
                GLES20.glDeleteTextures(1, new int[]{
                        filterSourceTexture2
                }, 0);
            }
        }
        filterSourceTexture2 = textureId;
        if (filterSourceTexture2 == -1) {
            setRotation(Rotation.NORMAL, false, false);
        } else {
            if (super.rotation == Rotation.ROTATION_90
                    || super.rotation == Rotation.ROTATION_270) {
                setRotation(1f);
            } else {
                setRotation(0f);
            }
            setRotation(super.rotation, flipHorizontal, flipVertical);
        }
    }

    /**
     * The step is one output pixel in texture coordinates, scaled by blurScale: width 1080 and
     * scale 1 give about 0.000926 per unit of shader offset. It depends on the output size, so it
     * is recomputed whenever that changes.
     */
    protected void updateOffset() {
        if (direction == 0) {
            setFloat(texelWidthHandle, blurScale / outputWidth);
            setFloat(texelHeightHandle, 0);
        } else {
            setFloat(texelWidthHandle, 0);
            setFloat(texelHeightHandle, blurScale / outputHeight);
        }
    }

    /**
     * Arguments are min x, min y, max x, max y in texture coordinates, packed into imgRect as r,
     * g, b, a.
     */
    public void setRectangle(float x, float y, float x2, float y2) {
        rectMin = new float[]{x, y};
        rectMax = new float[]{x2, y2};
        setFloatVec4(rectHandle,new float[]{
                rectMin[0], rectMin[1], rectMax[0], rectMax[1]
        });
        updateOffset();
    }

    /**
     * Stored as well as uploaded, so onInitialized can restore it.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        setFloat(rotateHandle,rotation);
    }

    public void setBlurScale(float scale) {
        blurScale = scale;
        updateOffset();
    }

    @Override
    public void onInit()
    {
        super.onInit();
        updateOffset();
        // Names must match the uniforms declared in createShaderSource. The pass-through shader
        // declares none of them, so these return -1, and GL ignores uniform writes to location -1.
        texelWidthHandle=GLES20.glGetUniformLocation(getProgram(),"texelWidthOffset");
        texelHeightHandle=GLES20.glGetUniformLocation(getProgram(),"texelHeightOffset");
        rectHandle = GLES20.glGetUniformLocation(getProgram(),"imgRect");
        rotateHandle = GLES20.glGetUniformLocation(getProgram(),"rotate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Replays values set before this program existed, including the defaults.
        setRectangle(rectMin[0],rectMin[1], rectMax[0],rectMax[1]);
        setRotation(rotation);
    }

    /**
     * The step is recomputed after the base-class call because it is derived from the output size.
     */
    @Override
    public void onOutputSizeChanged(final int width,final int height) {
        super.onOutputSizeChanged(width, height);
        if (frameWidth == 0) {
            frameWidth = width;
        }
        if (frameHeight == 0) {
            frameHeight = height;
        }
        updateOffset();
    }
}
