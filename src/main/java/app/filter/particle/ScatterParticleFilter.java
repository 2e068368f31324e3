/*
 * Emits textured sprites that drift outward from a touch point. emit calls emitDefault once for a
 * still touch and three times for a drag, and getCapacity divides the base capacity by three. The
 * vertex shader offsets each point by a hash of its position and moves it further along that same
 * offset. The fragment shader samples the point's texture cell and keeps full colour until 70% of
 * its life, then fades.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class ScatterParticleFilter extends BaseParticleEffect {
    public ScatterParticleFilter(Context context, int texture, MagicBean bean) {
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
        // tempSpeed equals tempPosition, so each point moves along its own offset by one
        // thousandth of it per unit of age: an offset of length 0.1 advances 0.0001 per unit. An
        // expired or unborn age becomes the lifetime a_time[1]. Point size stays fixed at 33.3
        // times a_rotation[3].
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
                "     vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";
        // Below t = 0.7 the scale stays 1 and the colour is unchanged. From t = 0.7 the rgb is
        // scaled by 1 - t, so the scale drops from 1 to 0.3 at that point and reaches 0 at t = 1.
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
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.7){alpha=0.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return GlProgramBuilder.build(vertexSource, fragmentSource);
    }

    @Override
    public int getCapacity() {
        // This matches the three emitDefault calls that a drag makes.
        return super.getCapacity() / 3;
    }


}
