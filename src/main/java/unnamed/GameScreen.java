/*
 * Base class for game screens that share one M3G World and Background across every instance, plus
 * static settings, tip text and loading progress. A screen brackets heavy work with startLoading
 * and stopLoading: a timer repaints while drawLoading advances the bar toward progressTarget, and
 * stopLoading then frees the data table that loadData filled. Per frame, subclasses supply
 * updateFrame and render, and can use drawTransition, drawCursor and the popup effect list
 * (addEffect, then updateEffects and drawEffects). Wipe and cursor state live in static fields of
 * GameScreen3. Settings are read from one record store, and the saved game lives in another.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class GameScreen extends InputController {
  /**
   * Current loading tip; drawLoading reads its length, so it must be non-null while loading is
   * true.
   */
  public static String message = "";
  public static Graphics3D graphics3D = null;
  public static World world = null;
  public static Background background = null;
  public static boolean hasSavedGame = false;
  public static byte musicLevel = 1;
  public static byte sfxLevel = 1;
  public static byte quality = 0;
  public static Image logo = null;
  public UiManager resources;
    /**
     * Pool of 17 text ids for loading tips; loadMessage picks one with nextRandom(17), so the count
     * must match this array's length.
     */
    private static short[] tipTextIds = new short[]{
        329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 400, 401
    };
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Public per-screen state value; nothing in this class reads or writes it.
   */
  public byte state;
  /**
   * True between startLoading and stopLoading; it gates drawLoading and blocks a second
   * startLoading.
   */
  private boolean loading;
  /**
   * Rows loaded by loadData and read through getData; stopLoading clears it, so the next loadData
   * reads the file again.
   */
  private Object[][] table;
  /**
   * Shown bar percentage, 0 to 100; drawLoading moves it one step per paint toward progressTarget.
   */
  public static int progress = 0;
  public static int progressTarget = 0;
  /**
   * Popup effects, each an int[5] laid out as documented at addEffect; the Vector is created
   * lazily.
   */
  public Vector popups;

  public GameScreen() {
    // Background and World are static, so only the first screen creates them and later screens
    // reuse them; the world keeps this background attached.
    if (GameScreen.background == null) {
      GameScreen.background = new Background();
    }
    if (GameScreen.world == null) {
      GameScreen.world = new World();
      GameScreen.world.setBackground(GameScreen.background);
    }
    this.resources = UiManager.getInstance();
  }


  // 加载数据表第 3 行中两个字段所指的文本表和全局数据表
  public static final boolean loadTextsAndTables(final Object[][] mainTable) {
    // The && short-circuits, so the data tables are loaded only if the text table loaded
    // successfully.
    return loadTexts((String) mainTable[2][0]) && loadDataTables((String) mainTable[2][2]);
  }

  // 随机选取一条加载提示
  public static final void loadMessage() {
    GameScreen.message = null;
    GameScreen.message = getText(tipTextIds[nextRandom(17)]);
  }

  public static final void setBackgroundImage(final Image2D backgroundImage, final int cropX, final int cropY) {
    GameScreen.background.setColorClearEnable(true);
    // Drops the old image and runs gc before attaching the new one, so both images are not held at
    // once.
    if (background.getImage() != null) {
      background.setImage(null);
      System.gc();
    }
    GameScreen.background.setImage(backgroundImage);
    // The crop window is one screen in size, placed at (cropX, cropY) within the image.
    GameScreen.background.setCrop(cropX, cropY, getScreenWidth(), getScreenHeight());
  }


  public static final void setCamera(final PerspectiveView perspectiveView) {
    GameScreen.world.setActiveCamera(perspectiveView.getCamera());
  }

  public static final void addNode(final SceneNode sceneNode) {
    // An M3G node can have only one parent, and adding a parented node throws, so it is detached
    // from its current group first.
    if (sceneNode.group.getParent() != null) {
      ((Group) sceneNode.group.getParent()).removeChild(sceneNode.group);
    }
    world.addChild(sceneNode.group);
  }

  public static final void removeNode(final SceneNode sceneNode) {
    if (sceneNode.group.getParent() != null) {
      world.removeChild(sceneNode.group);
    }
  }

  public abstract boolean enter(final String dataFile);

  public abstract void render(final Graphics g);

  public abstract void updateFrame(final int delta);

  public void releaseMemory() {
    System.gc();
  }

  public final void drawLoading(final Graphics g) {
   // Message lines are split into 15-character chunks at y = 80, 105 and 130. For example, a
   // 20-character tip draws 15 characters and then 5. A tip longer than 45 characters draws no
   // message line. Anchor 20 is TOP|LEFT, so each x is centred by halving the leftover width.
   if (loading) {
      g.setColor(8413216);
      g.drawString(getText(16), (getScreenWidth() - getTextWidth(16)) >> 1, 50, 20);
      g.setColor(16777215);
      if (GameScreen.message.length() <= 15) {
        g.drawString(GameScreen.message, (getScreenWidth() - getStringWidth(GameScreen.message)) >> 1, 80, 20);
      } else if (GameScreen.message.length() <= 30) {
        g.drawString(GameScreen.message.substring(0, 15), (getScreenWidth() - getStringWidth(GameScreen.message.substring(0, 15))) >> 1, 80, 20);
        g.drawString(GameScreen.message.substring(15), (getScreenWidth() - getStringWidth(GameScreen.message.substring(15))) >> 1, 105, 20);
      } else if (GameScreen.message.length() <= 45) {
        g.drawString(GameScreen.message.substring(0, 15), (getScreenWidth() - getStringWidth(GameScreen.message.substring(0, 15))) >> 1, 80, 20);
        g.drawString(GameScreen.message.substring(15, 30), (getScreenWidth() - getStringWidth(GameScreen.message.substring(15, 30))) >> 1, 105, 20);
        g.drawString(GameScreen.message.substring(30), (getScreenWidth() - getStringWidth(GameScreen.message.substring(30))) >> 1, 130, 20);
      }
      if (GameScreen.logo != null) {
        g.drawImage(GameScreen.logo, (getScreenWidth() - GameScreen.logo.getWidth()) >> 1, 170, 20);
      }
      g.setColor(55551);
      // Moves one step per repaint, so with the 100 ms timer the bar creeps toward progressTarget
      // instead of jumping; it never passes 100.
      if (GameScreen.progress < GameScreen.progressTarget && GameScreen.progress < 100) {
        ++GameScreen.progress;
      }
      // Bar is 159 px at 100%. For example, progress 50 gives 159 * 50 / 100 = 79 px.
      g.fillRect(80, 175, 159 * GameScreen.progress / 100, 4);
    }
  }

  public final void startLoading() {
    if (loading) {
      return;
    }
    // A new Timer and RepaintTask are created only when one of them is missing; stopLoading nulls
    // both, so each loading pass normally gets a fresh pair.
    if (timer == null || timerTask == null) {
      timer = new Timer();
      timerTask = new RepaintTask();
    }
    // First repaint after 10 ms, then every 100 ms until stopLoading cancels it.
    timer.schedule(timerTask, 10L, 100L);
    // Always removes child 0 until the world is empty; this drops all scene nodes before loading
    // begins.
    while (GameScreen.world.getChildCount() > 0) {
      GameScreen.world.removeChild(GameScreen.world.getChild(0));
    }
    if (GameScreen.background != null) {
      GameScreen.background.setImage(null);
    }
    loading = true;
    GameScreen.progress = 0;
    loadMessage();
    GameMain.getInstance().stopMusic();
    System.gc();
  }

  /**
   * Needs a prior startLoading, because it dereferences timerTask and timer without a null check.
   * It forces the bar to 100%, requests one repaint, and then ends the loading state.
   */
  public final void stopLoading() {
    GameScreen.progress = 100;
    while (loading) {
      GameCanvas.getInstance().repaint();
      loading = false;
    }
    if (table != null) {
      // Each cell and row is nulled before the table reference is dropped, which lets the
      // following gc free the loaded data.
      for (int i = 0; i < table.length; ++i) {
        for (int j = 0; j < table[i].length; ++j) {
          table[i][j] = null;
        }
        table[i] = null;
      }
      table = null;
    }
    timerTask.cancel();
    timerTask = null;
    timer.cancel();
    timer = null;
    System.gc();
  }

  public void renderScene(final Graphics g) {
    UiManager.getInstance().paintWidgets(g);
  }

  public final void drawTransition(final Graphics g) {
    // GameScreen3.eventBusy selects the wipe and GameScreen3.delayFrames drives its progress;
    // these shared fields are advanced once per call, so this must be called once per frame. A
    // value of 0 or any other unlisted value draws nothing.
    switch (GameScreen3.eventBusy) {
      default: {
        break;
      }
      case 1: {
        g.setColor(16777215);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        return;
      }
      case 4: {
        g.setColor(0);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        // Holds a full black screen until delayFrames counts down to 0. It then restarts the count
        // at 10 and hands over to the opening wipe in case 3.
        GameScreen3.delayFrames--;
        if (GameScreen3.delayFrames == 0) {
          GameScreen3.delayFrames = 10;
          GameScreen3.eventBusy = 3;
          return;
        }
        return;
      }
      case 3: {
        if (GameScreen3.delayFrames == 10) {
          g.setColor(0);
          g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        } else if (GameScreen3.delayFrames == 0) {
          GameScreen3.eventBusy = 0;
        } else {
          g.setColor(0);
          // Four black bands from the edges whose thickness is delayFrames/10 of the half size.
          // For example, with a half width of 120 and delayFrames 6, the left band is 72 px wide
          // and the right band starts at x = 120 + 48 = 168. The steps of 2 give 10, 8, 6, 4, 2,
          // 0, and at 0 the wipe ends.
          g.fillRect(0, 0, getHalfWidth() * GameScreen3.delayFrames / 10, getScreenHeight());
          g.fillRect(getHalfWidth() + getHalfWidth() * (10 - GameScreen3.delayFrames) / 10, 0, getHalfWidth(), getScreenHeight());
          g.fillRect(0, 0, getScreenWidth(), getHalfHeight() * GameScreen3.delayFrames / 10);
          g.fillRect(0, getHalfHeight() + getHalfHeight() * (10 - GameScreen3.delayFrames) / 10, getScreenWidth(), getHalfHeight());
        }
        GameScreen3.delayFrames -= 2;
        return;
      }
      case 2: {
        // Runs in the opposite direction to case 3: it starts fully black at 0, counts up by 2,
        // and ends the wipe when delayFrames reaches 10.
        if (GameScreen3.delayFrames == 0) {
          g.setColor(0);
          g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        } else if (GameScreen3.delayFrames == 10) {
          GameScreen3.eventBusy = 0;
        } else {
          g.setColor(0);
          g.fillRect(0, 0, GameScreen3.delayFrames / 10 * getHalfWidth(), getScreenHeight());
          g.fillRect(getScreenWidth(), 0, getHalfWidth() + (10 - GameScreen3.delayFrames) / 10 * getHalfWidth(), getScreenHeight());
          g.fillRect(0, 0, getScreenWidth(), GameScreen3.delayFrames / 10 * getHalfHeight());
          g.fillRect(0, getScreenHeight(), getScreenWidth(), getHalfHeight() + (10 - GameScreen3.delayFrames) / 10 * getHalfHeight());
        }
        GameScreen3.delayFrames += 2;
        return;
      }
    }
  }

  public final void drawCursor(final Graphics graphics) {
    // Picks the cursor image by GameScreen3.lastEventId and draws it at the pending move position.
    // Ids without a case, such as 1, draw nothing.
    switch (GameScreen3.lastEventId) {
      default: {
        break;
      }
      case 4: {
        graphics.drawImage(UiManager.getInstance().getImage(238), GameScreen3.pendingMoveX, GameScreen3.pendingMoveY, 20);
        return;
      }
      case 5: {
        graphics.drawImage(UiManager.getInstance().getImage(239), GameScreen3.pendingMoveX, GameScreen3.pendingMoveY, 20);
        return;
      }
      case 0: {
        graphics.drawImage(UiManager.getInstance().getImage(240), GameScreen3.pendingMoveX, GameScreen3.pendingMoveY, 20);
        return;
      }case 2:{
        graphics.drawImage(UiManager.getInstance().getImage(241), GameScreen3.pendingMoveX, GameScreen3.pendingMoveY, 20);
        return;
      }
      case 3: {
        graphics.drawImage(UiManager.getInstance().getImage(242), GameScreen3.pendingMoveX, GameScreen3.pendingMoveY, 20);
        return;
      }
    }
  }

  // 清除所有效果
  public final void clearEffects() {
    // On first use it only creates the list; after that it empties the list in place.
    if (popups == null) {
      popups = new Vector();
      return;
    }
    popups.removeAllElements();
  }

  // 效果数据：[数值, x, y, 类型, 已显示帧数]
  public final void addEffect(final int value, final int x, final int y, final byte type) {
    if (popups == null) {
      popups = new Vector();
    }
    final int[] element;
    (element = new int[5])[0] = value;
    element[1] = x;
    element[2] = y;
    element[3] = type;
    element[4] = 0;
    popups.addElement(element);
  }

  // 效果上浮，显示 10 帧后移除
  public final void updateEffects() {
    if (popups == null) {
      return;
    }
    for (int i = 0; i < popups.size(); ++i) {
      final int[] effect;
      // Each live effect rises 8 px per frame for types 0 to 2 and 4 px for the text types 3 and
      // above. It is removed on the call after its tenth update.
      if ((effect = (int[]) popups.elementAt(i))[4] < 10) {
        ++effect[4];
        if (effect[3] < 3) {
          effect[2] -= 8;
        } else {
          effect[2] -= 4;
        }
      } else {
        // i-- compensates for the shift after removal, so the next element is not skipped.
        popups.removeElementAt(i--);
      }
    }
  }

  public final void drawEffects(final Graphics graphics) {
    if (popups == null) {
      return;
    }
    for (int i = 0; i < popups.size(); ++i) {
      final int[] effect = (int[]) popups.elementAt(i);
      // Types 0 and 1 draw the value with digit strips 260 and 261 in 10×13 cells. Type 2 draws
      // image 250 with 11×11 digits from strip 259, and the x offset depends on the digit count.
      // Types 3 to 5 draw a status label. Any other type draws nothing.
      final String text = "" + effect[0];
      if (effect[3] == 0) {
        drawDigits((short) 260, text, graphics, 10, 13, effect[1] - 20 + (40 - getFont().stringWidth("str") >> 1), effect[2] + 3);
      } else if (effect[3] == 1) {
        drawDigits((short) 261, text, graphics, 10, 13, effect[1] - 20 + (40 - getFont().stringWidth("str") >> 1), effect[2] + 3);
      } else if (effect[3] == 2) {
        graphics.drawImage(resources.getImage(250), effect[1] - 20, effect[2], 20);
        if (text.length() == 4) {
          drawDigits((short) 259, text, graphics,  11,  11, effect[1] - 30 + (58 - getFont().stringWidth("str") >> 1), effect[2] + 10);
        } else if (text.length() == 3) {
          drawDigits((short) 259, text, graphics,  11,  11, effect[1] - 25 + (58 - getFont().stringWidth("str") >> 1), effect[2] + 10);
        } else if (text.length() == 5) {
          drawDigits((short) 259, text, graphics,  11,  11, effect[1] - 15, effect[2] + 10);
        } else if (text.length() == 6) {
          drawDigits((short) 259, text, graphics,  11,  11, effect[1] - 20, effect[2] + 10);
        } else {
          drawDigits((short) 259, text, graphics,  11,  11, effect[1] - 20 + (58 - getFont().stringWidth("str") >> 1), effect[2] + 10);
        }
      } else if (effect[3] == 3) {
        String label = "";
        if (effect[0] == 2) {
          label = "麻痹免疫";
          graphics.setColor(16247999);
        }else if (effect[0] == 3) {
          label = "瘫痪免疫";
          graphics.setColor(11010303);
        }  else if (effect[0] == 6) {
          label = "噤言免疫";
          graphics.setColor(3116287);
        }else if (effect[0] == 10) {
          label = "魅惑免疫";
          graphics.setColor(16711812);
        }  else if (effect[0] == 9) {
          label = "延迟免疫";
          graphics.setColor(3116287);
        }
        // The label is drawn four times, one pixel off in each direction, in the status colour and
        // then once in white on top, which gives an outlined text. It is centred in an 88 px box
        // around x. A code with no case leaves the label empty.
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) + 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) - 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] + 1, 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] - 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2], 20);
      } else if (effect[3] == 4) {
        String label = "";
        if (effect[0] == 3) {
          label = "瘫痪无效";
          graphics.setColor(11010303);
        } else if (effect[0] == 6) {
          label = "失语无效";
          graphics.setColor(3116287);
        }
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) + 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) - 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] + 1, 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] - 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2], 20);
      } else if (effect[3] == 5) {
        String label = "";
        if (effect[0] == 3) {
          label = "瘫痪";
          graphics.setColor(11010303);
        } else if (effect[0] == 6) {
          label = "失语";
          graphics.setColor(3116287);
        }else if (effect[0] == 1) {
          label = "中毒";
          graphics.setColor(40983);
        }else if (effect[0] == 5) {
          label = "流血";
          graphics.setColor(16711812);
        }
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) + 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1) - 1, effect[2], 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] + 1, 20);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2] - 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(label, effect[1] - 44 + (88 - getFont().stringWidth(label) >> 1), effect[2], 20);
      }
    }
  }

  // 用数字图片逐位绘制数字
  public final void drawDigits(final short id, final String text, final Graphics graphics, final int digitWidth, final int digitHeight, final int x, final int y) {
    // Each character is parsed as a digit and picks the cell at digit × digitWidth in the strip.
    // For example, "305" draws cells 3, 0 and 5 at x, x + w and x + 2w. The text must contain only
    // digits; a '-' from a negative value makes parseInt throw NumberFormatException.
    for (int i = 0; i < text.length(); ++i) {
      graphics.drawRegion(resources.getImage(id), Integer.parseInt("" + text.charAt(i)) * digitWidth, 0, digitWidth, digitHeight, 0, x + i * digitWidth, y, 20);
    }
  }

  public final boolean loadData(final String filename) {
    // Returns early while a table is already held, so repeated calls before stopLoading do not
    // reload the file.
    if (this.table != null) {
      return true;
    }
    final ScriptData data;
    if (!(data = ScriptData.getInstance()).load(new StringBuffer().append(super.resourceDirs[3]).append(filename).toString(), "cwa")) {
      return false;
    }
    // The table is taken from the shared loader before reset is called on it, so the next load
    // through the same instance does not overwrite this screen's table.
    this.table = data.copyTable();
    data.reset();
    return true;
  }

  public final Object getData(final int row, final int column) {
    // Valid only after loadData succeeds and before stopLoading clears the table; otherwise it
    // throws NullPointerException.
    return this.table[row][column];
  }

  public final boolean loadSettings() {
    RecordStore store = null;
    try {
      // Record 1 holds, in this order, a boolean and three bytes: saved-game flag, music level,
      // effects level and quality. The reads must keep the order used when the record is written.
      final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream((store = RecordStore.openRecordStore("wl_2_con", false)).getRecord(1)));
      GameScreen.hasSavedGame = dataInputStream.readBoolean();
      GameScreen.musicLevel = dataInputStream.readByte();
      GameScreen.sfxLevel = dataInputStream.readByte();
      GameScreen.quality = dataInputStream.readByte();
      dataInputStream.close();
    } catch (RecordStoreNotFoundException ex) {
      GameScreen.hasSavedGame = false;
      GameScreen.musicLevel = 1;
      GameScreen.sfxLevel = 1;
      GameScreen.quality = 0;
      GameScreen3.saveSettings();
      ex.printStackTrace();
      return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    } finally {
      // Runs on every path, so the store is closed even after a failed read.
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return true;
  }

  public final void deleteSavedGame() {
    // The flag is cleared and saved only if the delete succeeds. If the store is missing,
    // deleteRecordStore throws, and the flag stays unchanged.
    try {
      RecordStore.deleteRecordStore("wl_2_rms1");
      GameScreen.hasSavedGame = false;
      GameScreen3.saveSettings();
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
  }
}
