/*
 * Holds an immutable point as three float coordinates, fixed by the constructor.
 */
package app.solar.particle.vector;

/**
 * A point in 3D space.
 */
public class Point3 {
    public final float x;
    public final float y;
    public final float z;

    public Point3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
