package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen3 extends InputController implements Tickable
{
  public boolean hasChanged = false;

  /**
   * 地图ID
   */
  public byte mapId;
  public int selectedIndex = -1;
  public int currentIndex;
  private int facing = 1;
  public short posX;
  private short cursorY;
  private short cameraY;
  private int frameCounter2;

  public static int[] slotIds = {
    -1, -1, -1, -1, -1};

  public byte currentMenu = -1;
  /**
   * 传送点表：{地图ID, 是否有标记, 是否已激活, 附加参数}
   */
  public int[][] itemTable = {
      {
      13, 0, 0, 3}
      , {
      10, 0, 0, 4}
      , {
      36, 0, 0, 1}
      , {
      1, 1, 0, 1}
      , {
      46, 1, 0, 2}
      , {
      47, 1, 0, 2}
      , {
      48, 1, 0, 2}
      , {
      49, 1, 0, 2}
      , {
      50, 1, 0, 1}
  };
  private ItemEntry selectedItem;
  private int selectedIndex2 = 0;
  private int quantity = 1;
  private GameScreen2 battle;
  private PerspectiveView activeEvent = null;
  public Creature[] objects;
  private Graphics graphics;
  private UiManager uiManager;
  private int animTimer = 0;
  private short damageCounter = 0;
  private Vector equipmentList = null;
  private byte actionId = 0;
  private byte eventStep = 0;
/**
 * 世界地图当前选中的传送点
 */
  private byte currentWorldIndex = 0;
/**
 * 世界地图标记的纵向偏移
 */
  private byte battleStep = 0;
  public static byte gameState = 0;
  private byte elementCount = 0;
  private String currentMapName;
  private byte roleIndex = 0;
  private short cursorIndex = 0;
  private short equipPageOffset = 0;
  private short attackBonus = 0;
  private byte maxTurns = 5;
  private int frameCounter = 0;
  private int lastFrame;
  /**
   * 世界地图状态按键操控
   */
  public final void updateInput() {
    // While a message box is open, its own input handling takes over and the map keys below are
    // not read.
    if (gameState == 5) {
      if (this.processInput() == 1) {
    	//选择确认
        this.setMapState((byte)this.itemTable[this.currentWorldIndex][0], this.itemTable[this.currentWorldIndex][3]);
        // Marker widgets are named st2 upward, one per table row, so row i uses "st" + (2 + i);
        // frame 246 is the resting frame for an unselected marker.
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setFrame((short)246);
        if (this.itemTable[this.currentWorldIndex][1] == 1) {
          // Flag widgets are numbered from st11 for table row 3, so only rows 3 to 8 (the ones
          // with column 1 set) have one; the accumulated battleStep offset is subtracted to put
          // the flag back before the selection changes.
          this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posX, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posY - this.battleStep));
        }

        // The offset must be cleared together with the flag reset, or the next reset would
        // subtract it twice.
        this.battleStep = 0;
        this.uiManager.setWidgetVisible("worldmap", false);
        this.uiManager.setWidgetVisible("world", true);

        // Dropping back to state 0 hides all message boxes once the teleport has been set up.
        setState((byte)0, null);
      }
    }
    else if (gameState == 2) {
      this.processInput();
    }
    else if (isPressed(20500)) {
      // Stepping left first restores the current marker's frame and undoes any vertical offset on
      // its flag, so only the newly selected point is animated afterwards.
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setFrame((short)246);
      if (this.itemTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posX, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posY - this.battleStep));
      }

      this.battleStep = 0;
      // Stepping left from index 0 wraps to the last row, then walks back until it finds an
      // activated point (column 2 equal to 1); with no activated row at or below the start, the
      // index goes negative and the next table access throws.
      if (this.currentWorldIndex <= 0) {
        this.currentWorldIndex = (byte) (itemTable.length - 1);
        while (itemTable[this.currentWorldIndex][2] != 1)
          this.currentWorldIndex--;
      }
      else {
        this.currentWorldIndex--;
        while (itemTable[this.currentWorldIndex][2] != 1)
          currentWorldIndex--;
      }
      this.eventStep = 0;
    }
    else if (isPressed(41280)) {
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setFrame((short)246);
      if (this.itemTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posX, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posY - this.battleStep));
      }

      this.battleStep = 0;
      // The index is kept below itemTable.length by the other branches, so this reset only guards
      // against an out-of-range value left by other code.
      if (this.currentWorldIndex >= itemTable.length)
        this.currentWorldIndex = 0;
      else {
        this.currentWorldIndex++;
        // The forward walk skips inactive points; reaching the second-to-last row resets to 0, so
        // the last row is only reached by a single step from the row before it, and the walk then
        // goes on from the start until an active point is found.
        while ((this.currentWorldIndex <= itemTable.length - 1) &&
                (itemTable[this.currentWorldIndex][2] != 1)) {
          this.currentWorldIndex++;
          if (this.currentWorldIndex >= itemTable.length - 1) {
            this.currentWorldIndex = 0;
          }
        }
        // Catches the case where the single step ran past the last row.
        if (this.currentWorldIndex > itemTable.length - 1) {
          this.currentWorldIndex = 0;
        }
      }

      this.eventStep = 0;
    }
    else if (isPressed(196640)) {
      // Confirm does not reset the marker frame, because the selection stays on the same point
      // while the prompt is shown.
      if (this.itemTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posX, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posY - this.battleStep));
      }

      this.battleStep = 0;
      // An inactive point and the current map both get a warning (state 2); only an active point
      // on another map opens the yes/no prompt (state 5) that the top of this method acts on.
      if (this.itemTable[this.currentWorldIndex][2] == 0) {
        setState((byte)2, "传送点未激活");
      }
      else if (this.itemTable[this.currentWorldIndex][0] == this.mapId) {
        setState((byte)2, "您已在此地");
      }
      else {
        setState((byte)5, "是否开始传送");
      }
    }
    else if (isPressed(262144)) {
      // Cancel closes the world map and shows the "world" layer again, after the same marker and
      // flag reset as a selection change.
      changeState((byte)0);
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setFrame((short)246);
      if (this.itemTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posX, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).posY - this.battleStep));
      }

      this.battleStep = 0;

      this.uiManager.setWidgetVisible("worldmap", false);
      this.uiManager.setWidgetVisible("world", true);
    }

    // Runs every call, whatever key was handled, so the selected marker keeps animating.
    animateWorldMap();
  }
  /**
   * 系统菜单按键事件
   */
  public final void handleKeys() {
    // An open warning box takes all input until it closes.
    if (gameState == 2) {
    	//对话框状态
      processInput();
      return;
    }
    if (gameState == 5) {
      byte result;
      // Result 1 saves before leaving and result 2 leaves without saving; both switch the main
      // game to state 7 and close the prompt.
      if ((result = processInput()) == 1) {
        save((byte)0);
        this.uiManager.setWidgetVisible("system", false);
        GameMain.getInstance().setState((byte)7);
        setState((byte)0, null);
      }
      else if (result == 2) {
        GameMain.getInstance().setState((byte)7);
        this.uiManager.setWidgetVisible("system", false);
        setState((byte)0, null);
      }
      return;
    }
    // Help and settings panels are checked before the menu keys, so left, right and back act on
    // whichever panel is open.
    if (((LayerItem)this.uiManager.getWidget("help")).visible) {//说明文字
      if (isPressed(262144)) {
        this.uiManager.setWidgetVisible("system", true);
        this.uiManager.setWidgetVisible("help", false);
        return;
      }if ((isPressed(16400)) && (((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() > 1)) {
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTopLine((((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() - 2) * ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getVisibleLineCount());
        this.uiManager.getWidget("help").getChild("st9").getChild(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString()); return;
      }if ((isPressed(32832)) && (((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() < ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount())) {
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTopLine(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() * ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getVisibleLineCount());
        this.uiManager.getWidget("help").getChild("st9").getChild(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString());
      }
    }
    else if (((LayerItem)this.uiManager.getWidget("setting")).visible) {//设置
      if (isPressed(262144)) {
        this.uiManager.setWidgetVisible("system", true);
        this.uiManager.setWidgetVisible("setting", false);
        return;
      }if (isPressed(16400)) {
        GameMain.getInstance().changeVolume(true);
        return;
      }
      if (isPressed(32832))
      {
        GameMain.getInstance().changeVolume(false);
      }
    }
    else if (isPressed(262144)) {
      changeState((byte)0);
      this.uiManager.setWidgetVisible("system", false);
    }
    else if (isPressed(196640)) {
      // Menu entries: 0 opens state 20, 1 closes the menu, 2 asks whether to save before quitting,
      // 3 opens settings, 4 opens help.
      if (battle.sysSelection == 2) {
        setState((byte)5, "离开游戏前是否存储记录");
      } else if (battle.sysSelection == 1) {
        changeState((byte)0);
        this.uiManager.setWidgetVisible("system", false);
      } else if (battle.sysSelection == 0) {
        changeState((byte)20);
        this.uiManager.setWidgetVisible("system", false);
      } else if (battle.sysSelection == 3) {//设置
        // The label is picked from the volume level, 0 to 3.
        if (GameMain.volumeLevel == 0) {
          uiManager.getWidget("setting").getChild("st4").getChild("关");
        }
        else if (GameMain.volumeLevel == 1) {
          uiManager.getWidget("setting").getChild("st4").getChild("小");
        } else if (GameMain.volumeLevel == 2) {
          uiManager.getWidget("setting").getChild("st4").getChild("中");
        }
        else if (GameMain.volumeLevel == 3) {
          uiManager.getWidget("setting").getChild("st4").getChild("大");
        }

        this.uiManager.setWidgetVisible("system", false);
        this.uiManager.setWidgetVisible("setting", true);
      } else if (battle.sysSelection == 4) {//帮助
        this.uiManager.setWidgetVisible("system", false);
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTextStatic(getText(416));
        this.uiManager.getWidget("help").getChild("st9").getChild(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString());
        this.uiManager.setWidgetVisible("help", true);
      }
    }
    else if (isPressed(4100)) {
      // While GameScreen2.unlocked is false, entry 0 is skipped: moving up wraps from 1 to 4
      // instead of going to 0.
      if (!GameScreen2.unlocked) {
        if (battle.sysSelection == 1)
          battle.sysSelection = 4;
        else
          battle.sysSelection -= 1;
      }
      else if (battle.sysSelection == 0)
        battle.sysSelection = 4;
      else {
        battle.sysSelection -= 1;
      }
      battle.updateSystemButtons();
    }
    else if (isPressed(8448)) {
      // Moving down in the same mode wraps from 4 back to 1, so entry 0 stays unreachable.
      if (!GameScreen2.unlocked) {
        if (battle.sysSelection == 4)
          battle.sysSelection = 1;
        else
          battle.sysSelection += 1;
      }
      else if (battle.sysSelection == 4)
        battle.sysSelection = 0;
      else {
        battle.sysSelection += 1;
      }
      battle.updateSystemButtons();
    }
  }
  /**
   * 设置消息框状态
   * @param state 状态
   * @param mapName 提示文本
   */
  public final void setState(byte state, String mapName) {
    // Every state change resets the cursor, paging and count fields, so each box opens at its
    // first entry.
    gameState = state;
    currentMapName = mapName;
    elementCount = 0;
    roleIndex = 0;
    cursorIndex = 0;
    equipPageOffset = 0;
    attackBonus = 0;
    switch (gameState)
    {
    case 0:
      this.uiManager.setWidgetVisible("msgbuess", false);
      this.uiManager.setWidgetVisible("msgyn", false);
      this.uiManager.setWidgetVisible("msgwarm", false);
      this.uiManager.setWidgetVisible("msgrole", false);
      this.uiManager.setWidgetVisible("msgequip", false);
      break;
    case 1:
      this.uiManager.getWidget("msgbuess").getChild("st1").getChild(this.currentMapName);
      // Quantities under 10 get a leading zero so the field always shows two digits, for example 7
      // as "07".
      if (this.quantity < 10) {
        this.uiManager.getWidget("msgbuess").getChild("st2").getChild(new StringBuffer().append("0").append(this.quantity).toString());
      }
      else {
        this.uiManager.getWidget("msgbuess").getChild("st2").getChild(new StringBuffer().append("").append(this.quantity).toString());
      }

      this.uiManager.setWidgetVisible("msgbuess", true);
      break;
    case 2:
      this.maxTurns = 5;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ta0")).visible = true;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st0")).visible = true;
      this.uiManager.getWidget("msgwarm").getChild("ta0").image = null;
      this.uiManager.getWidget("msgwarm").getChild("ta0").getChild(currentMapName);
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st1")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ta1")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st2")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st3")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st4")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ba0")).visible = false;
      this.uiManager.setWidgetVisible("msgwarm", true);
      break;
    case 3:
      // Hero rows are widgets st2 upward and the selection highlights are st6 upward, one per hero
      // slot.
      for (int i = 0; i < GameScreen2.heroes.length; i++) {
        LayerItem row = this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(2 + i).toString()).getItem(0);
        if (GameScreen2.heroes[i].alive) {
          row.visible = true;
          // The portrait frame counts down from 41 by slot index.
          row.getChild("st0").setFrame((short)(41 - i));
          row.getChild("st0").setSize(0, 25);
          row.getChild("st1").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].levelText[0]).toString(), 7, 8);

          row.getChild("st3").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].getStat((byte)0)).toString(), 7, 8);

          row.getChild("st5").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].levelText[1]).toString(), 7, 8);

          row.getChild("st7").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].getStat((byte)1)).toString(), 7, 8);

          ((ProgressBar)row.getChild("gu0")).max = GameScreen2.heroes[i].getStat((byte)0);
          ((ProgressBar)row.getChild("gu0")).setValue(GameScreen2.heroes[i].levelText[0]);
          ((ProgressBar)row.getChild("gu1")).max = GameScreen2.heroes[i].getStat((byte)1);
          ((ProgressBar)row.getChild("gu1")).setValue(GameScreen2.heroes[i].levelText[1]);

        }
        else
        {
          row.visible = false;
        }

        // Only state 3 highlights the row at roleIndex; state 6 shows the same list with every
        // highlight hidden.
        if (i == this.roleIndex)
          ((Widget)this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString())).visible = true;
        else {
          ((Widget)this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString())).visible = false;
        }
      }
      this.uiManager.setWidgetVisible("msgrole", true);
      break;
    case 4:
      this.uiManager.getWidget("msgyn").getChild("ta0").getChild(this.currentMapName);
      ((Widget)this.uiManager.getWidget("msgyn").getChild("st3")).visible = true;
      ((Widget)this.uiManager.getWidget("msgyn").getChild("st4")).visible = false;
      this.uiManager.setWidgetVisible("msgyn", true);
      break;
    // Uses the same yes/no box as state 4.
    case 5:
      this.uiManager.getWidget("msgyn").getChild("ta0").getChild(currentMapName);
      ((Widget)this.uiManager.getWidget("msgyn").getChild("st3")).visible = true;
      ((Widget)this.uiManager.getWidget("msgyn").getChild("st4")).visible = false;
      this.uiManager.setWidgetVisible("msgyn", true);
      break;
    case 6:
      for (int i = 0; i < GameScreen2.heroes.length; i++) {
        LayerItem row = this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(2 + i).toString()).getItem(0);
        if (GameScreen2.heroes[i].alive) {
          row.visible = true;
          row.getChild("st0").setFrame((short)(41 - i));
          row.getChild("st0").setSize(0, 25);

          row.getChild("st1").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].levelText[0]).toString(), 7, 8);

          row.getChild("st3").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].getStat((byte)0)).toString(), 7, 8);

          row.getChild("st5").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].levelText[1]).toString(), 7, 8);

          row.getChild("st7").setTextAt((short)218, new StringBuffer().append("").append(GameScreen2.heroes[i].getStat((byte)1)).toString(), 7, 8);

          ((ProgressBar)row.getChild("gu0")).max = GameScreen2.heroes[i].getStat((byte)0);
          ((ProgressBar)row.getChild("gu0")).setValue(GameScreen2.heroes[i].levelText[0]);
          ((ProgressBar)row.getChild("gu1")).max = GameScreen2.heroes[i].getStat((byte)1);
          ((ProgressBar)row.getChild("gu1")).setValue(GameScreen2.heroes[i].levelText[1]);

        }
        else
        {
          row.visible = false;
        }
        ((Widget)this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString())).visible = false;
      }
      this.uiManager.setWidgetVisible("msgrole", true);
      break;
    case 7:
      for (int i = 1; i < 5; i++) {
        ((Widget)this.uiManager.getWidget("msgwarm").getChild(new StringBuffer().append("st").append(i).toString())).visible = false;
      }
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ta1")).visible = false;
      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).visible = false;
      this.uiManager.getWidget("msgwarm").getChild("ta0").getChild(this.currentMapName);
      this.uiManager.setWidgetVisible("msgwarm", true);
      break;
    case 8:
      refreshEquipment();
      this.uiManager.setWidgetVisible("msgequip", true);
      break;
    case 9:
      this.maxTurns = 5;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ta1")).visible = true;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st2")).visible = true;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st4")).visible = true;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ba0")).visible = true;
      ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).setTextStatic(currentMapName);
      this.uiManager.getWidget("msgwarm").getChild("ta1").align = ScrollText.defaultAlign;
      this.uiManager.getWidget("msgwarm").getChild("ba0").align = 0;
      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).setSteps(((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).lineCount - ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).getVisibleLineCount());

      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).offset = ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).topLine;

      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st3")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("ta0")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st0")).visible = false;
      ((Widget)this.uiManager.getWidget("msgwarm").getChild("st1")).visible = false;
      this.uiManager.setWidgetVisible("msgwarm", true);
    }
  }

  /**
   * 刷新装备列表界面
   */
  private void refreshEquipment()
  {
    // attackBonus holds the entry count here, not a bonus; an empty list blanks all four rows and
    // the detail text, then returns before any element is read.
    attackBonus = (short) equipmentList.size();
    if (attackBonus == 0) {
      for (int i = 0; i < 4; i++) {
        LayerItem row = this.uiManager.getWidget("msgequip").getChild(new StringBuffer().append("st").append(1 + i).toString()).getItem(0);

        ((Widget)row.getChild("st2")).visible = true;
        ((Widget)row.getChild("st3")).visible = false;
        ((Widget)row.getChild("st6")).visible = false;
        ((Widget)row.getChild("st7")).visible = false;

        row.getChild("st4").setFrame((short)-1);
        row.getChild("st5").getChild("");
      }
      uiManager.getWidget("msgequip").getChild("ta0").getChild(("")); return;
    }

    // Four rows are shown; row i shows entry equipPageOffset + i, and rows past the count are
    // blanked.
    for (int i = 0; i < 4; i++) {
      LayerItem row = this.uiManager.getWidget("msgequip").getChild(new StringBuffer().append("st").append(1 + i).toString()).getItem(0);
      if (i < attackBonus) {
        // The cursor is an index into the whole list, so subtracting the page offset gives its
        // visible row.
        if (cursorIndex - equipPageOffset == i) {
          ((Widget)row.getChild("st2")).visible = false;
          ((Widget)row.getChild("st3")).visible = true;
          ((Widget)row.getChild("st6")).visible = true;
        } else {
          ((Widget)row.getChild("st2")).visible = true;
          ((Widget)row.getChild("st3")).visible = false;
          ((Widget)row.getChild("st6")).visible = false;
        }

        // A non-zero team marks the entry as equipped, which shows the mark on the row and
        // switches the action label to "卸下".
        if (((Unit)equipmentList.elementAt(equipPageOffset + i)).team == 0)
          ((Widget)row.getChild("st7")).visible = false;
        else {
          ((Widget)row.getChild("st7")).visible = true;
        }
        row.getChild("st4").setFrame(((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)15));

        // Kind 0 picks the name colour from stats 3 and 5; other kinds pick it from stat 4 in
        // bands of up to 20, up to 40, and above 40.
        if (((Unit)equipmentList.elementAt(equipPageOffset + i)).kind == 0) {
          if (((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)3) == 3) {
            if (((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)5) == 0)
              row.getChild("st5").textColor = 5702063;
            else
              row.getChild("st5").textColor = 148177;
          }
          else {
            row.getChild("st5").textColor = 1322596;
          }
        }
        else if (((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)4) <= 20)
          row.getChild("st5").textColor = 27655;
        else if (((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)4) <= 40)
          row.getChild("st5").textColor = 148177;
        else {
          row.getChild("st5").textColor = 5702063;
        }

        row.getChild("st5").getChild(((Unit)equipmentList.elementAt(equipPageOffset + i)).getTitle());
      }
      else
      {
        ((Widget)row.getChild("st2")).visible = true;
        ((Widget)row.getChild("st3")).visible = false;
        ((Widget)row.getChild("st6")).visible = false;
        ((Widget)row.getChild("st7")).visible = false;

        row.getChild("st4").setFrame((short)-1);
        row.getChild("st5").getChild("");
      }
    }

    // The detail text is built for the hero at damageCounter, which must be a valid index into
    // GameScreen2.heroes.
    this.uiManager.getWidget("msgequip").getChild("ta0").getChild(((Unit)equipmentList.elementAt(cursorIndex)).getDetailText(GameScreen2.heroes[damageCounter]));
    if (((Unit)equipmentList.elementAt(cursorIndex)).team != 0)
      this.uiManager.getWidget("msgequip").getChild("st5").getChild("卸下");
    else
      this.uiManager.getWidget("msgequip").getChild("st5").getChild(getText(327));
  }

}
