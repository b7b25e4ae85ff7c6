package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Image2D;

public final class GameScreen3 extends InputController implements Tickable {
    public boolean hasChanged = false;
    public byte mapId;
    private byte mode;
    public int currentIndex = -1;
    public int selectedIndex;
    private int facing = 1;
    public short posX;
    public short posY;
    private short cameraY;
    private int frameCounter2;
    private int baseY;
    private int[] edgeOffsets = {0, 0, 0, 0};
    public static int[] defaultIds = {0, 0, 0, 0};
    public byte currentMenu = -1;
    public int[][] itemTable = {{13, 0, 0, 3},
                                {10, 0, 0, 4},
                                {36, 0, 0, 1},
                                {1, 1, 0, 1},
                                {46, 1, 0, 2},
                                {47, 1, 0, 2},
                                {48, 1, 0, 2},
                                {49, 1, 0, 2},
                                {50, 1, 0, 1}
    };

    public final byte processInput() {
        switch (gameState) {
            case 1:
                if (quantity < 10) {
                    uiManager.getWidget("msgbuess").getChild("st2").getChild("0" + quantity);
                } else {
                    uiManager.getWidget("msgbuess").getChild("st2").getChild("" + quantity);
                }
                break;
            case 2: // 显示消息(确认)
            case 6:
                if (maxTurns <= 0) {
                    ((Widget) (uiManager.getWidget("msgwarm").getChild("st1"))).checked = true;
                    // maxTurns counts down once per call, so the confirm key is ignored for the
                    // first frames after the message opens.
                    if (isPressed(458784)) {
                        setState((byte) 0, null);
                        return 1;
                    }
                } else {
                    maxTurns--;
                }
                break;
            case 3:
                if (isPressed(4100)) {
                    if (roleIndex == 0) {
                        roleIndex = 3;
                        // Wrapping from 0 to 3 then stepping down to the last living hero; if no
                        // hero is alive, roleIndex goes negative and the array access throws.
                        while (GameScreen2.heroes[roleIndex].alive == false)
                            roleIndex--;
                    } else {
                        roleIndex--;
                        while (GameScreen2.heroes[roleIndex].alive == false)
                            roleIndex--;
                    }

                    for (int idx = 0; idx < GameScreen2.heroes.length; idx++) {
                        if (idx == roleIndex) {
                            ((Widget) (uiManager.getWidget("msgrole").getChild("st" + (6 + idx)))).checked = true;
                        } else {
                            ((Widget) (uiManager.getWidget("msgrole").getChild("st" + (6 + idx)))).checked = false;
                        }
                    }
                } else if (isPressed(8448)) {
                    // Wrapping from 3 to 0 does not check that hero 0 is alive.
                    if (roleIndex == 3) {
                        roleIndex = 0;
                    } else {
                        roleIndex++;
                        // Moves forward past dead heroes and wraps to 0; with no living hero this
                        // loop never ends.
                        while (roleIndex <= 3 && (GameScreen2.heroes[roleIndex].alive == false)) {
                            roleIndex++;
                            if (roleIndex > 3) roleIndex = 0;
                        }
                    }
                    for (int idx = 0; idx < GameScreen2.heroes.length; idx++) {
                        if (idx == roleIndex) {
                            ((Widget) (uiManager.getWidget("msgrole").getChild("st" + (6 + idx)))).checked = true;
                        } else {
                            ((Widget) (uiManager.getWidget("msgrole").getChild("st" + (6 + idx)))).checked = false;
                        }
                    }
                } else if (isPressed(196640)) {
                    return 1;
                } else if (isPressed(262144)) {
                    setState((byte) 0, null);
                    return 2;
                }
                break;
            case 4: // 确认是否保存（系统菜单）
                if (isPressed(49232)) {
                    if (elementCount == 0) {
                        elementCount = 1;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st3"))).checked = false;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st4"))).checked = true;
                    } else if (elementCount == 1) {
                        elementCount = 0;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st3"))).checked = true;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st4"))).checked = false;
                    }
                } else if (isPressed(196640) && elementCount == 0) {
                    return 1;
                } else if (isPressed(196640)) {
                    setState((byte) 0, null);
                    if (!autoWalk) {
                        changeState((byte) 10);
                    } else {
                        changeState((byte) 18);
                    }
                    return 2;
                } else if (isPressed(262144)) {
                    return 2;
                }
                break;
            case 5:
                if (isPressed(49232)) {
                    if (elementCount == 0) {
                        elementCount = 1;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st3"))).checked = false;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st4"))).checked = true;
                    } else if (elementCount == 1) {
                        elementCount = 0;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st3"))).checked = true;
                        ((Widget) (uiManager.getWidget("msgyn").getChild("st4"))).checked = false;
                    }
                } else if (isPressed(196640) && elementCount == 0) {
                    return 1;
                } else if (isPressed(458784)) {
                    setState((byte) 0, null);
                    return 2;
                }
                break;
            case 8:
                if (equipmentList.size() == 0) {
                    if (isPressed(458784)) {
                        setState((byte) 0, null);
                    }
                } else {
                    if (isPressed(4100)) {
                        // Wrapping up from the top puts the cursor on the last entry and scrolls
                        // so the last four entries show.
                        if (cursorIndex <= 0) {
                            cursorIndex = (short) (attackBonus - 1);
                            if (attackBonus > 4) {
                                equipPageOffset = (short) (attackBonus - 4);
                            }
                        } else {
                            cursorIndex--;
                            if (cursorIndex < equipPageOffset && equipPageOffset > 0) {
                                equipPageOffset--;
                            }
                        }
                        refreshEquipment();
                    } else if (isPressed(8448)) {
                        if (cursorIndex >= attackBonus - 1) {
                            cursorIndex = 0;
                            equipPageOffset = 0;
                        } else {
                            cursorIndex++;
                            // Keeps the cursor inside a four-row window; attackBonus is used here
                            // as the entry count.
                            if ((cursorIndex - equipPageOffset) >= 4 && (equipPageOffset + 4) < attackBonus) {
                                equipPageOffset++;
                            }
                        }
                        refreshEquipment();
                    } else if (isPressed(196640)) {
                        return 1;
                    } else if (isPressed(262144)) {
                        setState((byte) 0, null);
                        return 2;
                    }
                }
                break;
            case 9: // 显示消息(滚动)
                if (maxTurns <= 0) {
                    ((Widget) (uiManager.getWidget("msgwarm").getChild("st3"))).checked = true;
                    if (isPressed(458784)) {
                        setState((byte) 0, null);
                        return 1;
                    } else if (isHeld(8448) && ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).lineCount > ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).topLine + ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).getVisibleLineCount()) {
                        ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).nextLine();
                        ((AnimatedSprite) uiManager.getWidget("msgwarm").getChild("ba0")).offset = ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).topLine;
                    } else if (isHeld(4100) && ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).topLine > 0) {
                        ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).previousLine();
                        ((AnimatedSprite) uiManager.getWidget("msgwarm").getChild("ba0")).offset = ((ScrollText) uiManager.getWidget("msgwarm").getChild("ta1")).topLine;
                    }
                } else {
                    maxTurns--;
                }
                break;
        }

        return 0;
    }

    private void drawMap(Graphics g) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());

        /*画地图层*/
        for (int layer = 0; layer < inventory.layerCount; layer++)
            for (int y = 0; y < inventory.rowCounts[layer]; y++)
                for (int x = 0; x < inventory.colCounts[layer]; x++) {
                    // A tile index of -1 marks an empty cell and must be skipped before it is used
                    // to index tileInfo.
                    if (inventory.layerTiles[layer][y][x] == -1) continue;
                    g.drawRegion(TileMap.tileImages[inventory.tileInfo[layer][inventory.layerTiles[layer][y][x]][1]][inventory.tileInfo[layer][inventory.layerTiles[layer][y][x]][2]]
                            , 0, 0, TileMap.tileWidth, TileMap.tileHeight, TileMap.tileRegions[inventory.tileInfo[layer][inventory.layerTiles[layer][y][x]][3]]
                            , (x + inventory.layerX[layer]) * TileMap.tileWidth, (y + inventory.layerY[layer]) * TileMap.tileHeight, Graphics.LEFT | Graphics.TOP);
                }

        if (mapId == 11) {
            Image tmpImg = loadImage((byte) 1, "no1");
            g.drawImage(tmpImg, 13, 0, Graphics.LEFT | Graphics.TOP);
            // Draws the same image mirrored at x 128 so the two halves form a symmetric picture.
            g.drawRegion(tmpImg, 0, 0, 115, 144, Sprite.TRANS_MIRROR, 128, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void rebuildBackBuffer() {
        try {
            frameImage = null;
            // The back buffer is sized from layer 0, so other layers are clipped to its bounds.
            frameImage = Image.createImage(inventory.colCounts[0] * TileMap.tileWidth, inventory.rowCounts[0] * TileMap.tileHeight);
            graphics = frameImage.getGraphics();
            drawMap(graphics);
            System.gc(); // 调用垃圾收集器
            // When loaded is set no 3D backdrop is built and only the 2D frameImage is kept.
            if (GameMain.loaded) {
                backdrop = null;
                graphics = null;
                return;
            }
            backdrop = new Image2D(Image2D.RGB, frameImage);
            graphics = null;
            System.gc(); // 调用垃圾收集器
        } catch (Exception ex01) {
            GameMain.loaded = true;
            backdrop = null;
            frameImage = null;
            graphics = null;
            System.gc(); // 调用垃圾收集器
            // Retries once with GameMain.loaded set, which skips the Image2D creation; a second
            // failure in createImage or drawMap would recurse again.
            rebuildBackBuffer();
        }
    }

    public final void stepTowardTarget(int from, int to, int maxStep, int duration) {
        int delta = to - from;
        // Clamps the step to maxStep only when moving down; a large positive delta is applied in
        // full.
        if (Math.abs(delta) < Math.abs(maxStep)) {
            delta = to - from;
        } else if (delta < 0) {
            delta = -(maxStep);
        }
        baseY += delta;

        focusBetween(targetNpc, player, directionIds[1] - directionIds[0], duration);
        setListener(backNode);
        backNode.update3();
    }

    public final void slideTo(int from, int to, int maxStep, Creature target) {
        int delta = to - from;
        if (Math.abs(delta) < Math.abs(maxStep)) {
            delta = to - from;
        } else if (delta < 0) {
            delta = -(maxStep);
        }
        baseY += delta;

        focusOn(target);
        setListener(backNode);
        backNode.update3();
    }

    public final void setPendingMove(int x, int y, int eventId) {
        lastEventId = eventId;
        pendingMoveX = x - inventory.originX;
        // Stored relative to the map origin, with a further 50 taken off y; frameCounter starts a
        // five-frame delay.
        pendingMoveY = y - inventory.originY - 50;
        frameCounter = 5;
    }

    public final void changeState(byte state) {
        // previousState is saved before the switch and actionType is set only after it, so
        // handlers see the old state in actionType.
        previousState = actionType;
        switch (state) {
            case 0:
                cameraFollowing = false;
                if (!GameMain.loaded) {
                    GameScreen2.graphics3D.setColorClearEnable(false);
                }
                ((LayerItem) (uiManager.getWidget("world"))).visible = true;
                break;
            case 2:
                battleRound = 0;
                cameraFollowing = true;
                if (!GameMain.loaded) {
                    GameScreen2.graphics3D.setColorClearEnable(true);
                }
                break;
            case 5:
                ((LayerItem) (uiManager.getWidget("world"))).visible = false;
                openShopMode(1);
                refreshShopPanel(1);
                break;
            case 6:
                selectedIndex2 = 0;
                scrollOffset2 = 0;
                refreshBagPanel(1);
                refreshShop(1);
                break;
            case 7:
                ((LayerItem) (uiManager.getWidget("world"))).visible = false;
                openShopMode(0);
                refreshShopPanel(0);
                break;
            case 8:
                Unit.refreshReady();
                selectedIndex2 = 0;
                scrollOffset2 = 0;
                refreshBagPanel(0);
                refreshShop(0);
                break;
            case 10:
                showItemMenu();
                updateMenuHighlight();
                break;
            case 11:
                damageCounter = 0;
                showEquipment();
                refreshEquipment2();
                break;
            case 12:
                defense = 0;
                refreshItems();
                updateView();
                break;
            case 13:
                charIndex = 0;
                openSkillMenu();
                refreshSkillMenu();
                break;
            case 14:
                actionId = 0;
                updateQuestForm();
                break;
            case 15:
                resetGameForm();
                refreshFormRows();
                break;
            case 16:
                showStatistics();
                break;
            case 17:
                setState((byte) 4, "是否保存记录");
                break;
            case 18:
                battle.initSystemMenu();
                battle.updateSystemButtons();
                break;
            case 19:
                refreshWorldMap();
                animateWorldMap();
                break;
            case 20:
                setupGameItems();
                refreshGameItems();
                break;
            case 30:
                showIntroSms();
                break;
            case 31:
                showBuyItemPrompt();
                break;
            case 33:
                showTopUpOffer();
                break;
            case 34:
                showDoubleExpOffer();
                break;
        }
        actionType = state;
    }

    private int cameraX2 = 0;
    private int selectedIndex2 = 0;
    private int scrollOffset2 = 0;
    private int slotCount = 3;
    private int quantity = 1;

    public final void updateEntities() {
        if (!hasActiveTask()) {
            resolveCollision(player);
            updateSpawns();
            updateDoorInteraction();
        }
    }

    private SceneController sceneController;
    private GameScreen2 battle;
    public OrbitCamera backNode;
    private PerspectiveView activeEvent = null;

    private TileMap inventory;
    public Creature player;
    public Creature[] npcs;
    public Creature[] npcs2;
    public Creature[] objects;
    public static int delayFrames = 10;
    private int attackCooldown = 0;
    public byte actionType;
    public byte previousState;
    public Image frameImage;
    public Image2D backdrop;
    private Graphics graphics;
    private UiManager uiManager;
    public boolean autoSpeak = false;

    public boolean cameraFollowing = false;
    public int fightState = 0;
    public short[] enemyIds;
    public byte[] enemyLevels;
    public static int battleCooldown = 0;
    public int tickCount;
    private Creature targetNpc;
    private int battleRound = 0;
    private static final int[] directionIds = {0, 5, 6};
    private int encounterIndex;
    private int stateTimer = 0;
    private short damageCounter = 0;
    private Vector equipmentList = null;
    private short defense = 0;
    private byte charIndex = 0;
    private byte subMenuIndex = 0;
    private boolean autoWalk = false;
    private byte actionId = 0;
    public static byte gameState = 0;
    private byte elementCount = 0;
    private byte roleIndex = 0;
    private short cursorIndex = 0;
    private short equipPageOffset = 0;
    private short attackBonus = 0;
    private byte maxTurns = 5;
    public static int pendingMoveX;
    public static int pendingMoveY;
    public static int lastEventId = -1;
    private int frameCounter = 0;
    private int touchResult;
    private int extraState;
    public byte[][] mapFlags;
    public byte[][] mapRecords;
    private int lastTick;

    public final void checkPortals() {
        if (npcs2 == null) {
            return;
        }
        for (int idx = 0; idx < npcs2.length; idx++) {
            if (npcs2[idx].kind == 0) {
                if (npcs2[idx].active && withinDistance(player.transform.position.x, player.transform.position.z, npcs2[idx].transform.position.x, npcs2[idx].transform.position.z, 3.0F)) {
                    enterPortal(idx);
                    return;
                }
            } else if (npcs2[idx].kind == 2) {
                if (npcs2[idx].active && withinDistance(player.transform.position.x, player.transform.position.z, npcs2[idx].transform.position.x, npcs2[idx].transform.position.z, 3.0F)) {
                    facing = npcs2[idx].direction;
                    // Places the player two tiles away sideways or one tile away vertically, on
                    // the side the portal faces, so it does not fire again at once.
                    if (facing == 3) {
                        posX = (short) (npcs2[idx].tileX + 2);
                        posY = (short) npcs2[idx].tileY;
                    } else if (facing == 2) {
                        posX = (short) (npcs2[idx].tileX - 2);
                        posY = (short) npcs2[idx].tileY;
                    } else if (facing == 0) {
                        posX = (short) npcs2[idx].tileX;
                        posY = (short) (npcs2[idx].tileY - 1);
                    } else if (facing == 1) {
                        posX = (short) npcs2[idx].tileX;
                        posY = (short) (npcs2[idx].tileY + 1);
                    }
                    player.setTile(posX, posY);
                    player.setDirection(facing);
                    changeState((byte) 19);
                    return;
                }
            } else if (npcs2[idx].active && player.facing != npcs2[idx].direction && player.tileX == npcs2[idx].tileX && player.tileY == npcs2[idx].tileY) {
                enterPortal(idx);
                return;
            }
        }
    }

    public final void enterPortal(int index) {
        if (npcs2[index].targetEntry == -1) {
            // no target entry: go back to the previous map
            mapId = mode;
            currentIndex = selectedIndex;
        } else {
            mode = mapId;
            mapId = (byte) npcs2[index].targetMap;
            selectedIndex = index;
            currentIndex = npcs2[index].targetEntry;
        }
        // Marks every item row whose map id matches the new map; the bound 9 must match
        // itemTable's row count.
        for (int idx = 0; idx < 9; idx++) {
            if (itemTable[idx][0] == mapId) {
                itemTable[idx][2] = 1;
            }
        }
        // Entering map 106 clears the event, record and flag data of maps 103 to 105 so they start
        // fresh.
        if (mapId == 106) {
            for (int idx = 0; idx < 3; idx++) {
                battle.eventStates[103 + idx] = null;
                mapRecords[103 + idx] = null;
                mapFlags[103 + idx] = null;
            }
        }
        for (int idx = 0; idx < unlockRules.length; idx++) {
            // Rules for the map being left unlock a flag either with no condition (-1) or when the
            // named event of that map has state 3.
            if (unlockRules[idx][0] == mode && (unlockRules[idx][3] == -1 || battle.eventStates[mode][unlockRules[idx][3]] == 3)) {
                mapFlags[mode][unlockRules[idx][1]] = 1;
            }
        }
        GameMain.getInstance().setScreen((byte) 12);
    }

    public final void changeMap(byte map, int entry) {
        mode = mapId;
        mapId = map;
        selectedIndex = entry;
        currentIndex = entry;
        if (mapId == 106) {
            for (int idx = 0; idx < 3; idx++) {
                battle.eventStates[103 + idx] = null;
                mapRecords[103 + idx] = null;
                mapFlags[103 + idx] = null;
            }
        }
        GameMain.getInstance().setScreen((byte) 12);
    }

    public final void updateSpawns() {
        touchResult = checkNpcContact();
        if (touchResult == 0) {
            // Contact with a blocking NPC undoes only the move along the current axis; moveDir 0
            // and 2 are vertical moves.
            if (player.moveDir != 2 && player.moveDir != 0) {
                player.revertHorizontalMove();
                return;
            }
            player.revertVerticalMove();
            return;
        }
        // An encounter NPC starts a battle only when the global cooldown has run out.
        if (touchResult == 3 && battleCooldown <= 0) {
            fightState = 0;
            int partySize = 1;
            for (int idx = 0; idx < 4; idx++) {
                if (GameScreen2.heroes[idx].partySlot < 6 && GameScreen2.heroes[idx].partySlot >= 0) {
                    partySize++;
                }
            }
            int enemyCount;
            // partySize starts at 1 and adds one per hero whose partySlot is in 0..5, so the enemy
            // count is capped by the smaller of that number and the map's column 3 limit.
            if (partySize < mapEncounterTable[mapId][3]) {
                enemyCount = randomInt(partySize) + 1;
            } else {
                enemyCount = randomInt(mapEncounterTable[mapId][3]) + 1;
            }
            enemyIds = new short[enemyCount];
            enemyLevels = new byte[enemyCount];
            short typeCount = mapEncounterTable[mapId][4];
            // picks is indexed by the kind drawn from randomInt(column 4), so it must be as long
            // as column 4 and the table must hold that many enemy ids from column 5 on.
            int[] picks = new int[typeCount];
            for (int idx = 0; idx < enemyCount; idx++) {
                int type = randomInt(mapEncounterTable[mapId][4]);
                picks[type]++;
                // at most two of one kind: move to a kind picked less often
                if (picks[type] > 2) {
                    for (int other = 0; other < typeCount; other++) {
                        if (picks[other] < 2) {
                            type = other;
                            picks[type]++;
                            break;
                        }
                    }
                }
                enemyIds[idx] = mapEncounterTable[mapId][5 + type];
                if (mapEncounterTable[mapId][2] == mapEncounterTable[mapId][1]) {
                    // When the level bounds are equal the level is min plus a random offset below
                    // min; otherwise it lies in [min, max).
                    enemyLevels[idx] = (byte) (mapEncounterTable[mapId][1] + randomInt(mapEncounterTable[mapId][2]));
                } else {
                    enemyLevels[idx] = (byte) (mapEncounterTable[mapId][1] + randomInt(mapEncounterTable[mapId][2] - mapEncounterTable[mapId][1]));
                }
            }
            GameMain.getInstance().setScreen((byte) 11);
        }
    }

    public final void updateDoorInteraction() {
        if (findBlockingObject() != -1) {
            if (player.moveDir == 2 || player.moveDir == 0) {
                player.revertVerticalMove();
                return;
            }
            player.revertHorizontalMove();
        }
    }

    public final int findBlockingObject() {
        if (objects != null) {
            for (int idx = 0; idx < objects.length; idx++) {
                if (objects[idx].active && rectsOverlap((int) player.transform.position.x, (int) player.transform.position.z, 1, 1, (int) objects[idx].transform.position.x,
                        (int) objects[idx].transform.position.z, 1, 2)) {
                    // Returns 1 for variant 1 objects and 2 for any other active overlapping
                    // object, -1 when nothing overlaps.
                    if (objects[idx].variant == 1) {
                        return 1;
                    }
                    return 2;
                }
            }
        }
        return -1;
    }

    public final int checkNpcContact() {
        if (npcs != null) {
            for (int idx = 0; idx < npcs.length; idx++) {
                if (npcs[idx].active) {
                    // The player's height and halfWidth are passed in the reverse order from the
                    // NPC's.
                    if (npcs[idx].npcType == 0
                            && rectsOverlap(player.screenX, player.screenY, player.height, player.halfWidth, npcs[idx].screenX, npcs[idx].screenY, npcs[idx].halfWidth, npcs[idx].height)) {
                        return 0;
                    }
                    // An encounter needs behavior 0, a non-negative encounter id and no pending
                    // encounter delay; the first matching NPC in array order wins.
                    if (npcs[idx].npcType == 3 && npcs[idx].behavior == 0 && npcs[idx].encounterId >= 0 && GameScreen2.encounterDelay <= 0
                            && rectsOverlap(player.screenX, player.screenY, player.height, player.halfWidth, npcs[idx].screenX, npcs[idx].screenY, npcs[idx].halfWidth, npcs[idx].height)) {
                        encounterIndex = idx;
                        return 3;
                    }
                    if ((npcs[idx].npcType == 4 || npcs[idx].npcType == 3 && npcs[idx].behavior == 16)
                            && rectsOverlap(player.screenX, player.screenY, player.height, player.halfWidth, npcs[idx].screenX, npcs[idx].screenY, npcs[idx].halfWidth, npcs[idx].height)) {
                        return 0;
                    }
                }
            }
        }
        return -1;
    }

    public final void keepInsideMap(Creature creature) {
        // Edges are inclusive, so touching the map border counts as outside and the last move is
        // undone.
        if (creature.screenX - creature.halfWidth <= 0 || creature.screenX + creature.halfWidth >= inventory.colCounts[0] * TileMap.tileWidth || creature.screenY - creature.height <= 0
                || creature.screenY >= inventory.rowCounts[0] * TileMap.tileHeight) {
            if (creature.moveDir == 2 || creature.moveDir == 0) {
                creature.revertVerticalMove();
                return;
            }
            creature.revertHorizontalMove();
        }
    }

    private void updateEdge(int side, int tileX, int tileY, int layer) {
        byte flag = inventory.tileFlagAt(tileX, tileY, layer);
        // A zero flag leaves the previous edge offset in place.
        if (flag != 0) {
            edgeOffsets[side] = flag;
        }
    }
}
