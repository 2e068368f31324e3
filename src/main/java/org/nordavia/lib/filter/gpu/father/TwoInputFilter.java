/*
 * Draws with two textures: the chain's frame and a second texture on unit 3, whose id is swapped
 * in through a queued setter. onInit finds the second coordinate attribute and sampler, onPreDraw
 * binds the texture and points the coordinates before every draw, and release frees whatever
 * second texture is still held. setRotation, called from the constructor, builds the second
 * input's coordinate buffer, so the buffer exists by the time onPreDraw runs.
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
 * A filter with a second input texture, sampled as inputImageTexture2 at textureCoordinate2 on
 * texture unit 3. The second texture's coordinates follow setRotation.
 */
public class TwoInputFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    protected int filterSecondTextureCoordinateAttribute;
    protected int filterInputTextureUniform2;
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected FloatBuffer texture2CoordinatesBuffer;

    public TwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Enabled once here and again in every onPreDraw, because the enable state is shared
        // context state rather than part of this program.
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-applies the inherited mix value now that the program exists.
        setMix(mix);
    }

    /** Uses an existing texture as the second input; deleteOld frees the previous one. */
    public void setSourceTexture2(final int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, final boolean deleteOld) {
        // The swap runs with the queued draw tasks; until then the old id stays bound.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A texture is deleted only when deleteOld is true, a texture is held and it
                // differs from the new id, so setting the current texture again never frees it.
                // For example, with 5 held, setting 5 keeps it, while setting 7 deletes 5.
                if (deleteOld && filterSourceTexture2 != OpenGlUtils.NO_TEXTURE && filterSourceTexture2 != textureId) {
                    GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
                }
                filterSourceTexture2 = textureId;
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Any second texture still set is deleted here, whoever supplied it. Resetting the field
        // to NO_TEXTURE makes a repeated release skip the delete.
        if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
            filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onPreDraw() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        // Rewound every draw so GL reads from the first corner; client-side arrays are read at
        // draw time, so the buffer must not change before the draw.
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }

    /** Sets how the second texture is turned and flipped. */
    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Eight floats in native order: an x and y for each of the four corners.
        FloatBuffer fBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();
        texture2CoordinatesBuffer = fBuffer;
    }
}
