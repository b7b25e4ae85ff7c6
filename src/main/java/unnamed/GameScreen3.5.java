package unnamed;
import java.util.Vector;

public final class GameScreen3 extends ScreenBase implements Tickable {
    
    public boolean active = false;
    private UiManager uiManager;
    public int menuIndex;
    
    // Equipment Screen Fields
    private Vector equipmentList = null;
    private short cursorIndex = 0;
    private short category = 0;
    private short charIndex = 0;
    private byte cursorCol = 0;
    public static final byte CATEGORY_WEAPON = 0;
    public static final byte CATEGORY_SUIT = 3;
    
    // Item Menu Fields
    public static short[][] itemTable2 = { { 0, 1 }, { 10, 0 }, { 13, 0 }, { 16, 0 }, { 18, 0 }, { 19, 0 }, { 24, 0 }, { 53, 0 }, { 56, 0 }, { 59, 0 }, { 62, 0 }, { 64, 0 }, { 67, 0 }, { 68, 0 }, { 69, 0 } };
    private ItemEntry selectedItem;
    private int selectedIndex2 = 0;
    private int quantity = 1;
    
    public final void handleKey() {
        if (gameState == 8) { // EQUIP SUBMENU
            if (processInput() == 1) {
                // Stat 4 of the highlighted unit is compared against the hero's mp field; when it
                // is larger, a message opens and nothing is equipped.
                if (((Unit)equipmentList.elementAt(cursorIndex)).getStat((byte) 4) > GameScreen2.heroes[charIndex].mp) {
                    setState((byte)2, "等级不够，无法装备" + ((Unit)equipmentList.elementAt(cursorIndex)).getTitle()); 
                    return;
                }
                // A highlighted unit with a nonzero team clears the slot for this category, and
                // one with team 0 is equipped into it.
                if (((Unit)equipmentList.elementAt(cursorIndex)).team != 0) {
                    GameScreen2.heroes[charIndex].equip(null, category);
                } else {
                    GameScreen2.heroes[charIndex].equip((Unit)equipmentList.elementAt(cursorIndex), category);
                }
                refreshEquipment2();
                setState((byte)0, null);
            }
            return;
        }
        
        if (gameState == 2) { // MESSAGE
             processInput();
             return;
        }
        
        if (isPressed(4100)) { // previous category
            // Deselect current
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0")).visible = true;
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1")).visible = false;
            
            // Categories cycle through 0..3 in both directions; the widget index is 34 + category,
            // so st34..st37 must exist.
            if (category <= CATEGORY_WEAPON) {
                category = CATEGORY_SUIT;
            } else {
                category--;
            }
            
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1")).visible = true;
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0")).visible = false;
            
            refreshEquipment2();
        } else if (isPressed(8448)) { // next category
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0")).visible = true;
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1")).visible = false;
            
            if (category >= CATEGORY_SUIT) {
                category = CATEGORY_WEAPON;
            } else {
                category++;
            }

            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1")).visible = true;
            ((Widget)uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0")).visible = false;
            
            refreshEquipment2();
        } else if (isPressed(16400)) { // previous hero
             if (charIndex == 0) {
                 charIndex = 3;
                 // Wrapping from 0 starts at slot 3 and steps down past heroes whose finished flag
                 // is false; nothing stops at 0, so at least one finished hero must exist at or
                 // below the start or the index goes negative.
                 while (!GameScreen2.heroes[charIndex].finished) {
                     charIndex--;
                 }
             } else {
                 charIndex--;
                 // Same downward scan as the wrap branch: it assumes some hero below the current
                 // one is finished, otherwise charIndex drops below 0 and the array access fails.
                 while (!GameScreen2.heroes[charIndex].finished) {
                     charIndex--;
                 }
             }
             showEquipment();
             refreshEquipment2();
        } else if (isPressed(32832)) { // next hero
             // From slot 3 the index goes straight to 0 without checking the finished flag of hero
             // 0.
             if (charIndex >= 3) {
                 charIndex = 0;
             } else {
                 charIndex++;
                 // Stepping forward past heroes not yet finished wraps to 0 when it passes 3; with
                 // no finished hero anywhere this loop never ends.
                 while (charIndex <= 3 && !GameScreen2.heroes[charIndex].finished) {
                     charIndex++;
                     if (charIndex > 3) charIndex = 0;
                 }
             }
             showEquipment();
             refreshEquipment2();
        } else if (isPressed(196640)) { // SELECT
            // Open equip list
            if (equipmentList == null) {
                equipmentList = new Vector();
            } else {
                equipmentList.removeAllElements();
            }
            for (int i = 0; i < Unit.allUnits.size(); i++) {
                Unit u = (Unit)Unit.allUnits.elementAt(i);
                // A unit is listed when stat 5 is 0 or equals charIndex + 1 (e.g. hero 2 matches
                // 3), and stat 3 equals the current category.
                if ((u.getStat((byte) 5) == charIndex + 1 || u.getStat((byte) 5) == 0) && u.getStat((byte) 3) == category) {
                    // Category 3 units also need team 0 or team 4 * charIndex + 4, e.g. 12 for
                    // hero 2; other categories skip this check.
                    if (u.getStat((byte) 3) != CATEGORY_SUIT || u.team == 0 || u.team == 4 * charIndex + 4) {
                        equipmentList.addElement(u);
                    }
                }
            }
            setState((byte)8, null); // Open equip submenu
        } else if (isPressed(262144)) { // leave the equipment screen
            switchMode((byte)10);
            uiManager.setWidgetVisible("gameequip", false);
        }
    }

    
    public final void refreshItems() {
        // Cursor and scroll reset on each refresh, so a shorter list can never leave them out of
        // range.
        cursor = 0;
        scrollOffset = 0;
        if (this.defense == 0) { // Items
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)265);
            ((Widget)uiManager.getWidget("gameitem").getChild("st16")).visible = true;
            // One row per entry in PlayerData.messages; each row is the sceneData[1] record at
            // that entry's index.
            itemIndices = new short[PlayerData.messages.size()][];
            if (itemIndices.length == 0) {
                this.selectedItem = null;
                this.itemCount = 0;
            } else {
                for (int i = 0; i < itemIndices.length; i++) {
                    this.itemIndices[i] = sceneData[1][((ItemEntry)PlayerData.messages.elementAt(i)).index];
                }
                // selectedIndex2 is never changed in this class, so this always reads row 0, which
                // exists because the list is not empty here.
                if (this.selectedItem == null) {
                    this.selectedItem = new ItemEntry(this.itemIndices[selectedIndex2][0]);
                } else {
                    this.selectedItem.setIndex(this.itemIndices[selectedIndex2][0]);
                }
                this.itemCount = (short)itemIndices.length;
            }
        } else if (this.defense == 2) { // Units
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)264);
            ((Widget)uiManager.getWidget("gameitem").getChild("st16")).visible = false;
            Unit.refreshReady();
            this.itemCount = (short)Unit.readyUnits.size();
        } else if (this.defense == 1) {
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)265);
            ((Widget)uiManager.getWidget("gameitem").getChild("st16")).visible = false;
            this.itemCount = 0;
            // The first pass counts itemTable2 rows whose second column is 1; the table as shown
            // has only row 0 marked, giving one entry.
            for (int i = 0; i < itemTable2.length; i++) {
                if (itemTable2[i][1] == 1) {
                    this.itemCount++;
                }
            }
            this.itemIndices = new short[this.itemCount][1];
            int idx = 0;
            for (int i = 0; i < itemTable2.length; i++) {
                if (itemTable2[i][1] == 1) {
                    // Rows store the itemTable2 position, not its first column, and that position
                    // then indexes itemGuideTable.
                    this.itemIndices[idx][0] = (short)i;
                    idx++;
                }
            }
        }
        uiManager.setWidgetVisible("gameitem", true);
        uiManager.getWidget("gameitem").getChild("ba0").frame = 0;
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).setSteps(this.itemCount);
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).offset = cursor;
    }
    
    public final void updateView() {
        ((Layer)uiManager.getWidget("gameitem").getChild("st20").getLayer(0)).visible = false;
        ((Layer)uiManager.getWidget("gameitem").getChild("st21").getLayer(0)).visible = false;
        Layer layer;
        for (int i2 = 0; i2 < 3; i2++) {
            // Exactly one of tabs st9..st11 shows, chosen by defense 0, 1 or 2.
            if (this.defense == i2) {
                ((Widget)uiManager.getWidget("gameitem").getChild("st" + (9 + i2))).visible = true;
            } else {
                ((Widget)uiManager.getWidget("gameitem").getChild("st" + (9 + i2))).visible = false;
            }
        }
        // Empty lists blank every slot and the description; in units mode the capacity line still
        // shows 0 out of Unit.maxLevel.
        if (this.itemCount == 0) {
            if (this.defense == 2) {
                ((Widget)uiManager.getWidget("gameitem").getChild("st27")).visible = true;
                uiManager.getWidget("gameitem").getChild("st27").setText("容量:" + this.itemCount + '/' + Unit.maxLevel);
            }
            for (int i2 = 0; i2 < this.slotCount; i2++) {
                layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
                ((Widget)layer.getChild("st2")).visible = true;
                ((Widget)layer.getChild("st3")).visible = false;
                ((Widget)layer.getChild("st7")).visible = false;
                layer.getChild("st4").setImage((short)(-1));
                layer.getChild("st5").setText("");
                layer.getChild("st6").setText("");
            }
            uiManager.getWidget("gameitem").getChild("st23").setText("");
            return;
        }
        for (int i2 = 0; i2 < this.slotCount; i2++) {
            layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
            // cursor - scrollOffset is the visible slot holding the highlight; with 3 slots,
            // cursor 4 and offset 2 highlight slot 2.
            if (this.cursor - this.scrollOffset == i2) {
                ((Widget)layer.getChild("st2")).visible = false;
                ((Widget)layer.getChild("st3")).visible = true;
                ((Widget)layer.getChild("st7")).visible = true;
            } else {
                ((Widget)layer.getChild("st2")).visible = true;
                ((Widget)layer.getChild("st3")).visible = false;
                ((Widget)layer.getChild("st7")).visible = false;
            }
        }
        for (int i2 = 0; i2 < this.slotCount; i2++) {
            layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
            // Slots beyond itemCount are blanked, so lists shorter than slotCount don't show stale
            // rows.
            if (i2 < this.itemCount) {
                if (this.defense == 0) {
                    // Column 10 of the sceneData[1] record is the icon and column 1 is the text id
                    // for the name.
                    layer.getChild("st4").setImage(sceneData[1][this.itemIndices[this.scrollOffset + i2][0]][10]);
                    if (this.cursor - this.scrollOffset == i2) {
                        layer.getChild("st5").textColor = 16777215;
                        layer.getChild("st6").textColor = 16777215;
                    } else {
                        layer.getChild("st5").textColor = 1322596;
                        layer.getChild("st6").textColor = 1322596;
                    }
                    layer.getChild("st5").setText(getText(sceneData[1][this.itemIndices[this.scrollOffset + i2][0]][1]));
                    // The count shown comes from GameScreen2.tileCounts at the item's sceneData
                    // index, not from the item list.
                    layer.getChild("st6").setText("" + GameScreen2.tileCounts[this.itemIndices[this.scrollOffset + i2][0]]);
                } else if (this.defense == 2) {
                    final Unit u = (Unit)Unit.readyUnits.elementAt(this.scrollOffset + i2);
                    layer.getChild("st4").setImage(u.getStat((byte) 15));
                    // For kind 0, colour depends on stat 3 and stat 5; for other kinds, stat 4 is
                    // bucketed at 20 and 40.
                    if (u.kind == 0) {
                        if (u.getStat((byte) 3) == 3) {
                            if (u.getStat((byte) 5) == 0) {
                                layer.getChild("st5").textColor = 5702063;
                            } else {
                                layer.getChild("st5").textColor = 148177;
                            }
                        } else {
                            layer.getChild("st5").textColor = 1322596;
                        }
                    } else if (u.getStat((byte) 4) <= 20) {
                        layer.getChild("st5").textColor = 27655;
                    } else if (u.getStat((byte) 4) <= 40) {
                        layer.getChild("st5").textColor = 148177;
                    } else {
                        layer.getChild("st5").textColor = 5702063;
                    }
                    layer.getChild("st5").setText(u.getTitle());
                    layer.getChild("st6").setText("");
                    // The description is always the cursor's unit, so it is rewritten for every
                    // filled slot but always ends the same.
                    uiManager.getWidget("gameitem").getChild("st23").setText(((Unit) Unit.readyUnits.elementAt(this.cursor)).getDamageText());
                } else if (this.defense == 1) {
                    if (this.cursor - this.scrollOffset == i2) {
                        layer.getChild("st5").textColor = 16777215;
                    } else {
                        layer.getChild("st5").textColor = 1322596;
                    }
                    layer.getChild("st4").setImage((short)273);
                    layer.getChild("st5").setText(itemGuideTable[this.itemIndices[this.scrollOffset + i2][0]][0]);
                    layer.getChild("st6").setText("");
                    uiManager.getWidget("gameitem").getChild("st23").setText(itemGuideTable[this.itemIndices[this.cursor][0]][1]);
                }
            } else {
                layer.getChild("st4").setImage((short)(-1));
                layer.getChild("st5").setText("");
                layer.getChild("st6").setText("");
            }
        }
        if (this.selectedItem != null && this.defense == 0) {
            if (this.selectedItem != null) {
                uiManager.getWidget("gameitem").getChild("st23").setText(this.selectedItem.getDescription());
            } else {
                uiManager.getWidget("gameitem").getChild("st23").setText("");
            }
        }
        if (this.defense == 0) {
            uiManager.getWidget("gameitem").getChild("st25").setValue((short)218, "" + PlayerData.score, 7, 8);
            ((Widget)uiManager.getWidget("gameitem").getChild("st25")).visible = true;
            ((Widget)uiManager.getWidget("gameitem").getChild("st26")).visible = true;
            ((Widget)uiManager.getWidget("gameitem").getChild("st27")).visible = false;
        }
        else if (this.defense == 2) {
            ((Widget)uiManager.getWidget("gameitem").getChild("st25")).visible = false;
            ((Widget)uiManager.getWidget("gameitem").getChild("st26")).visible = false;
            ((Widget)uiManager.getWidget("gameitem").getChild("st27")).visible = true;
            uiManager.getWidget("gameitem").getChild("st27").setText("容量:" + this.itemCount + '/' + Unit.maxLevel);
        }
        else {
            ((Widget)uiManager.getWidget("gameitem").getChild("st25")).visible = false;
            ((Widget)uiManager.getWidget("gameitem").getChild("st26")).visible = false;
            ((Widget)uiManager.getWidget("gameitem").getChild("st27")).visible = false;
        }
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).offset = this.cursor;
    }
    
    public static byte gameState = 0;
    private byte actionId = 0;
    private byte subMode = 0;
    private short defense = 0;
    private short cursor = 0;
    private short itemCount = 0;
    private short[][] itemIndices;
    private int slotCount = 3;
    private short scrollOffset = 0;
    private int facing = 1;
    private int frameCounter2;

}
