package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreatureTest {
  private short savedWidth;
  private short savedHeight;
  private Creature creature;

  @Before
  public void setUp() {
    this.savedWidth = GameUtil.getScreenWidth();
    this.savedHeight = GameUtil.getScreenHeight();
    GameUtil.setScreenSize((short) 256, (short) 256);
    // Cells are 16 pixels, as every TileMap sets them.
    TileMap.tileWidth = 16;
    TileMap.tileHeight = 16;
    this.creature = new Creature();
    // Kind 3 has no frame tables, so actions change without animation data.
    this.creature.kind = 3;
    this.creature.model = new SceneModel((short) 0);
    this.creature.shadow = new SceneModel((short) 0);
    // Size 64 at a 90 degree tilt makes one world unit per 4 logical pixels on both axes.
    this.creature.placeAt((short) 56, (short) 40, 64, 90.0F);
  }

  @After
  public void tearDown() {
    GameUtil.setScreenSize(this.savedWidth, this.savedHeight);
  }

  /** A step in each facing moves the logical position and the model the same way. */
  @Test
  public void stepsMoveTheModelWithTheLogicalPosition() {
    int[][] expected = {{56, 36}, {56, 44}, {52, 40}, {60, 40}};
    for (int facing = 0; facing < 4; ++facing) {
      this.creature.placeAt((short) 56, (short) 40, 64, 90.0F);
      this.creature.applyFacing(facing);
      this.creature.moveForward();
      assertEquals("x, facing " + facing, expected[facing][0], this.creature.posX);
      assertEquals("y, facing " + facing, expected[facing][1], this.creature.posY);
      this.creature.syncFromModel();
      assertEquals("model x, facing " + facing, expected[facing][0], this.creature.posX);
      assertEquals("model y, facing " + facing, expected[facing][1], this.creature.posY);
      assertEquals(expected[facing][0] / 16, this.creature.cellX);
      assertEquals(expected[facing][1] / 16, this.creature.cellY);
    }
  }

  /** A step into a blocking tile is taken back exactly, for walking and for the turn step. */
  @Test
  public void blockedStepsAreTakenBack() {
    this.creature.applyFacing(3);
    this.creature.moveForward();
    this.creature.undoMove();
    assertEquals(56, this.creature.posX);
    assertEquals(-14.0F, this.creature.model.position.x, 1e-4F);
    this.creature.applyFacing(1);
    this.creature.moveAlongAxis();
    this.creature.reverseMove();
    assertEquals(40, this.creature.posY);
    assertEquals(-10.0F, this.creature.model.position.z, 1e-4F);
    assertEquals(2, this.creature.cellY);
  }

  /** Turning around goes 45 degrees per tick through the diagonals, then settles idle. */
  @Test
  public void turningAroundStepsThroughTheDiagonals() {
    this.creature.applyFacing(1);
    this.creature.turnTo(0);
    assertEquals(2, this.creature.action);
    Vector3 start = this.creature.model.direction.copy();
    this.creature.updateAction();
    assertEquals(Math.cos(Math.PI / 4), start.dot(this.creature.model.direction), 1e-4);
    this.creature.updateAction();
    this.creature.updateAction();
    this.creature.updateAction();
    assertEquals(-1.0F, this.creature.model.direction.z, 1e-4F);
    assertEquals(2, this.creature.action);
    this.creature.updateAction();
    assertEquals(0, this.creature.action);
    assertEquals(0, this.creature.facing);
  }

  /** A wandering beast set down away from its spawn (event command 18) walks back towards home. */
  @Test
  public void wandererSetDownAwayFromHomeWalksBack() {
    Creature beast = new Creature();
    beast.setupNamed(0, 1, "beast", "", (short) 3, (short) 2, 8, 8, 64, 90.0F, 1);
    beast.moveToCell((short) 10, (short) 2);
    beast.think(0, 0, beast.model.position, false);
    assertEquals(3, beast.action);
    beast.think(0, 0, beast.model.position, false);
    assertTrue("posX " + beast.posX, beast.posX < 168);
  }

  /** A model whose file cannot be loaded leaves an empty node instead of a crash. */
  @Test
  public void missingModelLeavesAnEmptyNode() {
    SceneModel model = new SceneModel((short) 0);
    model.applyModel("missing", new short[] {17}, new String[] {"missing"}, 64);
    assertEquals(0, model.group.getChildCount());
  }
}
