/*
 * Camera built on PerspectiveView that is placed behind and above a point along its view
 * direction, tilted down by a fixed angle. Mode 0 sets an orthographic projection and positions
 * itself with setView and setOffset. Mode 1 follows parent, and mode 2 orbits anchor; both use
 * updateOrbitPosition.
 */
package unnamed;

public final class OrbitCamera extends PerspectiveView {
  public Vector3 focusPoint;
  public Vector3 basePosition;
  public float height;
  public float extent;
  public int angle;
  public SceneModel parent;
  public Vector3 anchor;
  public float radius;
  public int mode;

  public OrbitCamera(final float height, final int angle) {
    this.mode = 0;
    this.focusPoint = new Vector3(0.0f, 0.0f, 0.0f);
    this.basePosition = new Vector3(0.0f, 0.0f, 0.0f);
    this.height = height;
    this.angle = angle;
    // Distance along the view axis from the focus to the camera. For example, height 10 at 45°:
    // (5·1 + 5/0.7071) / 0.7071 = (5 + 7.07) / 0.7071 ≈ 17.07.
    this.extent = (this.height / 2.0f * DegreeMath.tanDegrees(this.angle) + this.height / 2.0f / DegreeMath.sinDegrees(90 - this.angle)) / DegreeMath.sinDegrees(this.angle);
    // Parallel projection as tall as height, with the screen's aspect ratio, a near plane of 1 and
    // a far plane twice the extent.
    this.setParallelProjection(this.height, (float) getScreenWidth() / getScreenHeight(), 1.0f, this.extent * 2.0f);
  }

  /**
   * Sets no projection, unlike the mode-0 constructor; the camera keeps whatever projection
   * PerspectiveView has by default.
   */
  public OrbitCamera(final Vector3 anchor, final int angle, final float height) {
    this.mode = 2;
    this.anchor = anchor;
    this.angle = angle;
    this.height = height;
    this.radius = (this.height / 2.0f * DegreeMath.tanDegrees(this.angle) + this.height / 2.0f / DegreeMath.sinDegrees(90 - this.angle)) / DegreeMath.sinDegrees(this.angle);
  }

  public final void releaseMemory() {
    super.releaseMemory();
  }

  public final void setView(final float dx, final float dy, final float dz) {
    super.attach(Vector3.UNIT_Z, Vector3.UNIT_Z.scaleUnit(-1.0f));
    super.tilt = this.angle;
    // Places the camera at extent along direction from focusPoint. That position is stored in
    // basePosition before the offsets are subtracted, because setOffset measures z from it later.
    super.position = this.focusPoint.add(super.direction.scaleUnit(this.extent));
    this.basePosition.x = super.position.x;
    this.basePosition.y = super.position.y;
    this.basePosition.z = super.position.z;
    super.position.x -= dx;
    super.position.z -= dz;
    super.position.y = this.height;
    final Vector3 cross = super.direction.cross(super.up);
    super.group.setOrientation(super.tilt, cross.x, cross.y, cross.z);
    super.updateNode();
    super.applyRotation();
  }

  /**
   * Moves only the position, while height stays fixed. Rotation is not reapplied, so call it after
   * setView has set the orientation.
   */
  public final void setOffset(final float offsetX, final float offsetY, final float offsetZ) {
    super.position.x = -offsetX;
    super.position.z = -offsetZ + this.basePosition.z;
    super.position.y = this.height;
    super.updateNode();
  }

  public final void updateView() {
    final Vector3 cross = super.direction.cross(super.up);
    super.group.setOrientation(super.tilt, cross.x, cross.y, cross.z);
    super.updateNode();
    super.applyRotation();
  }

  // 模式 1 跟随 parent，模式 2 围绕 anchor
  public final void updateOrbitPosition() {
    // Mode 1 needs parent to be assigned from outside, since no constructor sets it. Other modes,
    // including 0, leave the camera unchanged.
    if (this.mode == 1) {
      super.position = this.parent.position.add(super.direction.scaleUnit(this.radius));
      super.position.y += this.height;
      super.updateNode();
      final Vector3 cross = super.direction.cross(super.up);
      super.group.setOrientation(super.tilt, cross.x, cross.y, cross.z);
      super.applyRotation();
      return;
    }
    if (this.mode == 2) {
      super.position = this.anchor.add(super.direction.scaleUnit(this.radius));
      super.position.y += this.height;
      super.updateNode();
      final Vector3 cross = super.direction.cross(super.up);
      super.group.setOrientation(super.tilt, cross.x, cross.y, cross.z);
      super.applyRotation();
    }
  }
}
