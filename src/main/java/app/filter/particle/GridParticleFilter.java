/*
 * Emits a grid of textured point sprites on a touch drag. For every row and column of the bean's
 * grid, emit makes three emitScatter calls carrying the cell indices, and getCapacity divides the
 * base capacity by that per-emit count. The vertex shader offsets each point by a hash-derived
 * jitter, moves it at a constant velocity, and pulses then shrinks its size over its life. The
 * fragment shader samples the point's texture cell and fades it.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class GridParticleFilter extends BaseParticleEffect {
    public GridParticleFilter(Context context, int texture, MagicBean bean) {
        super(context, texture, bean);
    }

    @Override
    public void emit(float touchX, float touchY, float preX, float preY, float ratio) {
        // As in the other drag filters, the delta points from the current touch back to the
        // previous one.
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
        // Row and column are read once; if either is zero, the loops run no times and nothing is
        // emitted.
        float row = getBean().getRow();
        float column = getBean().getColumn();
        // three particles for every cell of the texture grid
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                emitScatter(touchX, touchY, getBean().getSpeedX(), getBean().getSpeedY(), movingX, movingY, ratio, i, j, 0);
                emitScatter(touchX, touchY, getBean().getSpeedX(), getBean().getSpeedY(), movingX, movingY, ratio, i, j, 1);
                emitScatter(touchX, touchY, getBean().getSpeedX(), getBean().getSpeedY(), movingX, movingY, ratio, i, j, 2);
            }
        }
    }

    @Override
    protected int createProgram() {
        // Jitter radius (up to 0.1) and angle come from one hash of the cell number
        // ranks[2]*ranks[1]+ranks[3], rotation[2] and the length of position, so they rise and
        // fall together. For t up to 0.5 the size pulses as 33.3*((sin(25.12*t)+1)/6.67+0.7),
        // between about 23.3 and 33.3, over two full cycles. Past 0.5 it is -33.3*log2(t), which
        // is 33.3 at t = 0.5 and 0 at t = 1. Both cases are scaled by a_rotation[3].
        vertexSource = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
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
                " vec2 getSpeed(vec2 speed,vec2 orientation){" +
                "    float v=length(speed);" +
                "    float o=length(orientation);" +
                "    if(o==0.0){" +
                "    return vec2(0.0);" +
                "}" +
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
                "     float radius=0.1*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "     if(t>0.5){\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       gl_PointSize = -33.3*log2(t)*a_rotation[3];\n" +
                "     }else{\n" +
                "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];" +
                "      }\n" +
                "     }\n";
        // The cell lookup and the fade by 1 - t work as in the burst shader.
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
        int i = getBean().getRow();
        int j = getBean().getColumn();
        // This matches the row × column × 3 particles of one emit, so a 4 × 4 grid divides by 48.
        // A zero row or column makes this integer division throw ArithmeticException.
        return super.getCapacity() / (i * j * 3);
    }
}
