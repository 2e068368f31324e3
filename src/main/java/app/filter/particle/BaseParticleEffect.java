/*
 * Renders a pool of textured point-sprite particles with OpenGL ES 2.0. Emit methods write one
 * 16-float record per particle into a fixed-size ring array and pass it to a VertexBuffer. The GPU
 * then works out each particle's position, rotation and sprite cell from those records and the
 * current-time uniform, so the CPU never touches a particle again after writing it. A frame calls
 * useProgram, setTime, setAttributePointers, enableAttributes and draw. useProgram must come
 * before setTime, because glUniform1f acts on the program in use. Subclasses change the emit
 * pattern and the shaders by overriding emit and createProgram.
 */
package app.filter.particle;

import android.content.Context;
import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.bridazo.musicvideo.slideshowtemp.R;

import app.gl.program.GlProgramBuilder;
import app.gl.util.TextureLoader;
import app.solar.particle.buffer.VertexBuffer;

public class BaseParticleEffect implements ParticleRenderer {

  /**
   * Moves each particle to position + v·t + a·t²/2, where t is u_curTime minus the particle's
   * start time. The point size is 33.3 times the size unit stored in a_rotation[3].
   */
  protected static String vertexSource =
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
          + "     time=vec2(runTime,a_time[1]);\n"
          + "     ranks=a_ranks;\n"
          + "     rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n"
          + "     vec2 curPosition;\n"
          + "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n"
          + "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n"
          + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
          + "     gl_PointSize = 33.3*a_rotation[3];\n"
          + "    }";

  /**
   * Rotates the point's texture coordinate about its centre by rotation + rotationSpeed·t, then
   * maps it into one cell of a rows×columns sprite sheet. With 4 columns and column index 1, x
   * lands in 0.25–0.5. Pixels outside the inscribed circle stay transparent black.
   */
  protected static String fragmentSource =
      "precision mediump float;\n"
          + "uniform sampler2D texture;\n"
          + "varying vec2 time;\n"
          + "varying vec4 ranks;\n"
          + "varying vec3 rotation;\n"
          + "vec2 rotate(vec2 r, float angle) \n {\n"
          + "  vec2 vRot = vec2(cos(angle), sin(angle));\n"
          + "  mat2 textureRot;\n"
          + "  textureRot[0] = vec2(vRot.x, -vRot.y);\n"
          + "  textureRot[1] = vec2(vRot.y, vRot.x);\n"
          + "  return textureRot * r;\n }\n"
          + "void main() {\n"
          + "    vec2 coord= gl_PointCoord;\n"
          + "    float r=rotation[0]+rotation[1]*time[0];\n"
          + "    vec4 color=vec4(0.0);\n"
          + "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"
          + "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n"
          + "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
          + "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
          + "       color=texture2D(texture,coord);\n"
          + "    }\n"
          + "    gl_FragColor =color;\n"
          + "}";

  private Context context;
  private VertexBuffer vertexBuffer;
  private MagicBean bean;
  private int textureId;
  private int positionLocation;
  private int speedLocation;
  private int timeAttribLocation;
  private int ranksLocation;
  private int curTimeLocation;
  private int rotationLocation;
  /**
   * These per-particle defaults are copied from the bean by loadBean and stay 0 when the bean is
   * null.
   */
  private float duration;
  private float rotation;
  private float rotationSpeed;
  /**
   * Pixel scale written into the last float of every record and read by the shaders as the
   * point-size factor; computeSizeUnit replaces 0 with 1.
   */
  private float sizeUnit;
  private float speedX;
  private float speedY;
  private float accSpeedX;
  private float accSpeedY;
  private float row;
  private float column;
  private int programId;
  /**
   * Number of 16-float slots in the ring.
   */
  private int capacity;
  /**
   * Next slot to write; it wraps to 0 once it reaches capacity.
   */
  private int writeIndex = 0;
  /**
   * Number of points drawn per frame; it grows with each write until it equals capacity, then
   * stays there.
   */
  private int drawCount = 0;
  /**
   * Counts every write since the last reset, including writes that overwrote older slots.
   */
  private AtomicInteger emitCounter = new AtomicInteger(0);
  private float[] particleData;

  /**
   * Makes GL calls through init, so it must run on a thread with a current GL context. Subclass
   * createProgram overrides run here, before the subclass constructor body.
   */
  public BaseParticleEffect(Context context, int capacity, MagicBean bean) {
    this.context = context;
    this.bean = bean;
    //must called after context set
    this.computeSizeUnit(false, 0);
    this.allocate(capacity);
    this.init();
  }

  private void allocate(int n) {
    capacity = n;
    // Each particle takes 16 floats: position 2, speed and acceleration 4, start time and lifetime
    // 2, grid size and cell index 4, rotation data and size unit 4.
    particleData = new float[n * 16];
    vertexBuffer = new VertexBuffer(particleData);
  }

  /**
   * init model data
   */
  private void loadBean() {
    // With a null bean, the texture id and all motion fields keep their default of 0.
    if (bean != null) {
      textureId = TextureLoader.loadTexture(context, bean.getImageName());
      duration = bean.getDuration();
      rotation = bean.getRotation();
      rotationSpeed = bean.getRotationSpeed();
      speedX = bean.getSpeedX();
      speedY = bean.getSpeedY();
      accSpeedX = bean.getAccSpeedX();
      accSpeedY = bean.getAccSpeedY();
      row = bean.getRow();
      column = bean.getColumn();
    }
  }

  /**
   * Must run after createProgram, since the lookups need a linked program id.
   */
  private void bindLocations() {
    positionLocation = GLES20.glGetAttribLocation(programId, "position");
    speedLocation = GLES20.glGetAttribLocation(programId, "speed");
    timeAttribLocation = GLES20.glGetAttribLocation(programId, "a_time");
    ranksLocation = GLES20.glGetAttribLocation(programId, "a_ranks");
    rotationLocation = GLES20.glGetAttribLocation(programId, "a_rotation");

    curTimeLocation = GLES20.glGetUniformLocation(programId, "u_curTime");
  }

  @Override
  public void emit(float x, float y, float speedX, float speedY, float currentTime) {
    // A null bean or a count of 0 still yields one particle.
    int particleCount = bean != null ? bean.getParticleCount() : 0;
    if (particleCount == 0) {
      particleCount = 1;
    }
    // Particles are spaced by x/currentTime and y/currentTime. For x = 0.2, currentTime = 2 and
    // three particles, the x values are 0.2, 0.3 and 0.4. At time 0, all particles share the start
    // point. The speedX and speedY arguments are not read here.
    float stepX = 0, stepY = 0;
    if (currentTime != 0) {
      stepX = x / currentTime;
      stepY = y / currentTime;
    }
    for (int i = 0; i < particleCount; ++i) {
      emitDefault(i * stepX + x, i * stepY + y, currentTime);
    }
  }

  @Override
  public boolean useProgram() {
    // Returns false when createProgram produced -1, so callers can skip drawing.
    if (programId == -1) {
      return false;
    }
    GLES20.glUseProgram(programId);
    return true;
  }

  @Override
  public void draw() {
    // Draws slots 0 to drawCount-1; order in the ring does not matter, because each point carries
    // its own start time.
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawCount);
  }

  @Override
  public void enableAttributes() {
    if (null != vertexBuffer) {
      vertexBuffer.disableAttribute(positionLocation);
      vertexBuffer.disableAttribute(speedLocation);
      vertexBuffer.disableAttribute(timeAttribLocation);
      vertexBuffer.disableAttribute(ranksLocation);
      vertexBuffer.disableAttribute(rotationLocation);
    }
  }

  @Override
  public void setAttributePointers() {
    // 16 floats per particle, 64-byte stride
    vertexBuffer.setAttributePointer(
        0, positionLocation, 2, 64);
    vertexBuffer.setAttributePointer(
        2, speedLocation, 4, 64);
    vertexBuffer.setAttributePointer(
        6, timeAttribLocation, 2, 64);
    vertexBuffer.setAttributePointer(
        8, ranksLocation, 4, 64);
    vertexBuffer.setAttributePointer(
        12, rotationLocation, 4, 64);
  }

  @Override
  public void setTime(float currentTime) {
    // Sets the uniform on the program currently in use, so useProgram must come first. The shaders
    // never set their sampler uniform, so it keeps its default of unit 0, which is the unit bound
    // here.
    GLES20.glUniform1f(curTimeLocation, currentTime);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
  }

  /**
   * @param x           draw start x
   * @param y           draw start y
   * @param currentTime start time
   */
  protected void emitDefault(float x, float y, float currentTime) {
    // Uses the bean defaults with cell index 0,0 and rotation direction 0.
    writeParticle(
        x,
        y,
        speedX,
        speedY,
        accSpeedX,
        accSpeedY,
        currentTime,
        duration,
        row,
        column,
        0,
        0,
        rotation,
        rotationSpeed,
        0);
  }

  /**
   * The rotation argument goes into the direction slot, while the field this.rotation still
   * supplies the base angle.
   */
  protected void emitRotated(float x, float y, float currentTime, float rotation) {
    writeParticle(
        x,
        y,
        speedX,
        speedY,
        accSpeedX,
        accSpeedY,
        currentTime,
        duration,
        row,
        column,
        0,
        0,
        this.rotation,
        rotationSpeed,
        rotation);
  }

  /**
   * Reads the bean directly, so the bean must not be null. Row and column here are the cell index;
   * the grid size comes from the bean.
   */
  protected void emitAtPosition(
      float x, float y, float currentTime, float row, float column, float rotation) {
    emitWithAcceleration(x, y, bean.getSpeedX(), bean.getSpeedY(), currentTime, row, column,
        rotation);
  }

  protected void emitWithAcceleration(
      float x,
      float y,
      float speedX,
      float speedY,
      float currentTime,
      float row,
      float column,
      float rotation) {
    writeParticle(
        x,
        y,
        speedX,
        speedY,
        bean.getAccSpeedX(),
        bean.getAccSpeedY(),
        currentTime,
        bean.getDuration(),
        bean.getRow(),
        bean.getColumn(),
        row,
        column,
        bean.getRotation(),
        bean.getRotationSpeed(),
        rotation);
  }

  /**
   * Works like emitWithAcceleration, except that the caller supplies the acceleration pair.
   */
  protected void emitScatter(
      float x,
      float y,
      float speedX,
      float speedY,
      float ax,
      float ay,
      float currentTime,
      float row,
      float column,
      float rotation) {
    writeParticle(
        x,
        y,
        speedX,
        speedY,
        ax,
        ay,
        currentTime,
        bean.getDuration(),
        bean.getRow(),
        bean.getColumn(),
        row,
        column,
        bean.getRotation(),
        bean.getRotationSpeed(),
        rotation);
  }

  /**
   * Writes the parameters of one particle into the ring buffer.
   *
   * @param startTime   draw start time
   * @param lifTime     life cycle
   * @param row         sprite rows
   * @param column      sprite columns
   * @param rotation    rotation
   * @param rotateSpeed rotation speed
   */
  protected void writeParticle(
      float x,
      float y,
      float vx,
      float vy,
      float ax,
      float ay,
      float startTime,
      float lifTime,
      float row,
      float column,
      float rowOrder,
      float columnOrder,
      float rotation,
      float rotateSpeed,
      float rotationDirection) {
    // Counted before the slot check, so the count keeps rising past capacity.
    emitCounter.getAndIncrement();
    if (drawCount < capacity) {
      ++drawCount;
    }
    // Example with capacity 3: the fourth write finds writeIndex 3, wraps to slot 0 and overwrites
    // the oldest particle, while drawCount stays 3.
    if (writeIndex == capacity) {
      writeIndex = 0;
    }

    int start = writeIndex * 16;
    int offset = start;
    particleData[offset++] = x;
    particleData[offset++] = y;
    particleData[offset++] = vx;
    particleData[offset++] = vy;
    particleData[offset++] = ax;
    particleData[offset++] = ay;
    particleData[offset++] = startTime;
    particleData[offset++] = lifTime;
    particleData[offset++] = row;
    particleData[offset++] = column;
    particleData[offset++] = rowOrder;
    particleData[offset++] = columnOrder;
    particleData[offset++] = rotation;
    particleData[offset++] = rotateSpeed;
    particleData[offset++] = rotationDirection;
    // The size unit in force at write time is stored per particle, so a later computeSizeUnit call
    // only affects new particles.
    particleData[offset++] = sizeUnit;
    ++writeIndex;

    // Passes only this particle's 16 floats, starting at its slot offset.
    vertexBuffer.writeFloats(
        particleData, start, 16);
  }

  protected int createProgram() {
    return GlProgramBuilder.build(vertexSource, fragmentSource);
  }

  public MagicBean getBean() {
    return bean;
  }

  public int getCapacity() {
    return capacity;
  }

  /**
   * Get emit count
   */
  public int getEmitCount() {
    return emitCounter.get();
  }

  /**
   * @param dynamicSize scale the unit by bitmapWidth relative to the screen width
   */
  public void computeSizeUnit(boolean dynamicSize, int bitmapWidth) {
    if (context != null) {
      // one_dp gives the pixel size of one density-independent pixel. With dynamicSize it is
      // scaled by bitmapWidth over the screen width, e.g. 3 px × 540 / 1080 = 1.5.
      sizeUnit = context.getResources().getDimension(R.dimen.one_dp);
      if (dynamicSize) {
        sizeUnit = sizeUnit == 0 ? 1 : sizeUnit;
        sizeUnit = sizeUnit * bitmapWidth / context.getResources().getDisplayMetrics().widthPixels;
      }
    }
    // Also covers a null context and a zero result, so a zero size unit becomes 1.
    sizeUnit = sizeUnit == 0 ? 1 : sizeUnit;
  }

  protected void init() {
    // Order matters: the program must exist before the attribute lookups, and loadBean then loads
    // the texture.
    programId = createProgram();
    bindLocations();
    loadBean();
  }

  public void reset() {
    // Clears only the counters. Old records stay in the array but are not drawn until their slots
    // are rewritten, since drawCount restarts at 0.
    drawCount = 0;
    writeIndex = 0;
    emitCounter.set(0);
  }

}
