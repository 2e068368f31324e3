/*
 * Scatters particles onto a random circle around each emission point and lets them drift slowly
 * outward along that same direction. emit calls emitDefault once for a zero or exact 100/100 delta
 * and three times otherwise, and getCapacity returns a third of the base value. The vertex shader
 * turns the position into a pseudo-random value that fixes the radius and angle. The fragment
 * shader samples the tile and starts dimming rgb at 70% of life.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

/**
 * 自定义涡旋加速粒子动画
 */

public class SpiralSpeedFilter extends BaseParticleEffect {

    public SpiralSpeedFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // Both branches emit at the old point; only the number of emissions changes.
        float deltaX = newX - oldX;
        float deltaY = newY - oldY;
        //位移为0或同为100时只发射一次，否则发射三次
        if ((deltaX == 0 && deltaY == 0) || (deltaX == 100.0f && deltaY == 100.0f)) {
            emitDefault(oldX, oldY, whRatio);
        } else {
            emitDefault(oldX, oldY, whRatio);
            emitDefault(oldX, oldY, whRatio);
            emitDefault(oldX, oldY, whRatio);
        }

    }

    @Override
    public int getCapacity() {
        // Integer division: a base of 300 gives 100, and a base of 10 gives 3.
        return super.getCapacity()/3;
    }

    @Override
    protected int createProgram() {
        // random is the fract of a scaled cosine of the position, so it lies in [0,1). The radius
        // is 0.2*random and theta is 360*random, which sin and cos read as radians: random 0.5
        // gives radius 0.1 and theta 180. The same offset vector, divided by 1000 and times
        // runTime, is added as drift, so at radius 0.1 a particle moves 0.0001 per time unit. The
        // size is 33.3*a_rotation[3].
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
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); "+
                "    time=vec2(runTime,a_time[1]); "+
                "    float radius=0.2*random; " + //随机半径
                "    float theta=360.0*random; "+ //随机角度
                "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); "+
                "    vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius); "+
                "    curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";
        // alpha stays 0 until 70% of life and then equals the life ratio. rgb therefore drops to
        // 30% at that point and keeps falling linearly: at 0.85 it is scaled by 0.15. With no
        // channel override, the tile keeps its texture colours.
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
                "    float alpha=time[0]/time[1];"+
                "    if(alpha<0.7){alpha=0.0;}"+
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }
}
