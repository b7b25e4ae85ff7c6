package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BattleCharacterTest {
  private BattleCharacter unit;

  @Before
  public void setUp() {
    this.unit = new BattleCharacter();
    // An unplaced hero with no accessory: no status icons and no blocked effects.
    this.unit.kind = 0;
    this.unit.equipments = new Unit[4];
    this.unit.panelIndex = -1;
    this.unit.level = 3;
    this.unit.currentStats[4] = 60;
  }

  /** A stat buff adds its percent of the base stat and takes exactly that off when its turns run out. */
  @Test
  public void statBuffLastsItsTurnsAndIsUndoneExactly() {
    this.unit.baseStats[2] = 200;
    this.unit.currentStats[2] = 200;
    this.unit.applyEffect(11, (short) 2, (short) 50);
    assertEquals(300, this.unit.currentStats[2]);
    this.unit.applyTurnEffects();
    assertTrue(this.unit.hasEffect(11));
    this.unit.applyTurnEffects();
    assertFalse(this.unit.hasEffect(11));
    assertEquals(200, this.unit.currentStats[2]);
  }

  /** The turn gauge fills at the unit's speed: 100000 * level / speed ticks per turn. */
  @Test
  public void turnComesWhenTheGaugeReachesTheThreshold() {
    assertFalse(this.unit.accumulateAction(4999));
    assertTrue(this.unit.accumulateAction(1));
    assertEquals(0, this.unit.actionGauge);
  }

  /** A stunned unit's gauge stands still until the stun's ticks run out. */
  @Test
  public void stunHoldsTheGaugeUntilItWearsOff() {
    this.unit.applyEffect(3, (short) 1000, (short) 0);
    assertFalse(this.unit.accumulateAction(600));
    assertEquals(0, this.unit.actionGauge);
    assertFalse(this.unit.accumulateAction(600));
    assertFalse(this.unit.hasEffect(3));
    assertEquals(600, this.unit.actionGauge);
  }

  /** A skill costs its inner power less the stat-8 percent, and nothing is taken when it can't be paid. */
  @Test
  public void innerPowerIsOnlySpentWhenTheReducedCostCanBePaid() {
    this.unit.currentStats[1] = 45;
    this.unit.currentStats[8] = 20;
    assertTrue(this.unit.consumeMp(50));
    assertEquals(5, this.unit.currentStats[1]);
    assertFalse(this.unit.consumeMp(50));
    assertEquals(5, this.unit.currentStats[1]);
  }

  /** Healing stops at the maximum, and a fallen unit cannot be healed. */
  @Test
  public void healingIsCappedAndSkipsTheFallen() {
    this.unit.baseStats[0] = 100;
    this.unit.currentStats[0] = 90;
    this.unit.healHp(30);
    assertEquals(100, this.unit.currentStats[0]);
    this.unit.actionState = 1;
    this.unit.currentStats[0] = 0;
    this.unit.healHp(30);
    assertEquals(0, this.unit.currentStats[0]);
  }
}
