/*
 * Renders a falling-spark effect: a ParticleSpawner generates particles into a SparkRenderer, and
 * a SnowProgram draws them as points. onInit builds the program and a random, width-scaled speed,
 * then configures the spawner. animate emits a first burst of five and another five periodically,
 * then binds, draws and unbinds. After release deletes the program, the next animate runs onInit
 * again, which rebuilds the program and rerolls the speed.
 */
package app.gpu.group;

import android.content.Context;
import android.graphics.Color;

import app.solar.particle.emitter.ParticleRenderer;
import app.solar.particle.emitter.ParticleSpawner;
import app.solar.particle.emitter.SparkRenderer;
import app.particle.program.SnowProgram;
import app.solar.particle.vector.Point3;
import app.solar.particle.vector.Vector3;

import java.util.Random;

public final class SparkParticles extends AnimatedFilter {

    private final ParticleRenderer renderer;
    private SnowProgram program;
    private ParticleSpawner emitter;
    private Point3 origin;
    private float speed = 10;
    private float scaleJitter;
    private final Random random = new Random();

    public SparkParticles(Context context) {
        this(context, 50);
    }

    public SparkParticles(Context context, int capacity) {
        super(context);
        renderer = new SparkRenderer(capacity);
    }

    /**
     * Creates the spawner on first use and otherwise pushes the current origin, speed and scale
     * jitter into the existing one. Zero color jitter keeps every particle pure white, and the
     * origin spread scatters births over a 2 by 5 box in x and y.
     */
    private void configureEmitter() {
        if (emitter == null) {
            emitter = new ParticleSpawner(origin,
                    new Vector3(0, -0.5f, 0),
                    Color.WHITE,
                    90, scaleJitter, speed);
        } else {
            emitter.setSpeed(speed);
            emitter.setOrigin(origin);
            emitter.setSpreadAngle(90);
            emitter.setScaleJitter(scaleJitter);
        }
        emitter.setOriginSpread(2f, 5f, 0f);
        emitter.setColorJitter(0f, 0f, 0f);
    }

    @Override
    protected void animate(float time) {
        if (program == null) {
            onInit();
        }
        if (needsInit) {
            needsInit = false;
            if (emitter == null) {
                configureEmitter();
            }
            emitter.emitParticles(renderer, time, 5);
        }
        // 每过10帧多生成5个粒子
        frameCount++;
        // frameCount reaches 11 before resetting, so five more particles arrive once every 11
        // frames.
        if (frameCount > 10) {
            frameCount = 0;
            emitter.emitParticles(renderer, time, 5);
        }
        // Once a base time exists, the shader gets the seconds since it, the same time the
        // particles were stamped with.
        if (baseTime >= 0) {
            time = ((elapsedTime - baseTime) / 1000f);
        }
        program.useProgram();
        program.draw(mvpMatrix, time);
        renderer.bindAttributes(program);
        renderer.draw();
        renderer.unbindAttributes(program);
    }

    @Override
    public void release() {
        super.release();
        if (program != null) {
            program.delete();
        }
        program = null;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (program != null) {
            return;
        }
        program = new SnowProgram(getContext());
        if (startTime == -1) {
            startTime = System.nanoTime();
        }
        origin = new Point3(0, 2, 0);
        scaleJitter = 1f;
        // nextInt(15)+20 gives 20..34, which is then scaled by width/500; at width 1000 that
        // becomes 40..68. The spawner uses speed as the base of each particle's size value.
        speed = random.nextInt(15) + 20;
        speed = speed * width / 500f;
        configureEmitter();
    }
}
