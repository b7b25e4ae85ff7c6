package unnamed;

public final class GameScreen3 extends ScreenBase implements Tickable {

    public boolean hasChanged = false;
    //当前所在地图id
    public byte mapId;
    private byte mode;
    public int currentIndex;
    private int facing = 1;
    public short posX, posY;
    private short cursorY;
    private short cameraY;
    private int frameCounter2;
    private int baseY;
    private static final int[] defaultPos = {45, 25};
    private ItemSlot selectedItem;
    private int cameraX2 = 0;
    private int selectedIndex2 = 0;
    private int scrollOffset2 = 0;
    private int slotCount = 3;
    private int quantity = 1;
    private short[][] shopItems;
    private short[][] bagItems;
    private GameState battle;
    public ViewPort camera;
    private MapConstants inventory;
    public MapActor player;
    public MapActor[] npcs;
    public static int delayFrames = 10;
    private SceneManager uiManager;
    public boolean autoSpeak = false;
    public int fightState = 0;
    //参战怪物的编号
    public short[] enemyIds;
    //参战怪物的等级
    public byte[] enemyLevels;
    private MapActor targetNpc;//与玩家进行对话或战斗的对象
    private int battleRound = 0;//交互阶段计数
    private boolean battleStarted = false;//判定是否进入了战斗
    private static final int[] directionIds = {0, 5, 6};
    private byte animFrame;
    private int activeEnemyIndex;
    private int animTimer = 0;
    private byte actionId = 0;
    public static byte gameState = 0;
    private int bonusCount;
    public byte[][] cells;

    /**
     * Runs one frame of the interaction with targetNpc.
     * Round 0 stops the player and, unless the target's kind is 5, turns the target around;
     * rounds 1-5 call stepTowardTarget unless SoundDispatcher.busy is set;
     * round 6 opens the "speak" dialog; later rounds wait for input to close it
     * and start whatever follows. Player and target animations are updated every frame.
     *
     * @param flagA unused
     */
    public final void updateBattleFlow(int flagA) {
        // Round numbers are bounded by directionIds: round 0 (directionIds[0]) sets up facing,
        // rounds 1..5 (up to directionIds[1]) are the approach steps, and directionIds[2] (6) is
        // the round that opens the dialog. Changing the table shifts every phase.
        if (battleRound <= directionIds[0]) {
            player.setAction((byte) 0, (byte) 1, (byte) 2, true);

            // Kind 5 targets keep their facing. Every other target is turned opposite the player's
            // previous facing (2<->3, 0<->1), so both face each other during the talk.
            if (targetNpc.kind != 5) {
                if (player.prevFacing == 2)
                    targetNpc.turnBack(3);
                else if (player.prevFacing == 3)
                    targetNpc.turnBack(2);
                else if (player.prevFacing == 1)
                    targetNpc.turnBack(0);
                else if (player.prevFacing == 0)
                    targetNpc.turnBack(1);
            }
            battleRound++;
        } else if (!SoundDispatcher.busy && battleRound > directionIds[0] && battleRound <= directionIds[1]) {
            // Each approach step moves by (45 - 25) / (5 - 0) = 4, and the step number passed is
            // battleRound - 0, so the five calls run from step 1 to step 5 between baseY and 25.
            stepTowardTarget(baseY, defaultPos[1], (defaultPos[0] - defaultPos[1]) / (directionIds[1] - directionIds[0]), battleRound - directionIds[0]);
            battleRound++;
        } else if (SoundDispatcher.busy && battleRound > directionIds[0] && battleRound <= directionIds[1]) {
            //跨过移动阶段进入对话阶段
            battleRound = directionIds[2];
        } else if (battleRound == directionIds[2]) {
            // Targets of any kind other than 5 show their name in st2 and their label as the
            // dialog text. For type 0..3, st3 gets value 41 - type (41 down to 38), and for any
            // other type it gets -1.
            if (targetNpc.kind != 5) {
                uiManager.setWidgetVisible("speak", true);
                uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
                uiManager.getWidget("speak").getChild("st2").setText(targetNpc.name);
                ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).startReveal(targetNpc.label);
                if (targetNpc.type <= 3)
                    uiManager.getWidget("speak").getChild("st3").setValue((short) (41 - targetNpc.type));
                else
                    uiManager.getWidget("speak").getChild("st3").setValue((short) -1);
                ((LabelNode) uiManager.getWidget("speak").getChild("st4")).visible = false;
            } else {
                uiManager.setWidgetVisible("speak", true);
                ((LabelNode) uiManager.getWidget("speak").getChild("st2")).visible = false;
                // Kind 5 targets use variant 1 to grant bonusB of item bonusA, then (once the
                // dialog is closed) variant 2 to show the empty message. When variant is neither,
                // the dialog text is left as it was.
                if (targetNpc.variant == 1) {
                    if (targetNpc.bonusA <= 25) {
                        // A new ItemSlot is added to PartyData.messages only when the count goes
                        // from zero, so the bag list holds one entry per item index and the count
                        // lives in tileCounts.
                        if (GameState.tileCounts[targetNpc.bonusA] == 0)
                            PartyData.messages.addElement(new ItemSlot(targetNpc.bonusA));
                        GameState.tileCounts[targetNpc.bonusA] += targetNpc.bonusB;
                        ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).startReveal("获得" + getText(dataTable[1][targetNpc.bonusA][1]) + " " + targetNpc.bonusB + "个！");
                    } else {
                        // Ids above 25 are reported through Item id 118 + bonusA. Only the name is
                        // shown here, and nothing in this branch adds to a count.
                        Item tem = new Item(118 + targetNpc.bonusA, (byte) 0);
                        ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).startReveal("获得" + tem.getName() + " " + targetNpc.bonusB + "个！");
                    }
                } else if (targetNpc.variant == 2) {
                    ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).startReveal("这个宝箱已经被打开了，里面什么都没有。");
                }

                ((LabelNode) uiManager.getWidget("speak").getChild("st4")).visible = false;
            }
            battleRound++;
        } else if (gameState == 5) {
            // processInput returning 1 confirms the yes/no prompt that setState(5, ...) opened
            // earlier. The branch depends on battleStarted, which tells whether that prompt was
            // the rest offer or a challenge.
            if (processInput() == 1) {
                if (!battleStarted) {
                    for (int idx = 0; idx < 4; idx++) {
                        // Entries 0 and 1 of currentStats are refilled from getStat for all four
                        // heroes. This assumes GameState.heroes has at least four entries.
                        GameState.heroes[idx].currentStats[0] = GameState.heroes[idx].getStat((byte) 0);
                        GameState.heroes[idx].currentStats[1] = GameState.heroes[idx].getStat((byte) 1);
                    }
                    // The rest costs 100 taken from PartyData.score without a balance check, so
                    // the score can go negative.
                    PartyData.score -= 100;
                    setState((byte) 0, null);
                    setState((byte) 2, "休息了一会，所有主角的生命和气血已经回满！");
                    this.changeState((byte) 0);
                } else {
                    // monsterTable[activeEnemyIndex][1] is the npc slot of the challenged target.
                    // Clearing its cell for this map and playing effect 11 come before the state
                    // change.
                    npcs[monsterTable[activeEnemyIndex][1]].clearFlipped();
                    cells[mapId][monsterTable[activeEnemyIndex][1]] = 0;
                    SoundDispatcher.getInstance().playEffect((byte) 11);
                    setState((byte) 0, null);
                }

                focusOn(camera);
                baseY = defaultPos[0];

                uiManager.setWidgetVisible("speak", false);
                uiManager.getWidget("speak").getChild("st3").setValue((short) -1);
                battleRound = 0;
                targetNpc = null;
                return;
            }
            // Leaving gameState 5 in any other way than confirming (for example by declining)
            // still tears down the dialog, so targetNpc is never left set after this frame.
            if (gameState == 0) {
                focusOn(camera);
                baseY = defaultPos[0];

                uiManager.setWidgetVisible("speak", false);
                uiManager.getWidget("speak").getChild("st3").setValue((short) -1);
                battleRound = 0;
                targetNpc = null;
                this.changeState((byte) 0);
                return;
            }
        } else {
            if (((DialogBox) uiManager.getWidget("speak").getChild("ta0")).isRevealDone())
                ((LabelNode) uiManager.getWidget("speak").getChild("st4")).visible = true;

            // 65568 is the confirm key mask. A first press while text is still revealing only
            // finishes the reveal (see the else branch below), and only a press after the reveal
            // is done can page or close the dialog.
            if (isPressed(65568) && ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).isRevealDone()) {
                // The dialog closes only when its last line is already visible. Otherwise the
                // press jumps to the next page.
                if (((DialogBox) uiManager.getWidget("speak").getChild("ta0")).lineCount <= ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).topLine + ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount()) {

                    if (targetNpc.kind != 5) {
                        battleStarted = false;
                        // The first monsterTable row that is on this map, has the same type as the
                        // target and has no prerequisite (-1) or a record equal to 3 starts a
                        // challenge. Its encounter row is expanded into enemy id/level pairs. Rows
                        // hold 2, 4 or 6 entries and give 1 to 3 enemies. When several encounter
                        // rows match, the last one wins.
                        for (int idx = 0; idx < monsterTable.length; idx++) {
                            if ((monsterTable[idx][0] == mapId) && targetNpc.type == npcs[monsterTable[idx][1]].type
                                    && (monsterTable[idx][3] == -1 || battle.records[mapId][monsterTable[idx][3]] == 3)) {
                                battleStarted = true;
                                fightState = 2;
                                for (int idx2 = 0; idx2 < encounterTable.length; idx2++) {
                                    if (encounterTable[idx2][0] == monsterTable[idx][2]) {
                                        if (encounterTable[idx2].length <= 2) {
                                            enemyIds = new short[]{encounterTable[idx2][0]};
                                            enemyLevels = new byte[]{(byte) encounterTable[idx2][1]};
                                        } else if (encounterTable[idx2].length <= 4) {
                                            enemyIds = new short[]{encounterTable[idx2][0], encounterTable[idx2][2]};
                                            enemyLevels = new byte[]{(byte) encounterTable[idx2][1], (byte) encounterTable[idx2][3]};
                                        } else {
                                            enemyIds = new short[]{encounterTable[idx2][0], encounterTable[idx2][2], encounterTable[idx2][4]};
                                            enemyLevels = new byte[]{(byte) encounterTable[idx2][1], (byte) encounterTable[idx2][3], (byte) encounterTable[idx2][5]};
                                        }
                                    }
                                }
                                activeEnemyIndex = idx;
                                setState((byte) 5, "是否挑战" + targetNpc.name + "？");
                                // The return here keeps the dialog and targetNpc alive until the
                                // yes/no prompt opened by setState(5, ...) is answered in the
                                // gameState 5 branch.
                                return;
                            }
                        }
                        if (!battleStarted) {
                            // When no challenge matches, types 21, 22 and 23 lead to other states.
                            // Type 22 returns early for the same reason as a challenge: it waits
                            // for the rest prompt.
                            if (targetNpc.type == 21) {
                                changeState((byte) 5);
                            } else if (targetNpc.type == 22) {
                                setState((byte) 5, "是否花费100金币，休息一下？");
                                return;
                            } else if (targetNpc.type == 23) {
                                changeState((byte) 7);
                            } else {
                                this.changeState((byte) 0);
                            }
                        }
                    } else {
                        uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
                        ((LabelNode) uiManager.getWidget("speak").getChild("st2")).visible = true;
                        // Marking variant 2 makes the next visit to this kind 5 target show the
                        // already-opened text instead of granting the bonus again.
                        targetNpc.variant = 2;
                        this.changeState((byte) 0);
                    }
                    // The camera is re-centred only when SoundDispatcher.busy is clear, matching
                    // the approach rounds, which were skipped while it was set.
                    if (!SoundDispatcher.busy) {
                        focusOn(camera);
                        baseY = defaultPos[0];
                    }

                    uiManager.setWidgetVisible("speak", false);
                    uiManager.getWidget("speak").getChild("st3").setValue((short) -1);
                    battleRound = 0;
                    targetNpc = null;

                    // The reward is checked after the dialog has closed and only when the bonus
                    // rule asks for map bonusRules[6] and the bonusCount equals bonusRules[7].
                    if (PartyData.locked && PartyData.bonusRules[5] == 2
                            && mapId == PartyData.bonusRules[6]
                            && bonusCount == PartyData.bonusRules[7]) {
                        applyReward();
                    }
                    return;
                } else {
                    ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).jumpToLine(((DialogBox) uiManager.getWidget("speak").getChild("ta0")).topLine + ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount());
                    ((LabelNode) uiManager.getWidget("speak").getChild("st4")).visible = false;
                }
            } else if (isPressed(65568)) {
                ((DialogBox) uiManager.getWidget("speak").getChild("ta0")).finishReveal();
                ((LabelNode) uiManager.getWidget("speak").getChild("st4")).visible = true;
            }
        }
        //更新玩家与对象的动画

        player.update();
        // This line runs every frame while the flow stays open, so targetNpc must not be null
        // here. Every path that clears it returns first.
        if (targetNpc.kind != 5) {
            if (targetNpc.type != 20 && targetNpc.type != 16)
                targetNpc.update();
            else if (targetNpc.type == 16) {
                // Type 16 targets keep running their own logic toward the player instead of a
                // plain update, and type 20 targets are frozen.
                targetNpc.think(player.posX, player.posY, player.model.scale, this.hasActiveTask());
            }
        } else
            targetNpc.blink();
    }

    /**
     * Plays the step selected by animFrame on npcs[activeEnemyIndex],
     * then updates the crop area.
     *
     * @param flagA unused
     */
    public final void updatePhaseAnimation(int flagA) {
        switch (animFrame) {
            case 7: {
                // In fightState 0 or 3, case 7 rotates the view 45 degrees on each of 10 frames
                // (450 degrees in all) before it clears the flip and returns to state 0.
                if (fightState == 0 || fightState == 3) {
                    if (animTimer < 10) {
                        animTimer++;
                        npcs[activeEnemyIndex].model.rotateView(45.0F);
                    } else {
                        npcs[activeEnemyIndex].clearFlipped();
                        changeState((byte) 0);
                        animTimer = 0;
                    }
                } else {
                    changeState((byte) 0);
                }
            }
            break;
            case 8: {
                // Cases 8 and 9 do the same thing: an idleTicks value of -20 delays the npc's next
                // idle behaviour before state 0 resumes.
                npcs[activeEnemyIndex].idleTicks = -20;
                npcs[activeEnemyIndex].setAction((byte) 0, (byte) 1, (byte) 2, true);
                changeState((byte) 0);
            }
            break;
            case 9: {
                npcs[activeEnemyIndex].idleTicks = -20;
                npcs[activeEnemyIndex].setAction((byte) 0, (byte) 1, (byte) 2, true);
                changeState((byte) 0);
            }
            break;
        }
        // The crop is applied on every call, whatever animFrame is, including values with no case.
        setCrop(inventory.originX, inventory.originY, cursorY, cameraY);
    }

    /**
     * Builds the item list shown in the "shop" widget and resets the selection.
     * For mode 1 every entry of dataTable[1] is listed and the selected item is refreshed.
     * For mode 0 the current map id (5, 23, 122, 63, 27, 83, 74, 59, 36, 43, else)
     *   picks a row of shopTable whose entries index dataTable[0].
     *
     * @param mode 0 or 1
     */
    public final void openShopMode(int mode) {
        selectedIndex2 = 0;
        scrollOffset2 = 0;
        quantity = 1;
        int amt;
        if (mode == 1) {
            // Mode 1 lists every row of dataTable[1]. Mode 0 lists only the entries of one
            // shopTable row, mapped to rows of dataTable[0].
            shopItems = new short[dataTable[1].length][];
            for (int idx = 0; idx < shopItems.length; idx++) {
                shopItems[idx] = dataTable[mode][idx];
            }
            // This needs a non-empty shopItems, since index 0 is read without a check.
            if (selectedItem == null)
                selectedItem = new ItemSlot(shopItems[selectedIndex2][0]);
            else selectedItem.setIndex(shopItems[selectedIndex2][0]);
            for (int idx = 2; idx < 7; idx++)
                ((LabelNode) uiManager.getWidget("msgbuess").getChild("st" + idx)).visible = true;

        } else if (mode == 0) {
            amt = 0;
            int idx;
            // The map id picks the shop's stock. Any map not listed uses row 10.
            if (mapId == 5)
                idx = 0;
            else if (mapId == 23)
                idx = 1;
            else if (mapId == 122)
                idx = 2;
            else if (mapId == 63)
                idx = 3;
            else if (mapId == 27)
                idx = 4;
            else if (mapId == 83)
                idx = 5;
            else if (mapId == 74)
                idx = 6;
            else if (mapId == 59)
                idx = 7;
            else if (mapId == 36)
                idx = 8;
            else if (mapId == 43)
                idx = 9;
            else
                idx = 10;
            shopItems = new short[shopTable[idx].length][];
            for (int idx2 = 0; idx2 < shopItems.length; idx2++) {
                shopItems[idx2] = dataTable[mode][shopTable[idx][idx2]];
            }
            // The st7 icon is reset to 158 for the slotCount visible rows in mode 0.
            for (int idx2 = 0; idx2 < slotCount; idx2++) {
                VisibilityNode rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx2)).getItem(0);
                rowNode.getChild("st7").setIcon((short) 158);
            }
            for (int idx2 = 2; idx2 < 7; idx2++) {
                ((LabelNode) uiManager.getWidget("msgbuess").getChild("st" + idx2)).visible = false;
            }
        }
        // cameraX2 holds the list length that sizes the ba0 scroll bar, which refreshBagPanel
        // later uses to clamp the selection.
        cameraX2 = shopItems.length;
        uiManager.getWidget("shop").getChild("ba0").index = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).setSteps(cameraX2);
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = selectedIndex2;
        Item.refreshItems();
    }

    /**
     * Refreshes the rows, description and money of the "shop" widget and shows it if hidden.
     *
     * @param mode 0 or 1, as in openShopMode
     */
    public final void refreshShopPanel(int mode) {
        ((LabelNode) uiManager.getWidget("shop").getChild("st21")).visible = false;
        ((LabelNode) uiManager.getWidget("shop").getChild("st22")).visible = false;
        ((LabelNode) uiManager.getWidget("shop").getChild("st11")).visible = true;
        ((LabelNode) uiManager.getWidget("shop").getChild("st12")).visible = false;
        for (int idx = 0; idx < slotCount; idx++) {
            VisibilityNode rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx)).getItem(0);
            // The highlighted row is selectedIndex2 - scrollOffset2, so the selection must stay
            // within scrollOffset2 .. scrollOffset2 + slotCount - 1.
            if (selectedIndex2 - scrollOffset2 == idx) {
                ((LabelNode) rowNode.getChild("st2")).visible = false;
                ((LabelNode) rowNode.getChild("st3")).visible = true;
                ((LabelNode) rowNode.getChild("st8")).visible = true;
            } else {
                ((LabelNode) rowNode.getChild("st2")).visible = true;
                ((LabelNode) rowNode.getChild("st3")).visible = false;
                ((LabelNode) rowNode.getChild("st8")).visible = false;
            }


            if (mode == 1) {
                if (selectedIndex2 - scrollOffset2 == idx) {
                    rowNode.getChild("st5").textColor = 0xffffff;
                    rowNode.getChild("st6").textColor = 0xffffff;
                    rowNode.getChild("st7").textColor = 0xffffff;
                } else {
                    rowNode.getChild("st5").textColor = 0x142e64;
                    rowNode.getChild("st6").textColor = 0x142e64;
                    rowNode.getChild("st7").textColor = 0x142e64;
                }
                // Mode 1 rows are indexed straight into dataTable[1] by the scroll position and do
                // not go through shopItems, so mode 1 assumes the list mirrors dataTable[1] order.
                // Column 7 is shown as the cap after the held count.
                rowNode.getChild("st4").setValue(dataTable[1][scrollOffset2 + idx][10]);
                rowNode.getChild("st5").setText(getText(dataTable[1][scrollOffset2 + idx][1]));
                rowNode.getChild("st6").setText(dataTable[1][scrollOffset2 + idx][9] + "");
                rowNode.getChild("st7").setText(GameState.tileCounts[scrollOffset2 + idx] + "/" + dataTable[1][scrollOffset2 + idx][7]);
            } else if (mode == 0) {
                rowNode.getChild("st5").textColor = 0x142e64;
                rowNode.getChild("st6").textColor = 0x142e64;
                rowNode.getChild("st7").textColor = 0x142e64;
                rowNode.getChild("st4").setValue(dataTable[0][shopItems[scrollOffset2 + idx][0]][15]);
                rowNode.getChild("st5").setText(getText(dataTable[0][shopItems[scrollOffset2 + idx][0]][1]) + getText(dataTable[0][shopItems[scrollOffset2 + idx][0]][2]));
                rowNode.getChild("st6").setText(dataTable[0][shopItems[scrollOffset2 + idx][0]][14] + "");
                rowNode.getChild("st7").setText(dataTable[0][shopItems[scrollOffset2 + idx][0]][4] + "");
            }
        }


        if (mode == 1) {
            uiManager.getWidget("shop").getChild("st24").setText(selectedItem.getDescription());
            uiManager.getWidget("shop").getChild("st17").setValue((short) 252);
        } else if (mode == 0) {
            for (int idx = 0; idx < slotCount; idx++) {
                VisibilityNode rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx)).getItem(0);
                rowNode.getChild("st7").setIcon((short) 158);
            }
            uiManager.getWidget("shop").getChild("st17").setValue((short) 263);
            String tem = "";
            short temid = shopItems[selectedIndex2][0];
            // Column 3 picks which pair of columns (6/7, 8/9, 10/11) fills the format string in
            // column 13. Type 3 uses the text as is.
            switch (dataTable[0][temid][3]) {
                case 0:
                    int[] temArr0 = new int[]{dataTable[0][temid][6], dataTable[0][temid][7]};
                    tem = formatTextInts(dataTable[0][temid][13], temArr0);
                    break;

                case 1:
                    int[] temArr1 = new int[]{dataTable[0][temid][8], dataTable[0][temid][9]};
                    tem = formatTextInts(dataTable[0][temid][13], temArr1);
                    break;

                case 2:
                    int[] temArr2 = new int[]{dataTable[0][temid][10], dataTable[0][temid][11]};
                    tem = formatTextInts(dataTable[0][temid][13], temArr2);
                    break;
                case 3:
                    tem = getText(dataTable[0][temid][13]);
                    break;
            }

            // A nonzero column 5 appends the name at text id 133 + column 5 followed by a
            // "dedicated" suffix. When column 5 is zero, the plain text is shown and the formatted
            // string goes unused.
            if (dataTable[0][temid][5] != 0)
                uiManager.getWidget("shop").getChild("st24").setText(tem + "，" + getText(133 + dataTable[0][temid][5]) + "专用");
            else uiManager.getWidget("shop").getChild("st24").setText(getText(dataTable[0][temid][13]));
        }
        // The score is drawn as digits from image 218. The values 7 and 8 are passed through
        // unchanged.
        uiManager.getWidget("shop").getChild("st9").setDigits((short) 218, PartyData.score + "", 7, 8);

        if (!((VisibilityNode) uiManager.getWidget("shop")).visible) {
            if (mode == 1)
                uiManager.getWidget("shop").getChild("st1").setValue((short) 66);
            else if (mode == 0)
                uiManager.getWidget("shop").getChild("st1").setValue((short) 67);

            uiManager.setWidgetVisible("shop", true);
        }
        if (selectedIndex2 < 0)
            selectedIndex2 = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = selectedIndex2;
    }

    /**
     * Recounts the list after it changed: mode 1 from PartyData.messages, mode 0 from Item.items.
     * Keeps the selection and scroll offset in range and resets the "ba0" scroll bar.
     *
     * @param mode 0 or 1, as in openShopMode
     */
    public final void refreshBagPanel(int mode) {
        quantity = 1;
        if (mode == 1) {
            // bagItems is rebuilt from PartyData.messages, one row per distinct held item.
            bagItems = new short[PartyData.messages.size()][];
            cameraX2 = bagItems.length;
            // When an item disappears and the visible window overshoots the shortened list, the
            // window and the selection move back by one together. When the window is unscrolled,
            // only the selection is pulled back from past the end.
            if (scrollOffset2 > 0 && scrollOffset2 + slotCount > cameraX2) {
                scrollOffset2--;
                selectedIndex2--;
            } else if (scrollOffset2 == 0 && selectedIndex2 >= cameraX2) selectedIndex2--;
            //如果有物品
            if (bagItems.length != 0) {
                for (int idx2 = 0; idx2 < bagItems.length; idx2++) {
                    bagItems[idx2] = dataTable[1][((ItemSlot) PartyData.messages.elementAt(idx2)).index];
                }
                // selectedIndex2 has just been clamped so that it is below the non-zero length, so
                // this read stays in range.
                if (selectedItem == null)
                    selectedItem = new ItemSlot(bagItems[selectedIndex2][0]);
                else selectedItem.setIndex(bagItems[selectedIndex2][0]);
            } else
                selectedItem = null;
            for (int idx2 = 2; idx2 < 7; idx2++)
                ((LabelNode) uiManager.getWidget("msgbuess").getChild("st" + idx2)).visible = true;
        } else if (mode == 0) {
            cameraX2 = Item.items.size();
            for (int idx2 = 2; idx2 < 7; idx2++)
                ((LabelNode) uiManager.getWidget("msgbuess").getChild("st" + idx2)).visible = false;
            if (scrollOffset2 > 0 && scrollOffset2 + slotCount > cameraX2) {
                scrollOffset2--;
                selectedIndex2--;
            } else if (scrollOffset2 == 0 && selectedIndex2 >= cameraX2) selectedIndex2--;
        }

        // An empty list can leave the selection at -1. It is raised back to 0 so the scroll bar
        // offset is never negative.
        if (selectedIndex2 < 0)
            selectedIndex2 = 0;


        uiManager.getWidget("shop").getChild("ba0").index = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).setSteps(cameraX2);
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = selectedIndex2;
    }

}
