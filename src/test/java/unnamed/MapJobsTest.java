package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.widget;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On the map, played with the phone's keys from a new game (jobs 12 to 22). The start map "valley"
 * (map 1): walls around its edge, shops, inn, boxes and portals at the cells the tests name. Routes
 * keep a free cell between the player and NPCs or walls beside them: the player's box reaches into
 * neighbouring cells.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {
  private static GameState game;

  @BeforeClass
  public static void newGameAndIntro() {
    game = Phone.newGame();
    Phone.waitFor("the intro event", new Phone.Condition() {
      public boolean holds() {
        return map().hasActiveTask();
      }
    });
    waitOnMap();
  }

  private static GameScreen3 map() {
    return game.world2;
  }

  private static Creature player() {
    return game.world2.player;
  }

  /**
   * Pages through what the map shows until it takes keys again (no event running, walking state):
   * key 0 closes an event's black-screen text, the fire key pages dialogs and message boxes.
   */
  private static void waitOnMap() {
    for (int i = 0; i < 60 && (map().hasActiveTask() || map().currentState != 0 || GameScreen3.gameState != 0
        || GameMain.getInstance().state != 10); i++) {
      Phone.press(widget("blackscreen").visible ? '0' : Phone.FIRE);
    }
    assertFalse("back on the map", map().hasActiveTask());
    assertEquals(0, map().currentState);
  }

  /** Walks until the player stands in column (LEFT/RIGHT) or row (UP/DOWN) cell. */
  private static void walk(int key, int cell) {
    boolean across = key == Phone.LEFT || key == Phone.RIGHT;
    Phone.walk(across, cell);
    assertEquals("at " + player().cellX + "," + player().cellY, cell, across ? player().cellX : player().cellY);
  }

  /** Turns the player to face a side (the cell in front is taken). */
  private static void face(int key, final int facing) {
    Phone.holdUntil(key, "facing " + facing, new Phone.Condition() {
      public boolean holds() {
        return player().facing == facing;
      }
    });
  }

  /** Holds an arrow key until the player has not moved for ten frames. */
  private static void walkUntilStopped(int key) {
    GameCanvas.getInstance().keyPressed(key);
    int x;
    int y;
    do {
      x = player().posX;
      y = player().posY;
      Phone.frames(10);
    } while (x != player().posX || y != player().posY);
    GameCanvas.getInstance().keyReleased(key);
    Phone.frames(2);
  }

  @Test
  public void a_walkTurnAndStopAtTheWall() {
    walk(Phone.RIGHT, 16);
    walk(Phone.UP, 8);
    assertEquals(0, player().facing);
    walkUntilStopped(Phone.UP);
    assertEquals("the wall row 0 stops the player", 1, player().cellY);
    int y = player().posY;
    Phone.hold(Phone.UP, 8);
    assertEquals(y, player().posY);
    face(Phone.LEFT, 2);
    walkUntilStopped(Phone.LEFT);
    assertEquals("the wall column 0 stops the player", 1, player().cellX);
    assertTrue("kept inside the map", player().posX - player().halfWidth > 0);
  }

  @Test
  public void b_key0OpensAndClosesTheMinimap() {
    Phone.press('0');
    assertTrue("minimap open", map().minimapOpen);
    assertEquals(TileMap.currentLabel(), widget("world").getChild("st2").text);
    int x = player().posX;
    Phone.hold(Phone.RIGHT, 5);
    assertEquals("the player stands still while it is open", x, player().posX);
    Phone.press('0');
    assertFalse(map().minimapOpen);
    assertEquals("", widget("world").getChild("st2").text);
  }

  /** Stands in front of the cell (x, y - 1) facing up and presses fire. */
  private static void fireAtCellAbove(int x, int y) {
    walk(Phone.DOWN, 7);
    walk(Phone.RIGHT, x);
    walk(Phone.UP, y);
    face(Phone.UP, 0);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void c_openTheBoxOnceForItsPotions() {
    final int potions = GameState.itemCounts[1];
    fireAtCellAbove(20, 6);
    assertEquals(2, map().currentState);
    Phone.waitFor("the box at (20,5) giving 3 potions", new Phone.Condition() {
      public boolean holds() {
        return GameState.itemCounts[1] == potions + 3;
      }
    });
    assertTrue(widget("speak").visible);
    waitOnMap();
    Phone.press(Phone.FIRE);
    assertEquals("an opened box shows its empty text", 2, map().currentState);
    waitOnMap();
    assertEquals(potions + 3, GameState.itemCounts[1]);
  }

  @Test
  public void d_talkToAGuard() {
    fireAtCellAbove(26, 6);
    assertEquals(2, map().currentState);
    Phone.waitFor("the dialog", new Phone.Condition() {
      public boolean holds() {
        return widget("speak").visible;
      }
    });
    assertEquals("the guard (NPC slot 5) speaks", map().npcs[5].name, widget("speak").getChild("st2").text);
    waitOnMap();
    assertFalse(widget("speak").visible);
  }

  /** Talks to the NPC above (x, 6) and pages its dialog until the map's state is currentState. */
  private static void talkUntil(int x, int currentState) {
    fireAtCellAbove(x, 6);
    for (int i = 0; i < 20 && map().currentState != currentState; i++) {
      Phone.press(Phone.FIRE);
    }
    assertEquals(currentState, map().currentState);
  }

  /** Confirms the message box that follows a purchase or a sale. */
  private static void closeMessage(String text) {
    assertEquals(2, GameScreen3.gameState);
    assertEquals(text, widget("msgwarm").getChild("ta0").text);
    Phone.waitFor("the box to take keys", new Phone.Condition() {
      public boolean holds() {
        return widget("msgwarm").getChild("st1").visible;
      }
    });
    Phone.press(Phone.FIRE);
    assertEquals(0, GameScreen3.gameState);
  }

  @Test
  public void e_buyAndSellConsumablesAtTheGrocer() {
    talkUntil(6, 5);
    assertTrue(widget("shop").visible);
    int gold = Hero.gold;
    int owned = GameState.itemCounts[0];
    Phone.press(Phone.FIRE);
    assertEquals("the quantity box", 1, GameScreen3.gameState);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("two of the first item at 20 gold", gold - 40, Hero.gold);
    assertEquals(owned + 2, GameState.itemCounts[0]);
    closeMessage("购买成功");
    Phone.press(Phone.RIGHT);
    assertEquals("the sell page", 6, map().currentState);
    int item = ((ItemEntry) Hero.items.elementAt(0)).index;
    owned = GameState.itemCounts[item];
    gold = Hero.gold;
    Phone.press(Phone.FIRE, 2);
    assertEquals("sold for half the price", gold + GameUtil.sceneData[1][item][9] / 2, Hero.gold);
    assertEquals(owned - 1, GameState.itemCounts[item]);
    closeMessage("出售成功");
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, map().currentState);
    assertFalse(widget("shop").visible);
  }

  @Test
  public void f_restAtTheInnForAFullHeal() {
    GameState.heroes[0].currentStats[0] = 1; // as a battle leaves it
    int gold = Hero.gold;
    fireAtCellAbove(10, 6);
    for (int i = 0; i < 20 && GameScreen3.gameState != 5; i++) {
      Phone.press(Phone.FIRE);
    }
    assertTrue("the rest prompt", widget("msgyn").visible);
    Phone.press(Phone.FIRE);
    assertEquals(GameState.heroes[0].getBaseStat((byte) 0), GameState.heroes[0].currentStats[0]);
    assertEquals(gold - 100, Hero.gold);
    waitOnMap();
  }

  @Test
  public void g_buyAndSellEquipmentAtTheSmith() {
    talkUntil(14, 7);
    int gold = Hero.gold;
    int bag = Unit.bagUnits.size();
    // map 1 is not a listed shop map: its stock is row 10 of the shop table
    int price = GameUtil.sceneData[0][GameTables.shopStockTable[10][0]][14];
    Phone.press(Phone.FIRE, 2);
    assertEquals(gold - price, Hero.gold);
    closeMessage("购买成功");
    assertEquals(bag + 1, Unit.bagUnits.size());
    Phone.press(Phone.RIGHT);
    assertEquals("the sell page", 8, map().currentState);
    gold = Hero.gold;
    Phone.press(Phone.FIRE, 2);
    assertEquals("sold for half the price", gold + price / 2, Hero.gold);
    assertEquals(bag, Unit.bagUnits.size());
    closeMessage("出售成功");
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, map().currentState);
  }

  private static void waitForMap(final int id) {
    Phone.waitFor("map " + id, new Phone.Condition() {
      public boolean holds() {
        return GameMain.getInstance().state == 10 && map().mapId == id && map().currentState == 0;
      }
    });
  }

  @Test
  public void h_theWorldMapPortalOpensTheWorldMap() {
    walk(Phone.DOWN, 7);
    walk(Phone.RIGHT, 8); // between the grocer (6,5) and the inn (10,5)
    walk(Phone.UP, 3);
    Phone.takePortal(Phone.LEFT); // into the corridor of the portal at (3,3), facing right
    assertEquals("world-map portal at (3,3)", 19, map().currentState);
    assertTrue(widget("worldmap").visible);
    assertEquals("the valley is world-map row 3", GameScreen3.teleportNames[3], widget("worldmap").getChild("st1").text);
    assertEquals("set beside the portal", 5, player().cellX);
    Phone.press(Phone.LEFT);
    assertEquals("left from the only visited place wraps back to it", GameScreen3.teleportNames[3],
        widget("worldmap").getChild("st1").text);
    Phone.press(Phone.FIRE);
    closeMessage("您已在此地");
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, map().currentState);
    assertFalse(widget("worldmap").visible);
  }

  @Test
  public void i_takeThePortalToTheTown() {
    // the beast roaming round (8,14) wanders up to 52 px from there and chases what comes within 48 px of it: row 10
    // is reached in column 3, over 100 px away
    walk(Phone.RIGHT, 8);
    walk(Phone.DOWN, 7);
    walk(Phone.LEFT, 3);
    walk(Phone.DOWN, 10);
    Phone.takePortal(Phone.LEFT); // into the corridor of the portal at (1,10)
    waitForMap(10);
    assertEquals("beside the town's portal 0 at (28,10)", 26, player().cellX);
    assertEquals(10, player().cellY);
  }

  @Test
  public void j_travelBackByTheWorldMap() {
    walk(Phone.LEFT, 23); // two cells clear of the corridor's walls
    walk(Phone.UP, 3);
    Phone.takePortal(Phone.RIGHT); // into the corridor of the portal at (26,3), facing left
    assertEquals("world-map portal at (26,3)", 19, map().currentState);
    Phone.press(Phone.RIGHT);
    assertEquals("the valley, visited before", GameScreen3.teleportNames[3], widget("worldmap").getChild("st1").text);
    Phone.press(Phone.FIRE);
    assertEquals(5, GameScreen3.gameState);
    Phone.press(Phone.FIRE);
    waitForMap(1);
    assertEquals("beside the valley's world-map portal at (3,3)", 5, player().cellX);
    assertEquals(3, player().cellY);
  }

  @Test
  public void k_theJoinEventStopsThePlayerWhereItCaughtHim() {
    walk(Phone.RIGHT, 8);
    walk(Phone.DOWN, 7);
    walk(Phone.RIGHT, 16);
    walk(Phone.DOWN, 12);
    walk(Phone.RIGHT, 17); // into the area (17..19, 11..13) of the valley's event "join", which turns him right
    for (int i = 0; i < 20 && map().currentState != 15; i++) {
      Phone.press(Phone.FIRE);
    }
    assertEquals("the formation screen after the join", 15, map().currentState);
    assertEquals("stopped where the event caught him", 1712, player().cellX * 100 + player().cellY);
    Phone.press(Phone.RIGHT_SOFT);
    waitOnMap();
    assertEquals(1712, player().cellX * 100 + player().cellY);
    walk(Phone.LEFT, 16);
    walk(Phone.UP, 7);
  }

  @Test
  public void l_touchingTheRoamingBeastStartsABattle() {
    walk(Phone.RIGHT, 8);
    walk(Phone.DOWN, 7);
    Phone.holdUntil(Phone.DOWN, "the beast roaming round (8,14) to start a battle", new Phone.Condition() {
      public boolean holds() {
        return GameState.inBattle;
      }
    });
    assertEquals("a random encounter, not a boss", 0, map().battleType);
    int ids = 0;
    for (int i = 0; i < map().enemyIds.length; i++) {
      for (int k = 0; k < GameUtil.mapEncounterTable[1][4]; k++) {
        ids += map().enemyIds[i] == GameUtil.mapEncounterTable[1][5 + k] ? 1 : 0;
      }
    }
    assertEquals("enemies drawn from the valley's encounter row", map().enemyIds.length, ids);
  }
}
