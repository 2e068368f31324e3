/*
 * Draws the current frame of an image-sequence effect as one textured quad, anchored at the point
 * last passed to emit, for use as a ParticleRenderer. The constructor compiles the shaders and
 * looks up their locations, so it needs a current GL context. Uniform changes are queued and reach
 * GL only when updateTexture drains the queue. A frame goes through updateLayout, which turns the
 * anchor, view size and image aspect into quad corners, then updateTexture, setAttributePointers
 * and draw.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.program.GlProgramBuilder;
import app.filter.particle.ParticleRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class MagicFilter implements ParticleRenderer {
    int program;
    protected float[] transformMatrix;
    /**
     * FIFO of deferred GL calls, such as those queued from the constructor before the program is
     * ever in use.
     */
    private final LinkedList<Runnable> runOnDraw;
    protected int transformMatrixLocation;
    protected int inputTextureLocation;
    protected int positionLocation;
    protected int mixturePercentLocation;
    protected int textureCoordLocation;
    private int textureId = -1;
    private float mixturePercent;
    /**
     * Corners in top-left, top-right, bottom-left, bottom-right order for a triangle strip; this
     * unit square is used only until updateLayout first runs.
     */
    private float[] vertexCoords = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    /**
     * Anchor from emit, in the same space as the corners; it is read only when updateVertices
     * runs.
     */
    private float positionX, positionY;

    private MagicRes magicRes;
    private Context context;

    /**
     * resetTransform must come first because setup queues the current mixturePercent and
     * transformMatrix; a null magicRes falls back to the first asset effect or a bare MagicRes.
     */
    public MagicFilter(Context context, MagicRes magicRes) {
        this.runOnDraw = new LinkedList<>();
        this.resetTransform();
        this.setup();
        if (magicRes != null) {
            this.magicRes = magicRes;
        } else {
            this.magicRes = MagicRes.defaultMagicRes(context);
        }
        this.context = context;
    }

    private void applyUniforms() {
        this.setMixturePercent(this.mixturePercent);
        this.setTransformMatrix(this.transformMatrix);
    }

    private void loadLocations() {
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "position1");
        this.inputTextureLocation = GLES20.glGetUniformLocation(this.program, "inputImageTexture1");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate1");
        this.mixturePercentLocation = GLES20.glGetUniformLocation(this.program, "mixturePercent");
        this.transformMatrixLocation = GLES20.glGetUniformLocation(this.program, "transformMatrix1");
    }

    private void setup() {
        this.program = this.createProgram();
        this.loadLocations();
        this.applyUniforms();
    }

    private void updateVertices(int viewWidth, int viewHeight, float scale) {
        // Example: a 1080x1920 view gives ratio 0.5625; with radio 1 and scale 0.3, sw and sh
        // start at 0.6, and since ratio is not above 1, sh becomes 0.3375. Over a span of 2 per
        // axis, before the transform, that is 0.3 of 1080 and 0.16875 of 1920, both 324 pixels, so
        // the image stays square.
        float ratio = (float) viewWidth / (float) viewHeight;
        float sw = 0, sh = 0;
        // The longer side of the image gets 2 * scale: radio below 1 means taller than wide, so
        // height is fixed and width follows; otherwise width is fixed.
        if (magicRes.radio < 1) {
            sh = 2 * scale;
            sw = sh * magicRes.radio;
        } else {
            sw = 2 * scale;
            sh = sw / magicRes.radio;
        }

        //矫正图片的长宽
        if (ratio > 1) {
            sw = sw / ratio;
        } else {
            sh = sh * ratio;
        }
        // Gravity picks which point of the quad sits at the anchor; BOTTOM_CENTER puts it at the
        // middle of the bottom edge, with the quad reaching toward +y. Unknown strings use the
        // CENTER layout, and gravity must not be null, since switching on a null String throws.
        switch (magicRes.gravity) {
            case MagicRes.CENTER:
            default:
                this.vertexCoords = new float[]{
                        this.positionX - sw / 2, this.positionY + sh / 2,
                        this.positionX + sw / 2, this.positionY + sh / 2,
                        this.positionX - sw / 2, this.positionY - sh / 2,
                        this.positionX + sw / 2, this.positionY - sh / 2
                };
                break;
            case MagicRes.RIGHT_CENTER:
                this.vertexCoords = new float[]{
                        this.positionX - sw, this.positionY + sh / 2,
                        this.positionX, this.positionY + sh / 2,
                        this.positionX - sw, this.positionY - sh / 2,
                        this.positionX, this.positionY - sh / 2
                };
                break;
            case MagicRes.LEFT_CENTER:
                this.vertexCoords = new float[]{
                        this.positionX, this.positionY + sh / 2,
                        this.positionX + sw, this.positionY + sh / 2,
                        this.positionX, this.positionY - sh / 2,
                        this.positionX + sw, this.positionY - sh / 2
                };
                break;
            case MagicRes.BOTTOM_CENTER:
                this.vertexCoords = new float[]{
                        this.positionX - sw / 2, this.positionY + sh,
                        this.positionX + sw / 2, this.positionY + sh,
                        this.positionX - sw / 2, this.positionY,
                        this.positionX + sw / 2, this.positionY
                };
                break;
            case MagicRes.TOP_CENTER:
                this.vertexCoords = new float[]{
                        this.positionX - sw / 2, this.positionY,
                        this.positionX + sw / 2, this.positionY,
                        this.positionX - sw / 2, this.positionY - sh,
                        this.positionX + sw / 2, this.positionY - sh
                };
                break;
            case MagicRes.LEFT_TOP:
                this.vertexCoords = new float[]{
                        this.positionX, this.positionY,
                        this.positionX + sw, this.positionY,
                        this.positionX, this.positionY - sh,
                        this.positionX + sw, this.positionY - sh
                };
                break;
            case MagicRes.RIGHT_TOP:
                this.vertexCoords = new float[]{
                        this.positionX - sw, this.positionY,
                        this.positionX, this.positionY,
                        this.positionX - sw, this.positionY - sh,
                        this.positionX, this.positionY - sh
                };
                break;
            case MagicRes.LEFT_BOTTOM:
                this.vertexCoords = new float[]{
                        this.positionX, this.positionY + sh,
                        this.positionX + sw, this.positionY + sh,
                        this.positionX, this.positionY,
                        this.positionX + sw, this.positionY
                };
                break;
            case MagicRes.RIGHT_BOTTOM:
                this.vertexCoords = new float[]{
                        this.positionX - sw, this.positionY + sh,
                        this.positionX, this.positionY + sh,
                        this.positionX - sw, this.positionY,
                        this.positionX, this.positionY
                };
                break;
        }
    }

    private void resetTransform() {
        // The 16-element array is filled by GPUImageFilter.getTransform, and setup later queues
        // whatever it then holds.
        this.mixturePercent = 1.0F;
        this.transformMatrix = new float[16];
        GPUImageFilter.getTransform(this.transformMatrix);
    }

    @Override
    public void emit(float x, float y, float size, float age, float alpha) {
        // Size, age and alpha are ignored; the quad moves only at the next updateLayout, which
        // rebuilds the corners from this point.
        this.positionX = x;
        this.positionY = y;
    }

    @Override
    public void setTime(float time) {
    }

    @Override
    public boolean useProgram() {
        if (this.program == -1) {
            return false;
        } else {
            GLES20.glUseProgram(this.program);
            return true;
        }
    }

    @Override
    public void draw() {
        // Four vertices from the 8 floats, drawn as two triangles sharing a diagonal.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCoords.length / 2);
    }

    @Override
    public void enableAttributes() {
        GLES20.glDisableVertexAttribArray(this.textureCoordLocation);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
    }

    @Override
    public void setAttributePointers() {
        // Texture corners in the same order as vertexCoords, so each vertex takes the matching
        // corner of the frame.
        float[] textureCords = new float[]{
                0.0F, 0.0F,
                1.0F, 0.0F,
                0.0F, 1.0F,
                1.0F, 1.0F};
        // Native-order direct buffers at 4 bytes per float are rebuilt on each call, so the latest
        // vertexCoords are always picked up.
        FloatBuffer textureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCords).position(0);
        GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.textureCoordLocation);
        FloatBuffer buffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(this.vertexCoords).position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
    }

    protected int createProgram() {
        // The vertex shader multiplies each corner by transformMatrix1 with w forced to 1; the
        // fragment shader only samples inputImageTexture1.
        String vertexShader = "attribute vec4 position1;\nattribute vec4 inputTextureCoordinate1;\n \nuniform mat4 transformMatrix1;\n\nvarying vec2 textureCoordinate1;\n \nvoid main()\n{\n    gl_Position = transformMatrix1 * vec4(position1.xyz, 1.0);\n    textureCoordinate1 = inputTextureCoordinate1.xy;\n}";
        String fragmentShader = "varying highp vec2 textureCoordinate1;\n \nuniform sampler2D inputImageTexture1;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture1, textureCoordinate1);\n}";
        return GlProgramBuilder.build(vertexShader, fragmentShader);
    }

    /**
     * Must run after emit and before setAttributePointers for a new anchor or view size to show.
     */
    public void updateLayout(int viewWidth, int viewHeight, float scale) {
        updateVertices(viewWidth, viewHeight, scale);
    }

    protected void runPendingDraws() {
        // Runs queued calls in insertion order on the calling thread, which needs the GL context
        // with this program in use for the uniforms to reach it.
        synchronized (this.runOnDraw) {
            while (!this.runOnDraw.isEmpty()) {
                ((Runnable) this.runOnDraw.removeFirst()).run();
            }
            return;
        }
    }

    public void setMixturePercent(float newPercent) {
        this.mixturePercent = newPercent;
        // The runnable reads the field when it runs, so several queued calls all upload the latest
        // value.
        this.runOnDraw.add(new Runnable() {
            public void run() {
                GLES20.glUniform1f(MagicFilter.this.mixturePercentLocation, MagicFilter.this.mixturePercent);
            }
        });
    }

    public void setTransformMatrix(final float[] newTransformMatrix) {
        this.transformMatrix = newTransformMatrix;
        // Captures the array itself, so its contents at drain time are what get uploaded.
        this.runOnDraw.add(new Runnable() {
            public void run() {
                GLES20.glUniformMatrix4fv(MagicFilter.this.transformMatrixLocation, 1, false, newTransformMatrix, 0);
            }
        });
    }

    public void updateTexture(float startTime, float time) {
        runPendingDraws();
        Bitmap bitmap = magicRes.getCurrentBitmap(context, startTime, time);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Each frame gets a new texture, and the previous one is deleted first; a null or
            // recycled bitmap leaves the old texture and bindings untouched.
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            // -1 asks OpenGlUtils for a new texture name, and false leaves the bitmap unrecycled,
            // so bitmaps held in MagicResManager's cache stay usable for later frames.
            textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Sampler index 4 matches the GL_TEXTURE4 unit bound just above.
            GLES20.glUniform1i(inputTextureLocation, 4);
            // Adds source colour unscaled over the destination scaled by one minus source alpha,
            // which suits colours already multiplied by alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
}
