/*
 * Places sprite-sheet frames along a stroke. A special call emits every frame at once in a column
 * with staggered start times. Ordinary calls drop one particle each time the point has moved far
 * enough, cycling through the frames. The shader moves each particle only vertically, apart from a
 * small horizontal jitter, and darkens it during the last 40% of its lifetime. lastX and lastY
 * carry the last emitted point between calls.
 */
package app.filter.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

import app.gl.program.GlProgramBuilder;
import app.gl.util.PointMath;

public class RandomParticleEffect extends BaseParticleEffect {

  /**
   * Position of the last emitted particle, used for the spacing test.
   */
  private float lastX = 0, lastY = 0;

  public RandomParticleEffect(Context context, int capacity, MagicBean bean) {
    super(context, capacity, bean);
  }

  @Override
  public void emit(float x, float y, float speedX, float speedY, float currentTime) {
    float dx = speedX - x;
    float dy = speedY - y;

    float rowTotal = getBean().getRow();
    float columnTotal = getBean().getColumn();

    // Equal start and end points emit nothing, and a difference of 100,100 selects the full-frame
    // burst.
    if (dx == 0 && dy == 0) {
    } else if (dx == 100 && dy == 100) {
      // one particle per sprite frame, staggered in position and start time
      for (int i = 0; i < rowTotal; ++i) {
        for (int j = 0; j < columnTotal; ++j) {
          // go from left to right, create new frames
          int frameIndex = i * (int) columnTotal + j;
          // Example with 3 columns: cell i=1, j=1 is frame 4, placed at y + 0.8 and starting 2000
          // later. The shader treats a particle that has not yet started as already at the end of
          // life.
          float currentY = y + frameIndex * 0.2f;
          float currentStart = currentTime + frameIndex * 500;
          emitAtPosition(x, currentY, currentStart, i, j, 0);
        }
      }
      lastX = x;
      lastY = y;
    } else {
      // Emits only once the squared distance from the last emitted point reaches 0.2.
      if (PointMath.distanceSquared(x, y, lastX, lastY) >= 0.2f) {
        // The emit count, which includes burst particles, picks the frame. With a 2×3 grid and a
        // count of 7, 7 mod 6 = 1 gives i = 0, j = 1.
        int currentIndex = getEmitCount();
        if (currentIndex >= (int) rowTotal * (int) columnTotal) {
          currentIndex = currentIndex % (int) (rowTotal * columnTotal);
        }
        int j = currentIndex % (int) columnTotal;
        int i = currentIndex >= (int) columnTotal ? (currentIndex - j) / (int) columnTotal : 0;
        emitAtPosition(x, y, currentTime, i, j, 0);
        lastX = x;
        lastY = y;
      }
    }
  }

  @Override
  protected int createProgram() {
    // Offsets x by a pseudo-random radius of up to 0.01 and moves only y, by speed[1]·runTime.
    // When the start time is positive, the lifetime is shortened by up to 10% using a hash of the
    // position. Point size is 80·sizeUnit.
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
            + "float rand(vec2 co){\n"
            + "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n  "
            + " }\n"
            + "void main() {\n"
            + "     float runTime=u_curTime-a_time[0];\n"
            + "     if(runTime<0.0){runTime=a_time[1];} "
            + "    ranks=a_ranks;\n"
            + "     vec2 curPosition=position;\n"
            + "     float random=rand(curPosition); "
            + "    float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n"
            + "     time=vec2(runTime,duration);\n"
            + "     float radius=0.01*rand(vec2(random,a_time[0])); "
            + "    float theta=360.0*rand(vec2(random,a_time[0])); "
            + "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); "
            + "    curPosition.x=position.x+tempPosition.x; "
            + "    curPosition.y=position.y+speed[1]*time[0];\n"
            + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
            + "     gl_PointSize=80.0*a_rotation[3]; "
            + "    }\n";

    // alpha here is a fade amount. It is 0 until 60% of life, then 2.5r − 1.5, rising from 0 at r
    // = 0.6 to 1 at r = 1, and snapped to 1 above 0.97. RGB is scaled by 1 − alpha.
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
            + "    float alpha=time[0]/time[1];"
            + "    if(alpha<0.6){alpha=0.0;}else{alpha=2.5*alpha-1.5;}"
            + "    if(alpha>0.97){alpha=1.0;}"
            + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n"
            + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
            + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n  "
            + "     }\n";

    return GlProgramBuilder.build(vertexSource, fragmentSource);
  }

  @Override
  public int getCapacity() {
    return super.getCapacity();
  }

  @Override
  public void reset() {
    // Clearing lastX and lastY makes the next spacing test measure from 0,0.
    super.reset();
    lastX = 0;
    lastY = 0;
  }
}
