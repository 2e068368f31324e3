/*
 * Stores particles as eleven interleaved floats in a fixed ring mirrored to a VertexBuffer and
 * draws the filled slots as points. addParticle overwrites the oldest slot once the ring is full.
 * bindAttributes points the program's position, color, direction, start-time and size attributes
 * into that layout, and unbindAttributes disables them after draw.
 */
package app.solar.particle.emitter;

import android.graphics.Color;
import android.opengl.GLES20;

import app.solar.particle.buffer.VertexBuffer;
import app.particle.program.ParticleProgram;
import app.solar.particle.vector.Point3;
import app.solar.particle.vector.Vector3;

public class ParticleRenderer {
    /**
     * Total of number floats for each particle
     * 3 floats for (x,y,z) position
     * 3 floats for (r,g,b) color
     * 3 floats for (x,y,z) velocity
     * 1 float for start time (in seconds)
     * 1 float for particle size
     */
    private static final int COUNT_PER_PARTICLE = 11;

    private final VertexBuffer buffer;
    private final float[] data;
    protected final int capacity;
    private int head;
    private int liveCount;

    public ParticleRenderer(int capacity) {
        data = new float[capacity * COUNT_PER_PARTICLE];
        buffer = new VertexBuffer(data);
        this.capacity = capacity;
    }

    public void addParticle(Point3 position, int color, Vector3 velocity,
                            float startTime, float particleSize) {
        // Follows the same ring rule as ParticleEmitter: the slot is chosen before head advances,
        // and liveCount stops at capacity. With capacity 50, the 51st particle lands at offset 0
        // of 550 floats.
        final int particleOffset = head * COUNT_PER_PARTICLE;
        head++;
        if (liveCount < capacity) {
            liveCount++;
        }
        if (head == capacity) {
            head = 0;
        }

        data[particleOffset + 0] = position.x;
        data[particleOffset + 1] = position.y;
        data[particleOffset + 2] = position.z;
        // Color channels are converted from 0..255 to 0..1, so white becomes 1,1,1.
        data[particleOffset + 3] = Color.red(color) / 255f;
        data[particleOffset + 4] = Color.green(color) / 255f;
        data[particleOffset + 5] = Color.blue(color) / 255f;

        data[particleOffset + 6] = velocity.x;
        data[particleOffset + 7] = velocity.y;
        data[particleOffset + 8] = velocity.z;
        data[particleOffset + 9] = startTime;
        data[particleOffset + 10] = particleSize;
        buffer.writeFloats(data, particleOffset, COUNT_PER_PARTICLE);
    }

    public void bindAttributes(ParticleProgram program) {
        // The stride is 11 floats, or 44 bytes. The offsets below are in floats (0, 3, 6, 9, 10)
        // and follow the write order in addParticle.
        int stride = COUNT_PER_PARTICLE * Float.BYTES;
        buffer.setAttributePointer(0, program.getPositionLocation(), 3, stride);
        buffer.setAttributePointer(3, program.getColorLocation(), 3, stride);
        buffer.setAttributePointer(6, program.getDirectionLocation(), 3, stride);
        buffer.setAttributePointer(9, program.getStartTimeLocation(), 1, stride);
        buffer.setAttributePointer(10, program.getPointSizeLocation(), 1, stride);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, liveCount);
    }

    /**
     * Disables the same five locations that bindAttributes enabled, so it must get the same
     * program.
     */
    public void unbindAttributes(ParticleProgram program) {
        if (buffer != null) {
            buffer.disableAttribute(program.getPositionLocation());
            buffer.disableAttribute(program.getColorLocation());
            buffer.disableAttribute(program.getDirectionLocation());
            buffer.disableAttribute(program.getStartTimeLocation());
            buffer.disableAttribute(program.getPointSizeLocation());
        }
    }
}
