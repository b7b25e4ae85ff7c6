/*
 * Plays the emulated phone from start-up through pause and the title menu by key presses, checking
 * GameMain's state, the music and the menu widgets. All tests share the GameMain that Phone.start
 * returns once, and each test starts where the previous one left the menu cursor, so the
 * NAME_ASCENDING order is needed; a test run alone would press from the wrong entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.widget;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, pause and the title screen, played with the phone's keys (jobs 1, 2, 3, 5, 6, 9, 10, 11). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleJobsTest {
  private static GameMain game;

  @BeforeClass
  public static void startPhone() {
    game = Phone.start();
  }

  @Test
  public void a_startShowsSplashThenSoundPromptThenTitleWithMusic() {
    // Left soft answers the state-6 prompt, and the asserts below show it leaves volume 1 with
    // track "map0" playing.
    Phone.waitForState(6);
    assertNotNull("texts loaded at start-up", GameUtil.getText(8));
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitForState(8);
    assertTrue(game.currentScreen instanceof TitleScreen);
    assertEquals(1, GameMain.volumeLevel);
    assertEquals("map0", GameMain.currentTrack);
    assertNotNull("music plays", GameMain.player);
  }

  @Test
  public void b_hidingPausesAndRightSoftKeyResumes() {
    // Hiding puts the game in state 2 and drops the player; left soft is ignored there, and only
    // right soft returns to state 8.
    GameCanvas.getInstance().hideNotify();
    assertEquals(2, game.state);
    assertNull("music stops while paused", GameMain.player);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(2, game.state);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(8, game.state);
    Phone.waitFor("music again", new Phone.Condition() {
      public boolean holds() {
        return GameMain.player != null;
      }
    });
  }

  @Test
  public void c_menuWrapsBothWaysAndSettingsChangeTheVolume() {
    // One step left and two right end one entry right of where the cursor started, which is the
    // settings when no save exists.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.RIGHT, 2);
    Phone.press(Phone.FIRE);
    assertTrue("entry 1 without a save is the settings", widget("setting").visible);
    assertEquals("小", widget("setting").getChild("st4").text);
    Phone.press(Phone.LEFT);
    assertEquals(0, GameMain.volumeLevel);
    assertEquals("关", widget("setting").getChild("st4").text);
    assertNull("volume 0 stops the music", GameMain.player);
    // Left from 0 wraps round to 3, and the right press below wraps 3 back to 0.
    Phone.press(Phone.LEFT);
    assertEquals(3, GameMain.volumeLevel);
    assertEquals("大", widget("setting").getChild("st4").text);
    assertNotNull(GameMain.player);
    Phone.press(Phone.RIGHT);
    assertEquals(0, GameMain.volumeLevel);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("setting").visible);
  }

  @Test
  public void d_helpPagesForwardAndBack() {
    // The cursor is still on settings from the previous test, so one step right reaches help.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertTrue(widget("help").visible);
    ScrollText text = (ScrollText) widget("help").getChild("ta0");
    int pages = text.getPageCount();
    assertTrue("the help text fills more than one page", pages > 1);
    assertEquals("1/" + pages, widget("help").getChild("st9").text);
    Phone.press(Phone.RIGHT);
    assertEquals("2/" + pages, widget("help").getChild("st9").text);
    // Two left presses from page 2 still show page 1, so paging stops at the first page instead of
    // wrapping.
    Phone.press(Phone.LEFT, 2);
    assertEquals("1/" + pages, widget("help").getChild("st9").text);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("help").visible);
  }

  @Test
  public void e_aboutPageOpensAndCloses() {
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertTrue(widget("about").visible);
    assertEquals(5, game.currentScreen.state);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(widget("about").visible);
    assertEquals(0, game.currentScreen.state);
  }

  @Test
  public void f_exitEntryEndsTheGame() {
    // Exit lies two entries right of about; the test passes once the game reaches state 1.
    Phone.press(Phone.RIGHT, 2);
    Phone.press(Phone.FIRE);
    Phone.waitForState(1);
  }
}
