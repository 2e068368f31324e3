/*
 * Wraps a direct, native-order float buffer that mirrors a float array, so OpenGL ES can read
 * vertex attributes straight from client memory.
 */
package app.solar.particle.buffer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] data) {
        buffer = ByteBuffer.allocateDirect(data.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(data);
    }

    public void disableAttribute(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    /**
     * offset counts floats, as the buffer position, while stride counts bytes. GL starts reading
     * at the buffer's current position, so the position is set first and reset to 0 afterwards.
     */
    public void setAttributePointer(int offset, int index, int size, int stride) {
        buffer.position(offset);
        GLES20.glVertexAttribPointer(index, size, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(index);
        buffer.position(0);
    }

    public void writeFloats(float[] particle, int offset, int count) {
        buffer.position(offset);
        buffer.put(particle, offset, count);
        buffer.position(0);
    }
}
