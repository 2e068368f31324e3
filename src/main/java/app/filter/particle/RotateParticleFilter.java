/*
 * Emits spinning textured sprites around a touch point. emit calls emitDefault once for a still
 * touch and three times for a drag, and getCapacity divides the base capacity by three to fit the
 * larger case. The vertex shader scatters each point by a hash of its position, accelerates it by
 * speed.zw, and picks a random texture cell and spin direction. The fragment shader rotates the
 * sample coordinates inside a circle and fades the colour.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class RotateParticleFilter extends BaseParticleEffect {
    public RotateParticleFilter(Context context, int texture, MagicBean bean) {
        super(context, texture, bean);
    }

    @Override
    public void emit(float touchX, float touchY, float preX, float preY, float ratio) {
        float movingX = preX - touchX;
        float movingY = preY - touchY;
        // no movement (or a (100, 100) delta) emits one batch, a real move emits three
        if ((movingX == 0.0f && movingY == 0.0f) || (movingX == 100 && movingY == 100)) {
            emitDefault(touchX, touchY, ratio);
        } else {
            emitDefault(touchX, touchY, ratio);
            emitDefault(touchX, touchY, ratio);
            emitDefault(touchX, touchY, ratio);
        }
    }

    @Override
    protected int createProgram() {
        // One hash of position drives both the jitter (radius up to 0.2) and the cell:
        // floor(random*100) mod the row and column counts overwrites ranks[2] and ranks[3], so
        // random = 0.37 on a 4 by 3 grid gives cell (1, 1). The displacement is speed.zw*age²/2, a
        // constant acceleration from rest. The spin sign is that of sin(a_time[0]), with 0 counted
        // as positive, and it multiplies a_rotation[1].
        vertexSource = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.2*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=floor(random*100.0);" +
                "     ranks[2]=mod(random,ranks[0]);" +
                "     ranks[3]=mod(random,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                "     rotation[1]=a_rotation[1]*sign;" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";
        // The angle is rotation[0] plus the signed spin rate times age. Only fragments within 0.5
        // of the sprite centre are rotated about that centre and sampled; the rest stay
        // transparent black through the 1 - t fade.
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
                "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n" +
                "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    }\n" +
                "    gl_FragColor= color;" +

                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }

    @Override
    public int getCapacity() {
        // A drag makes at most three emitDefault calls per emit, so the base capacity is split
        // three ways.
        return super.getCapacity() / 3;
    }

}
