/*
 * Drives the whole game through key presses, as a player would, and checks battles from start to
 * end. One game is started for the class and the tests run in name order, each going on from where
 * the previous one left off: a_ to e_ share one roaming-monster battle, f_ wins a second, g_ and
 * h_ fight and win the ambush, i_ to k_ lose to, reload and beat the camp boss, and l_ checks hero
 * slot placement. The static game is replaced after each defeat that brings up a new screen.
 * Helpers read widgets, battle state and private fields by name, and many conditions press a key
 * each time they are not yet met.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.field;
import static unnamed.Phone.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles on the start map and in the camp, played with the phone's keys (jobs 36 to 42). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
  /**
   * Shared by every test; i_ and j_ point it at the screen that replaces the lost game.
   */
  private static GameState game;

  @BeforeClass
  public static void startGame() {
    game = Phone.newGame();
    skipOpening();
  }

  /** Plays through the opening event: its black-screen text closes with 0, its dialogs and goal with fire. */
  private static void skipOpening() {
    Phone.waitFor("the opening event to end", new Phone.Condition() {
      public boolean holds() {
        if (!game.world2.hasActiveTask() && GameScreen3.gameState == 0) {
          return true;
        }
        // The black-screen text closes only with '0'; dialogs and goals advance with fire.
        Phone.press(widget("blackscreen").visible ? '0' : Phone.FIRE);
        return false;
      }
    });
  }

  private static BattleConfig battle() {
    // Read fresh on each call, so helpers always see the battle of the current game.
    return game.battle;
  }

  private static void waitPhase(final int phase) {
    Phone.waitFor("battle phase " + phase, new Phone.Condition() {
      public boolean holds() {
        return battle().phase == phase;
      }
    });
  }

  /** Waits for a hero's command menu. */
  private static Hero heroTurn() {
    Phone.waitFor("a hero's turn", new Phone.Condition() {
      public boolean holds() {
        // A hero's command menu is phase 2 with a Hero as the active unit, read by name through
        // Phone.field.
        return battle().phase == 2 && field(battle(), "activeUnit") instanceof Hero;
      }
    });
    return (Hero) field(battle(), "activeUnit");
  }

  /** Moves the menu cursor right to the given command and confirms it. */
  private static void command(int index) {
    // the cursor takes a new step only a few frames after the last one
    for (int i = 0; i < 12 && ((Byte) field(battle(), "commandIndex")).intValue() != index; i++) {
      Phone.press(Phone.RIGHT);
    }
    assertEquals(index, ((Byte) field(battle(), "commandIndex")).intValue());
    Phone.press(Phone.FIRE);
  }

  private static BattleCharacter enemy() {
    // Heroes have kind 0 and enemies kind 1; returns the first enemy, or null when there is none.
    for (int i = 0; i < battle().unitCount; i++) {
      if (battle().units[i].kind == 1) {
        return battle().units[i];
      }
    }
    return null;
  }

  /** Walks into the map's roaming monster, steering by where it is. */
  private static void meetMonster() {
    final GameScreen3 map = game.world2;
    for (int step = 0; step < 200 && !GameState.inBattle; step++) {
      Creature monster = null;
      // Each step steers toward the last visible NPC of kind 3 and type 0.
      for (int i = 0; i < map.npcs.length; i++) {
        if (map.npcs[i].kind == 3 && map.npcs[i].type == 0 && map.npcs[i].visible) {
          monster = map.npcs[i];
        }
      }
      int dx = monster.posX - map.player.posX;
      int dy = monster.posY - map.player.posY;
      final long until = GameCanvas.totalTime + 3 * GameCanvas.minFrameMs; // then steer again
      // Moves along the axis with the larger gap: dx -3 and dy 1 press LEFT.
      Phone.holdUntil(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? Phone.LEFT : Phone.RIGHT) : (dy < 0 ? Phone.UP : Phone.DOWN),
          "a step toward the monster", new Phone.Condition() {
            public boolean holds() {
              return GameState.inBattle || GameCanvas.totalTime >= until;
            }
          });
    }
    assertTrue("the roaming monster starts a battle", GameState.inBattle);
    Phone.waitForState(10);
    Phone.frames(2); // state 10 comes at the end of the loading frame; the battle's first tick runs in the next
  }

  /**
   * Takes the portal at 28,16 to the camp (map 97), challenges its boss (NPC 2 at 20,10: GameTables.enemyGroupTable row
   * {53, 15, 54, 14, 55, 14}) and skips the intro.
   */
  private static void challengeTheCampBoss() {
    // The corner at 26,16 comes first, then the portal at 28,16.
    walkTo(26, 16);
    walkTo(28, 16);
    Phone.waitFor("the camp", new Phone.Condition() {
      public boolean holds() {
        return game.world2.mapId == 97 && GameMain.getInstance().state == 10;
      }
    });
    // The boss stands at 20,10; pressing right from 18,10 starts the challenge, and the fire
    // presses then go through its dialog until the battle has loaded.
    walkTo(18, 10);
    Phone.press(Phone.RIGHT);
    Phone.waitFor("the boss battle", new Phone.Condition() {
      public boolean holds() {
        if (GameState.inBattle && GameMain.getInstance().state == 10) {
          return true;
        }
        Phone.press(Phone.FIRE);
        return false;
      }
    });
    // battleType is 2 for a boss challenge, 1 for an event fight and 0 for a roaming monster.
    assertEquals("a boss challenge", 2, game.world2.battleType);
    assertTrue(battle().bossMode);
    int enemies = 0;
    for (int i = 0; i < battle().unitCount; i++) {
      // Since heroes add 0 and enemies 1, the sum counts the enemies.
      enemies += battle().units[i].kind;
    }
    assertEquals(3, enemies);
    // Skips the intro.
    Phone.press('0');
  }

  /** Challenges the camp boss and defends until the heroes fall. */
  private static void loseToTheCampBoss() {
    challengeTheCampBoss();
    Phone.waitFor("the lost battle", new Phone.Condition() {
      public boolean holds() {
        if (battle().phase == 2 && field(battle(), "activeUnit") instanceof Hero) {
          // Defending on every hero turn leaves the boss to win, ending in phase 8 with the defeat
          // panel.
          command(3);
        }
        return battle().phase == 8 && widget("gamelose").visible;
      }
    });
  }

  /** Walks to x, y, or until a battle, an event or another map takes over. */
  private static void walkTo(int x, int y) {
    GameScreen3 map = game.world2;
    int mapId = map.mapId;
    Phone.walkTo(x, y);
    // Passes when the player stands on the cell, or when a battle, an event or a map change
    // interrupted the walk.
    assertTrue("walked to " + x + "," + y + " but at " + map.player.cellX + "," + map.player.cellY + " action " + map.currentState + " box " + GameScreen3.gameState + " task " + map.hasActiveTask(),
        map.player.cellX == x && map.player.cellY == y || GameState.inBattle || map.hasActiveTask() || map.mapId != mapId);
  }

  private static void backOnMap() {
    Phone.waitFor("the map again", new Phone.Condition() {
      public boolean holds() {
        if (GameMain.getInstance().state == 10 && !GameState.inBattle) {
          return true;
        }
        // Fire closes whatever panel stands between the battle and the map.
        Phone.press(Phone.FIRE);
        return false;
      }
    });
  }

  /**
   * Paints the battle status line alone on a black screen and checks that its text shows whole inside its box; returns
   * whether a part of it is drawn in the colour of the tag (#r red, #b blue) rather than in the line's own white.
   */
  private static boolean statusShows(char tag) {
    ScrollText status = (ScrollText) widget("battle").getChild("st2");
    // Every text line must fit into the lines the box can show.
    assertTrue("every line of the status text fits its box", status.lineCount <= status.getVisibleLineCount());
    // A black 320x240 canvas holding only the status text, so every non-black pixel belongs to it.
    Image screen = Image.createImage(320, 240);
    Graphics g = screen.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);
    status.paint(g);
    int[] rgb = new int[320 * 240];
    screen.getRGB(rgb, 0, 320, 0, 0, 320, 240);
    boolean tinted = false;
    for (int i = 0; i < rgb.length; i++) {
      int x = i % 320, y = i / 320, r = rgb[i] >> 16 & 255, gr = rgb[i] >> 8 & 255, b = rgb[i] & 255;
      if ((rgb[i] & 0xffffff) != 0) {
        assertTrue("drawn inside the status box at " + x + "," + y,
            x >= status.x && x < status.x + status.width && y >= status.y && y < status.y + status.height);
        // Red needs r above twice g and twice b, blue needs b above twice r: 255,0,0 counts as
        // red, and the line's white 255,255,255 counts as neither.
        tinted |= tag == 'r' ? r > 2 * gr && r > 2 * b : b > 2 * r;
      }
    }
    return tinted;
  }

  @Test
  public void a_roamingMonsterStartsBattleAndZeroSkipsIntro() {
    meetMonster();
    assertEquals(0, game.world2.battleType);
    assertFalse(battle().bossMode);
    assertEquals(0, battle().phase);
    assertTrue(widget("battle").visible);
    // In phase 0 the status line shows the skip hint, in the line's own colour.
    assertEquals("按0键跳过动画", widget("battle").getChild("st2").text);
    assertFalse(statusShows('r'));
    Phone.press('0');
    assertEquals("key 0 ends the intro", 1, battle().phase);
    // A roaming monster battle holds one hero and one beast.
    assertEquals(2, battle().unitCount);
  }

  @Test
  public void b_gaugeGivesTurnsAndDefendGuards() {
    Hero hero = heroTurn();
    assertEquals("the gauge starts again", 0, hero.actionGauge);
    command(3);
    // Defending ends the turn, so the battle goes back to filling gauges in phase 1.
    assertTrue("defend sets effect 23", hero.hasEffect(23));
    assertEquals(1, battle().phase);
  }

  @Test
  public void c_enemyTurnHurtsTheHeroWithAPopUp() {
    final Hero hero = GameState.heroes[0];
    final int hp = hero.currentStats[0];
    // A one-element array lets the anonymous condition record the first pop-up's number.
    final int[] shown = {-1};
    Phone.waitFor("the enemy's hit", new Phone.Condition() {
      public boolean holds() {
        if (game.popups != null && game.popups.size() > 0) {
          shown[0] = ((int[]) game.popups.elementAt(0))[0];
        }
        return hero.currentStats[0] < hp && shown[0] > 0;
      }
    });
    assertEquals("the pop-up shows the damage", hp - hero.currentStats[0], shown[0]);
  }

  @Test
  public void ca_enemiesChooseTheirPoisonSkillAndTheHeroShowsItsIcon() {
    // the beasts hold skill 43 (a bite that poisons, effect 1) in slot 0 and take it on 30 of 100 rolls
    Hero hero = GameState.heroes[0];
    // Up to 20 turns defending until a beast's poison lands.
    for (int turns = 0; turns < 20 && !hero.hasEffect(1); turns++) {
      heroTurn();
      if (!hero.hasEffect(1)) {
        command(3);
      }
    }
    assertTrue("poisoned by a beast's skill", hero.hasEffect(1));
    // Example: a base hp of 400 gives 20 poison damage per turn.
    assertEquals("5 % of the hero's hp each turn", hero.getBaseStat((byte) 0) * 5 / 100, hero.effectValues[1]);
    // The hero's panel is st7 plus its panel index; icon st14 in its sub-layer shows effect 1 from
    // strip cell 0.
    LayerItem panel = widget("battle").getChild("st" + (7 + hero.panelIndex)).getLayer(0);
    assertTrue("the poison icon", panel.getChild("st14").visible);
    assertEquals("icon strip cell of effect 1", 0, panel.getChild("st14").srcX);
    // a potion aimed at the poisoned hero: the status line names him with his 中毒 tag in red
    command(2);
    Phone.press(Phone.FIRE);
    waitPhase(5);
    assertTrue(widget("battle").getChild("st2").text.endsWith("),#r[中毒]#f"));
    assertTrue("the tag colours [中毒] and does not show", statusShows('r'));
    Phone.press(Phone.FIRE);
  }

  @Test
  public void d_zeroOpensTheShopAtDoublePrice() {
    heroTurn();
    int gold = Hero.gold;
    int potions = GameState.itemCounts[0];
    // '0' during a hero's turn opens the shop in phase 11.
    Phone.press('0');
    assertEquals(11, battle().phase);
    assertTrue(widget("shop").visible);
    Phone.press(Phone.FIRE);
    assertEquals(potions + 1, GameState.itemCounts[0]);
    // Example: an item 0 price of 50 costs 100 gold here.
    assertEquals("twice the price of item 0", gold - 2 * GameUtil.sceneData[1][0][9], Hero.gold);
    Phone.press(Phone.FIRE);
    // The right soft key closes the shop and returns to the same hero's menu.
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("shop").visible);
    assertEquals(2, battle().phase);
  }

  @Test
  public void e_fleeLeavesAPlainBattleEmptyHanded() {
    heroTurn();
    int gold = Hero.gold;
    // Command 4 is flee; phase 9 runs the escape, which shows on the defeat panel.
    command(4);
    assertEquals(9, battle().phase);
    assertEquals("灰溜溜的跑掉了！", widget("battle").getChild("st2").text);
    Phone.waitFor("the heroes run off", new Phone.Condition() {
      public boolean holds() {
        return widget("gamelose").visible;
      }
    });
    backOnMap();
    // Fleeing neither pays nor costs gold.
    assertEquals(gold, Hero.gold);
  }

  @Test
  public void f_itemAndSkillWinTheBattle() {
    meetMonster();
    Phone.press('0');
    Hero hero = heroTurn();
    int potions = GameState.itemCounts[0];
    // Phase 4 picks the potion's target; fire confirms and phase 5 shows its message.
    command(2);
    assertEquals(4, battle().phase);
    Phone.press(Phone.FIRE);
    waitPhase(5);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the potion used", new Phone.Condition() {
      public boolean holds() {
        return battle().phase == 1;
      }
    });
    assertEquals(potions - 1, GameState.itemCounts[0]);
    hero = heroTurn();
    int mp = hero.currentStats[1];
    int gold = Hero.gold;
    // Command 1 is the skill; phase 3 shows its inner-power cost between blue tags.
    command(1);
    assertEquals(3, battle().phase);
    assertTrue(widget("battle").getChild("st2").text.endsWith("消耗#b5#f点内力。"));
    assertTrue("the cost shows in blue, without its tags", statusShows('b'));
    Phone.press(Phone.FIRE);
    waitPhase(5);
    Phone.press(Phone.FIRE);
    waitPhase(6);
    final boolean[] poisonLabel = {false};
    Phone.waitFor("the skill to land", new Phone.Condition() {
      public boolean holds() {
        for (int i = 0; game.popups != null && i < game.popups.size(); i++) {
          int[] popup = (int[]) game.popups.elementAt(i);
          // Type 5 pop-ups name an effect; effect 1 is poison.
          poisonLabel[0] |= popup[3] == 5 && popup[0] == 1;
        }
        return battle().phase != 6;
      }
    });
    assertTrue("skill 40 poisons the beast: the 中毒 label (pop-up type 5, effect 1)", poisonLabel[0]);
    assertTrue("the skill costs inner power", hero.currentStats[1] < mp);
    // one or two beasts: plain attacks finish the rest
    while (battle().phase != 7) {
      Phone.waitFor("a hero's turn or victory", new Phone.Condition() {
        public boolean holds() {
          return battle().phase == 7 || battle().phase == 2 && field(battle(), "activeUnit") instanceof Hero;
        }
      });
      if (battle().phase == 2) {
        // Two fire presses confirm the attack command and its target.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitPhase(6);
      }
    }
    for (int i = 0; i < battle().unitCount; i++) {
      // Won only when every enemy has fallen (action state 1).
      assertTrue(battle().units[i].kind == 0 || battle().units[i].actionState == 1);
    }
    assertEquals("the victory panel's gold row is what the party gets", "+" + (Hero.gold - gold),
        widget("gamewin").getChild("st4").getLayer(0).getChild("st5").text);
    Phone.waitFor("the victory panel", new Phone.Condition() {
      public boolean holds() {
        return widget("gamewin").visible;
      }
    });
    backOnMap();
    // The party returns to the start map.
    assertEquals(1, game.world2.mapId);
  }

  @Test
  public void g_eventFightBlocksFleeAndTakesTheGoldToss() {
    // hero 2 joins on the east path (valley.ev 2, cells 17..19, 11..13)
    walkTo(game.world2.player.cellX, 12);
    walkTo(18, 12);
    Phone.waitFor("hero 2 to join", new Phone.Condition() {
      public boolean holds() {
        if (GameState.heroes[1].inParty && !game.world2.hasActiveTask()) {
          return true;
        }
        // the join opens the line-up screen (action 15), closed with the right soft key
        Phone.press(game.world2.currentState == 15 ? Phone.RIGHT_SOFT : Phone.FIRE);
        return false;
      }
    });
    // the ambush event (valley.ev 7) waits in cells 16..18, 17..18
    walkTo(17, 17);
    Phone.waitFor("the ambush fight", new Phone.Condition() {
      public boolean holds() {
        if (GameState.inBattle) {
          return true;
        }
        Phone.press(Phone.FIRE);
        return false;
      }
    });
    Phone.waitForState(10);
    assertEquals("event fight", 1, game.world2.battleType);
    assertTrue(battle().bossMode);
    Phone.press('0');
    heroTurn();
    command(4);
    // Fleeing from a boss fight is refused: the defeat panel shows the refusal and fire returns to
    // phase 1.
    assertTrue("no fleeing from a boss", widget("gamelose").visible);
    assertEquals("前面是BOSS，逃不掉啦！", widget("battle").getChild("st2").text);
    Phone.press(Phone.FIRE);
    assertEquals(1, battle().phase);
    heroTurn();
    assertFalse(widget("gamelose").visible);
    // Command 5 is the gold toss; phase 10 explains it and the gold prompt shows the cost.
    command(5);
    assertEquals(10, battle().phase);
    assertEquals("钱坤一掷:用金币对敌人造成致命伤害，每一金币造成20点伤害。", widget("battle").getChild("st2").text);
    assertFalse(statusShows('r'));
    assertTrue(widget("msggold").visible);
    int cost = Integer.parseInt(widget("msggold").getChild("st2").text);
    // Example: 300 hp gives 300 / 20 + 1 = 16 gold, one coin more than an exact kill.
    assertEquals("enough to kill: hp / 20 + 1", enemy().currentStats[0] / 20 + 1, cost);
    int gold = Hero.gold;
    Phone.press(Phone.FIRE);
    assertEquals(gold - cost, Hero.gold);
    waitPhase(7);
    assertEquals(0, enemy().currentStats[0]);
  }

  @Test
  public void h_victoryLevelsUpAPartyHero() {
    Hero hero = GameState.heroes[1];
    int level = hero.level;
    int maxHp = hero.getBaseStat((byte) 0);
    // stands for the wins a level takes (the ambush beast gives 100 experience, the next level 900)
    hero.experience = hero.nextLevelExp - 1;
    Phone.waitFor("the victory panel", new Phone.Condition() {
      public boolean holds() {
        return widget("gamewin").visible;
      }
    });
    Phone.press(Phone.FIRE);
    assertTrue(widget("uplevel").visible);
    assertEquals(level + 1, hero.level);
    assertEquals("hero 2 learns skill 42 at level 7", 42, hero.getSkillId(2));
    Phone.press(Phone.FIRE);
    assertTrue(widget("msgwarm").visible);
    assertEquals("陈风习得技能:\\    封印之术 第3重", widget("msgwarm").getChild("ta0").text);
    assertEquals("the rest of the ambush's 5 * 3 * 3 / 50 + 100 experience carries over", 99, hero.experience);
    assertTrue("stats grow", hero.getBaseStat((byte) 0) > maxHp);
    // The level-up panel shows the new maximum hp.
    assertEquals("" + hero.getBaseStat((byte) 0), widget("uplevel").getChild("st28").text);
    backOnMap();
    assertFalse(widget("uplevel").visible);
  }

  @Test
  public void i_defeatWithoutASaveStartsOver() {
    loseToTheCampBoss();
    Phone.press(Phone.FIRE);
    Phone.waitForState(10);
    // Without a save, defeat starts a new game: 1000 gold, the start map, heroes at levels 50 and
    // 5, and the opening once more.
    assertTrue("a new game", GameMain.getInstance().currentScreen != game);
    game = (GameState) GameMain.getInstance().currentScreen;
    assertEquals(1000, Hero.gold);
    assertEquals(1, game.world2.mapId);
    assertEquals(50, GameState.heroes[0].level);
    assertEquals(5, GameState.heroes[1].level);
    skipOpening();
  }

  @Test
  public void j_defeatReloadsTheLastSave() {
    // the save stone (valley.ev 8, cell 20,16)
    walkTo(20, 16);
    Phone.waitFor("the save", new Phone.Condition() {
      public boolean holds() {
        if (GameScreen.hasSavedGame && !game.world2.hasActiveTask() && GameScreen3.gameState == 0) {
          return true;
        }
        Phone.press(Phone.FIRE);
        return false;
      }
    });
    int gold = Hero.gold;
    loseToTheCampBoss();
    Phone.press(Phone.FIRE);
    Phone.waitForState(10);
    assertTrue("the save is loaded", GameMain.getInstance().currentScreen != game);
    game = (GameState) GameMain.getInstance().currentScreen;
    assertEquals(1, game.world2.mapId);
    assertEquals(20, game.world2.player.cellX);
    assertEquals(16, game.world2.player.cellY);
    assertEquals(gold, Hero.gold);
  }

  @Test
  public void k_bossVictoryPaysTheGoldItsPanelShowsBesideItsDrop() {
    // The toss against 30000 hp costs 30000 / 20 + 1 = 1501 gold, so 2000 covers it.
    Hero.gold = 2000; // stands for the gold of earlier wins: the toss costs 30000 / 20 + 1
    challengeTheCampBoss();
    heroTurn();
    command(5);
    Phone.press(Phone.FIRE);
    int gold = Hero.gold;
    waitPhase(7);
    assertTrue("the boss drops its item", field(battle(), "drop") != null);
    assertEquals("+50", widget("gamewin").getChild("st4").getLayer(0).getChild("st5").text);
    // The boss pays 50 gold on top of its dropped item.
    assertEquals(gold + 50, Hero.gold);
  }

  @Test
  public void l_aHeroWithoutASlotSwapsWithTheHeroInTheSlotItTakes() {
    Hero outside = GameState.heroes[2];
    assertEquals("hero 3 has not joined", -1, outside.battleSlot);
    // Hero 3 has no slot yet; placing it in slot 1 returns 0 and sends the hero there to the free
    // reserve slot 3.
    assertEquals(0, battle().tryPlaceUnit(outside, (byte) 1));
    assertEquals(1, outside.battleSlot);
    assertEquals(outside.getSpriteId(), battle().heroSlots[1]);
    assertEquals("hero 1 moves to the free reserve slot", 3, GameState.heroes[0].battleSlot);
    assertEquals(GameState.heroes[0].getSpriteId(), battle().heroSlots[3]);
  }
}
