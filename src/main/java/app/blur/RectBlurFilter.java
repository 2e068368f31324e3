/*
 * Blurs the first input along one axis outside a rectangle, and inside it shows an external OES
 * texture remapped to the rectangle's span. A 0.03-wide band along the rectangle's inner edges
 * fades the blur into dark grey, with rounded corners. createFilter derives an even sample radius
 * from an integer sigma, and createShaderSource bakes normalized Gaussian weights into GLSL. The
 * fragment x is multiplied by the aspect uniform, which onOutputSizeChanged sets to width over
 * height, before it is compared with the rectangle. onPreDraw binds the second texture as external
 * OES on unit 3; onInit, onInitialized and the setters keep the uniforms in step with the stored
 * fields.
 */
package app.blur;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.nordavia.lib.filter.gpu.father.TwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class RectBlurFilter extends TwoInputFilter {

    /**
     * Location of the vec2 texelOffset uniform; updateOffset keeps one component at 0, so the blur
     * runs along a single axis.
     */
    int texelOffsetHandle;

    /**
     * Uniform locations, filled in onInit; until then they hold 0.
     */
    int rectHandle;
    int aspectHandle;
    int rotateHandle;

    /**
     * Rectangle corners: x in aspect-scaled units (texture x times width over height), y in
     * texture coordinates. They are kept so onInitialized can upload them again.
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
     * Rotate flag: 1 for 90 or 270 degree rotation, from setSourceTexture2, and the shader swaps
     * axes at 0.5 or more.
     */
    float rotation = 0;

    /**
     * Multiplies the one-texel step in updateOffset.
     */
    private float blurScale = 1.0f;
    int direction = 0; // 0: 水平模糊，1： 垂直模糊

    /**
     * The blur size has already shaped the source built by createFilter; only that source reaches
     * the base class.
     */
    public RectBlurFilter(String shader, int blurSize) {
        super(shader);
    }


    /**
     * Builds the shader for even radius r and sigma Size. Each loop reads weights 2i+1 and 2i+2,
     * so an odd r would index weights[r+1]. A radius below 1 returns a pass-through shader
     * sampling only the first texture.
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

        // Gaussian weights, with the centre counted once and the rest twice because they apply on
        // both sides; dividing by sum makes them total 1. For Size 2 and r 6 they are near 0.200,
        // 0.176, 0.121, 0.065, 0.027, 0.009 and 0.002.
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

        // One loop per pair of taps, rounded up; r 6 gives 3.
        int glslLoops = r / 2 + r % 2;
        int realLoops = glslLoops;
        // Pairs beyond the first 7 are written by the remainder loop below with the same formula,
        // so none are dropped.
        realLoops = Math.min(realLoops, 7);

        // The extension line must come first for samplerExternalOES. Multiplying x by aspect puts
        // x and y in the same units of output height, so 0.03 is the same pixel width on both
        // axes. The t test pulls each edge 0.03 inward, so a band just inside the rectangle takes
        // the blur path.
        String optimizedGLSL = "#extension GL_OES_EGL_image_external : require\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n" +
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
                "       lowp vec4 sum = vec4(0.0);\n" +

                String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", weights[0]);

        // 优化会导致精度降低，使用中心对称取均值的方式，最大限度减少精度问题
        float[] optimizedOffset = new float[realLoops];
        for (int i = 0; i < realLoops; i++) {
            // Weighted mean distance of a tap pair, sampled once with linear filtering. For Size 2
            // the first pair (0.176 at 1, 0.121 at 2) gives offset (0.176 + 0.242) / 0.297 ≈ 1.41
            // with weight 0.297.
            optimizedOffset[i] = (weights[(i * 2) + 1] * ((i * 2) + 1) + weights[(i * 2) + 2] * ((i * 2) + 2)) / (weights[(i * 2) + 1] + weights[(i * 2) + 2]);
        }

        for (int i = 0; i < realLoops; i++) {
            float weight = weights[(i * 2) + 1] + weights[(i * 2) + 2];

            // Locale.ENGLISH keeps a dot as the decimal separator, which GLSL needs.
            String part1 = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset[i], weight);

            optimizedGLSL += part1;

            part1 = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset[i], weight);

            optimizedGLSL += part1;
        }

        if (glslLoops > realLoops) {
            // 剩余的工作量
            for (int i = realLoops; i < glslLoops; i++) {
                float firstWeight = weights[i * 2 + 1];
                float secondWeight = weights[i * 2 + 2];
                float weight = firstWeight + secondWeight;
                // Same merged offset as above, for pairs past the first 7.
                float offset = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / weight;

                String part1 = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", offset, weight);

                optimizedGLSL += part1;

                part1 = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", offset, weight);

                optimizedGLSL += part1;
            }
        }

        // Every fragment on the blur path falls into one branch: the right or left side first,
        // with its corner cases, then top, then bottom. Colour mixes from grey 0.2 at the inner
        // edge, 0.03 inside the rectangle, to the plain blur at the rectangle edge and beyond.
        // Corners use the distance to the inner corner point, giving round arcs, and alpha is set
        // to 1.
        optimizedGLSL += "       if(x0 > imgRect.z - 0.03) {\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y + 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03, imgRect.y + 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,x0 - (imgRect.z - 0.03));\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(x0 < imgRect.x + 0.03){\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y+0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.y+0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,imgRect.x + 0.03 - x0);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(textureCoordinate.y < imgRect.y + 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,imgRect.y + 0.03 - textureCoordinate.y);\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }else if(textureCoordinate.y > imgRect.w - 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,textureCoordinate.y - (imgRect.w - 0.03));\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }   }else{" +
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

                "}\n";

        // In the inside branch, m is the smaller bound plus 0.03, with the aspect-scaled x bound
        // divided by aspect, and (c - m) / (1 - 2m) maps [m, 1 - m] onto [0, 1]. Aspect 0.5 and
        // min x 0.1 give m 0.26, so 0.26 maps to 0 and 0.74 to 1. Rotate swaps which bounds feed x
        // and y.
        return optimizedGLSL;
    }


    /**
     * The radius is the largest distance whose Gaussian density still reaches 1/256, rounded up to
     * even. For Size 2 the root is about 5.61, floored to 5 and raised to 6; a Size below 1 gives
     * 0 and the pass-through shader.
     */
    public static RectBlurFilter createFilter(int Size) {
        // compute the required radius from the sigma value (0.004 is the least-noticeable pixel color value change)
        int r = Size >= 1 ? (int) Math.floor(Math.sqrt(-2 * Math.pow(Size, 2) * Math.log(1 / 256f * Math.sqrt(2 * Math.PI * Math.pow(Size, 2))))) : 0;
        // generate the shader based on this config
        r = r + r % 2;

        String shaderString = createShaderSource(r, Size);
        return new RectBlurFilter(shaderString, Size);
    }

    @Override
    public void setSourceTexture2(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isSetBg) {
        // With isSetBg, the texture currently held is deleted before the new id replaces it; -1
        // means no texture and resets to NORMAL without flips. Otherwise 90 and 270 degree
        // rotations set rotate to 1, and the base rotation is passed back with the current flip
        // flags.
        if (isSetBg) {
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

    protected void updateOffset() {
        if (direction == 0) {
            // One output pixel across the width in texture coordinates, times blurScale; width
            // 1080 and scale 2 give about 0.00185 per unit of shader offset.
            setTexelOffset(blurScale / outputWidth, 0);
        } else {
            setTexelOffset(0, blurScale / outputWidth);
        }
    }


    /**
     * x values are compared with texture x times aspect, so for a 1080 by 1920 output the right
     * frame edge is 0.5625, not 1.
     */
    public void setRectangle(float x, float y, float x2, float y2) {
        rectMin = new float[]{x, y};
        rectMax = new float[]{x2, y2};
        setFloatVec4(rectHandle,new float[]{
                rectMin[0], rectMin[1], rectMax[0], rectMax[1]
        });
        updateOffset();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        setFloat(rotateHandle,rotation);
    }

    /**
     * Writes both components at once; updateOffset passes 0 for one of them.
     */
    public void setTexelOffset(final float offsetX, final float offsetY){
        setFloatVec2(texelOffsetHandle,new float[]{offsetX,offsetY});
    }


    public void setBlurScale(float scale) {
        blurScale = scale;
        updateOffset();
    }

    /**
     * The second input is bound as GL_TEXTURE_EXTERNAL_OES to match the samplerExternalOES in the
     * shader, on unit 3, and the sampler uniform is given that same number. The buffer is rewound
     * because glVertexAttribPointer reads from its current position. An id of -1 is logged and
     * then bound as it is.
     */
    @Override
    protected void onPreDraw() {
        if(filterSourceTexture2 == -1){
            Log.i("GLES", RectBlurFilter.class.getName() + " filterSourceTexture2:" + filterSourceTexture2);
        }
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }

    @Override
    public void onInit()
    {
        super.onInit();
        updateOffset();
        // Names must match the shader's uniforms. The pass-through shader declares none, so these
        // return -1, and GL ignores writes to location -1.
        texelOffsetHandle=GLES20.glGetUniformLocation(getProgram(),"texelOffset");
        rectHandle = GLES20.glGetUniformLocation(getProgram(),"imgRect");
        aspectHandle = GLES20.glGetUniformLocation(getProgram(),"aspect");
        rotateHandle = GLES20.glGetUniformLocation(getProgram(),"rotate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Replays the stored rectangle and rotate flag into the program that was just built.
        setRectangle(rectMin[0],rectMin[1], rectMax[0],rectMax[1]);
        setRotation(rotation);
    }

    @Override
    public void onOutputSizeChanged(final int width,final int height) {
        // The step and the aspect uniform are refreshed after the base-class call. The float
        // division keeps the fraction, so 1080 by 1920 gives 0.5625.
        super.onOutputSizeChanged(width, height);
        if (frameWidth == 0) {
            frameWidth = width;
        }
        if (frameHeight == 0) {
            frameHeight = height;
        }
        updateOffset();
        setFloat(aspectHandle,width/(float)height);
    }
}
