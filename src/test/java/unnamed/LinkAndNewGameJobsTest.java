/*
 * Drives the app with simulated phone keys from a new game, quits to the title with or without
 * saving, then checks the new-game confirmation and the link entry. The NAME_ASCENDING order
 * matters: the first test wipes the save and leaves a new game running, which the second quits
 * without saving. A MicroEmulator message listener records the texts the emulator reports, so the
 * link test can find the URL request among them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.finishEvents;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** New game over a save (job 7) and the "more games" link, which ends the app (job 4). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkAndNewGameJobsTest {
  private static GameMain main;
  /**
   * Filled by the listener from startup onward; contains() checks presence regardless of when or
   * in what order the messages arrived.
   */
  private static final Vector messages = new Vector();

  @BeforeClass
  public static void startGame() {
    // Registered before the game starts, so no message from the run is missed.
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        messages.addElement(text);
      }
    });
    Phone.newGame();
    main = GameMain.getInstance();
    finishEvents();
  }

  private static boolean visible(String name) {
    return UiManager.getInstance().getWidget(name).visible;
  }

  private static GameScreen3 map() {
    return ((GameState) main.currentScreen).world2;
  }

  /** System menu entry 2, "quit to the title", answering the save question with yes or no. */
  private static void quitToTitle(boolean save) {
    Phone.press(Phone.LEFT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertTrue(visible("msgyn"));
    if (!save) {
      // LEFT moves the yes/no choice to no; without it, fire answers yes and the game is saved.
      Phone.press(Phone.LEFT);
    }
    Phone.press(Phone.FIRE);
    Phone.waitForState(8);
  }

  private static boolean saveExists() {
    String[] stores = RecordStore.listRecordStores();
    // listRecordStores returns null when the MIDlet owns no record stores, so the null check makes
    // that case count as no save.
    return stores != null && Arrays.asList(stores).contains("wl_2_rms1");
  }

  @Test
  public void a_newGameOverASaveAsksThenWipesIt() {
    // Moving past column 15 makes the saved position differ from the new-game start, so the later
    // check of cell (15, 14) tells a fresh game from a loaded one.
    Phone.holdUntil(Phone.RIGHT, "a step", new Phone.Condition() {
      public boolean holds() {
        return map().player.cellX > 15;
      }
    });
    quitToTitle(true);
    assertTrue(TitleScreen.hasSavedGame);
    assertTrue(saveExists());
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertTrue("new game over a save asks first", visible("msgyn"));
    // The title screen's state reads 1 while the question is open and 0 once it closes.
    assertEquals(1, main.currentScreen.state);
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse("the back key closes the question", visible("msgyn"));
    assertEquals(0, main.currentScreen.state);
    assertTrue(saveExists());
    Phone.press(Phone.FIRE);
    assertTrue(visible("msgyn"));
    // RIGHT moves the choice to no, so the save survives this answer.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertFalse("no closes the question", visible("msgyn"));
    assertTrue(saveExists());
    Phone.press(Phone.FIRE);
    assertTrue("reopened on the first choice", visible("msgyn"));
    Phone.press(Phone.FIRE);
    // State 10 is the one the map tests treat as the map running.
    Phone.waitForState(10);
    assertFalse("yes wipes the save", saveExists());
    assertFalse(TitleScreen.hasSavedGame);
    assertEquals("a new game, not the saved one", 15, map().player.cellX);
    assertEquals(14, map().player.cellY);
  }

  @Test
  public void b_moreGamesLinkRequestsTheUrlAndEndsTheApp() {
    finishEvents();
    quitToTitle(false);
    assertFalse(TitleScreen.hasSavedGame);
    // Four right presses move the title cursor to the link entry, whose label (text 417) is
    // checked before firing.
    Phone.press(Phone.RIGHT, 4);
    assertEquals("the label from MIDlet3D.jad", "更多游戏", GameUtil.getText(417));
    Phone.press(Phone.FIRE);
    Phone.waitForState(1);
    String request = "MIDlet requests that the device handle the following URL: http://localhost/";
    // On failure, the message lists every collected text.
    assertTrue(messages.toString(), messages.contains(request));
  }
}
