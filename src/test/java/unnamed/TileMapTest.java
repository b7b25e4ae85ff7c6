package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TileMapTest {
  private Image[][] savedImages;
  private short savedWidth;
  private short savedHeight;
  private TileMap map;

  @Before
  public void setUp() {
    this.savedImages = TileMap.tileImages;
    this.savedWidth = GameUtil.getScreenWidth();
    this.savedHeight = GameUtil.getScreenHeight();
    // Non-null tile images make the constructor skip slicing the sheets.
    TileMap.tileImages = new Image[22][];
    GameUtil.setScreenSize((short) 160, (short) 96);
    this.map = new TileMap();
    // Layer 0 is 20 x 8 cells of type 0 (free) with one cell of type 1 (blocking) at (3, 2) and an
    // empty cell at (4, 2); layer 1 is one blocking cell whose origin is cell (5, 1).
    this.map.originX = new byte[] {0, 5};
    this.map.originY = new byte[] {0, 1};
    this.map.widthTiles = new byte[] {20, 1};
    this.map.heightTiles = new byte[] {8, 1};
    this.map.tileTypes = new byte[][][] {{{0, 0, 0, 0}, {1, 0, 1, 0}}, {{1, 0, 0, 0}}};
    this.map.tileIndexGrid = new byte[][][] {new byte[8][20], {{0}}};
    this.map.tileIndexGrid[0][2][3] = 1;
    this.map.tileIndexGrid[0][2][4] = -1;
  }

  @After
  public void tearDown() {
    TileMap.tileImages = this.savedImages;
    GameUtil.setScreenSize(this.savedWidth, this.savedHeight);
  }

  /** Walking asks collisionAt for the collision flag (field 0 of the cell's type) under a pixel. */
  @Test
  public void collisionAtGivesTheCollisionFlagOfTheCellUnderAPixel() {
    assertEquals(1, this.map.collisionAt(0, 3 * 16 + 15, 2 * 16));
    assertEquals(0, this.map.collisionAt(0, 2 * 16 + 15, 2 * 16));
    assertEquals(0, this.map.collisionAt(0, 4 * 16, 2 * 16));
    assertEquals(0, this.map.collisionAt(0, 20 * 16, 2 * 16));
    assertEquals(1, this.map.collisionAt(1, 5 * 16, 1 * 16 + 8));
    assertEquals(0, this.map.collisionAt(1, 6 * 16, 1 * 16));
  }

  /** The view follows the player but never shows anything outside the map. */
  @Test
  public void centerOnKeepsTheViewInsideTheMap() {
    this.map.centerOn(200, 60);
    assertEquals(120, this.map.viewX);
    assertEquals(12, this.map.viewY);
    this.map.centerOn(310, 120);
    assertEquals(320 - 160, this.map.viewX);
    assertEquals(128 - 96, this.map.viewY);
    this.map.centerOn(10, 5);
    assertEquals(0, this.map.viewX);
    assertEquals(0, this.map.viewY);
  }
}
