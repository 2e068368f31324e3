/*
 * Emits a full sprite-sheet grid of particles per call: two particles for every cell, sharing a
 * start point but differing in a direction flag. The vertex shader spreads them around the start
 * point with pseudo-random offsets and sends each cell along the stroke direction, turned by an
 * angle tied to the cell index. It pulses and then shrinks the point size over the lifetime, and
 * the fragment shader fades the colour toward the end. The bean must not be null.
 */
package app.filter.particle;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;

public class GridParticleEffect extends BaseParticleEffect {

  public GridParticleEffect(Context context, int capacity, MagicBean bean) {
    super(context, capacity, bean);
    new Random();
  }

  @Override
  public void emit(float x, float y, float speedX, float speedY, float currentTime) {
    // End minus start gives a direction that the shader reads from the acceleration slots and
    // normalises, so its length must not be 0. A zero vector or the 100,100 pair is replaced by
    // 0.01,0.01.
    float dx = speedX - x;
    float dy = speedY - y;

    if (dx == 0 && dy == 0 || dx == 100 && dy == 100) {
      dx = 0.01f;
      dy = 0.01f;
    }

    for (int i = 0; i < getBean().getRow(); ++i) {
      // The cell indices i and j go into the rank slots, and the shader turns each cell's velocity
      // by a different angle.
      for (int j = 0; j < getBean().getColumn(); ++j) {
        // two particles for every sprite cell
        emitScatter(
            x,
            y,
            getBean().getSpeedX(),
            getBean().getSpeedY(),
            dx,
            dy,
            currentTime,
            i,
            j,
            0);
        // Direction flag 1 changes the shader's random seed, so the second particle of the cell
        // lands at a different offset.
        emitScatter(
            x,
            y,
            getBean().getSpeedX(),
            getBean().getSpeedY(),
            dx,
            dy,
            currentTime,
            i,
            j,
            1);
      }
    }
  }

  @Override
  protected int createProgram() {
    // Replaces the shared static shader sources before building. getSpeed keeps the length of the
    // bean speed but points it along the stroke direction, then turns it by 5 × cell index
    // radians, where cell index = row index × columns + column index. A start time still in the
    // future sets runTime to the lifetime. For the first half of life the point size pulses
    // between about 0.7 and 1.0 times 33.3·sizeUnit. After that it shrinks by 1 − t³, reaching 0
    // at t = 1.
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
            + "vec2 rotate(vec2 r, float angle){\n"
            + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
            + "    mat2 textureRot;\n"
            + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
            + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
            + "    return textureRot * r;\n    }\n"
            + "vec2 getSpeed(vec2 speed,vec2 orientation)"
            + "{float v=length(speed);"
            + "float o=length(orientation);"
            + "return vec2(v*orientation[0]/o,v*orientation[1]/o);"
            + "}"
            + "void main() {\n"
            + "     float runTime=u_curTime-a_time[0];\n"
            + "     if(runTime<0.0){runTime=a_time[1];} "
            + "    ranks=a_ranks;\n"
            + "     rotation=a_rotation.xyz;\n"
            + "     vec2 curPosition=position;\n"
            + "     time=vec2(runTime,a_time[1]);"
            + "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3])); "
            + "     speedNew=rotate(speedNew,5.0*(ranks[2]*ranks[1]+ranks[3]));"
            + "     float radius=0.2*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*("
            + "4.1414))*43758.5453); "
            + "    float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*("
            + "4.1414))*43758.5453); "
            + "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); "
            + "    curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n"
            + "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n"
            + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
            + "     float t=time[0]/time[1];\n"
            + "     if(t>0.5){\n"
            + "       if(t>1.0){\n"
            + "           t=1.0;\n"
            + "          }\n"
            + "       gl_PointSize = 33.3*(1.0-pow(t,3.0))*a_rotation[3];\n"
            + "     }else{\n"
            + "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3]; "
            + "     }\n "
            + "    }\n";

    // Has no circle mask or rotation. RGB is scaled by 1 − runTime/lifetime, so the colour darkens
    // linearly to black at the end of life, while alpha stays the texture's.
    fragmentSource =
        "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "varying vec2 time;\n"
            + "varying vec4 ranks;\n"
            + "varying vec3 rotation;\n"
            + "void main() {\n"
            + "    vec2 coord= gl_PointCoord;\n"
            + "    vec4 color=vec4(0.0);\n"
            + "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
            + "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
            + "    color=texture2D(texture,coord);\n"
            + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n"
            + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
            + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n  "
            + " }\n";

    return GlProgramBuilder.build(vertexSource, fragmentSource);
  }

  @Override
  public int getCapacity() {
    // Reports how many emit calls fit. Each call uses rows × columns × 2 slots, so 120 slots with
    // a 3×4 grid allow 5 calls.
    return super.getCapacity() / (getBean().getRow() * getBean().getColumn() * 2);
  }
}
