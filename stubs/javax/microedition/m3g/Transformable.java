// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final float[] translation = {0, 0, 0};
    private final float[] scale = {1, 1, 1};
    private final float[] orientation = {0, 0, 0, 1};
    private final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    /** Stores angle and axis as given; a zero axis does not throw here. */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    /** Nothing is drawn, so the extra rotation is not kept. */
    public void postRotate(float angle, float ax, float ay, float az) {
    }

    public void getTransform(Transform transform) {
        transform.set(matrix);
    }

    public void setTransform(Transform transform) {
        (transform == null ? new Transform() : transform).get(matrix);
    }

    /** Gives the stored transform (the stand-in composes nothing). */
    public void getCompositeTransform(Transform transform) {
        transform.set(matrix);
    }
}
