/*
 * Lists the per-frame drawing calls and the emit call that particle effects implement.
 */
package app.filter.particle;

public interface ParticleRenderer {

  public void enableAttributes();

  public void setAttributePointers();

  public boolean useProgram();

  public void setTime(float time);

  public void draw();

  public void emit(float startX, float startY, float endX, float endY, float currentTime);
}
