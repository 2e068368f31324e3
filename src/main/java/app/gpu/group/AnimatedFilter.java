/*
 * Draws the input texture as a plain quad, then enables additive blending and calls the subclass's
 * animate(time) to draw on top. Time comes either from an external millisecond clock (setBaseTime
 * / setElapsedTime) or from System.nanoTime since the first draw. With the nanoTime clock, spans
 * measured between markFrameStart and accumulateFrameTime are subtracted. onOutputSizeChanged
 * builds the mvpMatrix that subclasses pass to their programs. reset restarts the wall clock and
 * requests a fresh start through needsInit.
 */
package app.gpu.group;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

/**
 * Extend this filter when using elapsed time
 */
public abstract class AnimatedFilter extends BitmapFilter {
    /**
     * The matrices are rebuilt in onOutputSizeChanged() on every resize. mvpMatrix is the projection times a view
     * moved back 5 units.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];
    protected int width;
    /**
     * -1 selects the wall clock; 0 or more selects the external clock. For example, base 2000 and
     * elapsed 3500 give 1.5 seconds.
     */
    protected int baseTime = -1;
    protected int elapsedTime = -1;
    /**
     * Counter left to subclasses for spacing periodic work.
     */
    protected int frameCount = 0;
    /**
     * Set true by reset; subclasses clear it once they have handled the first frame.
     */
    protected boolean needsInit = true;
    /**
     * nanoTime at which wall-clock animation starts; -1 until set.
     */
    protected long startTime = -1;
    private final Context context;

    private long frameStartTime = 0;
    /**
     * Total nanoseconds to leave out of wall-clock time.
     */
    private long pausedTime = 0;

    public Context getContext() {
        return context;
    }

    public AnimatedFilter(Context context) {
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

                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
        this.context = context;
    }

    public int getBaseTime() {
        return baseTime;
    }

    /**
     * Pairs with accumulateFrameTime: the span between the two calls is added to pausedTime.
     */
    public final void markFrameStart(){
        frameStartTime = System.nanoTime();
    }

    /**
     * Clearing startTime makes the next wall-clock draw restart at 0.
     */
    public void reset() {
        startTime = -1;
        frameStartTime = 0;
        pausedTime = 0;
        needsInit = true;
    }

    /**
     * Adds the time since markFrameStart to pausedTime, but only after both the frame start and
     * the animation start are set. The wall-clock time in onDraw() excludes this paused span.
     */
    public final void accumulateFrameTime() {
        if ((frameStartTime > 0) && (startTime > 0))
            pausedTime += System.nanoTime() - frameStartTime;
    }

    public void setElapsedTime(int time){
        this.elapsedTime = time;
    }

    /**
     * Only the width is kept; h is not used.
     */
    public void setSize(int w, int h){
        this.width = w;
    }

    /**
     * Setting both fields makes the external-clock time start at 0.
     */
    public void setBaseTime(int time) {
        this.baseTime = time;
        this.elapsedTime = time;
    }

    @Override
    protected void onPreDraw() {
    }

    @Override
    public void onDraw(int gLTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // runPendingOnDrawTasks() and the error check run before the isInitialized check, so even an uninitialised filter sets its
        // program active.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();

        int error = GLES20.glGetError();
        if (error != 0) {
            Log.e("GLES", "1 glGetError: 0x"+Integer.toHexString(error)+" " + this.getClass().getName());
        }

        if (!isInitialized) {
            return;
        }

        // A texture id of -1 skips binding, but the quad is still drawn with whatever texture is
        // bound.
        if (gLTextureId != -1) {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gLTextureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }

        error = GLES20.glGetError();
        if (error != 0) {
            Log.e("GLES", "2 glGetError: 0x"+Integer.toHexString(error)+" " + this.getClass().getName());
        }

        ((Buffer) cubeBuffer).position(0);
        // Both buffers hold 2 floats per vertex and are drawn as a 4-vertex triangle strip.
        GLES20.glVertexAttribPointer(attribPosition, 2,
                GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP , 0, 4);

        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);

        // With GL_ONE, GL_ONE the animate output adds onto the quad already drawn. Blending is
        // switched off again after animate.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);

        float time = 0;
        if (baseTime >= 0){
            time = (float)(elapsedTime-baseTime) / 1000f;
        }else{
            // Started lazily on the first wall-clock draw. Example: 3 s after start with 0.5 s
            // paused gives time 2.5.
            if (startTime < 0) {
                startTime = System.nanoTime();
            }
            time = (float)(System.nanoTime() - startTime - pausedTime) / 1000000000f;
        }

        animate(time);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onOutputSizeChanged(final int w, final int h) {
        super.onOutputSizeChanged(w, h);
        // 45-degree field of view with aspect w/h, near plane 1 and far plane 10. The view matrix
        // moves the scene 5 units back, so content at z = 0 lies inside that range.
        Matrix.perspectiveM(projectionMatrix, 0, 45f, ((float)w / (float)h) , 1f, 10f);

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0f, 0f, -5f);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        this.width = w;
    }

    /**
     * time is in seconds from whichever clock is active.
     */
    protected abstract void animate(float time);
}
