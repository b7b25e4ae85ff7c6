// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
    private boolean parallel;
    private final float[] projection = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        setProjection(false, fovy, aspectRatio, near, far);
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        setProjection(true, fovy, aspectRatio, near, far);
    }

    private void setProjection(boolean parallel, float fovy, float aspectRatio, float near, float far) {
        this.parallel = parallel;
        projection[0] = fovy;
        projection[1] = aspectRatio;
        projection[2] = near;
        projection[3] = far;
    }
}
