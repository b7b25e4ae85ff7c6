package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen3 extends ScreenBase implements Tickable {
    public byte mapId;
    private byte mode;
    public int currentIndex;
    private int facing = 1;
    private short cursorY;
    private short cameraY;
    private int frameCounter2;
    public static int[] slotIds = new int[]{-1, -1, -1, -1, -1};
    public static int[] defaultIds = new int[]{0, 0, 0, 0};
    public byte currentMenu = -1;
    public int[][] itemTable = new int[][]{
        {13, 0, 0, 3}, {10, 0, 0, 4}, {36, 0, 0, 1}, {1, 1, 0, 1}, {46, 1, 0, 2}, {47, 1, 0, 2},
        {48, 1, 0, 2}, {49, 1, 0, 2}, {50, 1, 0, 1}
    };

    public static short[][] itemTable2 = new short[][] {
            {0, 1},
            {10, 0},
            {13, 0},
            {16, 0},
            {18, 0},
            {19, 0},
            {24, 0},
            {53, 0},
            {56, 0},
            {59, 0},
            {62, 0},
            {64, 0},
            {67, 0},
            {68, 0},
            {69, 0}
    };
    private int selectedIndex2 = 0;
    private int slotCount = 3;    // 显示行数
    private int quantity = 1;
    private GameState battle;
    public MapActor player;
    private SceneManager uiManager;
    private short scrollOffset = 0;
    private short itemCount = 0;
    private byte actionId = 0;
    public byte[][] cells;
    public byte[][] collisionData;
    public byte[][] attributeData;
    private short bossHp;


    // 依次写入存档槽的各条记录及设置
    public final boolean save(byte byte0) {
        // Each step returns false at the first failure and skips the rest. Records already written
        // stay in the store, so a slot can hold a mix of new and old records.
        if(!saveSlot(byte0)) {
            return false;
        }

        if(!saveUnits(byte0)) {
            return false;
        }

        if(!saveTiles(byte0)) {
            return false;
        }

        if(!saveMap(byte0)) {
            return false;
        }

        if(!saveGold(byte0)) {
            return false;
        }
        
        // The flag is set before saveSettings so the stored settings always carry true.
        GameScreen.settingsLoaded = true;
        if(!saveSettings()) {
            return false;
        }
        
        if(!GameState.saveSmsData()) {
            return false;
        }
        
        return true;
    }

    public static final boolean saveSettings() {
        byte abyte0[] = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeBoolean(GameScreen.settingsLoaded);
            dataoutputstream.writeByte(GameScreen.musicLevel);
            dataoutputstream.writeShort(GameScreen.sfxLevel);
            dataoutputstream.writeShort(GameScreen.quality);
            dataoutputstream.close();
            abyte0 = output.toByteArray();
            RecordStore recordstore;
            (recordstore = RecordStore.openRecordStore("wl_2_con", false)).setRecord(1, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
        } catch(RecordStoreNotFoundException recordstorenotfoundexception) {
            try {
                RecordStore recordstore;
                (recordstore = RecordStore.openRecordStore("wl_2_con", true)).addRecord(abyte0, 0, abyte0.length);
                recordstore.closeRecordStore();
            } catch(Exception exception1) {
                exception1.printStackTrace();
                return false;
            }
            recordstorenotfoundexception.printStackTrace();
            
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
        
        return true;
    }

    // 存储游戏状态（记录 1）
    public final boolean saveSlot(byte byte0) {
        byte abyte0[] = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeByte(mode);
            dataoutputstream.writeByte(mapId);
            dataoutputstream.writeByte(currentIndex);
            // The leader position is stored as two shorts, so tile coordinates must fit in
            // -32768..32767.
            System.out.println(" _leader.tileX = " + player.tileX + " _leader.tileY = " + player.tileY);
            dataoutputstream.writeShort(player.tileX);
            dataoutputstream.writeShort(player.tileY);
            // 单位数据
            for(int i = 0; i < GameState.heroes.length; i++) {
                dataoutputstream.writeByte(GameState.heroes[i].level);
                dataoutputstream.writeByte(GameState.heroes[i].status);
                dataoutputstream.writeBoolean(GameState.heroes[i].active);
                dataoutputstream.writeInt(GameState.heroes[i].stats[0]);
                dataoutputstream.writeInt(GameState.heroes[i].stats[1]);
                dataoutputstream.writeInt(GameState.heroes[i].exp);
            }
            for(int i = 0; i < GameState.tileCounts.length; i++) {
                dataoutputstream.writeShort(GameState.tileCounts[i]);
            }
            // Only column 1 of itemTable2 is saved. Column 0 is fixed by the table above and is
            // not written.
            for(int i = 0; i < itemTable2.length; i++)
                dataoutputstream.writeShort(itemTable2[i][1]);
            
            dataoutputstream.close();
            abyte0 = output.toByteArray();
            RecordStore recordstore = null;
            if(byte0 == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(byte0 == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            recordstore.setRecord(1, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
        } catch(RecordStoreNotFoundException recordstorenotfoundexception) {
            try {
                RecordStore recordstore = null;
                if(byte0 == 0)
                    recordstore = RecordStore.openRecordStore("wl_2_rms1", true);
                else
                if(byte0 == 1)
                    recordstore = RecordStore.openRecordStore("wl_2_rms2", true);
                recordstore.addRecord(abyte0, 0, abyte0.length);
                recordstore.closeRecordStore();
            } catch(Exception recordstore) {
                recordstore.printStackTrace();
                return false;
            }
            recordstorenotfoundexception.printStackTrace();
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

    // 存储物品列表（记录 2）
    public final boolean saveUnits(byte byte0) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeShort(Item.items.size());
            for(int i = 0; i < Item.items.size(); i++) {
                Item item = (Item)Item.items.elementAt(i);
                dataoutputstream.writeShort(item.id);
                dataoutputstream.writeShort(item.level);
                dataoutputstream.writeShort(item.hp);
                dataoutputstream.writeShort(item.mp);
                dataoutputstream.writeShort(item.atk);
                dataoutputstream.writeShort(item.def);
                dataoutputstream.writeByte(item.kind);
                dataoutputstream.writeByte(item.count);
                dataoutputstream.writeInt(item.value);
            }
            // itemCounter and all five slotIds follow the item list. An id of -1 in slotIds is
            // stored as is.
            dataoutputstream.writeInt(Item.itemCounter);
            for(int i = 0; i < slotIds.length; i++)
                dataoutputstream.writeInt(slotIds[i]);
            dataoutputstream.close();
            byte abyte0[] = output.toByteArray();
            recordstore = null;
            if(byte0 == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(byte0 == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // With fewer than 2 records the block is appended, which only lands on id 2 when
            // record 1 already exists.
            if(recordstore.getNumRecords() < 2)
                recordstore.addRecord(abyte0, 0, abyte0.length);
            else
                recordstore.setRecord(2, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存档记录 3
    public final boolean saveTiles(byte byte0) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(output);
            // Each row is written as a length byte followed by its bytes, and a null row is
            // written as the single byte -1. The length goes through writeByte, so a row of 255
            // entries would read back as -1. Rows must stay at 127 entries or fewer to keep the
            // marker unambiguous.
            for(int i = 0; i < cells.length; i++)
                if(cells[i] != null) {
                    dataoutputstream.writeByte(cells[i].length);
                    for(int j = 0; j < cells[i].length; j++)
                        dataoutputstream.writeByte(cells[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            for(int i = 0; i < collisionData.length; i++)
                if(collisionData[i] != null) {
                    dataoutputstream.writeByte(collisionData[i].length);
                    for(int j = 0; j < collisionData[i].length; j++)
                        dataoutputstream.writeByte(collisionData[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            for(int i = 0; i < attributeData.length; i++)
                if(attributeData[i] != null) {
                    dataoutputstream.writeByte(attributeData[i].length);
                    for(int j = 0; j < attributeData[i].length; j++)
                        dataoutputstream.writeByte(attributeData[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            // Column 2 of each itemTable row is stored as one byte, so values must fit in
            // -128..127.
            for(int i = 0; i < itemTable.length; i++)
                dataoutputstream.writeByte(itemTable[i][2]);

            // Only column 1 of each World2 table row is saved, as an int.
            for(int i = 0; i < World2.enemyLevels.length; i++)
                dataoutputstream.writeInt(World2.enemyLevels[i][1]);
            for(int i = 0; i < World2.dialogueLines.length; i++)
                dataoutputstream.writeInt(World2.dialogueLines[i][1]);
            
            dataoutputstream.writeInt(World2.worldTimer);
            dataoutputstream.writeInt(World2.worldFlags);
            dataoutputstream.writeInt(World2.worldCounter);
            dataoutputstream.writeInt(PartyData.bestScore);
            dataoutputstream.writeLong(SaveData.totalPlayTime);
            dataoutputstream.writeLong(SaveData.sessionTime);
            dataoutputstream.writeInt(Item.coinCount);
            dataoutputstream.writeInt(Item.runCount);
            dataoutputstream.writeInt(Item.stepCount);
            dataoutputstream.writeInt(PartyData.timer);
            // Column 7 of rowTable is the shop availability flag tested in refreshGameItems. It is
            // stored per row as a short.
            for(int i = 0; i < rowTable.length; i++)
                dataoutputstream.writeShort(rowTable[i][7]);

            dataoutputstream.close();
            byte abyte0[] = output.toByteArray();
            recordstore = null;
            if(byte0 == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(byte0 == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // With fewer than 3 records the block is appended, which relies on records 1 and 2
            // being written first in the same save.
            if(recordstore.getNumRecords() < 3)
                recordstore.addRecord(abyte0, 0, abyte0.length);
            else
                recordstore.setRecord(3, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存档记录 4
    public final boolean saveMap(byte byte0) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(output);
            // This uses the same length-prefixed layout as saveTiles, with -1 marking a null
            // entry.
            for(int i = 0; i < battle.records.length; i++)
                if(battle.records[i] == null) {
                    dataoutputstream.writeByte(-1);
                } else {
                    dataoutputstream.writeByte(battle.records[i].length);
                    for(int j = 0; j < battle.records[i].length; j++)
                        dataoutputstream.writeByte(battle.records[i][j]);
                }

            dataoutputstream.writeByte(currentMenu);
            dataoutputstream.writeBoolean(PartyData.locked);
            // Exactly 10 bonus rules are written, so PartyData.bonusRules needs at least 10
            // entries.
            for(int i = 0; i < 10; i++)
                dataoutputstream.writeInt(PartyData.bonusRules[i]);

            dataoutputstream.writeInt(PartyData.bonusCount);
            dataoutputstream.writeInt(PartyData.lastTick);
            dataoutputstream.writeInt(PartyData.flags);
            dataoutputstream.close();
            byte abyte0[] = output.toByteArray();
            recordstore = null;
            if(byte0 == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(byte0 == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // With fewer than 4 records the block is appended as the fourth record.
            if(recordstore.getNumRecords() < 4)
                recordstore.addRecord(abyte0, 0, abyte0.length);
            else
                recordstore.setRecord(4, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存储得分（记录 5）
    public final boolean saveGold(byte byte0) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeInt(PartyData.score);
            dataoutputstream.close();
            byte abyte0[] = output.toByteArray();
            recordstore = null;
            if(byte0 == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(byte0 == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // With fewer than 5 records the score is appended as the fifth record.
            if(recordstore.getNumRecords() < 5)
                recordstore.addRecord(abyte0, 0, abyte0.length);
            else
                recordstore.setRecord(5, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /** 设置商店默认道具状态 ***/
    private void setupGameItems() {
        // bossHp acts as the selected shop row here. It and scrollOffset both restart at the top.
        scrollOffset = 0;
        bossHp = 0;

        // 初始装备，根据英雄等级自动调整
        for (int i = 0; i < 4; i++) {
            int level;
            if (GameState.heroes[i].level < 10) {
                level = 0;
            } else if (GameState.heroes[i].level < 15) {
                level = 1;
            } else if (GameState.heroes[i].level < 20) {
                level = 2;
            } else if (GameState.heroes[i].level < 25) {
                level = 3;
            } else if (GameState.heroes[i].level < 30) {
                level = 4;
            } else if (GameState.heroes[i].level < 35) {
                level = 5;
            } else if (GameState.heroes[i].level < 40) {
                level = 6;
            } else if (GameState.heroes[i].level < 45) {
                level = 7;
            } else if (GameState.heroes[i].level < 50) {
                level = 8;
            } else {
                level = 9;
            }

            // The tier is kept in defaultIds[i]. refreshGameItems compares it with slotIds to show
            // a row as already bought.
            defaultIds[i] = level;
            // Each hero owns a block of 36 ids. For example, hero 1 at tier 2 gives 36 * 1 + 2 =
            // 38. The result must stay below 300 to be read from itemData.
            rowTable[i][1] = (short) (36 * i + level); // 跟等级设置默认装备
            // 图标
            rowTable[i][5] = itemData[0][rowTable[i][1]][15];
        }

        // 复原商店控件参数
        uiManager.getWidget("gameitem").findChild("st1").setTextColor((short) 286);
        uiManager.getWidget("gameitem").findChild("st1").setValue((short) 85);
        uiManager.getWidget("gameitem").findChild("st2").setTextColor((short) 85);
        uiManager.getWidget("gameitem").findChild("st15").setSize((short) 122);
        uiManager.getWidget("gameitem").findChild("st16").setSize((short) 209);
        uiManager.getWidget("gameitem").findChild("st16").setTextColor((short) 254);

        // Labels st5 to st14 are hidden here; the list rows are drawn by refreshGameItems.
        for (int i = 5; i < 15; i++) {
            ((LabelNode) uiManager.getWidget("gameitem").findChild("st" + i)).visible = false;
        }
        ((LabelNode) uiManager.getWidget("gameitem").findChild("st25")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").findChild("st26")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").findChild("st27")).visible = false;

        // The scroll bar gets one step per rowTable row and starts at the selected row.
        itemCount = (short) rowTable.length;
        uiManager.getWidget("gameitem").findChild("ba0").value = 0;
        ((AnimatedSprite) uiManager.getWidget("gameitem").findChild("ba0")).setSteps(itemCount);
        ((AnimatedSprite) uiManager.getWidget("gameitem").findChild("ba0")).offset = bossHp;
        uiManager.setWidgetVisible("gameitem", true);
    }

    /** 刷新页面显示的内容，道具，状态等信息 ***/
    private void refreshGameItems() {
        ((LabelNode) uiManager.getWidget("gameitem").findChild("st20")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").findChild("st21")).visible = false;

        // Rows scrollOffset to scrollOffset + slotCount - 1 are read from rowTable, so
        // scrollOffset + slotCount must not exceed rowTable.length.
        for (int i = 0; i < slotCount; i++) { // 更新列表各行
            // Screen row i uses label st(17 + i). With slotCount 3 that is st17 to st19.
            VisibilityNode row = (uiManager.getWidget("gameitem").findChild("st" + (17 + i))).getChild(0);

            // 选中行高亮
            if (bossHp - scrollOffset == i) {
                ((LabelNode) row.findChild("st2")).visible = false;
                ((LabelNode) row.findChild("st3")).visible = true;
                ((LabelNode) row.findChild("st7")).visible = true;
            } else {
                ((LabelNode) row.findChild("st2")).visible = true;
                ((LabelNode) row.findChild("st3")).visible = false;
                ((LabelNode) row.findChild("st7")).visible = false;
            }

            // 图标
            row.findChild("st4").setValues(rowTable[scrollOffset + i][5], rowTable[scrollOffset + i][6], (short) -1);

            // Ids below 300 index into itemData[0] and take their name and color from it. Larger
            // ids are passed straight to itemName.
            if (rowTable[scrollOffset + i][1] < 300) {
                // The name color comes from itemData field 4: up to 20, up to 40, or above 40.
                if (itemData[0][rowTable[scrollOffset + i][1]][4] <= 20) {
                    row.findChild("st5").color = 27655;
                } else if (itemData[0][rowTable[scrollOffset + i][1]][4] <= 40) {
                    row.findChild("st5").color = 148177;
                } else {
                    row.findChild("st5").color = 5702063;
                }
                // 文字颜色
                if (bossHp - scrollOffset == i) {
                    row.findChild("st6").color = 16777215;
                } else {
                    row.findChild("st6").color = 1322596;
                }
                // 名称
                row.findChild("st5").setText(itemName(itemData[0][rowTable[scrollOffset + i][1]][1])
                        + itemName(itemData[0][rowTable[scrollOffset + i][1]][2]));
            } else {
                // 文字颜色
                if (bossHp - scrollOffset == i) {
                    row.findChild("st5").color = 16777215;
                    row.findChild("st6").color = 16777215;
                } else {
                    row.findChild("st5").color = 1322596;
                    row.findChild("st6").color = 1322596;
                }
                if (rowTable[scrollOffset + i][1] == 413) {
                    row.findChild("st5").color = 16776983;
                }
                row.findChild("st5").setText(itemName(rowTable[scrollOffset + i][1]));
            }
            // 购买显示标志
            if (rowTable[scrollOffset + i][7] == 1) {
                // The flags are checked in order, and the first match wins. Row 7 shows "on" once
                // GameState.bought is set. Rows 5 and 6 show sold out at fixed score thresholds.
                // Rows 0 to 4 show sold out when the slot id equals the hero's default tier.
                if (scrollOffset + i == 7 && GameState.bought) {
                    (row.findChild("st6")).setText("开启");
                } else if ((scrollOffset + i == 6 && PartyData.score >= 89999)
                        || (scrollOffset + i == 5 && PartyData.score >= 96999)
                        || (scrollOffset + i == 0 && slotIds[0] == defaultIds[0])
                        || (scrollOffset + i == 1 && slotIds[1] == defaultIds[1])
                        || (scrollOffset + i == 2 && slotIds[2] == defaultIds[2])
                        || (scrollOffset + i == 3 && slotIds[3] == defaultIds[3])
                        || (scrollOffset + i == 4 && slotIds[4] == defaultIds[0])
                ) {
                    (row.findChild("st6")).setText("断货");
                } else if (scrollOffset + i < 5) {
                    (row.findChild("st6")).setText(rowTable[scrollOffset + i][4] + "金");
                } else {
                    (row.findChild("st6")).setText(rowTable[scrollOffset + i][4] + "元");
                }
            } else {
                (row.findChild("st6")).setText("断货");
            }
        }

        // The detail line describes the selected row, bossHp. For an unavailable row only 1 to 3
        // set a message; other rows keep their previous text.
        if (rowTable[bossHp][7] == 1) {
            if (bossHp == 7 && GameState.bought) {
                (uiManager.getWidget("gameitem").findChild("st23")).setText("双倍经验已开启");
            } else if ((bossHp == 0 && slotIds[0] == defaultIds[0])
                    || (bossHp == 1 && slotIds[1] == defaultIds[1])
                    || (bossHp == 2 && slotIds[2] == defaultIds[2])
                    || (bossHp == 3 && slotIds[3] == defaultIds[3])
                    || (bossHp == 4 && slotIds[4] == defaultIds[0])
            ) {
                (uiManager.getWidget("gameitem").findChild("st23")).setText("已购买");
            } else {
                (uiManager.getWidget("gameitem").findChild("st23"))
                        .setText(itemName(rowTable[bossHp][3]));
            }
        } else if (bossHp == 1) {
            (uiManager.getWidget("gameitem").findChild("st23")).setText("白练真加入后方可购买");
        } else if (bossHp == 2) {
            (uiManager.getWidget("gameitem").findChild("st23")).setText("丁云加入后方可购买");
        } else if (bossHp == 3) {
            (uiManager.getWidget("gameitem").findChild("st23")).setText("任长空加入后方可购买");
        }

        ((AnimatedSprite) uiManager.getWidget("gameitem").findChild("ba0")).offset = bossHp;
    }
}
