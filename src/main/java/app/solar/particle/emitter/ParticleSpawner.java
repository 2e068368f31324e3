/*
 * Generates particles around an origin and hands them to a ParticleRenderer. Each velocity is the
 * stored direction rotated by random angles within the spread and scaled by a random factor. The
 * birth point, color and size value are jittered around the configured origin, color and speed.
 * The setters change these parameters between calls.
 */
package app.solar.particle.emitter;

import android.graphics.Color;
import android.opengl.Matrix;

import app.solar.particle.vector.Point3;
import app.solar.particle.vector.Vector3;

import java.util.Random;

public class ParticleSpawner {

    /**
     * 随机数生成
     */
    private final Random random = new Random();

    /**
     * 从出生点开始，粒子散射角，以方向为中心线
     */
    private float spreadAngle;

    /**
     * 粒子颜色随机范围 (RGB)
     */
    private float colorJitterR = 255;
    private float colorJitterG = 255;
    private float colorJitterB = 255;

    /**
     * 粒子速度倍率随机范围
     */
    private float scaleJitter;

    private float lifeJitter = 20;

    /**
     * 粒子颜色
     */
    private int color;

    /**
     * 粒子生成原点
     */
    private Point3 origin;

    private float speed;

    private float spreadX = 0;
    private float spreadY = 0;
    private float spreadZ = 0;

    /**
     * 初级计算
     */
    private float[] rotation = new float[16];
    /**
     * The fourth component stays 0, so the direction is treated as a vector; velocity receives the
     * rotated result.
     */
    private float[] direction = new float[4];
    private float[] velocity = new float[4];

    public ParticleSpawner(Point3 origin,
                           Vector3 direction,
                           int color,
                           final float spreadAngle, float scaleJitter, final float speed) {
        this.origin = origin;
        this.color = color;
        this.spreadAngle = spreadAngle;
        this.scaleJitter = scaleJitter;
        this.direction[0] = direction.x;
        this.direction[1] = direction.y;
        this.direction[2] = direction.z;
        this.speed = speed;
    }

    public void emitParticles(ParticleRenderer renderer, float time, int count) {
        for (int i = 0; i < count; i++) {
            // Each Euler angle, in degrees, lies within ±spreadAngle/2; with 90 that is ±45° about
            // each axis.
            float xx = (random.nextFloat() - 0.5f) * spreadAngle;
            float yy = (random.nextFloat() - 0.5f) * spreadAngle;
            float zz = (random.nextFloat() - 0.5f) * spreadAngle;
            Matrix.setRotateEulerM(rotation, 0, xx, yy, zz);
            Matrix.multiplyMV(velocity, 0, rotation, 0, direction, 0);
            // The factor lies in [1, 1+scaleJitter); with a jitter of 1, speeds range from once up
            // to nearly twice the direction's length.
            float velocityScale = 1 + scaleJitter * random.nextFloat();
            Vector3 velocity3 = new Vector3(
                    velocity[0] * velocityScale,
                    velocity[1] * velocityScale,
                    velocity[2] * velocityScale
            );
            // origin
            if (origin == null) {
                // A null origin becomes (0,0,0) and is kept for later calls.
                origin = new Point3(0, 0, 0);
            }
            // The birth point is offset by up to ±spread/2 on each axis.
            Point3 origin3 = new Point3(
                    origin.x + (random.nextFloat() - 0.5f) * spreadX,
                    origin.y + (random.nextFloat() - 0.5f) * spreadY,
                    origin.z + (random.nextFloat() - 0.5f) * spreadZ
            );
            // color
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Each channel shifts by up to ±jitter/2 and wraps by 255 instead of clamping. With
            // the default jitter of 255, a white red channel of 255 plus 60 becomes 60.
            red += (int) ((random.nextFloat() - 0.5f) * colorJitterR);
            if (red < 0) {
                red += 255;
            } else if (red > 255) {
                red -= 255;
            }
            green += (int) ((random.nextFloat() - 0.5f) * colorJitterG);
            if (green < 0) {
                green += 255;
            } else if (green > 255) {
                green -= 255;
            }
            blue += (int) ((random.nextFloat() - 0.5f) * colorJitterB);
            if (blue < 0) {
                blue += 255;
            } else if (blue > 255) {
                blue -= 255;
            }
            // life
            float life = speed + (int) ((random.nextFloat() - 0.5f) * lifeJitter);
            if (life < 10) {
                life = 10;
            }
            renderer.addParticle(origin3,
                    Color.argb(255, red, green, blue),
                    velocity3, time - 0.02f, life);
        }
    }

    // setter methods

    public void setSpreadAngle(float spreadAngle) {
        this.spreadAngle = spreadAngle;
    }

    public void setColorJitter(float colorJitterR, float colorJitterG, float colorJitterB) {
        this.colorJitterR = colorJitterR;
        this.colorJitterG = colorJitterG;
        this.colorJitterB = colorJitterB;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLifeJitter(float lifeJitter) {
        this.lifeJitter = lifeJitter;
    }

    public void setOrigin(Point3 origin) {
        this.origin = origin;
    }

    public void setOriginSpread(float spreadX, float spreadY, float spreadZ) {
        this.spreadX = spreadX;
        this.spreadY = spreadY;
        this.spreadZ = spreadZ;
    }

    public void setScaleJitter(float scaleJitter) {
        this.scaleJitter = scaleJitter;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // 方向只在构造时设置，这里不做处理
    public void setDirection(Vector3 direction) {
    }
}
