/*
 * Places stationary particles that flip through the tiles of a sprite sheet during their life.
 * emit calls emitDefault once per call. The vertex shader keeps the position fixed and derives a
 * starting tile from a position hash. The fragment shader advances the tile with elapsed time,
 * sampling it while rgb fades linearly and then cuts off at 70% of life.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

/**
 * 自定义方块粒子动画
 */

public class TileSequenceFilter extends BaseParticleEffect {

    public TileSequenceFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // Always emits at the segment start, with no distance throttle.
        emitDefault(oldX, oldY, whRatio);

    }

    @Override
    public int getCapacity() {
        // One emission per call, so the base capacity is kept.
        return super.getCapacity();
    }

    @Override
    protected int createProgram() {
        // Particles do not move; gl_Position is the emitted position. The starting tile is
        // floor(random*100) mod rows*cols: for a 2×2 sheet, random 0.73 gives 73 mod 4 = 1. It
        // travels in rotation[2] to the fragment shader. The size is 133.3*a_rotation[3].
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
                "    rotation=a_rotation.xyz;\n" +
                "     ranks=a_ranks; "+
                "    vec2 curPosition=position;\n" +//当前位置
                "     time=vec2(runTime,a_time[1]);\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); "+  //随机数
                "    rotation[2]=floor(random*100.0); " +
                "    rotation[2]=mod(rotation[2],ranks[0]*ranks[1]); "+//瓦片行列数的乘积
                "    gl_PointSize = 133.3*a_rotation[3];\n" +
                "    }";
        // dt is the lifetime split into eight passes over every tile. For a 2×2 sheet with
        // lifetime 1.6, dt = 0.05; at t = 0.37, addIndex is 7, and from start 3 the index is 10
        // mod 4 = 2, giving column 0 and row 1. rgb scales by 1-ratio until 0.7 and is zero after
        // that.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    float dt=time[1]/(8.0*ranks[0]*ranks[1]);"+//时间间隔
                "    float addIndex=floor(time[0]/dt);"+//目前应该处在的行列
                "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);"+//当前索引值
                "    float ranks3=mod(curIndex,ranks[1]);"+//列位置
                "    float ranks2=(curIndex-ranks3)/ranks[1];"+//行位置
                "    ranks3=floor(ranks3);ranks2=floor(ranks2);"+//去掉坐标的小数位
                "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}"+
                "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}"+
                "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];"+
                "    if(alpha>0.7){alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        // The row is divided by cols, so it matches the column math on any sheet shape.
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }
}
