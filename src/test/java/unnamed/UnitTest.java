package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnitTest {
  private short[][][] savedData;
  private Unit worn;
  private Unit offered;

  @Before
  public void setUp() {
    this.savedData = GameUtil.sceneData;
    GameUtil.sceneData = new short[4][][];
    // Row 0: a weapon (column 3 = 0) needing level 3 (column 4).
    GameUtil.sceneData[0] = new short[][] {{0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    GameUtil.sceneData[2] = new short[][] {{0, 0, 3, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    GameUtil.sceneData[3] = new short[][] {{0, 0, 10, 100, 4, 20, 2, 10, 1, 5, 1, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    this.worn = new Unit(0, (byte) 0, new short[] {7, 1, 0, 0, 0, 0}, (byte) 0);
    this.offered = new Unit(0, (byte) 0, new short[] {10, 1, 0, 0, 0, 0}, (byte) 0);
  }

  @After
  public void tearDown() {
    Unit.allUnits.removeElement(this.worn);
    Unit.allUnits.removeElement(this.offered);
    GameUtil.sceneData = this.savedData;
  }

  /** The item details compare with what the hero wears now: green gain, nothing for no change. */
  @Test
  public void detailsShowTheDifferenceToTheWornItem() {
    Hero hero = new Hero();
    hero.stageId = 1;
    hero.resetStats((byte) 5);
    hero.equip(this.worn, (short) 0);
    assertEquals("攻击：10#g+3#f\\暴击：1\\需求等级：#f3", this.offered.getDetailText(hero));
  }
}
