/*
 * Draws an additive particle overlay on top of the animated quad. The effect type chooses the
 * emitter settings, burst sizes and burst spacing, and particles use a texture loaded from
 * resourceId. onInit creates the renderer, with capacity set by the effect, then calls
 * setEffectType, which rebuilds the program, texture and emitter. Each animate call emits an
 * initial burst when needsInit is set, then periodic bursts counted in frames, and finally draws
 * with mvpMatrix and the time.
 */
package app.gpu.group;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import app.solar.particle.emitter.ParticleRenderer;
import app.solar.particle.emitter.ParticleSpawner;
import app.solar.particle.vector.Point3;
import app.gl.util.TextureLoader;
import app.solar.particle.vector.Vector3;
import app.particle.program.ParticleProgram;

public class ParticleFilter extends AnimatedFilter {

    /**
     * Created once in onInit, with capacity 20 for effects 1 and 6 and 6 otherwise; release keeps
     * it.
     */
    private ParticleRenderer particleSystem;
    private ParticleSpawner emitter;

    /**
     * Null before the first setEffectType and after release; animate then calls onInit to rebuild
     * it.
     */
    private ParticleProgram frameBuffer;

    /**
     * -1 while no particle texture is loaded.
     */
    private int textureId = -1;

    private int effectType = 0;

    private int resourceId = 0;

	private Point3 emitterPosition = new Point3(0,0,0);
	private Vector3 emitterDirection = new Vector3(0, .5f, 0f);
	private int particleColor = Color.rgb(255, 50, 5);
	private float spreadAngle = 360;
	private float velocity = 2;
	private float particleCount = 160;
	private float gravityX = 0;
	private float gravityY = 0;
	private float gravityZ = 0;
	private float colorRed = 255;
	private float colorGreen = 255;
	private float colorBlue = 255;
	private float particleSize = 50;
	/**
	 * Guards the one-time timeScale multiplication in setEffectType.
	 */
	private boolean sizeScaled = false;
	private float timeScale = 1;
	
    public ParticleFilter(Context context, int effectType, int resourceId) {
        super(context);
        this.effectType = effectType;
        this.resourceId = resourceId;
        this.sizeScaled = false;
    }
    
    /**
     * The first call creates the emitter; later calls push the current field values into the
     * existing one.
     */
    private void setupEmitter(){
        if(emitter == null){
        	emitter
                    = new ParticleSpawner(emitterPosition,
                    emitterDirection, particleColor,
                    spreadAngle, velocity, particleCount);
    	}
    	else{
    		emitter.setSpeed(particleCount);
    		emitter.setOrigin(emitterPosition);
    		emitter.setDirection(emitterDirection);
    		emitter.setColor(particleColor);
    		emitter.setSpreadAngle(spreadAngle);
    		emitter.setScaleJitter(velocity);
    	}
    	emitter.setLifeJitter(particleSize);
    	emitter.setOriginSpread(gravityX,gravityY, gravityZ);
    	emitter.setColorJitter(colorRed,colorGreen, colorBlue);
    	emitter.setLifeJitter(particleSize);
    }

    @Override
    protected void animate(float time) {

        if(emitter == null){
            setupEmitter();
        }

        // After release the program is null, so the first animate rebuilds it through onInit.
        if(particleSystem == null || frameBuffer == null){
            onInit();
        }

        int effect = effectType;

        // The first frame after init or reset emits a burst: 5 for effect 1, 10 for effect 6, 2
        // otherwise.
        if(needsInit){
            needsInit = false;

            if(effect == 1){
                emitter.emitParticles(particleSystem, time, 5);
            }
            else if(effect == 6){
                emitter.emitParticles(particleSystem, time, 10);
            }
            else{
                emitter.emitParticles(particleSystem, time, 2);
            }
        }


        // The counter resets once it passes the limit. Effects 1 and 6 emit 3 every 21 frames,
        // effect 3 emits 3 every 31 frames, and the others emit 1 every 21 frames.
        frameCount++;
        if (effect == 1 || effect == 6) {

            if(frameCount > 20){
                frameCount = 0;
                emitter.emitParticles(particleSystem, time, 3);
            }
        }

        else if(effect == 3){
            if(frameCount > 30){
                frameCount = 0;
                emitter.emitParticles(particleSystem, time, 3);
            }
        }
        else{

            if(frameCount > 20){
                frameCount = 0;
                emitter.emitParticles(particleSystem, time, 1);
            }
        }

        // With an external clock, the shader receives the time since baseTime in seconds, the
        // same time the particles were emitted with.
        if (baseTime >= 0) {
            time = (float) (elapsedTime - baseTime) / 1000f;
        }

        // The program must be active before its uniforms are set and the renderer's attributes are
        // bound to it.
        frameBuffer.useProgram();
        frameBuffer.applyUniforms(mvpMatrix, time, textureId);

        particleSystem.bindAttributes(frameBuffer);

        particleSystem.draw();
        particleSystem.unbindAttributes(frameBuffer);
    }

    public void setTimeScale(float scale){

        timeScale = scale;
    }

    public void setEffectType(int effectType) {

        // The same effect is skipped only when a program already exists, so calls from onInit() after
        // release() still rebuild it.
        if (frameBuffer != null) {
            if (this.effectType == effectType)
                return;
        }

        this.effectType = effectType;
		
		// Position, direction, spread and velocity go back to defaults on every change before the
		// branch below overrides them. particleColor is not reset here, so types that don't set it
		// keep the previous color.
		emitterPosition =new Point3(0,0,0);
		emitterDirection = new Vector3(0, .5f, 0f);
		spreadAngle = 360;
		velocity = 2;
		
        if(frameBuffer != null){
            frameBuffer.delete();
            frameBuffer = null;
        }

        colorRed = 255;
        colorGreen = 255;
        colorBlue = 255;

		// Default of 2 on each axis for types that don't set their own values.
		gravityX = 2;
		gravityY = 2;
		gravityZ = 2;
		
        if (effectType == 1){
        	particleCount = 35;
        	particleSize = 15;
        	gravityX = 3;
    		gravityY = 0;
    		gravityZ = 0;
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
            emitterPosition = new Point3(0,2,0);
            emitterDirection = new Vector3(0, -.5f, 0f);
            spreadAngle = 5f;
        }
        else if (effectType == 2) {
        	gravityX = 3;
    		gravityY = 0;
    		gravityZ = 0;
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
            emitterPosition = new Point3(0,-2,0);
            emitterDirection = new Vector3(0, .5f, 0f);
            spreadAngle = 5f;
            particleColor = Color.rgb(220, 20, 5);
            colorRed = 30;
            colorGreen = 0;
            colorBlue = 00;
        }
		else if (effectType == 3) {
			gravityX = 0;
			gravityY = 1;
			gravityZ = 0;
			this.frameBuffer =  ParticleProgram.create(getContext(),0);
			emitterPosition = new Point3(-2,1.5f,0);
			emitterDirection = new Vector3(.5f, 0f, 0f);
			spreadAngle = 5f;
			particleColor = Color.rgb(220, 20, 5);
			colorRed = 30;
			colorGreen = 0;
			colorBlue = 00;
		}
        else if (effectType == 4) {
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
            emitterPosition = new Point3(2.1f,2.1f,0);
            emitterDirection = new Vector3(-.5f, -.08f, 0f);
            spreadAngle = 0f;
            particleColor = Color.rgb(0, 50, 180);
            colorRed = 00;
            colorGreen = 80;
            colorBlue = 140;
        }
        else if (effectType == 5){
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
        }
        else if (effectType == 6){
        	particleCount = 35;
        	particleSize = 15;
        	velocity = 0.6f;
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
        }
        else{
            this.frameBuffer =  ParticleProgram.create(getContext(),0);
        }

        // The particle texture is loaded again from resourceId on each effect change.
        this.textureId = TextureLoader.loadTexture(getContext(),this.resourceId);

        // Apply the time scale only once
        if(sizeScaled == false){
            sizeScaled = true;
        	particleCount = (particleCount * timeScale);
        	velocity = (velocity * timeScale);
        	particleSize = (particleSize * timeScale);
        }
        setupEmitter();
    }
    
    @Override
    public void release(){
        // Frees the texture and program, then marks them gone with -1 and null. The renderer and
        // emitter stay.
        if(textureId != -1){
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
        if(frameBuffer != null){
            frameBuffer.delete();
            frameBuffer = null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        // Renderer capacity, only used when the renderer is first created.
        int max = 6;
        if(effectType == 1 || effectType == 6){

            max = 20;
        }

        // The wall clock starts when the renderer is built, or when reset has cleared startTime.
        if(particleSystem == null){
            particleSystem = new ParticleRenderer(max);
            startTime = System.nanoTime();
        }
        if(startTime == -1){

            startTime = System.nanoTime();
        }

        setEffectType(effectType);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
