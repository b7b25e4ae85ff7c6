/*
 * Holds a 4x4 float matrix, starting as identity, and copies it to or from an M3G Transform.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class TransformMatrix {

    private float[] values = new float[16];

    public TransformMatrix() {
        setIdentity();
    }

    /**
     * Any later call on this object throws NullPointerException.
     */
    public final void release() {
        values = null;
    }

    /**
     * Row-major, as Transform.get and set use: index i*4+j is row i, column j.
     */
    public final void setRow(int i, float a, float b, float c, float d) {
        values[i * 4 + 0] = a;
        values[i * 4 + 1] = b;
        values[i * 4 + 2] = c;
        values[i * 4 + 3] = d;
    }

    public final void readFrom(Transform source) {
        source.get(values);
    }

    public final void writeTo(Transform dest) {
        dest.set(values);
    }

    public final void setIdentity() {
        setRow(0, 1.0f, 0.0f, 0.0f, 0.0f);
        setRow(1, 0.0f, 1.0f, 0.0f, 0.0f);
        setRow(2, 0.0f, 0.0f, 1.0f, 0.0f);
        setRow(3, 0.0f, 0.0f, 0.0f, 1.0f);
    }

}
