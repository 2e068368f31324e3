/*
 * Draws a point-sprite particle effect as an animated filter, with a FountainEmitter holding the
 * particles and a MusicProgram holding the shader. When needsInit is set, the emitter is filled
 * with count particles; after that, eight more are added periodically and overwrite the oldest
 * once it is full. Each frame binds the program, passes the matrix and time, lays the emitter's
 * attributes onto the program's locations, draws, then disables them again.
 */
package app.gpu.group;

import android.content.Context;
import android.util.Log;

import app.solar.particle.emitter.FountainEmitter;
import app.solar.particle.emitter.ParticleEmitter;
import app.particle.program.MusicProgram;

public class BlendParticles extends AnimatedFilter {

    private MusicProgram program;
    /**
     * Defaults to 40. It is both the emitter capacity and the size of the first burst, so the
     * first spawn fills the ring exactly.
     */
    private final int count;
    private final ParticleEmitter emitter;

    public BlendParticles(Context context) {
        this(context, 40);
    }

    public BlendParticles(Context context, int count) {
        super(context);
        this.count = count;
        emitter = new FountainEmitter(count);
    }

    @Override
    protected void animate(float time) {
        if (program == null) {
            program = new MusicProgram(getContext());
            Log.i("SolarSystem", "onBlendParticle: program is null, why?");
        }
        // program.getMode() becomes the nextInt bound for texture indices in FountainEmitter, so
        // it must be positive or spawn throws.
        if (needsInit) {
            needsInit = false;
            // 第一次生成 count 个粒子
            emitter.spawn(count, time, program.getMode());
        }
        // 每出来80帧多生成8个粒子
        frameCount++;
        if (frameCount > 80) {
            frameCount = 0;
            emitter.spawn(8, time, program.getMode());
        }
        // Particles were stamped with the incoming time above; once baseTime is set, the shader
        // instead gets the seconds elapsed since it.
        if (baseTime >= 0) {
            time = ((elapsedTime - baseTime) / 1000f);
        }
        program.useProgram();
        program.draw(mvpMatrix, time);
        emitter.enableLayout(program.getAttributeLocations());
        emitter.draw();
        emitter.disableLayout(program.getAttributeLocations());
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
        program = new MusicProgram(getContext());
        if (startTime == -1) {
            startTime = System.nanoTime();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        emitter.setViewport(width, height);
    }
}
