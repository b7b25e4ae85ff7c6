package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Scripted map events (job 23) and side quests (job 24), played with the phone's keys on the start map "valley"
 * (map 1) and the town (map 10); the events are /Data/quest/valley.ev and town.ev.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventJobsTest {
  private static GameState game;

  @BeforeClass
  public static void startNewGame() {
    game = Phone.newGame();
  }

  private static GameScreen3 map() {
    return game.world2;
  }

  private static String text(String widget, String child) {
    return widget(widget).getChild(child).text;
  }

  private static void waitShown(final String widget, final String child, final String text) {
    Phone.waitFor(widget + " showing " + text, new Phone.Condition() {
      public boolean holds() {
        return widget(widget).visible && text.equals(text(widget, child));
      }
    });
  }

  /** Waits for a dialog line of the "speak" box, then presses fire until the line or the box is gone. */
  private static void say(String speaker, final String line) {
    waitShown("speak", "ta0", line);
    assertEquals(speaker, text("speak", "st2"));
    for (int i = 0; i < 6 && widget("speak").visible && line.equals(text("speak", "ta0")); i++) {
      Phone.press(Phone.FIRE);
    }
    assertFalse("the line closes with fire", widget("speak").visible && line.equals(text("speak", "ta0")));
  }

  /** Waits for the message box to show text starting with start, then confirms it. */
  private static void confirm(final String start) {
    Phone.waitFor("message " + start, new Phone.Condition() {
      public boolean holds() {
        return widget("msgwarm").visible && text("msgwarm", "ta0").startsWith(start);
      }
    });
    for (int i = 0; i < 6 && widget("msgwarm").visible; i++) {
      Phone.press(Phone.FIRE);
    }
    assertFalse(widget("msgwarm").visible);
  }

  /** Walks along x, then along y; stops where an event takes over. */
  private static void walkTo(int x, int y) {
    Phone.walkTo(x, y);
    if (Phone.walking()) {
      assertEquals("walked to " + x + "," + y + " (at " + map().player.posX + "," + map().player.posY + ")", x * 100 + y,
          map().player.cellX * 100 + map().player.cellY);
    }
  }

  private static void waitWalking() {
    Phone.waitFor("the map", new Phone.Condition() {
      public boolean holds() {
        return Phone.walking();
      }
    });
  }

  /** Turns to a neighbour and talks to it with fire. */
  private static void talk(int key) {
    Phone.press(key);
    Phone.press(Phone.FIRE);
  }

  /** Walks left into a portal until the next map is loaded. */
  private static void takePortal(final int toMap) {
    Phone.takePortal(Phone.LEFT);
    Phone.waitFor("map " + toMap, new Phone.Condition() {
      public boolean holds() {
        return map().mapId == toMap && Phone.walking();
      }
    });
  }

  @Test
  public void a_scriptedEventsShowTextDialogsGiftsPartyChangesSavePromptMapLoadAndEnding() {
    // valley event 0, the intro: black screen with title and text, ended with key 0
    waitShown("blackscreen", "ta0", "暴风雨停了。该出门了。");
    waitShown("blackscreen", "st2", "序章");
    Phone.press('0');
    say("采薇", "早上好！去村子里看看吧。");
    Creature elder = map().npcs[0];
    say(elder.name, "早啊，孩子。过来一下。");
    say(elder.name, "这些你路上带着。");
    int potions = GameState.itemCounts[1];
    confirm("获得道具");
    assertEquals("item gift of 2 potions", potions + 2, GameState.itemCounts[1]);
    confirm(GameScreen3.storyGoals[1]);
    waitWalking();
    assertEquals("the elder walked back", 1210, elder.cellX * 100 + elder.cellY);
    assertEquals("the intro ran once", 3, game.records[1][0]);

    // event 2: entering the east path shows Chen, who joins the party; the formation screen follows
    walkTo(18, 14);
    walkTo(18, 13);
    say(map().npcs[9].name, "等等！我和你一起走。");
    assertTrue("Chen is shown", map().npcs[9].visible);
    assertEquals(1812, map().npcs[9].cellX * 100 + map().npcs[9].cellY);
    confirm(GameUtil.getText(GameState.heroes[1].nameId) + "加入队伍");
    assertTrue(GameState.heroes[1].inParty);
    assertEquals(15, map().currentState);
    assertTrue(widget("gameform").visible);
    Phone.press(Phone.RIGHT_SOFT);
    waitWalking();
    assertFalse("Chen's map figure is hidden again", map().npcs[9].visible);

    // event 6 (after event 2): Chen leaves; the elder is renamed
    walkTo(21, 13);
    walkTo(21, 9);
    say("采薇", "阿陈，你该回家了。");
    confirm(GameUtil.getText(GameState.heroes[1].nameId) + "离开队伍");
    assertFalse(GameState.heroes[1].inParty);
    Phone.press(Phone.RIGHT_SOFT);
    waitWalking();
    assertEquals("the elder is renamed", "老村长", map().npcs[0].name);

    // town event 3: the well loads the start map at the start cell
    walkTo(21, 7);
    walkTo(3, 7);
    walkTo(3, 10);
    takePortal(10);
    walkTo(26, 15);
    walkTo(5, 15);
    walkTo(5, 14);
    say("采薇", "好深的井……我掉下去了！");
    Phone.waitFor("the start map", new Phone.Condition() {
      public boolean holds() {
        return map().mapId == 1 && Phone.walking();
      }
    });
    assertEquals(1514, map().player.cellX * 100 + map().player.cellY);

    // event 8: the save stone asks, saves, then walks the party off it to the right
    walkTo(20, 14);
    walkTo(20, 16);
    Phone.waitFor("the save prompt", new Phone.Condition() {
      public boolean holds() {
        return widget("msgyn").visible && GameScreen3.gameState == 5;
      }
    });
    Phone.press(Phone.FIRE);
    confirm("记录保存成功");
    waitWalking();
    assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("wl_2_rms1"));
    assertTrue("the party walked off the stone", map().player.cellX > 20);
    assertEquals("the save stone can be used again", 4, game.records[1][8]);

    // event 9: the ending picture, closed with key 0, then the closing message
    walkTo(map().player.cellX, 18);
    walkTo(27, 18);
    say("采薇", "路到这里就到头了。");
    Phone.waitFor("the ending picture", new Phone.Condition() {
      public boolean holds() {
        return GameState.backButtonShown && game.backImage != null;
      }
    });
    Phone.press('0');
    confirm("故事在这里就告一段落了");
    waitWalking();
    assertFalse(GameState.backButtonShown);
    assertEquals(3, game.records[1][9]);
  }

  @Test
  public void b_sideQuestsAreDeclinedAcceptedReadAbandonedReplacedAndFinishedForRewards() {
    // the elder's offer (valley event 1, questTable row 10: defeat the bandit chief, enemy 53, for 500 gold)
    walkTo(23, 18);
    walkTo(23, 9);
    walkTo(12, 9);
    talk(Phone.DOWN);
    say(map().npcs[0].name, "强盗头子王单龙欺负小宝。你能打倒他吗？");
    waitShown("msgquest", "ta0", GameScreen3.questTable[10][0] + ":\\" + GameScreen3.questTable[10][1]);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse("declined", widget("msgquest").visible);
    assertFalse(Hero.questActive);
    assertEquals("offered again", 4, game.records[1][1]);

    talk(Phone.DOWN);
    say(map().npcs[0].name, "强盗头子王单龙欺负小宝。你能打倒他吗？");
    Phone.press(Phone.LEFT_SOFT);
    assertTrue("accepted", Hero.questActive);
    assertEquals(10, Hero.questRules[0]);
    assertEquals(3, game.records[1][1]);

    // key 9 reads it on the quest page's second tab; the left soft key abandons it
    Phone.press('9');
    assertTrue(widget("gamequest").visible);
    Phone.press(Phone.RIGHT);
    assertTrue(text("gamequest", "ta0").startsWith(GameScreen3.questTable[10][0]));
    Phone.press(Phone.LEFT_SOFT);
    assertFalse("abandoned", Hero.questActive);
    assertEquals("offered again", 4, game.records[1][1]);
    Phone.press('9');
    assertFalse(widget("gamequest").visible);
    talk(Phone.DOWN);
    say(map().npcs[0].name, "强盗头子王单龙欺负小宝。你能打倒他吗？");
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Hero.questActive);

    // the courier's offer in town replaces it after the yes/no question (town event 4, row 23: find the beggar)
    walkTo(12, 7);
    walkTo(3, 7);
    walkTo(3, 10);
    takePortal(10);
    walkTo(26, 15);
    walkTo(18, 15);
    walkTo(18, 9);
    talk(Phone.UP);
    say(map().npcs[1].name, "我的鸽子被野兽叼走了。帮我找回来？");
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor("the replace question", new Phone.Condition() {
      public boolean holds() {
        return widget("msgyn").visible && GameScreen3.gameState == 5;
      }
    });
    Phone.press(Phone.FIRE);
    waitWalking();
    assertEquals("replaced", 23, Hero.questRules[0]);
    assertEquals("the elder's quest is offered again", 4, game.records[1][1]);

    // talking to the beggar finishes it: equipment row 150
    int units = Unit.allUnits.size();
    walkTo(18, 15);
    walkTo(22, 15);
    walkTo(22, 13);
    talk(Phone.UP);
    say(map().npcs[2].name, "鸽子？我看见了，飞往山谷去了。");
    confirm("完成分支任务");
    assertEquals(units + 1, Unit.allUnits.size());
    assertFalse(Hero.questActive);
    assertEquals(3, game.records[10][4]);

    // the elder's kill quest counts the bandit chief (the camp boss), not the ambush's beast
    walkTo(5, 13);
    walkTo(5, 14);
    say("采薇", "好深的井……我掉下去了！");
    Phone.waitFor("the start map", new Phone.Condition() {
      public boolean holds() {
        return map().mapId == 1 && Phone.walking();
      }
    });
    walkTo(15, 9);
    walkTo(12, 9);
    talk(Phone.DOWN);
    say(map().npcs[0].name, "强盗头子王单龙欺负小宝。你能打倒他吗？");
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(53, Hero.questRules[6]);
    walkTo(16, 9);
    walkTo(16, 17);
    say("采薇", "小心！");
    for (int i = 0; i < 120 && !Phone.walking(); i++) {
      Phone.press(Phone.FIRE);
    }
    assertTrue("the ambush's beast does not count", Hero.questActive);
    assertEquals(0, Hero.questProgress);

    // the camp boss (map 97, at 20,10), beaten with the gold toss
    Hero.gold = 2000; // stands for the gold of earlier wins: the toss costs 30000 / 20 + 1
    walkTo(26, 16);
    Phone.takePortal(Phone.RIGHT);
    walkTo(18, 10);
    Phone.press(Phone.RIGHT);
    for (int i = 0; i < 20 && !GameState.inBattle; i++) {
      Phone.press(Phone.FIRE);
    }
    Phone.press('0');
    Phone.waitFor("a hero's turn", new Phone.Condition() {
      public boolean holds() {
        return game.battle.phase == 2 && Phone.field(game.battle, "activeUnit") instanceof Hero;
      }
    });
    Phone.press(Phone.LEFT); // the gold toss
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    int gold = Hero.gold;
    for (int i = 0; i < 80 && !(widget("msgwarm").visible && text("msgwarm", "ta0").startsWith("完成分支任务")); i++) {
      Phone.press(Phone.FIRE);
    }
    confirm("完成分支任务");
    assertEquals("500 gold reward, beside the boss victory's 50", gold + 50 + 500, Hero.gold);
    assertFalse(Hero.questActive);
    assertEquals(3, game.records[1][1]);
  }

  @Test
  public void c_anEventBlockShorterThanItsCommandsFailsToLoad() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeUTF("e");
    out.writeByte(1);
    out.writeByte(2);
    out.writeByte(69);
    out.writeByte(1);
    out.writeByte(30);
    out.writeUTF("");
    byte[] block = bytes.toByteArray();
    try {
      new GameEvent().load((byte) 1, (byte) 0, new DataInputStream(new ByteArrayInputStream(block)), (short) block.length);
      throw new AssertionError("the second command lies past the block's size");
    } catch (EOFException expected) {
      assertNotNull(expected);
    }
  }
}
