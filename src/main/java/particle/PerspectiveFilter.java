/*
 * Base for filters that first redraw the input texture as a full-screen quad and then let a
 * subclass add its own drawing on top. onDraw binds the program and texture and draws the quad. It
 * then turns on GL_ONE/GL_ONE blending around applyEffect, turns blending off again and unbinds
 * the texture. onOutputSizeChanged records the output size and rebuilds a projection-times-view
 * matrix that subclasses can read from mvpMatrix. Subclasses implement applyEffect and receive the
 * value set through setStrength as its argument.
 */
package particle;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;


import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public abstract class PerspectiveFilter extends BitmapFilter {

    protected int outputWidth;
    protected int outputHeight;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];

    protected final Context appContext;
    /**
     * Passed to applyEffect as its float argument on every draw; it is 0 until setStrength is
     * called.
     */
    protected int strength = 0;

    /**
     * The vertex shader multiplies positions by the transformMatrix uniform and passes the texture
     * coordinates through; the fragment shader samples the input texture unchanged.
     */
    public PerspectiveFilter(Context appContext) {
        super(
                "attribute vec4 position;\n" +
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
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
        this.appContext = appContext;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    @Override
    public void onDraw(final int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        // Pending tasks run after glUseProgram, so any uniform values they set apply to this
        // program.
        runPendingOnDrawTasks();
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(err) + " " + this.getClass().getName());
        }
        // GL errors are only logged. An uninitialized filter returns here, after the program is
        // bound and the tasks have run, without drawing.
        if (!isInitialized) {
            return;
        }

        // A textureId of -1 skips both the texture binding and the sampler uniform, leaving
        // whatever is currently bound in place.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(err) + " " + this.getClass().getName());
        }
        ((Buffer) vertexBuffer).position(0);
        // Both buffers are rewound to 0 before use, and each holds two floats per vertex; the four
        // vertices form the quad drawn as a triangle strip.
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(attribPosition);
        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);

        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);

        // With GL_ONE for both factors, the subclass output is added to the quad just drawn, so
        // particle colors brighten the frame rather than replace it. Blending is switched off
        // right after so later drawing is unaffected.
        GLES20.glEnable(GLES20.GL_BLEND);//启用颜色混合
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);//设置颜色混合参数，颜色相加
        applyEffect(strength);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    }

    @Override
    public void onInitialized() {
        // no implement
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Uses a 45 degree vertical field of view, aspect width/height, and near and far planes at
        // 1 and 10; a 1080x1920 output gives aspect 0.5625. A height of 0 makes the float division
        // yield Infinity or NaN rather than throw.
        Matrix.perspectiveM(projectionMatrix, 0, 45, (float) width / (float) height, 1f, 10f);

        Matrix.setIdentityM(viewMatrix, 0);
        // The view moves the scene 5 units along negative z, inside the 1 to 10 depth range, and
        // mvpMatrix becomes projection times view.
        Matrix.translateM(viewMatrix, 0, 0f, 0f, -5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        // Stored after the matrices; MagicParticleFilter reads these values for its effect layout.
        outputWidth = width;
        outputHeight = height;
    }

    protected abstract void applyEffect(final float duration);
}
