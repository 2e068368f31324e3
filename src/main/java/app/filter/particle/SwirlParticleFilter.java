/*
 * Emits one particle per stroke sample, offset onto a random circle and then moving with the
 * supplied velocity and acceleration. Each particle shows one sprite-sheet tile picked from its
 * random value. emit always calls emitDefault at the segment start. createProgram builds the
 * shaders: the vertex shader does the motion and tile choice, and the fragment shader samples the
 * tile and fades it only in the last fifth of life.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

/**
 * 自定义旋涡粒子动画
 */

public class SwirlParticleFilter extends BaseParticleEffect {

    public SwirlParticleFilter(Context context, int particleCount, MagicBean magicBean) {
        super(context, particleCount, magicBean);
    }

    @Override
    public void emit(float oldX, float oldY, float newX, float newY, float whRatio) {
        // There is no throttle or delta test, so every call adds exactly one particle at the old
        // point.
        emitDefault(oldX, oldY, whRatio);
    }

    @Override
    public int getCapacity() {
        // One emission per call, so the base capacity is kept.
        return super.getCapacity();
    }

    @Override
    protected int createProgram() {
        // Position follows p + offset + v·t + a·t²/2 with speed as (vx, vy, ax, ay), and the
        // offset has radius 0.15*random. The tile index is floor(random*1000) mod rows*cols. For 2
        // rows and 3 columns, random 0.461 gives 461 mod 6 = 5, column 5 mod 3 = 2 and row (5-2)/3
        // = 1. The clamps keep row and column inside the sheet. The size is 46.7*a_rotation[3].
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
                "   return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "    }\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +//当前位置
                "     time=vec2(runTime,a_time[1]); "+
                "    float random=rand(curPosition); "+  //随机数
                "    float radius=0.15*random; " + //随机半径
                "    float theta=360.0*random; " + //随机角度
                "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); "+
                "    curPosition.x=position.x+tempPosition.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float index=mod(floor(random*1000.0),ranks[0]*ranks[1]); " +
                "    ranks[3]=mod(index,ranks[1]); " +
                "    ranks[2]=(index-ranks[3])/ranks[1]; " +
                "    ranks[3]=floor(ranks[3]);ranks[2]=floor(ranks[2]); " +
                "    if(ranks[2]<0.0){ranks[2]=0.0;} " +
                "    if(ranks[2]>=ranks[0]){ranks[2]=ranks[0]-1.0;} " +
                "    if(ranks[3]<0.0){ranks[3]=0.0;} " +
                "    if(ranks[3]>=ranks[1]){ranks[3]=ranks[1]-1.0;} " +

                "    gl_PointSize =46.7*a_rotation[3];\n" +
                "     }\n";
        // rgb is untouched until 80% of life. It then fades along alpha = 5*ratio-4: a ratio of
        // 0.9 gives 0.5, and rgb is halved. Values above 0.98 snap to 1, so the tile ends with rgb
        // fully zero. The tile is chosen with the ranks the vertex shader rewrote.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    float r=rotation[0]+rotation[1]*time[0];\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];"+
                "    if(alpha<0.8){alpha=0.0;}else{ alpha=5.0*alpha-4.0;}"+
                "    if(alpha>0.98){alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }
}
