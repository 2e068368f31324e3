/*
 * Drives a single shader pass. The constructor stores the shader sources and sets the transform;
 * init() runs onInit, which compiles the program and reads the attribute and uniform locations,
 * then onInitialized, where subclasses queue their values. Setters called from any thread only
 * queue runnables, which onDraw runs on the GL thread after making the program current, so the
 * uniforms land in this program. destroy() deletes the program, calls release() for subclass
 * objects and clears the flag so the next init() rebuilds everything.
 */
package org.nordavia.lib.filter.gpu.father;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Base of every GPU filter: compiles its two shaders, keeps the attribute and uniform locations,
 * queues uniform changes until the next draw, and draws the input texture as a four-vertex strip.
 * The vertex shader multiplies the position by the uniform transformMatrix, which is identity
 * unless a subclass changes it.
 */
public class GPUImageFilter {
    /**
     * Passes the 2D position through transformMatrix and hands the texture coordinate to the
     * fragment shader unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * Filled from any thread and emptied on the GL thread; every access holds its monitor.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;

    protected int programId;
    protected int attribPosition;
    protected int uniformTexture;
    protected int attribTextureCoordinate;
    protected int transformMatrixLocation;
    /**
     * Column-major 4x4, as android.opengl.Matrix and glUniformMatrix4fv with transpose false
     * expect.
     */
    protected float[] transformMatrix = new float[16];
    protected int outputWidth;
    protected int outputHeight;
    protected boolean isInitialized;
    protected Rotation rotation = Rotation.NORMAL;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    /**
     * 1.0 is full strength; only setMix sends it to the shader.
     */
    protected float mix = 1.0f;
    private boolean enabled = true;

    /** A pass-through filter: draws its input unchanged. */
    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /** A filter with the default vertex shader and the given fragment shader. */
    public GPUImageFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Set before any program exists; onInit uploads it.
        getTransform(transformMatrix);
    }

    /** Fills m with the default transform, the identity. */
    public static void getTransform(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /** Initialises the filter on the GL thread unless it is already initialised. */
    public void init() {
        // An already initialised filter is left alone, so calling init twice neither rebuilds the
        // program nor re-queues values.
        if (!isInitialized) {
            onInit();
            onInitialized();
        }
    }

    /** Builds the program and looks up the standard locations; uploads the transform. */
    public void onInit() {
        // A uniform the shaders do not use gets location -1, which GL ignores in glUniform calls.
        programId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(programId, "position");
        uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        transformMatrixLocation = GLES20.glGetUniformLocation(programId, "transformMatrix");
        // The program must be current before glUniformMatrix4fv, which writes to the current
        // program.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, transformMatrix, 0);
        isInitialized = true;
    }

    /** Called after onInit: subclasses push their stored values here. */
    public void onInitialized() {
    }

    /** Releases the program, then the subclass's own objects through release(). */
    public void destroy() {
        // Cleared first so a later init() builds a new program instead of reusing the deleted id.
        isInitialized = false;
        GLES20.glDeleteProgram(programId);
        release();
    }

    /** Hook for subclasses to free their GL objects; called by destroy(). */
    public void release() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws textureId through this filter onto the bound framebuffer. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        // Queued uniform calls run after glUseProgram so they apply to this program, and they run
        // even when the filter is not initialised, emptying the queue.
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        // Rewinds both buffers because glVertexAttribPointer reads from their current position;
        // each vertex is two floats, four vertices in all.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // With NO_TEXTURE nothing is bound to unit 0 and the sampler keeps its previous setting.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        // Runs after unit 0 is bound and right before the draw, so subclasses can bind further
        // units.
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        // Unbinds on whichever unit is active; if onPreDraw switched units, that unit is cleared
        // and unit 0 keeps its texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Binds extra inputs just before glDrawArrays. */
    protected void onPreDraw() {
    }

    /** Queues a GL call to run on the GL thread at the start of the next draw. */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /** Runs every GL call queued by runOnDraw. */
    protected void runPendingOnDrawTasks() {
        // Tasks run while the lock is held, so other threads' runOnDraw calls wait until the queue
        // is empty; a task that queues another on this thread adds it to the same pass.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getProgram() {
        return programId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /** Whether a filter group draws this filter. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Records the rotation and flips of the input; two-input filters apply them to input 2. */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /** Marks the input as upside down (read from a framebuffer). */
    public void setFlipped(boolean flipVertical) {
        // Only the vertical flag changes; rotation and horizontal flip keep their last values.
        this.flipVertical = flipVertical;
    }

    /** Strength of a blended input, 0..1; filters that blend upload it as mixturePercent. */
    public void setMix(float mix) {
        this.mix = mix;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The location is looked up when the task runs, so this works for any subclass
                // program; the value sent is the latest mix, not necessarily the one passed to
                // this call.
                GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "mixturePercent"), GPUImageFilter.this.mix);
            }
        });
    }

    /**
     * Values are captured at call time; the uniform is written at the next draw.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The array is wrapped, not copied, when the task runs, so changes made to it
                // before the next draw reach the shader.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Writes arrayValue.length floats starting at the uniform's first element.
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Sent untransposed, so the array must be column-major.
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }
}
