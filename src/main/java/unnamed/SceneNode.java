/*
 * Base for movable 3D objects: it wraps an M3G Group and keeps position, facing direction, up and
 * scale as vectors. Move and turn methods change these vectors and then call applyTransform, which
 * pushes yaw, scale and translation into the group and refreshes the cached composite transform.
 * releaseMemory nulls the references, and after that only attachNode can rebuild the group.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public abstract class SceneNode extends InputController {
  public Group group;
  public Vector3 scale;
  public Vector3 position;
  public Vector3 direction;
  public Vector3 up;
  public Transform transform;
  public boolean visible;
  public int animationTime;

  public SceneNode() {
    this.group = new Group();
    this.position = new Vector3(0.0f, 0.0f, 0.0f);
    this.direction = new Vector3(0.0f, 0.0f, 1.0f);
    this.up = new Vector3(0.0f, 1.0f, 0.0f);
    // Vectors start at unit length; applyRotation relies on direction being unit length.
    this.direction.normalize();
    this.up.normalize();
    this.scale = new Vector3(1.0f, 1.0f, 1.0f);
    this.transform = new Transform();
    this.visible = false;
  }

  public void releaseMemory() {
    if (this.group != null) {
      for (int i = 0; i < this.group.getChildCount(); ++i) {
        // Children are hidden rather than detached; they stay attached to the dropped group.
        this.group.getChild(i).setRenderingEnable(false);
      }
      this.group = null;
    }
    if (this.position != null) {
      this.position = null;
    }
    if (this.direction != null) {
      this.direction = null;
    }
    if (this.up != null) {
      this.up = null;
    }
    if (this.scale != null) {
      this.scale = null;
    }
    if (this.transform != null) {
      this.transform = null;
    }
    System.gc();
  }

  public final void applyTransform() {
    // The rotation goes into the group's generic matrix, while scale and translation use their own
    // M3G components. Each step refreshes transform, so after this call transform holds the full
    // composite.
    this.applyRotation();
    this.applyScale();
    this.updateNode();
  }

  public final void moveAlongRight(final float distance) {
    // direction × up is the sideways axis, so this strafes sideways without changing the facing.
    this.position = this.position.add(this.direction.cross(this.up).scale(distance));
    this.applyTransform();
  }

  public final void moveAlongUp(final float distance) {
    this.position = this.position.add(this.up.scale(distance));
    this.applyTransform();
  }

  public final void moveAlongView(final float distance) {
    this.position = this.position.add(this.direction.scale(distance));
    this.applyTransform();
  }

  /**
   * Turns by adding a sideways vector of length tan(degrees) times |direction|, then renormalizing,
   * which rotates the vector by the given number of degrees.
   */
  public final void rotateView(final float degrees) {
    final float sideLength = this.direction.length() * DegreeMath.tanDegrees(degrees);
    final Vector3 side = this.direction.cross(this.up).scaleUnit(sideLength);
    this.direction = this.direction.add(side);
    this.direction.normalize();
    this.applyTransform();
  }

  public final void lookAt(final Vector3 target) {
    this.direction = target.subtract(this.position);
    this.direction.normalize();
    this.applyTransform();
  }

  public final void setFacingX(final boolean positive) {
    if (positive) {
      // Assigns the shared constant itself, not a copy; changing direction in place would change
      // the constant.
      this.direction = Vector3.UNIT_X;
    } else {
      this.direction = Vector3.UNIT_X.scale(-1.0f);
    }
    this.applyTransform();
  }

  public final void setFacingZ(final boolean positive) {
    if (positive) {
      this.direction = Vector3.UNIT_Z;
    } else {
      this.direction = Vector3.UNIT_Z.scale(-1.0f);
    }
    this.applyTransform();
  }

  public final void updateNode() {
    this.group.setTranslation(this.position.x, this.position.y, this.position.z);
    this.group.getCompositeTransform(this.transform);
  }

  // 按朝向绕 Y 轴旋转
  public final void applyRotation() {
    // Yaw only: cos is the direction's z, and the sign of sin follows x. For example, direction
    // (1, 0, 0) gives cos 0 and sin 1, which is a 90° turn. Any y component of direction is
    // ignored.
    final float cos = Vector3.UNIT_Z.dot(this.direction);
    float sin = (float)Math.sqrt(1.0f - cos * cos);
    if (this.direction.x < 0.0f) {
      sin = -sin;
    }
    final TransformMatrix transformMatrix = new TransformMatrix();
    this.group.getTransform(this.transform);
    transformMatrix.readFrom(this.transform);
    // All four rows are overwritten, so the matrix read in before carries nothing forward. The
    // translation column stays zero because position is set separately through setTranslation.
    transformMatrix.setRow(0, cos, 0.0f, sin, 0.0f);
    transformMatrix.setRow(1, 0.0f, 1.0f, 0.0f, 0.0f);
    transformMatrix.setRow(2, -sin, 0.0f, cos, 0.0f);
    transformMatrix.setRow(3, 0.0f, 0.0f, 0.0f, 1.0f);
    transformMatrix.writeTo(this.transform);
    this.group.setTransform(this.transform);
    this.group.getCompositeTransform(this.transform);
    transformMatrix.release();
  }

  public final void applyScale() {
    this.group.setScale(this.scale.x, this.scale.y, this.scale.z);
    this.group.getCompositeTransform(this.transform);
  }

  public final void attachNode(final Node node) {
    // M3G nodes have a single parent, so the node is detached first. The group is recreated if
    // releaseMemory has nulled it.
    if (node.getParent() != null) {
      ((Group)node.getParent()).removeChild(node);
    }
    if (this.group == null) {
      this.group = new Group();
    }
    this.group.addChild(node);
  }
}
