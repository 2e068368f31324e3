/*
 * Emits throttled particles that rise or fall with a random tint on one colour channel, flickering
 * in size and then shrinking away. emit compares the segment start with lastX/lastY and only emits
 * past a distance threshold, unless the delta is zero or exactly 100/100. reset returns that point
 * to the origin. The vertex shader derives a per-particle random value, picks the channel,
 * shortens the life and drives a two-phase point size. The fragment shader samples the
 * sprite-sheet tile and drops rgb to zero from 60% of life.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.util.PointMath;
import app.gl.program.GlProgramBuilder;

/**
 * 自定义闪烁淡化粒子动画
 */

public class FlickerFadeFilter extends BaseParticleEffect {

    /**
     * Segment start of the last emission, starting at (0,0). emit reads and writes it, and reset
     * clears it.
     */
    private float lastX = 0f;
    private float lastY = 0f;

    public FlickerFadeFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // The throttle measures from the previous emission's start point to this segment's start,
        // with a 0.04 limit on PointMath.distanceSquared, so tiny drags add no particles.
        float deltaX = newX - oldX;
        float deltaY = newY - oldY;
        //位移为0或同为100时直接发射，否则需离上次发射点足够远
        if ((deltaX == 0 && deltaY == 0) || (deltaX == 100.0f && deltaY == 100.0f) || PointMath.distanceSquared(oldX, oldY, lastX, lastY) > 0.04f) {
            emitDefault(oldX, oldY, whRatio);
            lastX = oldX;
            lastY = oldY;
        }
    }

    @Override
    public int getCapacity() {
        // At most one emitDefault runs per emit call, and the base capacity is kept.
        return super.getCapacity();
    }

    @Override
    protected int createProgram() {
        // t is the life fraction. For t up to 0.5 the size factor (sin(6.28*4t)+1)/6.67+0.7 swings
        // between 0.7 and about 1.0 over two full cycles. Above 0.5, t is capped at 1 and the size
        // becomes 1-t³: 0.875 at t=0.5 and 0 at t=1. Both are scaled by 53.3*a_rotation[3].
        // Channel choice, as floor(random*100) mod 3, and the up-to-10% shorter life follow the
        // position hash, so equal positions give equal particles.
        vertexSource = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +//初始粒子的位置和速度
                "attribute vec2 a_time;\n" +//初始值（时刻+生命），可变值（时刻+生命）
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +//start\pertime\影响的起始时刻顶点数
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "   }\n"+
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +//当前位置
                "     float random=rand(curPosition); "+ //随机的颜色参数
                "    rotation[0]=random; "+
                "    rotation[1]=floor(mod(floor(random*100.0),3.0)); "+
                "    if(rotation[1]>2.0||rotation[1]<0.0){rotation[1]=0.0;} "+//R 0\G 1\B2
                "    float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n"+
                "     time=vec2(runTime,duration);\n" +
                "     curPosition.y=position.y+speed[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "     if(t>0.5){\n"+
                "       if(t>1.0){\n" +
                "           t=1.0;\n"+
                "          }\n"+
                "       gl_PointSize = 53.3*(1.0-pow(t,3.0))*a_rotation[3];\n"+
                "     }else{\n"+
                "       gl_PointSize=53.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];"+
                "      }\n"+
                "     }\n";
        // ranks selects the tile: x is divided by ranks[1] and shifted by ranks[3]/ranks[1], and y
        // likewise with ranks[0] and ranks[2]. Texels with nonzero alpha take rotation[0] in
        // channel rotation[1]. rgb is kept until time[0]/time[1] reaches 0.6 and is zero after
        // that, while the texel alpha passes through.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    if(color.a!=0.0){" +
                "    color[int(rotation[1])]=rotation[0];" +
                "    } "+
                "    float alpha=time[0]/time[1];"+
                "    if(alpha<0.6){alpha=0.0;}else{ alpha=1.0;}"+
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }

    @Override
    public void reset() {
        super.reset();
        // Resets the throttle reference so the next distance check starts from the origin.
        lastX = 0f;
        lastY = 0f;
    }
}
