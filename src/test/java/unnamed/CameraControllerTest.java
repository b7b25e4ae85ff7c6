package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraControllerTest {

  /** The battle calls updateView on its PerspectiveView every tick; in orbit mode that follows the anchor. */
  @Test
  public void orbitKeepsTheCameraBehindTheAnchorAndEasesDown() {
    CameraController camera = new CameraController((byte) 2);
    camera.anchor = new SceneModel((short) 0);
    camera.anchor.position.set(2.0F, 0.0F, 0.0F);
    camera.anchorDistance = 20.0F;
    camera.heightOffset = 15;
    PerspectiveView view = camera;
    view.updateView();
    float distance = 20.0F * (float) Math.cos(Math.toRadians(30));
    assertEquals(2.0F, camera.position.x, 1e-4F);
    assertEquals(13.0F, camera.position.y, 1e-4F);
    assertEquals(-distance, camera.position.z, 1e-4F);
    view.updateView();
    view.updateView();
    view.updateView();
    assertEquals(9.0F, camera.position.y, 1e-4F);
  }

  /** Path playback places the camera at one row per tick and reports the end after the last row. */
  @Test
  public void pathPlaysOneRowPerTickThenFinishes() {
    CameraController camera = new CameraController((byte) 1);
    assertTrue(camera.start(new float[][] {{1, 2, 3, 0, 30}, {4, 5, 6, 0, 40}}));
    PerspectiveView view = camera;
    view.updateView();
    assertEquals(3.0F, camera.position.z, 1e-4F);
    assertEquals(30, camera.tilt);
    view.updateView();
    assertEquals(4.0F, camera.position.x, 1e-4F);
    assertEquals(40, camera.tilt);
    assertFalse(camera.finished);
    view.updateView();
    assertTrue(camera.finished);
  }

  /** A sweep whose step is a fraction of a unit still covers its span in the given frames. */
  @Test
  public void sweepWithFractionalStepEndsAtItsTarget() {
    CameraController camera = new CameraController((byte) 4);
    camera.anchor = new SceneModel((short) 0);
    camera.configure(80, 15, 20, -20.0F, 20.0F, 25);
    PerspectiveView view = camera;
    for (int i = 0; i < 80; ++i) {
      view.updateView();
    }
    assertEquals(-20.0F, camera.position.x, 1e-4F);
  }

  /** The map's event camera circles the point it is built around. */
  @Test
  public void orbitCameraCirclesItsAnchor() {
    OrbitCamera camera = new OrbitCamera(new Vector3(10.0F, 0.0F, -6.0F), 30, 20.0F);
    camera.updateOrbitPosition();
    assertEquals(10.0F, camera.position.x, 1e-4F);
    assertEquals(-6.0F + camera.radius, camera.position.z, 1e-4F);
  }
}
