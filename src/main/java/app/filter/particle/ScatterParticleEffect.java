/*
 * Emits one particle when start equals end or differs by 100,100, and two otherwise. Each particle
 * drifts under the bean's acceleration from the start point. The shader derives a pseudo-random
 * value from the position and the direction flag. It uses that value for the spawn offset and the
 * sprite cell, and uses the start time for the spin direction, so the cell index 0,0 passed by the
 * emit code is replaced.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class ScatterParticleEffect extends BaseParticleEffect {

  public ScatterParticleEffect(Context context, int capacity, MagicBean bean) {
    super(context, capacity, bean);
  }

  @Override
  public void emit(float x, float y, float speedX, float speedY, float currentTime) {
    float dx = speedX - x;
    float dy = speedY - y;

    // dx and dy only choose the branch; the particles take their speed and acceleration from the
    // bean fields.
    if (dx == 0 && dy == 0 || dx == 100 && dy == 100) {
      emitDefault(x, y, currentTime);
    } else {
      // Direction flags 0 and 1 seed the shader hash differently, so the two particles get
      // different offsets, cells and sizes.
      emitRotated(x, y, currentTime, 0);
      emitRotated(x, y, currentTime, 1);
    }
  }

  @Override
  protected int createProgram() {
    // Ignores velocity: position is start + random offset (radius up to 0.15) + a·t²/2. The random
    // value times 1000 gives the row index from its integer part and the column index from the
    // next three decimals, each taken mod the grid size. Spin direction is the sign of sin(start
    // time), with 0 treated as positive. Particles in row index 2 draw at 20 rather than 33.3
    // times sizeUnit.
    vertexSource =
        "uniform float u_curTime;\n"
            + "attribute vec2 position;\n"
            + "attribute vec4 speed;\n"
            + "attribute vec2 a_time;\n"
            + "attribute vec4 a_ranks;\n"
            + "attribute vec4 a_rotation;\n"
            + "varying vec2 time;\n"
            + "varying vec4 ranks;\n"
            + "varying vec3 rotation;\n"
            + "void main() {\n"
            + "     float runTime=u_curTime-a_time[0];\n"
            + "     if(runTime<0.0){runTime=a_time[1];} "
            + "    ranks=a_ranks;\n"
            + "     rotation=a_rotation.xyz;\n"
            + "     vec2 curPosition=position;\n"
            + "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414)"
            + "+rotation[2])*43758.5453); "
            + "    time=vec2(runTime,a_time[1]); "
            + "    float radius=0.15*random; "
            + "    float theta=360.0*random; "
            + "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); "
            + "    curPosition"
            + ".x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n"
            + "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n"
            + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
            + "     random=random*1000.0; "
            + "    float rand1=floor(random); "
            + "    float rand2=floor(fract(random)*1000.0); "
            + "    ranks[2]=mod(rand1,ranks[0]); "
            + "    ranks[3]=mod(rand2,ranks[1]); "
            + "    float sign=sin(a_time[0]); "
            + "    if(sign==0.0){sign=1.0;} "
            + "    sign=sign/abs(sign); "
            + "    rotation[1]=a_rotation[1]*sign; "
            + "    gl_PointSize=33.3*a_rotation[3]; "
            + "    if(ranks[2]==2.0){gl_PointSize=20.0*a_rotation[3];} "
            + "    }\n";

    // Uses the same circle mask and rotation as the base shader, then scales RGB by 1 −
    // runTime/lifetime. The second gl_FragColor assignment replaces the first.
    fragmentSource =
        "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "varying vec2 time;\n"
            + "varying vec4 ranks;\n"
            + "varying vec3 rotation;\n"
            + "vec2 rotate(vec2 r, float angle){\n"
            + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
            + "    mat2 textureRot;\n"
            + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
            + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
            + "    return textureRot * r;\n    }\n"
            + "void main() {\n"
            + "    vec2 coord= gl_PointCoord;\n"
            + "    float r=rotation[0]+rotation[1]*time[0];\n"
            + "    vec4 color=vec4(0.0);\n"
            + "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"
            + "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);"
            + "\n       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];"
            + "\n       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];"
            + "\n       color=texture2D(texture,coord);"
            + "\n    }\n"
            + "    gl_FragColor= color;"
            + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n"
            + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
            + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n  "
            + " }\n";

    return GlProgramBuilder.build(vertexSource, fragmentSource);
  }

  @Override
  public int getCapacity() {
    // Each two-particle emit uses two slots, so the capacity in emits is half the slot count.
    return super.getCapacity() / 2;
  }
}
