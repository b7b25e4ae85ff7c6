package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.widget;
import static unnamed.Phone.finishEvents;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The premium shop and the SMS purchases, played with the phone's keys (jobs 31, 43-46). The SMS
 * stand-in never gets paid, so every offer must end in the game's "send failed" dialog (smsStatus
 * 3, drawn by GameState.drawSmsDialog) and grant nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseJobsTest {
  private static GameState game;

  @BeforeClass
  public static void startGame() {
    game = Phone.newGame();
    finishEvents();
  }

  private static boolean visible(String name) {
    return widget(name).visible;
  }

  private static GameScreen3 map() {
    return game.world2;
  }

  private static void pressUntil(int key, Phone.Condition until) {
    for (int i = 0; !until.holds(); i++) {
      if (i == 100) {
        throw new AssertionError("no answer to key " + key + " (map state " + map().currentState + ", battle phase " + game.battle.phase + ")");
      }
      Phone.press(key);
    }
  }

  /** Confirms the open SMS offer and the send: the unpaid send must end in "send failed". */
  private static void sendAndFail() {
    assertTrue(visible("smspoint"));
    assertEquals(0, game.smsStatus);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals("the message count prompt", 1, game.smsStatus);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals("send failed", 3, game.smsStatus);
    assertFalse(GameState.sending);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals("back to the offer", 0, game.smsStatus);
    assertTrue(visible("smspoint"));
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(visible("smspoint"));
  }

  @Test
  public void a_premiumShopStaysHiddenInTheSystemMenu() {
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(18, map().currentState);
    assertTrue(visible("system"));
    assertEquals("the menu opens on entry 1, not the shop", 1, game.sysSelection);
    String[] shopLabels = {"st4", "st9", "st14", "st19"};
    for (int i = 0; i < shopLabels.length; i++) {
      assertFalse(shopLabels[i], widget("system").getChild(shopLabels[i]).visible);
    }
    Phone.press(Phone.UP);
    assertEquals("up wraps past the shop", 4, game.sysSelection);
    Phone.press(Phone.DOWN);
    assertEquals(1, game.sysSelection);
    Phone.press(Phone.FIRE);
    assertEquals(0, map().currentState);
    assertFalse(visible("system"));
    assertFalse(visible("gameitem"));
  }

  @Test
  public void b_activationOfferAtTheGateFailsAndTheGateStaysShut() {
    // valley.ev event 3: the area x = 24, y 2..5 in front of the guards runs opcode -64.
    Phone.walkTo(24, 14);
    Phone.walkTo(24, 5);
    pressUntil(Phone.FIRE, new Phone.Condition() {
      public boolean holds() {
        return map().currentState == 30;
      }
    });
    assertTrue("the first gate visit saves the game", GameScreen.hasSavedGame);
    sendAndFail();
    assertEquals(0, map().currentState);
    assertFalse(GameState.unlocked);
    assertTrue("the guards' road stays closed", game.records[1][4] != 3 && game.records[1][5] != 3);
    finishEvents();
    assertTrue("the party is walked back from the gate", map().player.cellX < 24);
  }

  @Test
  public void c_doubleExperienceOfferFailsAndGrantsNothing() {
    // The offer's only way in is row 7 of the premium shop, which job 31 shows unreachable here;
    // it is opened with the same call the shop makes.
    map().changeState((byte) 34);
    assertEquals(34, map().currentState);
    sendAndFail();
    assertEquals(0, map().currentState);
    assertFalse(GameState.bought);
  }

  @Test
  public void d_goldOfferInABossBattleFailsAndTheGoldStays() {
    int gold = Hero.gold;
    // valley portal 2 at (28, 16) leads to the camp; its boss (20, 10) is met on row 10. The
    // path goes round the treasure boxes at (20, 5) and (22, 5).
    Phone.walkTo(map().player.cellX, 7);
    Phone.walkTo(22, 14);
    Phone.walkTo(27, 16);
    Phone.takePortal(Phone.RIGHT);
    Phone.waitForState(10);
    Phone.walkTo(19, 10);
    pressUntil(Phone.FIRE, new Phone.Condition() {
      public boolean holds() {
        return visible("msgyn");
      }
    });
    pressUntil(Phone.FIRE, new Phone.Condition() {
      public boolean holds() {
        return GameState.inBattle;
      }
    });
    Phone.press('0');
    Phone.waitFor("the command menu", new Phone.Condition() {
      public boolean holds() {
        return game.battle.phase == 2;
      }
    });
    Phone.frames(5);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals("the gold toss", 10, game.battle.phase);
    Phone.press(Phone.FIRE);
    assertTrue("the boss costs more than the party's gold", visible("smspoint"));
    sendAndFail();
    assertEquals(gold, Hero.gold);
    assertTrue(visible("msggold"));
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(2, game.battle.phase);
    assertEquals(gold, Hero.gold);
  }

  @Test
  public void e_defeatOffersNoReviveAndReloadsTheSave() {
    Phone.frames(5);
    Phone.press(Phone.LEFT, 2); // from the gold toss to defend: the level-50 hero's attacks could win
    pressUntil(Phone.FIRE, new Phone.Condition() {
      public boolean holds() {
        return visible("gamelose");
      }
    });
    assertEquals(8, game.battle.phase);
    Phone.press(Phone.FIRE);
    assertFalse("no revive question without activation", visible("msgyn"));
    assertFalse(visible("smspoint"));
    Phone.waitForState(10);
    game = (GameState) GameMain.getInstance().currentScreen;
    assertFalse(GameState.inBattle);
    assertEquals("the save from the gate is reloaded, not a new game", 1, map().mapId);
    assertEquals(24, map().player.cellX);
    assertFalse(GameState.unlocked);
    assertFalse(GameState.bought);
  }
}
