package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameScreen3 - Item System & Inventory Manager
 */
public final class GameScreen3 extends InputController implements Tickable {

    // --- Constants & State ---
    public boolean hasChanged = false;
    public byte mapId;
    public int selectedIndex = -1;
    private int facing = 1;

    public short posX;
    public short posY;
    private short cursorY;
    private int frameCounter2;
    private int baseY;

    public static int[] defaultIds = {0, 0, 0, 0};
    
    // --- Item Tables ---
    public int[][] itemTable = {
        {13, 0, 0, 3}, {10, 0, 0, 4}, {36, 0, 0, 1}, {1, 1, 0, 1}, {46, 1, 0, 2}, 
        {47, 1, 0, 2}, {48, 1, 0, 2}, {49, 1, 0, 2}, {50, 1, 0, 1}
    };
    
    public static short[][] itemTable2 = {
        {0, 1}, {10, 0}, {13, 0}, {16, 0}, {18, 0}, {19, 0}, {24, 0}, {53, 0}, {56, 0}, 
        {59, 0}, {62, 0}, {64, 0}, {67, 0}, {68, 0}, {69, 0}
    };

    private int cellWidth = 8;
    private int cellHeight = 8;
    private ItemEntry selectedItem; // Currently selected item data
    private int selectedIndex2 = 0;
    private int quantity = 1;

    public Creature player;
    private Graphics graphics;
    private UiManager uiManager;
    public static int battleCooldown = 0;
    
    // UI Cursor & Scrolling
    private short attackPower = 3;       // Max visible items
    private short defense = 0;       // Active tab index (0-2)
    private short cursor = 0;       // Selected item index
    private short scrollOffset = 0;        // Scroll position
    private short itemCount = 0;      // Total item count
    private short[][] itemIndices;
    
    // Skill System
    private byte moveStep = 4;  // Max visible skills
    private byte menuCursor = 0;
    private byte skillPageStart = 0;
    private byte charIndex = 0; // Current character index
    private byte cursorCol = 0; // Skill count for current char

    // Menu State
    private boolean autoWalk = false;
    private byte actionId = 0;
    public static byte gameState = 0;
    private byte roleIndex = 0;


    // --- Core Item Logic ---

    /**
     * Handles input for the item menu.
     */
    public final void handleItemUse() {
        if (gameState == 3) { // Use item on party member
            if (processInput() == 1) { // Confirm
                // Heal amount is base stat times stat 5 as a percent plus stat 6 flat, with
                // integer division truncating; e.g. base 250, stat 5 = 10, stat 6 = 30 gives
                // 250*10/100 + 30 = 55.
                if (this.selectedItem.getStat((byte) 4) == 0) { // Heal HP
                    // Check HP Full
                    if (GameScreen2.heroes[roleIndex].getCurrentStat((byte) 0) >= GameScreen2.heroes[roleIndex].getBaseStat((byte) 0)) {
                        // Nothing is consumed and no heal is applied when current HP already
                        // reaches the base value; state 2 only shows the message.
                        setState((byte) 2, "气血已满,无法使用此药剂");
                        return;
                    }
                    // Apply Heal: (Max HP * Percent / 100) + Flat Value
                    GameScreen2.heroes[roleIndex].healHp(GameScreen2.heroes[roleIndex].getBaseStat((byte) 0) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                    
                } else if (this.selectedItem.getStat((byte) 4) == 1) { // Heal MP
                    // Check MP Full
                    if (GameScreen2.heroes[roleIndex].getCurrentStat((byte) 1) >= GameScreen2.heroes[roleIndex].getBaseStat((byte) 1)) {
                        setState((byte) 2, "内力已满,无法使用此药剂");
                        return;
                    }
                    // Apply Heal
                    GameScreen2.heroes[roleIndex].healMp(GameScreen2.heroes[roleIndex].getBaseStat((byte) 1) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                }
                
                // Consume Item
                GameScreen2.tileCounts[this.selectedItem.index] -= quantity;
                // The entry is dropped from the list only when the count lands exactly on zero, so
                // the quantity consumed must never overshoot the stored count; a negative count
                // leaves a stale row.
                if (GameScreen2.tileCounts[this.selectedItem.index] == 0) Hero.messages.removeElementAt(cursor);
                
                // State 6 is set before the list is rebuilt, so refreshItems and updateView see
                // the already reduced count.
                setState((byte) 6, null);
                refreshItems();
                updateView();
            }
            
        } else if (gameState == 5 && defense == 0) { // Use on whole party
            byte input = processInput();
            if (this.selectedItem.getStat((byte) 2) == 0) {
                if (input == 1) {
                    // Applies to heroes 0 to 3 with no availability check, unlike the skill menu's
                    // character switch.
                    for (int i = 0; i < 4; ++i) {
                        // Apply to All
                        if (this.selectedItem.getStat((byte) 4) == 0) {
                            GameScreen2.heroes[i].healHp(GameScreen2.heroes[i].getBaseStat((byte) 0) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                        } else if (this.selectedItem.getStat((byte) 4) == 1) {
                            GameScreen2.heroes[i].healMp(GameScreen2.heroes[i].getBaseStat((byte) 1) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                        }
                    }
                    
                    // One use on the whole party consumes the item once, not once per hero.
                    GameScreen2.tileCounts[this.selectedItem.index] -= quantity;
                    if (GameScreen2.tileCounts[this.selectedItem.index] == 0) Hero.messages.removeElementAt(cursor);
                    
                    setState((byte) 6, null);
                    refreshItems();
                    updateView();
                }
            } else if (this.selectedItem.getStat((byte) 2) == 4) {
                if (input == 1) {
                    // State 0 is set first to clear the confirm prompt before the result message
                    // replaces it.
                    setState((byte) 0, null);
                    GameScreen2.tileCounts[this.selectedItem.index] -= quantity;
                    if (GameScreen2.tileCounts[this.selectedItem.index] == 0) Hero.messages.removeElementAt(cursor);
                    
                    // Stat 4 is scaled by 1000 here; an item with stat 4 = 5 sets the cooldown to
                    // 5000.
                    battleCooldown = this.selectedItem.getStat((byte) 4) * 1000;
                    this.player.model.sprite.setAlphaFactor(0.3F);
                    setState((byte) 2, new StringBuffer().append(this.getItemName(this.selectedItem.getStat((byte) 1))).append("使用成功。").toString());
                    refreshItems();
                    updateView();
                }
            }
            
        } else if (gameState == 5 && defense == 2) { // Discard item
            if (processInput() == 1) {
                // The entry at the cursor in readyUnits is removed from allUnits; the cursor must
                // index readyUnits, so the discard tab's list must follow readyUnits order.
                Unit.allUnits.removeElement(Unit.readyUnits.elementAt(cursor));
                setState((byte) 0, null);
                refreshItems();
                updateView();
            }
        } else {
             if (gameState != 2 && gameState != 6) {
                if (gameState == 9) {
                    if (this.processInput() == 1) {
                        ((Widget) uiManager.getWidget("gameitem").getChild("ba0")).visible = true;
                        ((Widget) uiManager.getWidget("gameitem").getChild("st24")).visible = true;
                    }
                } else {
                    // Navigation & Tab Switching
                    if (isPressed(4100)) { // Up
                        // Wrapping from the top jumps to the last item and scrolls so the last
                        // page is shown.
                        if (this.cursor == 0) {
                            this.cursor = (short)(this.itemCount - 1);
                            if (this.itemCount > this.attackPower) this.scrollOffset = (short)(this.itemCount - this.attackPower);
                        } else {
                            --this.cursor;
                            // Scrolls up one row only when the cursor moves above the first
                            // visible row.
                            if (this.cursor < this.scrollOffset && this.scrollOffset > 0) --this.scrollOffset;
                        }
                        // With an empty list itemIndices has no row, so the lookup is skipped when
                        // itemCount is 0; on tab 0 the selected item follows the cursor.
                        if (this.itemCount != 0 && this.defense == 0) this.selectedItem.setIndex(this.itemIndices[this.cursor][0]);
                        this.updateView();
                    } else if (isPressed(8448)) { // Down
                        // Wrapping from the bottom returns to the first item and resets scrolling.
                        if (this.cursor == (short)(this.itemCount - 1)) {
                            this.cursor = 0;
                            this.scrollOffset = 0;
                        } else {
                            ++this.cursor;
                            // Scrolls down one row once the cursor passes the last visible row,
                            // but never past the end of the list.
                            if (this.cursor - this.scrollOffset >= this.attackPower && this.scrollOffset + this.attackPower < this.itemCount) ++this.scrollOffset;
                        }
                        if (this.itemCount != 0 && this.defense == 0) this.selectedItem.setIndex(this.itemIndices[this.cursor][0]);
                        this.updateView();
                    } else if (isPressed(16400)) { // Left -> Prev Tab
                        // Tabs cycle 0, 1, 2 with wraparound in both directions; each switch
                        // rebuilds the list.
                        if (this.defense == 0) this.defense = 2; else --this.defense;
                        this.refreshItems();
                        this.updateView();
                    } else if (isPressed(32832)) { // Right -> Next Tab
                        if (this.defense == 2) this.defense = 0; else ++this.defense;
                        this.refreshItems();
                        this.updateView();
                    } else {
                        // Actions
                        if (this.defense == 0 && this.itemCount != 0 && this.isPressed(196640)) { // Use item
                            if (this.selectedItem.getStat((byte) 2) == 0) { // Hp/Mp
                                // Stat 3 of 0 asks for a single hero target (state 3); any other
                                // value goes to a party-wide confirm (state 5).
                                if (this.selectedItem.getStat((byte) 3) == 0) {
                                    this.setState((byte) 3, null); // Select Hero
                                } else {
                                    this.setState((byte) 5, new StringBuffer().append("是否使用").append(this.getItemName(this.selectedItem.getStat((byte) 1))).toString());
                                }
                            } else if (this.selectedItem.getStat((byte) 2) == 4) { // No-encounter item
                                // A second no-encounter item is refused while the previous
                                // cooldown is still running.
                                if (battleCooldown > 0) {
                                    this.setState((byte) 2, new StringBuffer().append("玩家处于不遇敌状态，不能使用").append(this.getItemName(this.selectedItem.getStat((byte) 1))).toString());
                                } else {
                                    this.setState((byte) 5, new StringBuffer().append("是否使用").append(this.getItemName(this.selectedItem.getStat((byte) 1))).toString());
                                }
                            } else {
                                this.setState((byte) 2, "不能在非战斗场景使用");
                            }
                        } else if (this.defense == 2 && this.itemCount != 0 && this.isPressed(131072)) { // Discard
                            this.setState((byte) 5, new StringBuffer().append("是否丢弃#r").append(((Unit) Unit.readyUnits.elementAt(this.cursor)).getName()).toString());
                            
                        } else if (this.defense != 1 || this.itemCount == 0 || !this.isPressed(196640)) {
                            if (this.isPressed(262144)) { // Back
                                this.changeState((byte) 10);
                                uiManager.setWidgetVisible("gameitem", false);
                            }
                        } else {
                            // Show info text
                            new StringBuffer().append(itemGuideTable[itemIndices[cursor][0]][1]).append("：\\").toString();
                            String s1;
                            // Entry 0 of the guide gets the fixed stat glossary; other entries
                            // list their related entries.
                            if (cursor != 0) {
                                s1 = new StringBuffer().append(itemGuideTable[itemIndices[cursor][0]][1]).append("：\\      ").toString();
                                int i1 = 0;
                                int i2;
                                // Falls back to row 0 of categoryTable when no row's first value
                                // matches.
                                for (i2 = 0; i2 < BattleConfig.categoryTable.length; i2++) {
                                    if (BattleConfig.categoryTable[i2][0] == itemTable2[itemIndices[cursor][0]][0]) {
                                        i1 = i2;
                                        break;
                                    }
                                }
                                
                                i2 = BattleConfig.categoryTable[i1].length;
                                // Rows 7, 8, 11 and 12 are cut to 6 listed entries regardless of
                                // their length; the row must hold at least 7 values.
                                if (i1 == 7 || i1 == 8 || i1 == 11 || i1 == 12) i2 = 7;
                                for (int i3 = 1; i3 < i2; i3++) {
                                    // The colour tag depends on the row index; each listed entry
                                    // is then closed with #f.
                                    if (i1 == 0 || i1 == 1 || i1 == 6) s1 = new StringBuffer().append(s1).append("#v").toString();
                                    else if (i1 == 2 || i1 == 3 || i1 == 4 || i1 == 7 || i1 == 8 || i1 == 9) s1 = new StringBuffer().append(s1).append("#l").toString();
                                    else if (i1 == 5 || i1 >= 10) s1 = new StringBuffer().append(s1).append("#z").toString();
                                    s1 = new StringBuffer().append(s1).append("[").append(getItemName(itemData[0][BattleConfig.categoryTable[i1][i3]][1])).append(this.getItemName(itemData[0][BattleConfig.categoryTable[i1][i3]][2])).append("]#f\\      ").toString();
                                }
                            } else {
                                s1 = new StringBuffer().append("\\").append(itemGuideTable[itemIndices[cursor][0]][1]).append("\\      #r气血#f：就是生命力，气血越长，角色生命力就越强，气血为零的时候角色也就死掉了；").append("\\      #r内力#f：江湖侠士施展各种绝招都需要靠内力，没有内力就没有了战斗力；").append("\\      #r身法#f：身法越高，出招频率越高，战斗中当然会占有优势了，身法低了就很吃亏；").append("\\      #r攻击#f：当然就是角色的攻击力了，攻击越高，角色的技能造成的伤害也越高；").append("\\      #r暴击#f：暴击越高，打出会心一击的概率越高，能造成额外的伤害；").append("\\      #r防御#f：防御越高，敌人对我造成的伤害就会越低；").toString();
                            }
                            
                            ((Widget) uiManager.getWidget("gameitem").getChild("ba0")).visible = false;
                            ((Widget) uiManager.getWidget("gameitem").getChild("st24")).visible = false;
                            // The list widgets are hidden while state 9 shows the text, and they
                            // are made visible again on confirm.
                            this.setState((byte) 9, s1);
                        }
                    }
                }
            } else this.processInput();
        }
    }
    
    // Helper for Skill Menu

    /**
     * Opens the skill menu for the current character.
     */
    public final void openSkillMenu() {
        menuCursor = 0;
        skillPageStart = 0;
        // The skill count of the current hero becomes the list length; the cursor and page restart
        // at the top for each hero.
        cursorCol = GameScreen2.heroes[charIndex].getSkillCount();
        uiManager.setWidgetVisible("skillmenu", true);
        uiManager.getWidget("skillmenu").getChild("ba0").offset = 0;
        ((ListWidget) uiManager.getWidget("skillmenu").getChild("ba0")).setItemCount(cursorCol);
        ((ListWidget) uiManager.getWidget("skillmenu").getChild("ba0")).selected = menuCursor;
    }

    /**
     * Updates the visible rows of the skill menu.
     */
    public final void refreshSkillMenu() {
        // The portrait frame counts down from 41 by hero index, so hero 3 uses frame 38.
        uiManager.getWidget("skillmenu").getChild("st4").setFrame((short) (41 - charIndex));
        uiManager.getWidget("skillmenu").getChild("st14").setContent(GameScreen2.heroes[charIndex].getSkillInfo(GameScreen2.heroes[charIndex].skillIds[menuCursor]));
        for (int i = 0; i < moveStep; i++) {
            UiElement row = uiManager.getWidget("skillmenu").getChild(new StringBuffer().append("st").append(9 + i).toString()).getChildAt(0);
            ((Widget) row.getChild("st7")).visible = false;
            // Highlight the selected row
            if (menuCursor - skillPageStart == i) {
                ((Widget) row.getChild("st2")).visible = false;
                ((Widget) row.getChild("st3")).visible = true;
                ((Widget) row.getChild("st6")).visible = true;
            } else {
                ((Widget) row.getChild("st2")).visible = true;
                ((Widget) row.getChild("st3")).visible = false;
                ((Widget) row.getChild("st6")).visible = false;
            }
            // Rows past the skill count keep their previous text and icon; only the highlight is
            // updated for them.
            if (skillPageStart + i < cursorCol) {
                row.getChild("st5").setContent(GameScreen2.heroes[charIndex].getSkillName(GameScreen2.heroes[charIndex].skillIds[skillPageStart + i]));
                row.getChild("st4").setFrame(GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[skillPageStart + i], (byte) 15));
            }
        }
        ((ListWidget) uiManager.getWidget("skillmenu").getChild("ba0")).selected = menuCursor;
    }

    /**
     * Handles input for the skill menu.
     */
    public final void handleSkillUse() {
        if (gameState == 3) { // Target Selection
            if (processInput() == 1) { // Confirm
                // Check MP Cost
                if (GameScreen2.heroes[charIndex].consumeMp(GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 4))) {
                    // A skill heal is a pure percent of base HP with no flat part; HP is healed
                    // only if the MP cost could be paid.
                    GameScreen2.heroes[roleIndex].healHp(GameScreen2.heroes[roleIndex].getBaseStat((byte) 0) * GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 8) / 100);
                    setState((byte) 6, null);
                } else {
                    setState((byte) 2, "内力不足,无法使用该技能");
                }
                
            }
        } else if (gameState == 5) { // Use on Whole Party
            if (processInput() == 1) { // Confirm
                if (GameScreen2.heroes[charIndex].consumeMp(GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 4))) {
                    for (int i = 0; i < 4; ++i) {
                        GameScreen2.heroes[i].healHp(GameScreen2.heroes[i].getBaseStat((byte) 0) * GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 8) / 100);
                    }
                    setState((byte) 6, null);
                } else {
                    setState((byte) 2, "内力不足,无法使用该技能");
                }
            }
        } else {
            // Menu Navigation
            if (gameState == 2 || gameState == 6) {
                processInput();
            } else {
                if (isPressed(4100)) { // Up
                    // Same wrap and scroll rules as the item list, with moveStep rows visible.
                    if (this.menuCursor <= 0) {
                        this.menuCursor = (byte)(this.cursorCol - 1);
                        if (this.cursorCol > this.moveStep) this.skillPageStart = (byte)(this.cursorCol - this.moveStep);
                    } else {
                        --this.menuCursor;
                        if (this.menuCursor < this.skillPageStart && this.skillPageStart > 0) --this.skillPageStart;
                    }
                    this.refreshSkillMenu();
                } else if (isPressed(8448)) { // Down
                    if (this.menuCursor == (byte)(this.cursorCol - 1)) {
                        this.menuCursor = 0;
                        this.skillPageStart = 0;
                    } else {
                        ++this.menuCursor;
                        if (this.menuCursor - this.skillPageStart >= this.moveStep && this.skillPageStart + this.moveStep < this.cursorCol) ++this.skillPageStart;
                    }
                    this.refreshSkillMenu();
                } else if (isPressed(16400)) { // Left
                    // Prev Character
                    if (this.charIndex == 0) {
                        this.charIndex = 3;
                        while(!GameScreen2.heroes[charIndex].available) this.charIndex--;
                    } else {
                        this.charIndex--;
                        while(!GameScreen2.heroes[charIndex].available) this.charIndex--;
                    }
                    openSkillMenu();
                    refreshSkillMenu();
                } else if (isPressed(32832)) { // Right
                     // Next Character
                    if (this.charIndex == 3) {
                        // Wrapping from 3 to 0 skips the availability check, so hero 0 is taken as
                        // available.
                        this.charIndex = 0;
                    } else {
                        charIndex++;
                        while(this.charIndex <= 3 && !GameScreen2.heroes[charIndex].available) {
                            ++this.charIndex;
                            // Wraps to 0 past the last hero, so the loop ends only when an
                            // available hero is found.
                            if(this.charIndex > 3) charIndex = 0;
                        }
                    }
                    openSkillMenu();
                    refreshSkillMenu();
                } else {
                    if (isPressed(196640)) { // Confirm Skill
                        if (isSkillUsableInBattle()) { // Check Scene Usage
                             // Skill field 7 of 0 targets one hero; any other value affects the
                             // whole party.
                             if (GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 7) == 0) {
                                 this.setState((byte) 3, null); // Select Target
                             } else {
                                 this.setState((byte) 5, "是否使用技能");
                             }
                        } else {
                            this.setState((byte) 2, "非战场不能使用此技能");
                        }
                    } else if (isPressed(262144)) {
                        changeState((byte) 10);
                        uiManager.setWidgetVisible("skillmenu", false);
                    }
                }
            }
        }
    }
    
    // Only skills whose field 5 is 3 can be used from this menu
    public final boolean isSkillUsableInBattle() {
        // Only field value 3 allows use here; 0 to 2 and any other value are refused.
        switch (GameScreen2.heroes[charIndex].getSkillField(GameScreen2.heroes[charIndex].skillIds[menuCursor], (byte) 5)) {
            case 0:
            case 1:
            case 2:
                return false;
            case 3:
                return true;
            default:
                return false;
        }
    }

    // --- Save System ---
    
    /**
     * Handles the save dialog.
     */
    public final void handleSaveMenu() {
        if (gameState == 4) {
            int action = this.processInput();
            if (action == 1) { // Confirm
                // Saving runs on the next tick in state 7, so the "saving" message is drawn before
                // the save blocks.
                setState((byte) 7, "正在保存...\\请不要关闭电源");
            }
        } else {
            if (gameState == 7) {
                // If the save fails the state stays 7, so the save is retried on every call.
                if (save((byte) 0)) { // Attempt Save
                    // State 0 is set first to clear the saving message before the success message.
                    setState((byte) 0, null);
                    setState((byte) 2, "记录保存成功！");
                }
            } else if (gameState == 2) {
                 if (this.processInput() == 1) {
                    // autoWalk selects which state follows the save message, 18 instead of 10.
                    if (!autoWalk) this.changeState((byte) 10);
                    else this.changeState((byte) 18);
                }
            }
        }
    }
}
