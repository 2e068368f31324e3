/*
 * Fills the ParticleEmitter ring with random fountain particles of eight floats each. spawn rolls
 * one particle's values into fields, and advance() copies them into the next slot through
 * writeParticle.
 */
package app.solar.particle.emitter;

import java.util.Random;

public class FountainEmitter extends ParticleEmitter {

    private float brightness;
    private float pointSize;
    private float azimuth;
    private float elevation;
    private float time;
    private float drift;
    private int[] texIndex = new int[2];

    private final Random random = new Random();

    public FountainEmitter(int capacity) {
        // 每个粒子 8 个 float
        super(capacity, 8);
    }

    @Override
    public void spawn(int count, float time, int texMode) {
        for (int i = 0; i < count; i++) {
            // The base size lies in [12.5, 27.5) and scales with width/600, so at width 1200 it
            // doubles; before setViewport, width is 0 and the size is 0.
            this.pointSize = 20 + (random.nextFloat() - 0.5f) * 15;
            this.pointSize = this.pointSize * width / 600;
            this.time = time;
            this.brightness = 1.4f + ((random.nextFloat() - 0.5f) * 6 / 5);
            // Azimuth is a whole degree from 0 to 359 and elevation one from -10 to 9, both
            // converted to radians; drift falls in [-8, 2).
            this.azimuth = (float) (random.nextInt(360) * Math.PI / 180);
            this.elevation = (float) ((random.nextInt(20) - 10) * Math.PI / 180);
            this.texIndex[0] = random.nextInt(texMode);
            this.texIndex[1] = random.nextInt(texMode);
            this.drift = ((random.nextFloat() - 0.8f) * 10);
            advance();
        }
    }

    @Override
    protected int[] attributeSizes() {
        // Seven attributes that add up to eight floats; the 2 is the texIndex pair, in
        // writeParticle's order.
        return new int[]{1, 1, 1, 1, 1, 2, 1};
    }

    @Override
    protected void writeParticle(int offset) {
        this.data[offset++] = this.brightness;
        this.data[offset++] = this.pointSize;
        this.data[offset++] = this.azimuth;
        this.data[offset++] = this.elevation;
        this.data[offset++] = this.time;
        this.data[offset++] = this.texIndex[0];
        this.data[offset++] = this.texIndex[1];
        this.data[offset] = this.drift;
    }
}
