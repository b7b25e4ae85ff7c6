/*
 * Moves a 3D camera each frame in one of five modes chosen by status: 0 is free movement driven by
 * held input, 1 plays back a table of path rows, 2 follows behind an anchor model, 3 plays a path
 * and then a sweep, and 4 runs a sweep set up by configure. updateView is the per-frame entry
 * point and dispatches on status. pathIndex is shared by all modes as a row or frame counter, and
 * finished tells the caller that the current path or sweep has run out. start is accepted only in
 * status 1 or 3, and orbit and sweep modes need anchor to be set first.
 */
package unnamed;

public final class CameraController extends PerspectiveView {
   /**
    * Distance moved per frame for each held movement input in free mode; the constructor sets it
    * to 1.
    */
   private float speed;
   /**
    * Angle passed to rotateView per frame while a turn input is held in free mode; the constructor
    * sets it to 5.
    */
   private int stepSize;
   private float[][] path;
   /**
    * Row counter for path playback, and frame counter in sweep mode and intro phase 1. It is a
    * short, so the equality test against path.length can only be met by paths of at most 32767
    * rows.
    */
   private short pathIndex;
   /**
    * Model whose position and direction orbit and sweep modes build the camera position from.
    */
   public SceneModel anchor;
   public float anchorDistance;
   /**
    * The sweep stops changing x once the x computed from the anchor equals this value.
    */
   public float sweepTargetX;
   public float sweepX;
   /**
    * Added to sweepX each sweep frame; configure derives it as (target − start) / frames.
    */
   public float sweepStepX;
   /**
    * Added to the camera's y after the direction is computed, and also added to baseTilt for the
    * tilt angle.
    */
   public int heightOffset;
   public int baseTilt;
   /**
    * Number of sweep frames to run before finished is set.
    */
   private int frameCount;
   public boolean paused = false;
   public boolean finished = false;
   /**
    * 0 while the intro plays its path, and 1 while it runs the follow-up sweep.
    */
   private int introPhase = 0;

   public CameraController(byte status) {
      this.direction.scale(-1.0F);
      this.status = status;
      this.speed = 1.0F;
      this.stepSize = 5;
   }

   public final boolean start(float[][] path) {
      // Refuses the path unless the camera is in a path-playing mode. Otherwise it restarts from
      // row 0 and in intro phase 0.
      if(this.status != 1 && this.status != 3) {
         return false;
      } else {
         this.finished = false;
         this.path = path;
         this.pathIndex = 0;
         this.introPhase = 0;
         return true;
      }
   }

   /**
    * Resets only the row counter. finished and introPhase keep their values.
    */
   public final void setMode(byte status) {
      this.status = status;
      this.pathIndex = 0;
   }

   public final void addDistance(float amount) {
      this.anchorDistance += amount;
   }

   public final void addTilt(int amount) {
      this.tilt += amount;
   }

   /**
    * Status values outside 0 to 4 leave the camera unchanged for the frame.
    */
   public final void updateView() {
      if(this.status == 0) {
         this.updateFree();
      } else if(this.status == 1) {
         this.updatePath();
      } else if(this.status == 2) {
         this.updateOrbit();
      } else if(this.status == 3) {
         this.updateIntro();
      } else if(this.status == 4) {
         this.updateSweep();
      }

   }

   private void updateFree() {
      // Input is read only while active, but the orientation below is still applied on every call.
      if(this.active) {
         this.update();
         if(this.isHeld(4100)) {
            this.moveAlongView(-this.speed);
            this.logState();
         }

         if(this.isHeld(8448)) {
            this.moveAlongView(this.speed);
            this.logState();
         }

         if(this.isHeld(16400)) {
            this.rotateView(-this.stepSize);
            this.logState();
         }

         if(this.isHeld(32832)) {
            this.rotateView(this.stepSize);
            this.logState();
         }

         if(this.isHeld(2)) {
            this.moveAlongUp(this.speed);
            this.logState();
         }

         if(this.isHeld(8)) {
            this.moveAlongUp(-this.speed);
            this.logState();
         }

         if(this.isHeld(128)) {
            this.moveAlongRight(this.speed);
            this.logState();
         }

         if(this.isHeld(512)) {
            this.moveAlongRight(-this.speed);
            this.logState();
         }
      }

      // Tilt is applied about the camera's right axis, direction × up.
      Vector3 axis = direction.cross(up);
      this.group.setOrientation(this.tilt, axis.x, axis.y, axis.z);
   }

   /**
    * Plays one path row per call: x, y, z, turn in degrees, tilt. finished is set on the call after
    * the last row, and the index then stays at the path length.
    */
   private void updatePath() {
      if(this.pathIndex == this.path.length) {
         this.finished = true;
      } else {
         this.rotateView(this.path[this.pathIndex][3]);
         this.position.set(this.path[this.pathIndex][0], this.path[this.pathIndex][1], this.path[this.pathIndex][2]);
         this.tilt = (int)this.path[this.pathIndex][4];
         this.updateNode();
         this.applyTransform();
         ++this.pathIndex;
         Vector3 axis = direction.cross(up);
         this.group.setOrientation(this.tilt, axis.x, axis.y, axis.z);
      }
   }

   /**
    * Places the camera behind the anchor at anchorDistance × cos 30°, about 0.866 ×
    * anchorDistance. For example, 25 gives about 21.65 units. Height eases down by 2 per frame
    * while above 10: 15 goes to 13, 11 and then 9.
    */
   private void updateOrbit() {
      if(!this.paused) {
         this.position = this.anchor.position.add(this.anchor.direction.scale(-this.anchorDistance * DegreeMath.cosDegrees(30.0F)));
         // The direction is taken before heightOffset raises y, so it stays level with the anchor.
         this.direction = this.position.subtract(this.anchor.position);
         this.direction.normalize();
         if(this.heightOffset > 10) {
            this.heightOffset -= 2;
         }

         this.position.y += this.heightOffset;
         this.updateNode();
         this.applyTransform();
         Vector3 axis = direction.cross(up);
         this.group.setOrientation(this.baseTilt + this.heightOffset, axis.x, axis.y, axis.z);
      }
   }

   private void updateIntro() {
      // Phase 0 reuses updatePath, so start must have supplied a path first.
      if(this.introPhase == 0) {
         this.updatePath();
         if(this.finished) {
            // These values equal a call to configure(40, 20, 25, -20, 20, 15), which gives a step
            // of −1.
            this.heightOffset = 15;
            this.introPhase = 1;
            this.pathIndex = 0;
            this.sweepTargetX = -20.0F;
            this.sweepX = 20.0F;
            this.sweepStepX = -1.0F;
            this.anchorDistance = 25.0F;
            this.baseTilt = 20;
            this.frameCount = 40;
            // Clears the flag the finished path set, so the caller sees finished only once the
            // sweep ends.
            this.finished = false;
            return;
         }
      } else if(this.introPhase == 1 && this.pathIndex < this.frameCount) {
         this.stepSweep();
         ++this.pathIndex;
         if(this.pathIndex == this.frameCount) {
            this.finished = true;
         }
      }

   }

   /**
    * Example: toX -20 and fromX 20 over 40 frames give a sweepStepX of -1.
    */
   public final void configure(int frames, int baseTilt, int distance, float toX, float fromX, int height) {
      this.heightOffset = height;
      this.sweepTargetX = toX;
      this.sweepX = fromX;
      this.anchorDistance = distance;
      this.baseTilt = baseTilt;
      this.frameCount = frames;
      this.pathIndex = 0;
      // Float division. With frames = 0 the step becomes infinite or NaN, but updateSweep then
      // finishes at once because pathIndex 0 >= 0.
      this.sweepStepX = (this.sweepTargetX - this.sweepX) / this.frameCount;
      this.finished = false;
   }

   private void updateSweep() {
      // Once the frame count is reached, every later call only sets finished again.
      if(this.pathIndex >= this.frameCount) {
         this.finished = true;
      } else {
         this.stepSweep();
         ++this.pathIndex;
      }
   }

   private void stepSweep() {
      // Unlike orbit mode, the anchor direction is scaled by a positive distance here, so the
      // camera sits ahead of the anchor.
      this.position = this.anchor.position.add(this.anchor.direction.scale(this.anchorDistance * DegreeMath.cosDegrees(30.0F)));
      // With sweepX 20 and step −1, successive frames put x at 19, 18 and so on, reaching −20
      // after 40 frames.
      if(this.position.x != this.sweepTargetX) {
         this.position.x = this.sweepX + this.sweepStepX;
         this.sweepX = this.position.x;
      }

      // The direction runs from the anchor to the camera and is normalised before the height lift,
      // as in orbit mode.
      this.direction = this.position.subtract(this.anchor.position);
      this.direction.normalize();
      this.position.y += this.heightOffset;
      this.updateNode();
      this.applyTransform();
      Vector3 axis = direction.cross(up);
      this.group.setOrientation(this.baseTilt + this.heightOffset, axis.x, axis.y, axis.z);
   }

   public final void logState() {
      // Free mode calls this after each movement, printing the new position and view direction to
      // standard output.
      System.out.println((new StringBuffer()).append("pos:").append(this.position.x).append(",").append(this.position.y).append(",").append(this.position.z).toString());
      System.out.println((new StringBuffer()).append("look:").append(this.direction.x).append(",").append(this.direction.y).append(",").append(this.direction.z).toString());
   }
}
