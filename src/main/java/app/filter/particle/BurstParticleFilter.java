/*
 * Draws a burst of textured point sprites from a touch drag. emit turns the drag delta into six
 * emitScatter calls, indexed 0 to 5. createProgram builds shaders that animate each particle from
 * its attributes and the u_curTime uniform: the vertex shader places a point from its start, a
 * small random jitter and a constant velocity, then shrinks it as its life passes. The fragment
 * shader samples one cell of the texture grid and darkens it. getCapacity divides the base
 * capacity by six so that one full emit fits.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class BurstParticleFilter extends BaseParticleEffect {
    public BurstParticleFilter(Context context, int texture, MagicBean bean) {
        super(context, texture, bean);
    }

    @Override
    public void emit(float touchX, float touchY, float preX, float preY, float ratio) {
        // The delta runs from the current touch back to the previous one, so a drag from (10, 10)
        // to (30, 10) gives (-20, 0).
        float movingX = preX - touchX;
        float movingY = preY - touchY;
        if (movingX == 0.0f && movingY == 0.0f) {
            return;
        }
        // a (100, 100) delta is emitted without a direction
        if (movingX == 100 && movingY == 100) {
            movingX = 0;
            movingY = 0;
        }

        MagicBean bean = getBean();

        // The six calls share every argument except the last index; the two zeros sit where
        // GridParticleFilter passes its row and column loop indices.
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 0);
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 1);
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 2);
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 3);
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 4);
        emitScatter(touchX, touchY, bean.getSpeedX(), bean.getSpeedY(), movingX, movingY, ratio, 0, 0, 5);
    }

    @Override
    protected int createProgram() {
        // Age is u_curTime minus a_time[0]; a negative age becomes the lifetime a_time[1], giving
        // t = 1 and so size 0. getSpeed keeps the length of speed.xy but points it along the unit
        // vector of speed.zw, and returns zero when speed.zw is zero. mod(rotation.z, 3) of 1 or 2
        // shifts the start by -0.075 on both axes, then 0.05 along opposite perpendiculars of
        // position; 0 keeps it. Size is -15*log2(t), capped at 50: t = 0.5 gives 15, t = 1 gives
        // 0, then scaled by 0.66 and a_rotation[3].
        vertexSource = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "highp float rand(vec2 co)\n" +
                "{\n" +
                "    highp float a = 12.9898;\n" +
                "    highp float b = 78.233;\n" +
                "    highp float c = 43758.5453;\n" +
                "    highp float dt = dot(co.xy,vec2(a,b));\n" +
                "    highp float sn = mod(dt,3.14);\n" +
                "    return fract(sin(sn)*c);\n" +
                "}\n" +
                "vec2 rotate(vec2 r, float angle){\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
                " vec2 getSpeed(vec2 speed,vec2 orientation){" +
                "    float v=length(speed);" +
                "    float o=length(orientation);" +
                "    if(o==0.0){" +
                "    return vec2(0.0);" +
                "    }" +
                "    vec2 o1=vec2(orientation.x/o,orientation.y/o);" +
                "    float c=v/length(o1);" +
                "    return vec2(c*o1.x,c*o1.y);" +
                "   }" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     time=vec2(runTime,a_time[1]);" +
                "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));" +
                "     float radius=0.05*rand(curPosition+vec2(0.0,rotation[2]));" +
                "     float theta=360.0*rand(curPosition+vec2(rotation[2],0.0));" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "    vec2 realPosition=position;" +
                "    float c=length(position);" +
                "    vec2 centerPosition=vec2(position.x-0.075,position.y-0.075);" +
                " "+
                "    float mod3=mod(rotation.z,3.0);" +
                "    if(mod3==1.0){" +
                "       realPosition=vec2(centerPosition.x-position.y/c*0.05,centerPosition.y+position.x/c*0.05);" +
                "     }" +
                "    if(mod3==2.0){" +
                "       realPosition=vec2(centerPosition.x+position.y/c*0.05,centerPosition.y-position.x/c*0.05);" +
                "     }" +
                "     curPosition.x=realPosition.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=realPosition.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       float size=-15.0*log2(t);" +
                "       if(size>50.0){size=50.0;}" +
                "       gl_PointSize=0.66*size*a_rotation[3];" +
                "     }\n";
        // gl_PointCoord is squeezed into one grid cell: with ranks[1] = 4 and ranks[3] = 2, an x
        // of 0.5 samples 0.625. The rgb is scaled by 1 - t, which is clamped to 0 past t = 1, and
        // then multiplied by the texel again, so a red of 0.8 at t = 0.5 ends as 0.32.
        fragmentSource = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }


    @Override
    public int getCapacity() {
        // Six particles per emit; integer division drops any remainder.
        return super.getCapacity() / 6;
    }
}
