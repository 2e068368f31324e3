/*
 * Callback interface whose one method receives a single float value.
 */
package app.blur;

public interface FloatListener {
    public void accept(float f);
}
