package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameScreen3
        extends InputController implements GameTables {

    public boolean hasChanged = false;

    public byte mapId;
    private byte mode;
    public int selectedIndex = -1;
    private int facing = 1;
    public short posX;
    public short posY;
    private short cursorY;
    private short cameraY;

    private int frameCounter2;
    private int baseY;

    private static final int[] defaultPos;
    private static final int[] baseSizes;

    private int[] edgeOffsets = {0, 0, 0, 0};
    public static int[] slotIds = {-1, -1, -1, -1, -1};
    public byte currentMenu = -1;

    private int cellWidth = 8;
    private int cellHeight = 8;
    private boolean interactPending = false;
    private ItemEntry selectedItem;
    private int selectedIndex2 = 0;
    private int quantity = 1;

    private GameScreen2 battle;

    public OrbitCamera camera;
    public OrbitCamera backNode;

    private PerspectiveView textRender = null;
    private TileMap inventory;
    public Creature player;
    public Creature[] npcs;
    public Creature[] npcs2;
    public Creature[] objects;
    public static byte eventBusy = 0;
    private int attackCooldown = 0;
    public byte actionType;

    private UiManager uiManager;
    public boolean autoSpeak = false;
    public boolean cameraLocked = false;
    private byte cutsceneState = 0;
    public static int battleCooldown = 0;
    public int cameraX;
    public int cameraY2;
    public float offsetX = 0.0F;

    public float offsetY = 0.0F;
    private Creature targetNpc;
    private int battleRound = 0;
    private byte animFrame;
    private byte charIndex = 0;

    private boolean autoWalk = false;
    private byte actionId = 0;
    public static byte gameState = 0;
    private int frameCounter = 0;
    private int lastFrame;
    private int bonusCount;
    private String[] hintTexts;
    public byte[][] cells;
    public byte[][] collisionData;

    public byte[][] attributeData;
    private int lastDamage;
    private boolean inTransition = false;

    static {
        defaultPos = new int[]{45, 25};
        baseSizes = new int[]{30};
    }

    /**
     * Loads the map file-name list once and sizes the per-map caches (cells, collision, attributes
     * and the shared mapData on the battle screen) to one slot per map, so every later index by
     * mapId must stay below hintTexts.length.
     */
    public GameScreen3(GameScreen2 battle) {
        this.battle = battle;
        if (hintTexts == null) {
            // file names come from column 1 of the maps table
            DataTable table = DataTable.getInstance();
            // Column 1 of each row is the map's base file name. start() appends it to
            // resourceDirs[1] to load the map, and loadNpcData adds ".npcU" to the same path.
            table.load(new StringBuffer().append(resourceDirs[1]).append("maps").toString(), "cwa");
            Object[][] rows = table.getRows();
            hintTexts = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
                hintTexts[i] = (String) rows[i][1];
            }
        }
        if (cells == null) {
            cells = new byte[hintTexts.length][];
        }
        if (collisionData == null) {
            collisionData = new byte[hintTexts.length][];
        }
        if (attributeData == null) {
            attributeData = new byte[hintTexts.length][];
        }
        // mapData lives on the battle screen and is shared with it, so it is only allocated if
        // that screen has not already done so.
        if (this.battle.mapData == null) {
            this.battle.mapData = new byte[hintTexts.length][];
        }
    }

    @Override
    public final boolean start() {
        // Progress only moves forward. If the bar is more than 20 below the new target, it jumps
        // to target - 20. For example, with progress 10 and target 60 it becomes 40, and a
        // progress already above 40 is left alone.
        GameScreen.progressTarget = 60;
        if (GameScreen.progress < GameScreen.progressTarget - 20) {
            GameScreen.progress = 60 - 20;
        }
        System.gc();
        cursorY = getScreenWidth();
        cameraY = getScreenHeight();

        frameCounter2 = baseSizes[0];
        baseY = defaultPos[0];

        inventory = new TileMap();
        String path = new StringBuffer().append(resourceDirs[1]).append(hintTexts[mapId]).toString();
        inventory.load(path, battle);
        // A new map starts with no banner or event dialog open.
        hasChanged = false;
        inventory.setMapIndex((short) mapId);

        rebuildBackBuffer();

        GameScreen.progressTarget = 80;
        if (GameScreen.progress < GameScreen.progressTarget - 20) {
            GameScreen.progress = 80 - 20;
        }

        loadNpcData(path);
        loadEvents();

        GameScreen.progressTarget = 90;
        if (GameScreen.progress < GameScreen.progressTarget - 10) {
            GameScreen.progress = 90 - 10;
        }
        placePlayer();

        GameScreen.progressTarget = 100;
        if (GameScreen.progress < GameScreen.progressTarget - 10) {
            GameScreen.progress = 100 - 10;
        }

        updateCamera();
        uiManager = UiManager.getInstance();
        uiManager.setWidgetVisible("world", true);
        ((Widget) uiManager.getWidget("world").getChild("st2")).visible = true;
        uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) -32);
        GameScreen2.hintTimer = 190;
        cutsceneState = 0;
        changeState((byte) 0);

        // While a battle cooldown is running the player is drawn at 30% alpha. tick() restores
        // full alpha once the cooldown reaches zero.
        if (battleCooldown > 0) {
            player.model.group.setAlphaFactor(0.3F);
        } else if (battleCooldown <= 0) {
            player.model.group.setAlphaFactor(1.0F);
        }

        return true;
    }


    /**
     * Re-enters the map after another screen without reloading it. It reuses the existing player
     * and keeps the facing the player already has, so it must only be called after start().
     */
    public final boolean restart(byte mode) {
        animFrame = mode;
        cursorY = getScreenWidth();
        cameraY = getScreenHeight();
        frameCounter2 = baseSizes[0];
        baseY = defaultPos[0];
        facing = player.facing;


        // Re-seats the player on its current cell so the new view sizes take effect.
        player.moveTo((short) player.cellX, (short) player.cellY, 4, 8, baseY, frameCounter2, facing, cellWidth);
        player.setAction((byte) 0, (byte) 1, (byte) 2, true);
        updateCamera();
        uiManager.setWidgetVisible("world", true);
        ((Widget) uiManager.getWidget("world").getChild("st2")).visible = false;
        changeState((byte) 3);

        if (battleCooldown > 0) {
            player.model.group.setAlphaFactor(0.3F);
        } else if (battleCooldown <= 0) {
            player.model.group.setAlphaFactor(1.0F);
        }

        return true;
    }


    /**
     * Returns {originX, originY, width, height} of the visible map area. cursorY and cameraY hold
     * the screen width and height, not cursor or camera values.
     */
    public final int[] getViewBounds() {
        int origin[] = new int[4];

        origin[0] = inventory.originX;
        origin[1] = inventory.originY;
        origin[2] = cursorY;
        origin[3] = cameraY;

        return origin;
    }


    /**
     * When selectedIndex is set, the player spawns next to that entry of npcs2, offset along its
     * default facing. The offset is 2 cells for mode 0, and for mode 2 facing 2 or 3, and 1 cell
     * otherwise. For example, an entry at cellX 10 facing 3 with step 2 puts the player at posX
     * 12. When selectedIndex is -1, the position given by setSpritePosition is used.
     */
    public final void placePlayer() {

        if (selectedIndex >= 0) {
            facing = npcs2[selectedIndex].defaultFacing;
            int step = 1;

            if ((npcs2[selectedIndex].mode == 0) ||
                    (npcs2[selectedIndex].mode == 2 && (npcs2[selectedIndex].defaultFacing == 3 || npcs2[selectedIndex].defaultFacing == 2))
            ) {
                step = 2;
            }

            if (facing == 3) {
                posX = (short) (npcs2[selectedIndex].cellX + step);
                posY = (short) npcs2[selectedIndex].cellY;
            } else if (facing == 2) {
                posX = (short) (npcs2[selectedIndex].cellX - step);
                posY = (short) npcs2[selectedIndex].cellY;
            } else if (facing == 0) {
                posX = (short) npcs2[selectedIndex].cellX;
                posY = (short) (npcs2[selectedIndex].cellY - step);
            } else if (facing == 1) {
                posX = (short) npcs2[selectedIndex].cellX;
                posY = (short) (npcs2[selectedIndex].cellY + step);
            }
        }

        // The player object is kept across maps and is only created on the first placement.
        if (player == null)
            player = new Creature();

        player.setupAt(0, posX, posY, 4, 8, baseY, frameCounter2, facing, cellWidth);
        player.setAction((byte) 0, (byte) 1, (byte) 2, true);
        player.setFlipped();
    }

    public final void loadNpcData(String path) {
        try {
            InputStream conn = getClass().getResourceAsStream(new StringBuffer().append(path).append(".npcU").toString());
            DataInputStream dataInputStream = new DataInputStream(conn);
            loadState(dataInputStream);
            dataInputStream.close();
            return;
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    public final void updateCamera() {
        if (camera == null)
            camera = new OrbitCamera(baseY, frameCounter2);

        inventory.setPosition(player.posX, player.posY);

        // The center is the view origin plus half the screen size. It is then turned from map
        // pixels into world units for the camera.
        inventory.centerX = inventory.originX + cursorY / 2;
        inventory.centerY = inventory.originY + cameraY / 2;

        camera.setView(inventory.centerX / (player.scale / player.stepX),
                camera.height,
                inventory.centerY / (player.scale / player.stepY)
        );
    }


    /**
     * Frames a half-size view on the target, shifted a quarter screen up and left. With a width of
     * 240 and target posX 20, cameraX is 20 - 60 = -40, so it is clamped to 0 and the -40
     * overshoot goes into offsetX in world units. The 3D camera still centres on the target while
     * the 2D crop stays inside the map.
     */
    public final void focusOn(Creature target) {
        cameraX = target.posX - cursorY / 4;
        cameraY2 = target.posY - cameraY / 4;

        if (cameraX < 0) {
            offsetX = cameraX * (player.stepX / player.scale);
            cameraX = 0;
        } else if (cameraX + cursorY / 2 > inventory.columnCounts[0] * TileMap.tileWidth) {
            offsetX = (cameraX + cursorY / 2 - inventory.columnCounts[0] * TileMap.tileWidth) * (player.stepX / player.scale);
            cameraX = inventory.columnCounts[0] * TileMap.tileWidth - cursorY / 2;
        } else {
            offsetX = 0;
        }

        if (cameraY2 < 0) {
            offsetY = cameraY2 * (player.stepY / player.scale);
            cameraY2 = 0;
        } else if (cameraY2 + cameraY / 2 > inventory.rowCounts[0] * TileMap.tileHeight) {
            offsetY = (cameraY2 + cameraY / 2 - inventory.rowCounts[0] * TileMap.tileHeight) * (player.stepY / player.scale);
            cameraY2 = inventory.rowCounts[0] * TileMap.tileHeight - cameraY / 2;
        } else {
            offsetY = 0;
        }

        setCrop(cameraX, cameraY2, cursorY / 2, cameraY / 2);

        Vector3 vec = new Vector3(target.model.position.x + offsetX,
                target.model.position.y,
                target.model.position.z + offsetY
        );

        if (backNode == null) {
            backNode = new OrbitCamera(vec, frameCounter2, baseY);
            backNode.anchor = vec;
        } else {
            backNode.anchor = vec;
        }

        // The far plane is three times the view distance, and the aspect ratio comes from the
        // current screen.
        backNode.setPerspective(baseY, getScreenWidth() / (float) getScreenHeight(), 1, baseY * 3);
        backNode.lookAlong(Vector3.UNIT_Z, Vector3.UNIT_Z.scaleUnit(-1.0F));
        backNode.zoom = frameCounter2;
    }


    /**
     * Frames the midpoint of two creatures and zooms in over steps frames. The extra size (steps -
     * step) * size / 2 / steps shrinks to zero as step reaches steps. For example, with width 240
     * and steps 10, step 0 crops 240 wide and step 10 crops 120. steps must not be zero.
     */
    public final void focusBetween(Creature from, Creature to, int steps, int step) {
        cameraX = from.posX + to.posX;
        cameraY2 = from.posY + to.posY;
        cameraX /= 2;

        cameraX -= cursorY / 4;
        // The shift shrinks with the zoom so the midpoint stays centred in the crop.
        cameraX -= (steps - step) * cursorY / 4 / steps;
        cameraY2 /= 2;
        cameraY2 -= cameraY / 4;
        cameraY2 -= (steps - step) * cameraY / 4 / steps;

        if (cameraX < 0) {
            offsetX = cameraX * player.stepX / player.scale;
            cameraX = 0;
        } else if (cameraX + cursorY / 2 + (steps - step) * cursorY / 2 / steps > inventory.columnCounts[0] * TileMap.tileWidth) {
            offsetX = (cameraX + cursorY / 2 + (steps - step) * cursorY / 2 / steps - inventory.columnCounts[0] * TileMap.tileWidth) * (player.stepX / player.scale);
            cameraX = inventory.columnCounts[0] * TileMap.tileWidth - cursorY / 2 - (steps - step) * cursorY / 2 / steps;
        } else {
            offsetX = 0;
        }

        if (cameraY2 < 0) {
            offsetY = cameraY2 * (player.stepY / player.scale);
            cameraY2 = 0;
        } else if (cameraY2 + cameraY / 2 + (steps - step) * cameraY / 2 / steps > inventory.rowCounts[0] * TileMap.tileHeight) {
            offsetY = (cameraY2 + cameraY / 2 + (steps - step) * cameraY / 2 / steps - inventory.rowCounts[0] * TileMap.tileHeight) * (player.stepY / player.scale);
            cameraY2 = inventory.rowCounts[0] * TileMap.tileHeight - cameraY / 2 - (steps - step) * cameraY / 2 / steps;
        } else {
            offsetY = 0;
        }

        setCrop(cameraX, cameraY2, cursorY / 2 + (steps - step) * cursorY / 2 / steps, cameraY / 2 + (steps - step) * cameraY / 2 / steps);

        Vector3 worldPos = new Vector3(
                (from.model.position.x + to.model.position.x) / 2.0F + offsetX,
                (from.model.position.y + to.model.position.y) / 2.0F,
                (from.model.position.z + to.model.position.z) / 2.0F + offsetY
        );

        if (backNode == null) {
            // Unlike focusOn, a new camera here is built with defaultPos[1] rather than baseY.
            backNode = new OrbitCamera(worldPos, frameCounter2, defaultPos[1]);
            backNode.anchor = worldPos;
        } else {
            backNode.anchor = worldPos;
        }

        backNode.setPerspective(baseY, getScreenWidth() / (float) getScreenHeight(), 1, baseY * 3);
        backNode.lookAlong(Vector3.UNIT_Z, Vector3.UNIT_Z.scaleUnit(-1.0F));
        backNode.zoom = frameCounter2;
    }

    /**
     * The view is added to the scene and made the active camera in a single step.
     */
    public final void setListener(PerspectiveView node) {
        textRender = node;
        GameScreen2.addNode((SceneNode) textRender);
        GameScreen2.setCamera(textRender);
    }


    /**
     * The previous map id is kept in mode before the new one is stored.
     */
    public final void setMapIndex(byte value) {
        mode = mapId;
        mapId = value;
    }


    public final void setSpritePosition(short x, short y) {
        posX = x;
        posY = y;
    }

    public final void setCrop(int x, int y, int width, int height) {
        GameScreen.background.setCrop(x, y, width, height);
    }


    /**
     * Does nothing while the screen is inactive. Action types without a case, such as 1, 4, 9 and
     * 21–29, only run update().
     */
    public final void handleAction(int delta) {
        if (!active)
            return;

        update();

        switch (actionType) {
            case 0: // '\0'
                tick(delta);
                return;
            case 5: // '\005'
                onBuyInput();
                return;
            case 6: // '\006'
                onSellInput();
                return;
            case 7: // '\007'
                onEquipBuyInput();
                return;
            case 8: // '\b'
                onEquipSellInput();
                return;
            case 31: // '\037'
                handleBuyItem();
                return;
            case 2: // '\002'
                updateBattleFlow(delta);
                return;
            case 3: // '\003'
                updatePhaseAnimation(delta);
                return;
            case 20: // '\024'
                handleShop();
                return;
            case 30: // '\036'
                handleIntroState();
                return;
            case 10: // '\n'
                // The menu state clears autoWalk and state 18 sets it, so the flag tracks which of
                // the two was entered last.
                autoWalk = false;
                handleMenuInput();
                return;
            case 11: // '\013'
                handleKey();
                return;
            case 12: // '\f'
                handleItemUse();
                return;
            case 13: // '\r'
                handleSkillUse();
                return;
            case 17: // '\021'
                handleSaveMenu();
                return;
            case 14: // '\016'
                handleQuestInput();
                return;
            case 15: // '\017'
                handleGameFormInput();
                return;
            case 16: // '\020'
                handleStatisticsInput();
                return;
            case 18: // '\022'
                autoWalk = true;
                handleKeys();
                return;
            case 19: // '\023'
                updateInput();
                return;
            case 33: // '!'
                handleTopUp();
                return;
            case 34: // '"'
                handleDoubleExp();
                return;
            case 1: // '\001'
            case 4: // '\004'
            case 9: // '\t'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 28: // '\034'
            case 29: // '\035'
            case 32: // ' '
        }
    }


    /**
     * Per-frame update while walking the map. The battle cooldown counts down by the elapsed
     * delta, not by frames.
     */
    public final void tick(int delta) {
        if (GameScreen2.timer2 > 0)
            GameScreen2.timer2--;

        if (battleCooldown > 0) {
            battleCooldown -= delta;
            if (battleCooldown <= 0) {
                player.model.group.setAlphaFactor(1.0F);
            }
        }


        // This drives the map-name banner through cutsceneState. States 0–10 slide it down from y
        // -32 by 3 per frame, so state 10 gives -2. States 11–30 show the map name. States 31–40
        // slide it back up. Above 40 nothing changes.
        if (!hasChanged) {
            if (GameScreen2.timer2 > 0 || cutsceneState > 10) {
                if (cutsceneState > 10 && cutsceneState <= 30) {
                    cutsceneState++;
                    uiManager.getWidget("world").getChild("st2").tint = 16777215;
                    uiManager.getWidget("world").getChild("st2").setText(getText(TileMap.mapNames[mapId]));
                } else if (cutsceneState > 30 && cutsceneState <= 40) {
                    uiManager.getWidget("world").getChild("st2").setText("");
                    uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) (-(cutsceneState - 30) * 3));
                    cutsceneState++;
                }
            } else {
                uiManager.getWidget("world").getChild("st2").setText("");
                uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) (-32 + cutsceneState * 3));
                cutsceneState++;
            }
        }

        // The reward is applied once the locked bonus rule's count reaches its target.
        if (Hero.locked && Hero.bonusRules[5] <= 1 && Hero.bonusCount >= Hero.bonusRules[7])
            applyReward();

        // Input is only read when no task or event is running, and the checks are in priority
        // order. An open event dialog takes only key 1. Otherwise the checks run in this order:
        // game state 2, then event open, then movement, then interaction, then menus.
        if (!hasActiveTask() && eventBusy == 0) {
            if (hasChanged) {
                if (isPressed(1)) {
                    hasChanged = false;
                    uiManager.getWidget("world").getChild("st2").setText("");
                    ((Widget) uiManager.getWidget("world").getChild("st2")).visible = false;

                    uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) -32);

                    ((Widget) uiManager.getWidget("world").getChild("st0")).visible = true;
                    ((Widget) uiManager.getWidget("world").getChild("st1")).visible = true;
                }

            } else if (gameState == 2) {
                processInput();

            } else if (isPressed(1) && TileMap.getEventId() != -1) {
                hasChanged = true;

                player.setAction((byte) 0, (byte) 1, (byte) 2, false);
                uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) 0);

                ((Widget) uiManager.getWidget("world").getChild("st0")).visible = false;
                ((Widget) uiManager.getWidget("world").getChild("st1")).visible = false;

                uiManager.getWidget("world").getChild("st2").tint = 16777215;
                uiManager.getWidget("world").getChild("st2").setText(TileMap.getMapName());

                ((Widget) uiManager.getWidget("world").getChild("st2")).visible = true;

            } else if (isHeld(32832)) {
                player.turnTo(3);
            } else if (isHeld(16400)) {
                player.turnTo(2);
            } else if (isHeld(4100)) {
                player.turnTo(0);
            } else if (isHeld(8448)) {
                player.turnTo(1);
            } else if (isPressed(65568)) {
                // The interaction probe is two scales ahead of the player in the direction it
                // faces. Monsters are checked first, then objects.
                int targetX = player.posX;
                int targetY = player.posY;
                switch (player.facing) {
                    case 0: // '\0'
                        targetY -= player.scale * 2;
                        break;

                    case 1: // '\001'
                        targetY += player.scale * 2;
                        break;

                    case 2: // '\002'
                        targetX -= player.scale * 2;
                        break;

                    case 3: // '\003'
                        targetX += player.scale * 2;
                        break;
                }
                targetNpc = findMonsterAt(targetX, targetY);
                if (targetNpc != null) {
                    // Events are updated first unless the locked bonus rule matches this map and
                    // count. inTransition then decides whether this press starts action state 2 or
                    // only turns the NPC to face the player.
                    if (!Hero.locked || Hero.bonusRules[5] != 2 || mapId != Hero.bonusRules[6] || bonusCount != Hero.bonusRules[7])
                        updateEvents();

                    if (!inTransition) {
                        changeState((byte) 2);
                        return;
                    }

                    if (targetNpc.kind != 5) {
                        if (player.prevFacing == 2)
                            targetNpc.turnBack(3);
                        else
                        if (player.prevFacing == 3)
                            targetNpc.turnBack(2);
                        else
                        if (player.prevFacing == 1)
                            targetNpc.turnBack(0);
                        else
                        if (player.prevFacing == 0)
                            targetNpc.turnBack(1);
                    }
                    inTransition = false;

                } else {
                    targetNpc = findObjectAt(targetX, targetY);
                    if (targetNpc != null) {
                        changeState((byte) 2);
                        return;
                    }
                }
            } else if (isPressed(131072)) {
                changeState((byte) 18);
            } else if (isPressed(262144)) {
                changeState((byte) 10);
            } else if (isPressed(512)) {
                interactPending = true;
                changeState((byte) 14);
            } else {
                if (player.action != 2) {
                    player.setAction((byte) 0, (byte) 1, (byte) 2, false);
                }
            }
        }

        player.update();

        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].flipped) {
                    if (npcs[i].kind == 3) {
                        // NPCs of kind 3 get the player's position. They are told to hold still
                        // while a task or dialog is active.
                        npcs[i].think(player.posX, player.posY, player.model.position, hasActiveTask() || hasChanged);
                    } else {
                        if (npcs[i].type != 20) {
                            npcs[i].update();
                        }
                    }
                }
            }
        }
        updateEntities();

        if (!cameraLocked) {
            // attackCooldown is a 1-based index into npcs for the camera to follow. A value of 0
            // follows the player.
            if (attackCooldown == 0) {
                inventory.setPosition(player.posX, player.posY);
            } else {
                inventory.setPosition(npcs[attackCooldown - 1].posX, npcs[attackCooldown - 1].posY);
            }

            inventory.centerX = inventory.originX + cursorY / 2;
            inventory.centerY = inventory.originY + cameraY / 2;

            // The crop is set to the full screen here, unlike the half-size framing in focusOn.
            setCrop(inventory.originX, inventory.originY, cursorY, cameraY);

            camera.setOffset(inventory.centerX / (player.scale / player.stepX),
                    camera.height,
                    inventory.centerY / (player.scale / player.stepY)
            );
        }
        textRender.update2();

        if (npcs2 != null) {
            for (int i = 0; i < npcs2.length; i++) {
                // Entries with mode 1 are not tilted.
                if (npcs2[i].mode != 1 && npcs2[i].flipped) {
                    npcs2[i].tilt();
                }
            }
        }

        // Collisions are checked after every entity has moved this frame, then events are updated.
        checkCollisions();
        updateEvents();
    }

}
