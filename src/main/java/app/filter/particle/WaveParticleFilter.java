/*
 * Emits wavy particles along a stroke: one at the segment start and, when the stroke moved, a
 * second at a point from PointMath.rotatePoint turned by +15 or -15. writeParticle replaces the
 * rotation flags with seeded random 0/1 values before the base class stores the particle.
 * getCapacity halves the base value because one call can emit twice. The vertex shader adds a
 * sideways sine wobble and varies the life and size. The fragment shader draws a rotated round
 * tile whose rgb fades across the whole life.
 */
package app.filter.particle;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.util.PointMath;
import app.gl.program.GlProgramBuilder;

/**
 * 自定义波浪粒子动画
 */

public class WaveParticleFilter extends BaseParticleEffect {

    public WaveParticleFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // The segment start always gets a particle before any rotated one.
        emitDefault(oldX, oldY, whRatio);
        //产生随机波的方向
        float seed=new Random((long) (whRatio*oldX*oldY)).nextBoolean()?1.0f:-1.0f;
        // (long) truncates whRatio*oldX*oldY toward zero, so products inside the same integer step
        // share a seed and therefore the same sign. The angle is +15 or -15.
        float angle =15*seed;
        //计算旋转后的点
        if (oldX != newX || oldY != newY && PointMath.distanceSquared(oldX, oldY, newX, newY) > 0.01f) {
            // && binds tighter than ||. Any change in x triggers the second emission, while a pure
            // y change also needs the distance value above 0.01.
            float rPoint[] = PointMath.rotatePoint(newX, newY, oldX, oldY, angle);
            // This second emission is why a single call can add two particles.
            emitDefault(rPoint[0], rPoint[1], whRatio);
        }
    }

    @Override
    protected void writeParticle(float x, float y, float vx, float vy, float start, float duration, float widthRatio, float pertime, float vertexCount, float particleRatio, float rotatex, float rotatey, float u, float v, float offset) {
        //设置一个随机数
        Random random=new Random((long) (widthRatio*x*y));
        // The incoming rotatex and rotatey are replaced. Each becomes 1 or 0 from successive
        // nextBoolean draws of a Random seeded by the truncated widthRatio*x*y, so equal seeds
        // give equal pairs.
        rotatex=random.nextBoolean()?1.0f:0.0f;
        rotatey=random.nextBoolean()?1.0f:0.0f;
        // offset is always passed as 0, whatever the caller supplied.
        super.writeParticle(x, y, vx, vy, start, duration, widthRatio, pertime, vertexCount, particleRatio, rotatex, rotatey, u, v, 0.0f);
    }

    @Override
    public int getCapacity() {
        // Half the base value, since emit can call emitDefault twice; a base of 300 gives 150.
        return super.getCapacity()/2;
    }

    @Override
    protected int createProgram() {
        // Life becomes (1 - sign(runTime)*random*0.25)*lifetime: random 0.4 with lifetime 2 gives
        // 1.8. x follows p + v·t + a·t²/2 plus sin(6.28*2*t/d)*0.01, which is two wobbles of
        // amplitude 0.01 per life. The size grows with random, up to 1.5 × 33.3*a_rotation[3].
        vertexSource = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +//初始粒子的位置和速度
                "attribute vec2 a_time;\n" +//初始值（时刻+生命），可变值（时刻+生命）
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +//start\pertime\影响的起始时刻顶点数
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +//当前位置
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); "+ //根据随机数生成不同的生命周期
                "    float duration=(1.0-sign(runTime)*random*0.25)*a_time[1];\n"+
                "     time=vec2(runTime,duration);\n" +
                "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x; " +//波浪动画
                "    curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize = 33.3*(1.0+random*0.5)*a_rotation[3];\n" +
                "    }";
        // rotate turns a coordinate by angle r through a 2×2 matrix. r starts at rotation[0] and
        // grows by rotation[1] per time unit. Only fragments within 0.5 of the point centre are
        // sampled, so corners stay zero and the sprite is round. The rotated coordinate is then
        // mapped into the ranks tile, and rgb scales by 1-ratio over the whole life.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "vec2 rotate(vec2 r, float angle){\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    float r=rotation[0]+rotation[1]*time[0];\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"+
                "        coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                "        coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "        coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "        color=texture2D(texture,coord);\n" +
                "        }\n" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }
}
