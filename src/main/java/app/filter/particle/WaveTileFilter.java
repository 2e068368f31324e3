/*
 * Emits throttled particles that wobble sideways while they move and cycle through sprite-sheet
 * tiles. emit compares the segment start with lastX/lastY using a 0.1 threshold, unless the delta
 * is zero or exactly 100/100, and reset clears that point. The vertex shader applies velocity,
 * acceleration and a sine wobble, and derives a starting tile. The fragment shader advances the
 * tile over time and fades rgb linearly across the whole life.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.util.PointMath;
import app.gl.program.GlProgramBuilder;

/**
 * 自定义波浪纹理粒子动画
 */

public class WaveTileFilter extends BaseParticleEffect {

    /**
     * Segment start of the last emission, starting at (0,0). emit updates it after each emission,
     * and reset clears it.
     */
    private float lastX = 0f;
    private float lastY = 0f;

    public WaveTileFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // The threshold here is 0.1 on PointMath.distanceSquared between this segment's start and
        // the last emitted start, so emissions are spaced more widely than with a 0.04 threshold.
        float deltaX = newX - oldX;
        float deltaY = newY - oldY;
        //位移为0或同为100时直接发射，否则需离上次发射点足够远
        if ((deltaX == 0 && deltaY == 0) || (deltaX == 100.0f && deltaY == 100.0f) || PointMath.distanceSquared(oldX, oldY, lastX, lastY) > 0.1f) {
            emitDefault(oldX, oldY, whRatio);
            lastX = oldX;
            lastY = oldY;
        }
    }

    @Override
    public int getCapacity() {
        // At most one emitDefault runs per call, and the base capacity is kept.
        return super.getCapacity();
    }

    @Override
    protected int createProgram() {
        // x and y follow p + v·t + a·t²/2 with speed as (vx, vy, ax, ay), and x gets an extra
        // sin(6.28*2*t/lifetime)*0.01, two sideways wobbles per life. The starting tile is
        // floor(random*100) mod rows*cols, stored in rotation[2]. The size is
        // 53.3*(1+0.5*random)*a_rotation[3], up to 1.5 times the base.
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
                "    rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n" +
                "     ranks=a_ranks; "+
                "    vec2 curPosition=position;\n" +//当前位置
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); "+  //随机数
                "    time=vec2(runTime,a_time[1]);\n" +
                "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x; " +//波浪动画
                "    curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     rotation[2]=floor(random*100.0); " +//rotation[2]存放随机值
                "    rotation[2]=mod(rotation[2],ranks[0]*ranks[1]); "+//瓦片行列数的乘积
                "    gl_PointSize = 53.3*(1.0+random*0.5)*a_rotation[3];\n" +
                "    }";
        // dt is the lifetime divided by 7*rows*cols, so the sheet is cycled seven times per life.
        // For 3×3 tiles and lifetime 1.26, dt = 0.02; at t = 0.5, addIndex is 25, and from start 4
        // the index is 29 mod 9 = 2, giving column 2 and row 0. rgb scales by 1-ratio throughout.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    float dt=time[1]/(7.0*ranks[0]*ranks[1]);"+//时间间隔 一个瓦片的耗时
                "    float addIndex=floor(time[0]/dt);"+//目前已经经过了的瓦片数
                "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);"+//当前索引值
                "    float ranks3=mod(curIndex,ranks[1]);"+//列位置
                "    float ranks2=(curIndex-ranks3)/ranks[1];"+//行位置
                "    ranks3=floor(ranks3);ranks2=floor(ranks2);"+//去掉坐标的小数位
                "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}"+
                "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}"+
                "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }

    @Override
    public void reset() {
        super.reset();
        // Returns the throttle reference to the origin for the next distance check.
        lastX = 0f;
        lastY = 0f;
    }
}
