package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HeroTest {
  private short[][][] savedData;
  private Hero hero;
  private Unit sword;
  private Unit sword2;

  @Before
  public void setUp() {
    this.savedData = GameUtil.sceneData;
    GameUtil.sceneData = new short[4][][];
    // Items: row 0 is a weapon (slot column 3 = 0).
    GameUtil.sceneData[0] = new short[][] {{0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    // Skill 0 needs level 99, so no skill is learned here.
    GameUtil.sceneData[2] = new short[][] {{0, 0, 3, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    // Hero 1: stat = slope * level + offset (hp 10/100, mp 4/20, attack 2/10, defence 1/5, speed 1/3).
    GameUtil.sceneData[3] = new short[][] {{0, 0, 10, 100, 4, 20, 2, 10, 1, 5, 1, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    this.hero = new Hero();
    this.hero.characterId = 1;
    this.hero.resetStats((byte) 5);
    this.sword = new Unit(0, (byte) 0, new short[] {7, 1, 0, 0, 0, 0}, (byte) 0);
    this.sword2 = new Unit(0, (byte) 0, new short[] {10, 1, 0, 0, 0, 0}, (byte) 0);
  }

  @After
  public void tearDown() {
    Unit.allUnits.removeElement(this.sword);
    Unit.allUnits.removeElement(this.sword2);
    GameUtil.sceneData = this.savedData;
  }

  /** Equipment goes only into its own slot; swapping, removing it or resetting stats never counts a bonus twice. */
  @Test
  public void equipmentFitsItsSlotAndSwapsCleanly() {
    assertFalse(this.hero.equip(this.sword, (short) 1));
    assertEquals(20, this.hero.getBaseStat((byte) 2));
    assertTrue(this.hero.equip(this.sword, (short) 0));
    assertEquals(27, this.hero.getBaseStat((byte) 2));
    assertEquals(1, this.sword.equippedSlot);
    this.hero.equip(this.sword2, (short) 0);
    assertEquals(30, this.hero.getBaseStat((byte) 2));
    assertEquals(0, this.sword.equippedSlot);
    this.hero.resetStats((byte) 5);
    assertEquals("the worn sword still counts", 30, this.hero.getBaseStat((byte) 2));
    this.hero.equip(null, (short) 0);
    assertEquals(20, this.hero.getCurrentStat((byte) 2));
    assertEquals(0, this.sword2.equippedSlot);
  }

  /** A reserve hero levels up at once: leftover experience carries over, equipment and passive skills stay counted. */
  @Test
  public void levelUpCarriesExperienceAndKeepsEquipment() {
    // Skill 0 as a passive (type 4) learned at level 1 that sets stat 8 to 20.
    GameUtil.sceneData[2] = new short[][] {{0, 0, 3, 1, 0, 4, 0, 3, 20, 0, 0, 0, 0, 0, 0}};
    this.hero.resetStats((byte) 5);
    this.hero.equip(this.sword, (short) 0);
    this.hero.experience = 700;
    assertFalse(this.hero.gainExperience(100));
    assertEquals(6, this.hero.level);
    assertEquals(50, this.hero.experience);
    assertEquals(900, this.hero.nextLevelExp);
    assertEquals(160, this.hero.getBaseStat((byte) 0));
    assertEquals(2 * 6 + 10 + 7, this.hero.getBaseStat((byte) 2));
    assertEquals(20, this.hero.getBaseStat((byte) 8));
  }

  /** A party hero's due level is reported, not taken, so the level-up screen can show it. */
  @Test
  public void partyHeroReportsADueLevelUp() {
    this.hero.inParty = true;
    this.hero.experience = 700;
    assertTrue(this.hero.gainExperience(100));
    assertEquals(5, this.hero.level);
    assertEquals(700, this.hero.experience);
  }

  /** The item details compare with what the hero wears now: green gain, nothing for no change. */
  @Test
  public void detailsShowTheDifferenceToTheWornItem() {
    this.hero.equip(this.sword, (short) 0);
    assertEquals("攻击：10#g+3#f\\暴击：1\\需求等级：#f3", this.sword2.getDetailText(this.hero));
  }
}
