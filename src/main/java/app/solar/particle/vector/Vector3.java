/*
 * Holds an immutable direction with its length as three float components, fixed at construction.
 */
package app.solar.particle.vector;

/**
 * A direction (and length) in 3D space.
 */
public class Vector3 {
    public final float x;
    public final float y;
    public final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
