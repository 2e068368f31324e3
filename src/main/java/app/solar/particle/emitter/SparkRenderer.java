/*
 * Extends ParticleRenderer with a second vertex buffer that holds two random integer seeds per
 * particle, each 0..3. They are bound to the SnowProgram's extra attribute alongside the base
 * layout.
 */
package app.solar.particle.emitter;

import app.solar.particle.buffer.VertexBuffer;
import app.particle.program.ParticleProgram;
import app.particle.program.SnowProgram;
import app.solar.particle.vector.Point3;
import app.solar.particle.vector.Vector3;

import java.util.Random;

public class SparkRenderer extends ParticleRenderer {
    private final VertexBuffer seedBuffer;
    private final float[] seeds;
    private final Random random = new Random();
    private int seedHead;

    public SparkRenderer(int capacity) {
        super(capacity);
        this.seeds = new float[capacity * 2];
        this.seedBuffer = new VertexBuffer(this.seeds);
    }

    @Override
    public void addParticle(Point3 position, int color, Vector3 velocity, float startTime, float particleSize) {
        super.addParticle(position, color, velocity, startTime, particleSize);
        // seedHead advances and wraps exactly like the parent's head, so seed slot i always
        // belongs to particle slot i.
        int seedOffset = seedHead * 2;
        seedHead++;
        if (seedHead == capacity) {
            seedHead = 0;
        }
        seeds[seedOffset] = random.nextInt(4);
        seeds[seedOffset + 1] = random.nextInt(4);
        seedBuffer.writeFloats(this.seeds, seedOffset, 2);
    }

    @Override
    public void bindAttributes(ParticleProgram program) {
        super.bindAttributes(program);
        // The seed buffer is tightly packed, with a stride of 2 floats, or 8 bytes. Because of the
        // cast, the program passed here must be a SnowProgram, or a ClassCastException is thrown.
        seedBuffer.setAttributePointer(0,
                ((SnowProgram) program).getLocationAttribute(),
                2,
                2 * Float.SIZE / Byte.SIZE);
    }

    @Override
    public void unbindAttributes(ParticleProgram program) {
        super.unbindAttributes(program);
        seedBuffer.disableAttribute(((SnowProgram) program).getLocationAttribute());
    }
}
