/*
 * Scene node that wraps an M3G Camera kept as child 0 of its group, which getCamera relies on;
 * attach places and orients the view.
 */
package unnamed;

import javax.microedition.m3g.Camera;

public abstract class PerspectiveView extends SceneNode {

    public byte status;
    public int tilt;

    public PerspectiveView() {
        Camera camera = new Camera();
        // 60-degree vertical field of view, screen aspect as a float division, and clipping from 1
        // to 500.
        camera.setPerspective(60.0f, (float) getScreenWidth() / getScreenHeight(), 1, 500);
        attachNode(camera);
    }

    public final void attach(Vector3 nPos, Vector3 nRot) {
        position = nPos;
        direction = nRot;
        direction.normalize();
        applyRotation();
        updateNode();
    }

    public void updateView() {
    }

    public final void setParallelProjection(float height, float aspect, float near, float far) {
        getCamera().setParallel(height, aspect, near, far);
    }

    public final Camera getCamera() {
        return (Camera) group.getChild(0);
    }
}
