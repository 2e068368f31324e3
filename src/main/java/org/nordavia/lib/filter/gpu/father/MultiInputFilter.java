/*
 * Draws with three textures at once: the chain's frame on unit 0 and two caller-supplied textures
 * on units 3 and 4, with a mixturePercent uniform the fragment shader may read. onInit looks up
 * the extra attribute and uniform locations. setInputTextures queues the texture ids so they apply
 * when the draw tasks run, and onPreDraw binds them and points the extra coordinate attributes
 * before each draw. setRotation rebuilds the coordinate buffer for the extra inputs, and the
 * constructor calls it so that buffer exists before the first draw.
 */
package org.nordavia.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * A filter with three inputs: inputImageTexture (unit 0), inputImageTexture2 (unit 3) and
 * inputImageTexture3 (unit 4), each with its own texture coordinate, mixed by mixturePercent.
 */
public class MultiInputFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "attribute vec4 inputTextureCoordinate3;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "varying vec2 textureCoordinate3;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "    textureCoordinate3 = inputTextureCoordinate3.xy;\n"
            + "}";

    protected int attribTextureCoordinate2;
    protected int attribTextureCoordinate3;
    protected int uniformTexture2;
    protected int uniformTexture3;
    protected int mixturePercentLocation;
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected int filterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    protected FloatBuffer textureCoordinatesBuffer2;

    public MultiInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public MultiInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Must stay in the constructor, because onPreDraw uses textureCoordinatesBuffer2 without a
        // null check.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        attribTextureCoordinate2 = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        attribTextureCoordinate3 = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate3");
        uniformTexture2 = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        uniformTexture3 = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
        mixturePercentLocation = GLES20.glGetUniformLocation(programId, "mixturePercent");
        // The enable state of an attribute array belongs to the GL context, not to this program,
        // which is why onPreDraw enables both arrays again before every draw.
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate2);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate3);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-applies the inherited mix value once the program and its uniform locations exist.
        setMix(mix);
    }

    /** Sets the second and third inputs to existing textures. */
    public void setInputTextures(final int texture2, final int texture3) {
        // The ids are queued rather than set at once, so they change only when the draw tasks run.
        // Neither texture is deleted here or on replacement, so the caller keeps ownership of
        // both.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                filterSourceTexture2 = texture2;
                filterSourceTexture3 = texture3;
            }
        });
    }

    @Override
    protected void onPreDraw() {
        // The buffer is rewound before each pointer call. The same buffer feeds both extra inputs,
        // so the second and third textures are sampled at the same coordinates.
        textureCoordinatesBuffer2.position(0);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate2);
        GLES20.glVertexAttribPointer(attribTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 0, textureCoordinatesBuffer2);
        // The sampler uniform takes the unit index, so the 3 below must match GL_TEXTURE3 here,
        // and the 4 must match GL_TEXTURE4. Units 3 and 4 leave unit 0 to the main input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(uniformTexture2, 3);
        textureCoordinatesBuffer2.position(0);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate3);
        GLES20.glVertexAttribPointer(attribTextureCoordinate3, 2, GLES20.GL_FLOAT, false, 0, textureCoordinatesBuffer2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(uniformTexture3, 4);
    }

    /** Sets how the second and third inputs are turned and flipped. */
    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold eight floats, an x and y for each of four corners, in native byte order as
        // GL reads client buffers. flip sets the position to 0 and the limit to what was written.
        FloatBuffer fBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();
        textureCoordinatesBuffer2 = fBuffer;
    }
}
