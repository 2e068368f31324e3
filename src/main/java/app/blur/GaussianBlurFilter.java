/*
 * Builds a one-direction Gaussian blur whose tap count and weights are computed in Java from the
 * radius and written into the GLSL source as literals. createGaussianBlur picks the tap count, and
 * buildBlurShader normalizes the weights and folds neighboring taps into shared fetches. At draw
 * time, uniforms set the step between taps: one texel along y or x, scaled by blurSize. Another
 * uniform sets an inset that shrinks the sampled area toward the center.
 */
package app.blur;

import android.opengl.GLES20;

import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class GaussianBlurFilter extends GPUImageFilter {
    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int imgRectLocation;

    private float[] rectOrigin = new float[]{0.0f,0.0f};
    private float[] rectSize = new float[]{1.0f,1.0f};

    private int outputWidth = 0;
    private int outputHeight = 0;
    private float blurSize = 1f;

    /**
     * Any nonzero value makes updateOffsets step along X instead.
     */
    int direction = 0; // 0的时候 Y方向卷积

    public static GaussianBlurFilter createGaussianBlur(int radius){
        // Vertex Shader
        String vertex = "attribute vec4 position;\n" +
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

        // Calculate X Count
        int gaussianXCount;
        // Finds the distance at which the Gaussian density with sigma = radius drops to 1/256. For
        // radius 4: sqrt(-32 * ln(sqrt(2π*16)/256)) ≈ sqrt(103.7) ≈ 10.18, floored to 10. From a
        // radius of about 103 upward the log turns positive, sqrt gives NaN and the int cast gives
        // 0, so the plain copy shader is built.
        if (radius >= 1) {
            double xValue = radius;
            int count = (int) Math.floor(Math.sqrt(-2 * Math.pow(xValue, 2) * Math.log(
                    (1F / 256F) *
                            Math.sqrt(2 * Math.PI * Math.pow(xValue, 2)))));
            // Odd counts are rounded up to even; radius 1 gives 3, which becomes 4.
            gaussianXCount = count + (count % 2);
        } else {
            // A radius below 1 gives no taps and so the copy shader.
            gaussianXCount = 0;
        }
        String fragmentShader = buildBlurShader(gaussianXCount, radius);


        return new GaussianBlurFilter(vertex,fragmentShader,radius);
    }

    /**
     * The second argument is used directly as the standard deviation.
     */
    private static String buildBlurShader(int xCount, int xVarianceTimes10){
        if(xCount<1) return "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
        double xValue = xVarianceTimes10;
        //计算高斯系数
        int count = xCount + 1;
        // Weights for offsets 0..xCount. Offset 0 is counted once in the sum and every other
        // offset twice, since each is sampled on both sides, so after the division the whole
        // symmetric kernel sums to 1.
        float[] gaussianXCoefficient = new float[count];
        float gaussianSum = 0.0f;
        for (int i = 0; i < count; i++) {
            gaussianXCoefficient[i] = (float)((1 / Math.sqrt(2 * Math.PI * Math.pow(xValue, 2)))
                    * Math.exp(-Math.pow(i, 2) / (2 * Math.pow(xValue, 2))));
            if (i == 0) {
                gaussianSum += gaussianXCoefficient[i];
            } else {
                gaussianSum += 2.0 * gaussianXCoefficient[i];
            }
        }
        for (int i = 0; i < count; i++) {
            gaussianXCoefficient[i] = gaussianXCoefficient[i] / gaussianSum;
        }

        // Number of tap pairs, rounded up; the even count 10 gives 5 pairs covering offsets 1..10.
        int ajiao = (xCount / 2 + xCount % 2);
        // Up to 7 pairs use offsets precomputed in the array below; any further pairs are computed
        // inline in the later loop.
        int chuliaozhe = Math.min(ajiao, 7);
        StringBuilder shader = new StringBuilder();
        // The shader maps the coordinate into [minx, 1 - minx], where minx is the larger of
        // imgRect's x and y. With minx = 0.1, 0 maps to 0.1 and 1 to 0.9.
        shader.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform vec4 imgRect;\n" +
                "void main()\n" +
                "{\n" +
                "       lowp vec4 sum = vec4(0.0);\n" +
                "       float minx = max(imgRect.r,imgRect.g);\n" +
                "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*minx)+minx, textureCoordinate.y*(1.0 - 2.0*minx)+minx);\n");
        shader.append("" +
                "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");

        // Locale.ENGLISH keeps a dot as the decimal separator, so the literals stay valid GLSL
        // whatever the device locale.
        shader.append(String.format(Locale.ENGLISH,
                "       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n",
                gaussianXCoefficient[0]));
        float[] yanHuanChangDu = new float[chuliaozhe];
        for (int i = 0; i < chuliaozhe; i++) {
            // Merges the taps at offsets 2i+1 and 2i+2 into one fetch at their weighted mean
            // offset; with linear texture filtering that fetch blends both texels in the right
            // ratio. Weights 0.2 and 0.1 give offset (0.2 + 0.2) / 0.3 ≈ 1.333 and weight 0.3.
            yanHuanChangDu[i] =(gaussianXCoefficient[i*2+1]*(i*2+1) + gaussianXCoefficient[i*2+2]*(i*2+2)) /
                    (gaussianXCoefficient[i*2+1]+gaussianXCoefficient[i*2+2]);
        }
        for (int i = 0; i < chuliaozhe; i++) {
            float  jishu = gaussianXCoefficient[i * 2 + 1] + gaussianXCoefficient[i * 2 + 2];
            shader.append(String.format(Locale.ENGLISH,
                    "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n",
                    yanHuanChangDu[i], jishu));
            shader.append(String.format(Locale.ENGLISH,
                    "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n",
                    yanHuanChangDu[i], jishu));
        }
        if (ajiao > chuliaozhe) {
            for (int i = chuliaozhe; i < ajiao; i++) {
                float jishu = gaussianXCoefficient[i * 2 + 1] + gaussianXCoefficient[i * 2 + 2];
                float gg = (gaussianXCoefficient[i * 2 + 1] * (i * 2 + 1) + gaussianXCoefficient[i * 2 + 2] * (i * 2 + 2)) / jishu;
                shader.append(String.format(Locale.ENGLISH,
                        "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n",
                        gg, jishu));
                shader.append(String.format(Locale.ENGLISH,
                        "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n",
                        gg, jishu));
            }
        }
        shader.append("" +
                "       gl_FragColor = sum;\n" +
                "}\n");
        return shader.toString();
    }

    public GaussianBlurFilter(String VERTEX_SHADER, String FRAGMENT_SHADER, int radius) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * The step is blurSize over the size in pixels, e.g. 1/1080 for a 1080-pixel height; blurSize
     * 2 doubles the tap spacing.
     */
    protected void updateOffsets(){
        if(direction==0) {
            setFloat(texelWidthOffsetLocation, 0.0f);
            // Uses this class's size fields, which hide the base class's. Before the first size
            // change this can divide by 0.
            setFloat(texelHeightOffsetLocation, blurSize / outputHeight);
        }else{
            setFloat(texelWidthOffsetLocation, blurSize / outputWidth);
            setFloat(texelHeightOffsetLocation, 0.0f);
        }
    }

    /**
     * Sends x, y, w, h as imgRect, though the shader reads only the first two.
     */
    public void setRect(float x, float y, float w, float h){
        rectOrigin = new float[]{x,y};
        rectSize = new float[]{w,h};
        setFloatVec4(imgRectLocation, new float[]{rectOrigin[0], rectOrigin[1], rectSize[0], rectSize[1]});
        updateOffsets();
    }

    public void setBlurSize(float v){
        blurSize = v;
        updateOffsets();
    }

    @Override
    public void onInit(){
        super.onInit();
        updateOffsets();
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(getProgram(),"imgRect");
    }

    @Override
    public void onInitialized(){
        super.onInitialized();
        // Sends the stored rect once the locations are known, which also resends the offsets.
        setRect(rectOrigin[0], rectOrigin[1], rectSize[0], rectSize[1]);
    }
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // The latest size seen is kept in these fields, which updateOffsets reads.
        outputWidth = width;
        outputHeight = height;
        // Recomputed at once so the step stays tied to the new size.
        updateOffsets();
    }
}
