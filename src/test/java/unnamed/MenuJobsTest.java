/*
 * Plays the game's menus through key presses on one emulated phone session that every test shares,
 * checking both the widgets shown and the game state behind them. The class setup runs once: it
 * starts a new game, plays the intro and walks the first hero to where the second hero joins. The
 * tests run in name order and each builds on the state left by the ones before it. The j test
 * snapshots the position, gold, potions and line-up before saving and quitting, k continues from
 * the title and compares against that snapshot, and l damages the save to check that continuing
 * stops. Every wait is bounded: pressUntil tries at most 40 key presses, then Phone.waitFor fails
 * once its frame or wall-clock limit runs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.widget;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game menu (right soft key: jobs 25-30), the system menu (left soft key: jobs 32-35) and
 * continuing the saved game from the title (job 8), played with the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
  /**
   * Shared by all tests; k replaces it with the screen loaded on continue, and every helper reads
   * it afresh through world().
   */
  private static GameState game;

  @BeforeClass
  public static void startOnTheMap() {
    game = Phone.newGame();
    // The start map runs its intro: black-screen text (key 0), then dialog lines and a message (fire).
    Phone.waitFor("the intro text", new Phone.Condition() {
      public boolean holds() {
        return widget("blackscreen").visible;
      }
    });
    // Key 0 is pressed only while the black-screen widget is still visible, at most 40 times,
    // before the bounded wait.
    pressUntil('0', "the intro text to close", new Phone.Condition() {
      public boolean holds() {
        return !widget("blackscreen").visible;
      }
    });
    pressUntil(Phone.FIRE, "the intro to end", onTheMap());
    // Walking into the clearing east of the start lets the second hero join; the event then opens
    // the formation screen, which the right soft key closes.
    walk(Phone.RIGHT, 18, -1);
    // With the column already at 18, this stops on row 13 in any column.
    walk(Phone.UP, -1, 13);
    pressUntil(Phone.FIRE, "the second hero to join", new Phone.Condition() {
      public boolean holds() {
        // Fire advances the join dialog until the map reaches state 15; only then is the party
        // flag checked.
        return world().currentState == 15;
      }
    });
    assertTrue(GameState.heroes[1].inParty);
    pressUntil(Phone.RIGHT_SOFT, "the join event to end", onTheMap());
  }

  /**
   * Reads game.world2 on every call, so after k reassigns game it follows the reloaded map.
   */
  private static GameScreen3 world() {
    return game.world2;
  }

  private static String text(String widget, String child) {
    return widget(widget).getChild(child).text;
  }

  private static Phone.Condition onTheMap() {
    return new Phone.Condition() {
      public boolean holds() {
        // Every queued event waits for its trigger (state 6): none is running.
        for (int i = 0; i < game.events.size(); i++) {
          if (((GameEvent) game.events.elementAt(i)).state != 6) {
            return false;
          }
        }
        // The map must also be idle with global gameState 0 and no dialog or message widget
        // showing; an empty event queue passes the loop at once.
        return world().currentState == 0 && GameScreen3.gameState == 0 && !widget("speak").visible
            && !widget("msgwarm").visible;
      }
    };
  }

  private static void pressUntil(int key, String what, Phone.Condition condition) {
    // Presses only while the condition fails, so a condition that already holds costs no key.
    for (int i = 0; i < 40 && !condition.holds(); i++) {
      Phone.press(key);
    }
    // The failure text carries the map state, gameState, event count and the two widget flags,
    // with the flags joined unseparated, e.g. "truefalse".
    Phone.waitFor(what + " (" + world().currentState + "/" + GameScreen3.gameState + "/" + game.events.size() + "/"
        + widget("speak").visible + widget("msgwarm").visible + ")", condition);
  }

  /** Holds an arrow key until the player stands in column x (or row y; -1 = any). */
  private static void walk(int key, final int x, final int y) {
    Phone.holdUntil(key, "the player at " + x + "," + y, new Phone.Condition() {
      public boolean holds() {
        // A negative coordinate skips that axis: walk(RIGHT, 18, -1) stops as soon as cellX is 18,
        // in any row.
        return (x < 0 || world().player.cellX == x) && (y < 0 || world().player.cellY == y);
      }
    });
  }

  /** Opens the game menu and the entry at index (0 equipment ... 6 save). */
  private static void openMenuEntry(int index) {
    // Starting from the map means the menu opens with its cursor on entry 0, which the state check
    // below relies on.
    backToMap();
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(10, world().currentState);
    assertTrue(widget("gamemenu").visible);
    Phone.press(Phone.DOWN, index);
    Phone.press(Phone.FIRE);
    // Each entry has its own map state, 11 plus its index: formation (4) is 15 and save (6) is 17.
    assertEquals(11 + index, world().currentState);
  }

  /** Closes a message box (it takes keys only after a few frames) and waits for it to go. */
  private static void closeMessage() {
    pressUntil(Phone.FIRE, "the message to close", new Phone.Condition() {
      public boolean holds() {
        // gameState 2 is the state the tests see while msgwarm shows.
        return GameScreen3.gameState != 2;
      }
    });
  }

  private static void backToMap() {
    // Each right soft press backs out one level; on the map already, no key is pressed.
    pressUntil(Phone.RIGHT_SOFT, "the map", onTheMap());
  }

  @Test
  public void a_equipmentChangesPerHeroAndSlotWithOwnerAndLevelChecks() {
    // A weapon for the second hero, level 29, as the village smith sells it (stock row 10).
    Unit bought = new Unit(43, (byte) 0);
    Hero hero = GameState.heroes[0];
    // Hero 0's worn weapon; attack is base stat 2 read with it on, so taking it off lowers that
    // stat by weapon.attack.
    Unit weapon = hero.getEquipment(0);
    int attack = hero.getBaseStat((byte) 2);
    openMenuEntry(0);
    assertTrue(widget("gameequip").visible);
    assertEquals(weapon.getTitle(), widget("gameequip").getChild("st34").getLayer(0).getChild("st4").text);

    Phone.press(Phone.FIRE);
    assertTrue("the weapon list opens", widget("msgequip").visible);
    LayerItem rows = widget("msgequip");
    assertEquals(weapon.getTitle(), rows.getChild("st1").getLayer(0).getChild("st5").text);
    // The second row is empty because the list holds only this hero's weapons, so the bought one
    // is absent.
    assertEquals("the other hero's weapon is not listed", "", rows.getChild("st2").getLayer(0).getChild("st5").text);
    assertEquals("卸下", text("msgequip", "st5"));
    Phone.press(Phone.FIRE);
    assertNull("fire on the worn weapon takes it off", hero.getEquipment(0));
    assertEquals(attack - weapon.attack, hero.getBaseStat((byte) 2));
    assertEquals("", widget("gameequip").getChild("st34").getLayer(0).getChild("st4").text);
    // One fire press reopens the list and the next wears the weapon again, restoring the attack
    // stat.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertSame(weapon, hero.getEquipment(0));
    assertEquals(attack, hero.getBaseStat((byte) 2));

    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals("the armour slot lists the worn armour", hero.getEquipment(1).getTitle(),
        rows.getChild("st1").getLayer(0).getChild("st5").text);
    // Right soft closes the armour list and up returns the cursor to the weapon slot.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.UP);

    // Right switches to the second hero, whose list also shows the weapon made above as its second
    // row.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("the gear given on joining", GameState.heroes[1].getEquipment(0).getTitle(),
        rows.getChild("st1").getLayer(0).getChild("st5").text);
    Unit weapon2 = GameState.heroes[1].getEquipment(0);
    assertEquals(bought.getTitle(), rows.getChild("st2").getLayer(0).getChild("st5").text);
    Phone.press(Phone.FIRE);
    assertNull(GameState.heroes[1].getEquipment(0));
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertSame("the joining gear, of his level, goes back on", weapon2, GameState.heroes[1].getEquipment(0));
    // Fire reopens the list, down picks the bought weapon and fire tries to wear it; the level
    // check refuses it with a message and leaves the gear unchanged.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(2, GameScreen3.gameState);
    assertEquals("等级不够，无法装备" + bought.getTitle(), text("msgwarm", "ta0"));
    assertSame(weapon2, GameState.heroes[1].getEquipment(0));
    closeMessage();
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("gameequip").visible);
    backToMap();
  }

  private static String itemRow(int row, String child) {
    return widget("gameitem").getChild("st" + (17 + row)).getLayer(0).getChild(child).text;
  }

  private static void closeRoleList() {
    pressUntil(Phone.FIRE, "the hero list to close", new Phone.Condition() {
      public boolean holds() {
        return GameScreen3.gameState == 0;
      }
    });
  }

  private static int bagIndex(int item) {
    for (int i = 0; i < Hero.items.size(); i++) {
      if (((ItemEntry) Hero.items.elementAt(i)).index == item) {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void b_itemsHealOneHeroOrTheParty_charmDiscardAndGuideBook() {
    Hero first = GameState.heroes[0];
    Hero second = GameState.heroes[1];
    // Hurt, as a battle leaves them; a party potion and the charm in the bag, as the grocer sells them.
    first.currentStats[0] = 100;
    // Each added item goes both into itemCounts (the count) and into Hero.items (the list row);
    // the test keeps the two in step.
    GameState.itemCounts[6] += 1;
    Hero.items.addElement(new ItemEntry(6));
    GameState.itemCounts[9] += 2;
    Hero.items.addElement(new ItemEntry(9));
    openMenuEntry(1);
    assertTrue(widget("gameitem").visible);
    assertEquals(new ItemEntry(0).getName(), itemRow(0, "st5"));
    // Row 0 is item 0 with the starting stock of 5.
    assertEquals("5", itemRow(0, "st6"));

    Phone.press(Phone.FIRE);
    assertTrue("the potion asks for a hero", widget("msgrole").visible);
    // Fire on the hero list picks the first hero, who was set to 100 above.
    Phone.press(Phone.FIRE);
    assertTrue(first.currentStats[0] > 100);
    assertEquals(4, GameState.itemCounts[0]);
    closeRoleList();
    assertEquals("4", itemRow(0, "st6"));

    Phone.press(Phone.FIRE);
    // Up moves the hero cursor off the first hero to one whose health is full, so the potion is
    // refused and the count stays 4.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(2, GameScreen3.gameState);
    assertEquals("a full hero takes no potion", "气血已满,无法使用此药剂", text("msgwarm", "ta0"));
    assertEquals(4, GameState.itemCounts[0]);
    closeMessage();

    second.currentStats[0] = 50;
    // The cursor moves down by the item's position in Hero.items, so the list rows must follow the
    // bag order.
    Phone.press(Phone.DOWN, bagIndex(6));
    Phone.press(Phone.FIRE);
    assertEquals("是否使用" + new ItemEntry(6).getName(), text("msgyn", "ta0"));
    int firstHp = first.currentStats[0];
    // Fire answers yes in the confirm box; a party potion needs no hero choice.
    Phone.press(Phone.FIRE);
    assertTrue("the party potion heals everyone", first.currentStats[0] > firstHp && second.currentStats[0] > 50);
    assertEquals(0, GameState.itemCounts[6]);
    closeRoleList();
    // bagIndex returns -1 when no entry has that item index.
    assertEquals("the used-up potion leaves the list", -1, bagIndex(6));

    Phone.press(Phone.DOWN, bagIndex(9));
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // The cooldown must be within 1000 of 60000.
    assertEquals(60000, GameScreen3.battleCooldown, 1000);
    assertEquals(new ItemEntry(9).getName() + "使用成功。", text("msgwarm", "ta0"));
    closeMessage();
    Phone.press(Phone.DOWN, bagIndex(9));
    Phone.press(Phone.FIRE);
    assertEquals("a second charm is refused while one works",
        "玩家处于不遇敌状态，不能使用" + new ItemEntry(9).getName(), text("msgwarm", "ta0"));
    closeMessage();

    Phone.press(Phone.LEFT);
    // Left moves to the previous tab; refreshBag rebuilds bagUnits so its first element matches
    // row 0 there.
    Unit.refreshBag();
    Unit spare = (Unit) Unit.bagUnits.elementAt(0);
    assertEquals(spare.getTitle(), itemRow(0, "st5"));
    Phone.press(Phone.LEFT_SOFT);
    assertEquals("是否丢弃#r" + spare.getTitle(), text("msgyn", "ta0"));
    Phone.press(Phone.FIRE);
    assertFalse("discarded", Unit.allUnits.contains(spare));

    // Left again reaches the tab whose first row is the guide book, which opens in gameState 9.
    Phone.press(Phone.LEFT);
    assertEquals("武林秘籍", itemRow(0, "st5"));
    Phone.press(Phone.FIRE);
    assertEquals(9, GameScreen3.gameState);
    assertTrue(widget("msgwarm").getChild("ta1").visible);
    pressUntil(Phone.FIRE, "the book to close", new Phone.Condition() {
      public boolean holds() {
        return GameScreen3.gameState == 0;
      }
    });
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("gameitem").visible);
    backToMap();
  }

  @Test
  public void c_healingSkillOutsideBattle() {
    Hero hero = GameState.heroes[0];
    hero.currentStats[0] = 100;
    int mp = hero.currentStats[1];
    openMenuEntry(2);
    assertTrue(widget("skillmenu").visible);
    Phone.press(Phone.FIRE);
    // The first skill row is an attack skill, refused outside battle; down then picks the healing
    // skill.
    assertEquals("an attack skill is for battles", "非战场不能使用此技能", text("msgwarm", "ta0"));
    closeMessage();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertTrue("the healing skill asks for a hero", widget("msgrole").visible);
    Phone.press(Phone.FIRE);
    assertTrue(hero.currentStats[0] > 100);
    assertTrue("the skill costs inner power", hero.currentStats[1] < mp);
    closeRoleList();
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("skillmenu").visible);
    backToMap();
  }

  @Test
  public void d_formationMovesAHeroToAnotherSlot() {
    BattleConfig battle = game.battle;
    Hero hero = GameState.heroes[0];
    int from = hero.battleSlot;
    // The target is slot 1 if the hero stands in 0, else slot 0; other is whoever stands there
    // now.
    int to = from == 0 ? 1 : 0;
    short other = battle.heroSlots[to];
    openMenuEntry(4);
    assertTrue(widget("gameform").visible);
    // The cursor starts on slot 0, so pressing right from times lands on the hero's slot.
    Phone.press(Phone.RIGHT, from);
    Phone.press(Phone.FIRE);
    assertTrue("the picked hero is marked", widget("gameform").getChild("st" + (7 + from)).getLayer(0).getChild("st1").visible);
    // Moves the cursor by the slot distance in its direction, e.g. from 1 to 0 is one left press.
    Phone.press(from < to ? Phone.RIGHT : Phone.LEFT, Math.abs(to - from));
    Phone.press(Phone.FIRE);
    assertEquals(to, hero.battleSlot);
    // The first hero is stored as 1 in heroSlots.
    assertEquals(1, battle.heroSlots[to]);
    assertEquals("a hero in the target slot swaps places", other, battle.heroSlots[from]);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("gameform").visible);
    backToMap();
  }

  @Test
  public void e_statisticsShowTheRecords() {
    openMenuEntry(5);
    assertTrue(widget("gamestat").visible);
    ScrollText text = (ScrollText) widget("gamestat").getChild("ta0");
    assertTrue(text.text.indexOf("拥有最大钱数:#r" + Hero.maxGold + "#f") >= 0);
    assertTrue(text.text.indexOf("游戏通关时间:#r游戏未通关#f") >= 0);
    // Holding down over 4 frames must move the text's top line past 0.
    Phone.hold(Phone.DOWN, 4);
    assertTrue("down scrolls the page", text.topLine > 0);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("gamestat").visible);
    backToMap();
  }

  @Test
  public void f_saveWritesTheRecordStores() throws Exception {
    openMenuEntry(6);
    assertEquals("是否保存记录", text("msgyn", "ta0"));
    Phone.press(Phone.FIRE);
    Phone.waitFor("the save", new Phone.Condition() {
      public boolean holds() {
        return GameScreen3.gameState == 2;
      }
    });
    assertEquals("记录保存成功！", text("msgwarm", "ta0"));
    RecordStore store = RecordStore.openRecordStore("wl_2_rms1", false);
    // The save writes five records to wl_2_rms1, and the first byte of record 1 in wl_2_con is set
    // to 1.
    assertEquals(5, store.getNumRecords());
    store.closeRecordStore();
    store = RecordStore.openRecordStore("wl_2_con", false);
    assertTrue("settings remember the save", store.getRecord(1)[0] == 1);
    store.closeRecordStore();
    closeMessage();
    // Closing the message returns to the game menu (state 10), not to the map.
    assertEquals(10, world().currentState);
    backToMap();
  }

  private static void openSystemEntry(int index) {
    backToMap();
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(18, world().currentState);
    assertTrue(widget("system").visible);
    assertEquals("without activation the menu starts at entry 1", 1, game.sysSelection);
    // The cursor starts at entry 1, so down is pressed index - 1 times.
    Phone.press(Phone.DOWN, index - 1);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void g_systemMenuBackToTheGame() {
    openSystemEntry(1);
    assertEquals(0, world().currentState);
    assertFalse(widget("system").visible);
  }

  @Test
  public void h_systemMenuVolume() {
    int volume = GameMain.volumeLevel;
    openSystemEntry(3);
    assertTrue(widget("setting").visible);
    Phone.press(Phone.RIGHT);
    // Volume cycles through 0 to 3: right adds one modulo 4, so 3 becomes 0, and left undoes it.
    assertEquals((volume + 1) % 4, GameMain.volumeLevel);
    Phone.press(Phone.LEFT);
    assertEquals(volume, GameMain.volumeLevel);
    // The first right soft returns to the system menu and the second to the map.
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("setting").visible);
    assertTrue(widget("system").visible);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, world().currentState);
  }

  @Test
  public void i_systemMenuHelpPages() {
    openSystemEntry(4);
    assertTrue(widget("help").visible);
    int pages = ((ScrollText) widget("help").getChild("ta0")).getPageCount();
    // The page label reads current/total and starts at 1.
    assertEquals("1/" + pages, text("help", "st9"));
    Phone.press(Phone.RIGHT);
    assertEquals("2/" + pages, text("help", "st9"));
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("help").visible);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, world().currentState);
  }

  /**
   * Carry j's snapshot into k; this works only because NAME_ASCENDING runs j before k.
   */
  private static int savedCellX, savedCellY, savedGold, savedPotions, savedSlot;

  @Test
  public void j_quitToTheTitleWithSave() {
    savedCellX = world().player.cellX;
    savedCellY = world().player.cellY;
    savedGold = Hero.gold;
    savedPotions = GameState.itemCounts[0];
    savedSlot = GameState.heroes[0].battleSlot;
    openSystemEntry(2);
    assertEquals("离开游戏前是否存储记录", text("msgyn", "ta0"));
    // Fire answers yes to saving before leaving; GameMain state 8 is the title.
    Phone.press(Phone.FIRE);
    Phone.waitForState(8);
    assertTrue(GameMain.getInstance().currentScreen instanceof TitleScreen);
  }

  @Test
  public void k_continueBringsBackTheSavedGame() {
    // Fire on the title continues the saved game; game is reassigned because the loaded screen is
    // a new GameState.
    Phone.press(Phone.FIRE);
    Phone.waitForState(10);
    game = (GameState) GameMain.getInstance().currentScreen;
    // Unlike the setup, no intro text may appear after continuing.
    Phone.waitFor("the map without the intro again", onTheMap());
    assertFalse(widget("blackscreen").visible);
    assertEquals(1, world().mapId);
    assertEquals(savedCellX, world().player.cellX);
    assertEquals(savedCellY, world().player.cellY);
    assertEquals(savedGold, Hero.gold);
    assertEquals(savedPotions, GameState.itemCounts[0]);
    assertTrue("the second hero is still in the party", GameState.heroes[1].inParty);
    assertEquals("the line-up comes back", savedSlot, GameState.heroes[0].battleSlot);
    assertNotNull(GameState.heroes[0].getEquipment(0));
  }

  /** A save that lost its last record (the gold): continue stops the game rather than play on with the rest. */
  @Test
  public void l_continueWithAShortSaveStops() throws Exception {
    // Waits until eventBusy is 0 so the reloaded map has finished opening before the system menu
    // is used.
    Phone.waitFor("the map to open", new Phone.Condition() {
      public boolean holds() {
        return GameScreen3.eventBusy == 0;
      }
    });
    openSystemEntry(2);
    Phone.press(Phone.FIRE);
    Phone.waitForState(8);
    RecordStore store = RecordStore.openRecordStore("wl_2_rms1", false);
    // Removes record 5, the last of the five that the save writes.
    store.deleteRecord(5);
    store.closeRecordStore();
    Phone.press(Phone.FIRE);
    // Continue must bring GameMain to state 1 instead of entering the map.
    Phone.waitForState(1);
  }
}
