package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Image2D;

public final class GameScreen3 extends InputController implements GameTables {
   public boolean hasChanged = false;
   public byte mapId;
   private int facing = 1;
   public short posX;
   private int frameCounter2;
   private static final int[] baseSizes = {30};
   public byte currentMenu = -1;

   // World map entries: [0] map id, [1] has an extra marker, [2] visited
   public int[][] itemTable = {{13, 0, 0, 3}, {10, 0, 0, 4}, {36, 0, 0, 1}, {1, 1, 0, 1}, {46, 1, 0, 2}, {47, 1, 0, 2}, {48, 1, 0, 2}, {49, 1, 0, 2}, {50, 1, 0, 1}};
   private boolean interactPending = false;
   private ItemEntry selectedItem;
   private int cameraX2 = 0;
   private int animFrame = 0;
   private int slotCount = 3;
   private int quantity = 1;
   private GameScreen2 battle;
   private TileMap inventory;
   private int attackCooldown = 0;
   public Image2D backdrop;
   private Graphics graphics;
   private UiManager uiManager;
   private Creature targetNpc;
   private int battleRound = 0;
   private int activeEnemyIndex;
   private int animTimer = 0;
   // Page of the quest screen, toggled between 0 and 1
   private byte actionId = 0;
   private byte pickedUnit = -1;
   private byte cursorRow = 0;
   private byte pickedSlot = -1;
   private byte rowOffset = 0;
   private byte itemIndex = 0;

   // Boss names shown in the kill statistics
   private String[] bossNames = {"\u738b\u5355\u9f99", "\u674e\u8fdb\u4e49", "\u6c88\u4e0d\u8a00", "\u51af\u7389\u5a07", "\u5de8\u578b\u5080\u5121", "\u767d\u7ec3\u745c"};
   private String[] bossNames2 = {"\u8d75\u6606\u5c71", "\u5218\u5321", "\u5f20\u4e49\u4e7e", "\u9b4f\u6e05\u6301", "\u80e1\u864e"};
   private byte eventStep = 0;
   private byte currentWorldIndex = 0;
   private byte battleStep = 0;
   public static byte gameState = 0;
   private MapObject[] mapObjects;

   public final void updateQuestForm() {
	  if (actionId == 0) {
		 ((Widget) uiManager.getWidget("gamequest").find("st2")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("st5")).visible = true;
		 ((Widget) uiManager.getWidget("gamequest").find("st6")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("st10")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("st9")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("ta0")).visible = true;
		 if (currentMenu >= 0) {
			uiManager.getWidget("gamequest").find("ta0").find(dialogueLines[currentMenu]);
		 } else {
			uiManager.getWidget("gamequest").find("ta0").find("");
		 }

		 if (GameCanvas.sessionTime > 0L) {
			uiManager.getWidget("gamequest").find("ta0").find("");
		 }
	  } else if (actionId == 1) {
		 ((Widget) uiManager.getWidget("gamequest").find("st2")).visible = true;
		 ((Widget) uiManager.getWidget("gamequest").find("st6")).visible = true;
		 ((Widget) uiManager.getWidget("gamequest").find("st9")).visible = true;
		 ((Widget) uiManager.getWidget("gamequest").find("st10")).visible = true;
		 ((Widget) uiManager.getWidget("gamequest").find("st5")).visible = false;
		 uiManager.getWidget("gamequest").find("ta0").find(String.valueOf(new StringBuffer().append(questTable[Hero.bonusRules[0]][0]).append(":\\").append(questTable[Hero.bonusRules[0]][1])));
		 if (Hero.locked) {
			((Widget) uiManager.getWidget("gamequest").find("st10").get(0).find("st3")).visible = false;
			((Widget) uiManager.getWidget("gamequest").find("st10").get(0).find("st6")).visible = false;
			((Widget) uiManager.getWidget("gamequest").find("st10").get(0).find("st7")).visible = false;
			if (Hero.bonusRules[8] == 0) {
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st4").setImage((short) 53);
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st5").find(String.valueOf(new StringBuffer().append("+").append(Hero.bonusRules[9])));
			} else if (Hero.bonusRules[8] > 0 && Hero.bonusRules[8] < 4) {
			   if (Hero.bonusRules[9] <= 25) {
				  uiManager.getWidget("gamequest").find("st10").get(0).find("st4").setImage(sixValues[1][Hero.bonusRules[9]][10]);
				  uiManager.getWidget("gamequest").find("st10").get(0).find("st5").find(String.valueOf(new StringBuffer().append(getText(sixValues[1][Hero.bonusRules[9]][1])).append(Hero.bonusRules[8] - 0).append("\u4e2a")));
			   } else {
				  uiManager.getWidget("gamequest").find("st10").get(0).find("st4").setImage(sixValues[0][118 + Hero.bonusRules[9]][10]);
				  uiManager.getWidget("gamequest").find("st10").get(0).find("st5").find(String.valueOf(new StringBuffer().append(getText(sixValues[0][118 + Hero.bonusRules[9]][1])).append(Hero.bonusRules[8] - 0).append("\u4e2a")));
			   }
			} else if (Hero.bonusRules[8] == 4) {
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st4").setImage((short) 235);
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st5").find(String.valueOf(new StringBuffer().append("+").append(Hero.bonusRules[9])));
			} else if (Hero.bonusRules[8] == 5) {
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st4").setImage(sixValues[0][Hero.bonusRules[9]][15]);
			   uiManager.getWidget("gamequest").find("st10").get(0).find("st5").find(String.valueOf(new StringBuffer().append(getText(sixValues[0][Hero.bonusRules[9]][1])).append(getText(sixValues[0][Hero.bonusRules[9]][2]))));
			}
		 } else {
			((Widget) uiManager.getWidget("gamequest").find("ta0")).visible = false;
			((Widget) uiManager.getWidget("gamequest").find("st9")).visible = false;
			((Widget) uiManager.getWidget("gamequest").find("st10")).visible = false;
		 }
	  }

	  uiManager.setWidgetVisible("gamequest", true);
   }

   public final void handleQuestInput() {
	  if (isPressed(131072) && Hero.locked && actionId == 1) {
		 if (mapId == encounterTable[Hero.bonusRules[0]][0]) {
			mapObjects[encounterTable[Hero.bonusRules[0]][2]].state = 4;
		 }

		 battle.records[encounterTable[Hero.bonusRules[0]][0]][encounterTable[Hero.bonusRules[0]][2]] = 4;
		 Hero.locked = false;
		 ((Widget) uiManager.getWidget("gamequest").find("ta0")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("st9")).visible = false;
		 ((Widget) uiManager.getWidget("gamequest").find("st10")).visible = false;
		 targetNpc = null;
		 rebuildMarkers();
	  } else {
		 if (isPressed(262144)) {
			if (interactPending) {
			   changeState((byte) 0);
			   interactPending = false;
			} else {
			   changeState((byte) 10);
			}

			uiManager.setWidgetVisible("gamequest", false);
		 } else if (isPressed(512)) {
			changeState((byte) 0);
			interactPending = false;
			uiManager.setWidgetVisible("gamequest", false);
		 } else if (isPressed(49232)) {
			if (actionId == 0) {
			   uiManager.setWidgetVisible("gamequest", true);
			   actionId = 1;
			} else {
			   actionId = 0;
			}

			updateQuestForm();
		 }
	  }
   }

   public final void resetGameForm() {
	  pickedUnit = -1;
	  cursorRow = 0;
	  rowOffset = 0;
	  itemIndex = 0;
	  pickedSlot = -1;
	  uiManager.setWidgetVisible("gameform", true);
   }

   public final void refreshFormRows() {
	  for (int i = 0; i < 6; ++i) {
		 LayerItem row = uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(7 + i))).get(0);
		 if (cursorRow == i) {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + i)))).visible = true;
		 } else {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + i)))).visible = false;
		 }

		 if (pickedSlot == i) {
			((Widget) row.find("st0")).visible = false;
			((Widget) row.find("st1")).visible = true;
		 } else {
			((Widget) row.find("st1")).visible = false;
			((Widget) row.find("st0")).visible = true;
		 }

		 if (battle.battle.slots[i] != 0) {
			row.find("st2").setImage((short) (42 - battle.battle.slots[i]));
			row.find("st2").shift(0, 20);
			row.find("st3").setImage((short) (228 + (battle.battle.slots[i] - 1)));
			row.find("st4").setText((short) 213, "" + GameScreen2.heroes[battle.battle.slots[i] - 1].name, 7, 11);
			((Widget) row.find("st5")).visible = true;
		 } else {
			row.find("st2").setImage((short) -1);
			row.find("st3").setImage((short) -1);
			row.find("st4").setImage((short) -1);
			((Widget) row.find("st5")).visible = false;
		 }
	  }

   }

   public final void handleGameFormInput() {
	  if (gameState == 2) {
		 this.processInput();
	  } else {
		 if (isPressed('\u4010')) {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = false;
			if (cursorRow <= itemIndex * 3) {
			   cursorRow = (byte) (itemIndex * 3 + 2);
			   rowOffset = 2;
			} else {
			   --cursorRow;
			   --rowOffset;
			}

			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = true;
		 } else if (isPressed('\u8040')) {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = false;
			if (cursorRow >= itemIndex * 3 + 2) {
			   cursorRow = (byte) (itemIndex * 3);
			   rowOffset = 0;
			} else {
			   ++cursorRow;
			   ++rowOffset;
			}

			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = true;
		 } else if (isPressed('\u1004')) {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = false;
			if (cursorRow <= rowOffset) {
			   cursorRow = (byte) (rowOffset + 3);
			   itemIndex = 1;
			} else {
			   cursorRow -= 3;
			   --itemIndex;
			}

			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = true;
		 } else if (isPressed('\u2100')) {
			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = false;
			if (cursorRow >= rowOffset + 3) {
			   cursorRow = rowOffset;
			   itemIndex = 0;
			} else {
			   cursorRow += 3;
			   ++itemIndex;
			}

			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(13 + cursorRow)))).visible = true;
		 } else if (isPressed(196640)) {
			if (pickedUnit == -1) {
			   if (battle.battle.slots[cursorRow] != 0) {
				  pickedUnit = (byte) battle.battle.slots[cursorRow];
				  pickedSlot = cursorRow;
				  ((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(7 + pickedSlot))).get(0).find("st1")).visible = true;
				  return;
			   }
			} else {
			   if (battle.battle.checkPlacement(GameScreen2.heroes[pickedUnit - 1], cursorRow) == 0) {
				  pickedSlot = -1;
				  pickedUnit = -1;
				  this.refreshFormRows();
				  return;
			   }

			   if (battle.battle.checkPlacement(GameScreen2.heroes[pickedUnit - 1], cursorRow) == 1) {
				  this.setState((byte) 2, "\u573a\u4e0a\u5df2\u67093\u4eba\u4e0d\u80fd\u6362\u4e0a");
				  return;
			   }

			   if (battle.battle.checkPlacement(GameScreen2.heroes[pickedUnit - 1], cursorRow) == 2) {
				  this.setState((byte) 2, "\u573a\u4e0a\u53ea\u52691\u4eba\u4e0d\u80fd\u6362\u4e0b");
				  return;
			   }
			}
		 } else if (isPressed(262144)) {
			if (pickedUnit == -1) {
			   if (interactPending) {
				  changeState((byte) 0);
				  interactPending = false;
			   } else {
				  changeState((byte) 10);
			   }

			   uiManager.setWidgetVisible("gameform", false);
			   battle.battle.clearSlots();
			   return;
			}

			((Widget) uiManager.getWidget("gameform").find(String.valueOf(new StringBuffer().append("st").append(7 + pickedSlot))).get(0).find("st1")).visible = false;
			pickedUnit = -1;
			pickedSlot = -1;
		 }

	  }
   }

   public final void showStatistics() {
	  boolean found = false;
	  String text = "BOSS\u51fb\u6740\u6570:\\";

	  int i;
	  for (i = 0; i < BattleConfig.bossKills.length; ++i) {
		 if (BattleConfig.bossKills[i][1] > 0) {
			text = String.valueOf(new StringBuffer().append(text).append(bossNames[i]).append("#r").append(BattleConfig.bossKills[i][1]).append("#f\u6b21\\"));
			found = true;
		 }
	  }

	  if (!found) {
		 text = String.valueOf(new StringBuffer().append(text).append("#r\u6ca1\u6709\u8bb0\u5f55#f\\"));
	  }

	  text = String.valueOf(new StringBuffer().append(text).append("\\\u795e\u79d8BOSS\u51fb\u6740\u6570:\\"));
	  found = false;

	  for (i = 0; i < BattleConfig.bossKills2.length; ++i) {
		 if (BattleConfig.bossKills2[i][1] > 0) {
			text = String.valueOf(new StringBuffer().append(text).append(bossNames2[i]).append("#r").append(BattleConfig.bossKills2[i][1]).append("#f\u6b21\\"));
			found = true;
		 }
	  }

	  if (!found) {
		 text = String.valueOf(new StringBuffer().append(text).append("#r\u6ca1\u6709\u8bb0\u5f55#f\\"));
	  }

	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6700\u5927\u4f24\u5bb3:#r").append(BattleConfig.maxDamage).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6700\u5927\u5931\u8840:#r").append(BattleConfig.maxHpLoss).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u51fb\u6740\u5c0f\u602a\u603b\u6570:#r").append(BattleConfig.killCount).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u62e5\u6709\u6700\u5927\u94b1\u6570:#r").append(Hero.bestScore).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u603b\u65f6\u95f4:\\#r").append(GameCanvas.totalTime / 3600000L).append("\u5c0f\u65f6").append(GameCanvas.totalTime % 3600000L / 60000L).append("\u5206").append(GameCanvas.totalTime % 3600000L % 60000L / 1000L).append("\u79d2#f\\"));
	  if (GameCanvas.sessionTime != 0L) {
		 text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u901a\u5173\u65f6\u95f4\\:#r").append(GameCanvas.sessionTime / 3600000L).append("\u5c0f\u65f6").append(GameCanvas.sessionTime % 3600000L / 60000L).append("\u5206").append(GameCanvas.sessionTime % 3600000L % 60000L / 1000L).append("\u79d2#f\\"));
	  } else {
		 text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u901a\u5173\u65f6\u95f4:#r\u6e38\u620f\u672a\u901a\u5173#f\\"));
	  }

	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u9970\u54c1\u603b\u6570:#r").append(Unit.heroCount).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u84dd\u88c5\u6570\u91cf:#r").append(Unit.group1Count).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u7d2b\u88c5\u6570\u91cf:#r").append(Unit.group2Count).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u5b8c\u6210\u5206\u652f\u4efb\u52a1\u6570\u91cf:#r").append(Hero.timer).append("/").append(questTable.length).append("#f\\"));
	  ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).setTextStatic(text);
	  uiManager.setWidgetVisible("gamestat", true);
	  uiManager.getWidget("gamestat").find("ba0").progress = 0;
	  ((AnimatedSprite) uiManager.getWidget("gamestat").find("ba0")).setSteps(((ScrollText) uiManager.getWidget("gamestat").find("ta0")).lineCount - ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).getVisibleLineCount());
	  ((AnimatedSprite) uiManager.getWidget("gamestat").find("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).topLine;
	  ((Widget) uiManager.getWidget("gamestat").find("st2")).visible = false;
   }

   public final void handleStatisticsInput() {
	  if (isPressed(262144)) {
		 changeState((byte) 10);
		 uiManager.setWidgetVisible("gamestat", false);
	  } else if (isHeld('\u2100') && ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).lineCount > ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).topLine + ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).getVisibleLineCount()) {
		 ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).nextLine();
		 ((AnimatedSprite) uiManager.getWidget("gamestat").find("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).topLine;
	  } else {
		 if (isHeld('\u1004') && ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).topLine > 0) {
			((ScrollText) uiManager.getWidget("gamestat").find("ta0")).previousLine();
			((AnimatedSprite) uiManager.getWidget("gamestat").find("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").find("ta0")).topLine;
		 }

	  }
   }

   public final void refreshWorldMap() {
	  eventStep = 0;
	  battleStep = 0;

	  int i;
	  for (i = 0; i < 9; ++i) {
		 // The current map counts as visited
		 if (itemTable[i][0] == mapId) {
			itemTable[i][2] = 1;
			currentWorldIndex = (byte) i;
		 }

		 if (itemTable[i][2] == 0) {
			((Widget) uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(2 + i)))).visible = false;
			if (itemTable[i][1] == 1) {
			   ((Widget) uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(8 + i)))).visible = false;
			}
		 } else {
			((Widget) uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(2 + i)))).visible = true;
			if (itemTable[i][1] == 1) {
			   ((Widget) uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(8 + i)))).visible = true;
			}
		 }
	  }

	  uiManager.setWidgetVisible("worldmap", true);
	  ((LayerItem) uiManager.getWidget("world")).visible = false;
   }

   public final void animateWorldMap() {
	  // Blinks the current map's icon and bobs its extra marker up and down
	  if (eventStep <= 1) {
		 ++eventStep;
		 uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(2 + currentWorldIndex))).setImage((short) 247);
		 ++battleStep;
		 if (itemTable[currentWorldIndex][1] == 1) {
			uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).setPosition(uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).x, (short) (uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).y + 1));
		 }
	  } else if (eventStep <= 3) {
		 ++eventStep;
		 uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(2 + currentWorldIndex))).setImage((short) 246);
		 --battleStep;
		 if (itemTable[currentWorldIndex][1] == 1) {
			uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).setPosition(uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).x, (short) (uiManager.getWidget("worldmap").find(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).y - 1));
		 }
	  } else {
		 eventStep = 0;
	  }

	  uiManager.getWidget("worldmap").find("st1").find(chapterNames[currentWorldIndex]);
   }

}
