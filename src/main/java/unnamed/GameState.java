/*
 * Runs one game session: it builds a new party or restores a saved one, switches the 3D scene
 * between the world map (world2) and battle (battle) engines, draws each frame in layers, and
 * drives a pay-by-SMS purchase dialog. enter loads data, then either loadGame or a fresh party
 * setup, then loadMap; loadBattle later swaps in the battle camera, listener and HUD, and loadMap
 * swaps back. render draws the background, 3D models, cursor and effects, then renderScene
 * overlays quest text, hints, minimap and the SMS dialog. The SMS flow runs setSmsStep and
 * updateSmsCounts, then a confirm dialog, handleSmsKey, sendSmsStep and onSmsResult, and it
 * persists unlock flags and per-step send counts in the "wl_2_sms" store. Heroes, item counts, the
 * battle flag and the SMS settings are static, so every instance shares them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Combines scene rendering from GameScreen with the data tables in GameTables; most fields below
 * are static and shared with the world and battle engines.
 */
public final class GameState extends GameScreen implements GameTables {

    /**
     * 大地图引擎
     */
    public  GameScreen3 world2;

    /**
     * 战斗地图引擎
     */
    public  BattleConfig battle;

    /**
     * 队伍英雄数据集，最多4个
     */
    public static Hero[] heroes;

    /**
     * 当前英雄数量
     */
    public byte heroCount;

    /**
     * 事件记录
     */
    public Vector events;

    /**
     * 存档记录
     */
    public byte[][] records;

    /**
     * Indexed by item id and sized to the item table sceneData[1]; a nonzero count goes with one
     * ItemEntry for that id in Hero.items, and loadGame rebuilds that list from these counts.
     */
    public static short[] itemCounts;

    /**
     * Set to 20 only after a saved game has been restored in enter; a new game leaves it
     * unchanged.
     */
    public  static int loadGraceFrames = 0;

    /**
     * 是否在战斗中
     */
    public static boolean inBattle = false;

    /**
     * Frame counter for the bottom hint line in renderScene: the hint appears once it passes 200
     * and disappears, with a reset to 0, once it passes 250.
     */
    public static short hintTimer;

    /**
     * When true and backImage is set, renderScene draws backImage full-screen with a blinking
     * return prompt.
     */
    public static boolean backButtonShown = false;

    public Image backImage;

    /**
     * Set when a key is handled on the SMS confirm dialog and cleared in onSmsResult.
     */
    public static boolean sending = false;

    /** 这些地图播放map1音乐 */
    private static byte[] mapIds = { 75, 76, 77, 78,
            49, 48, 42, 43, 44, 38, 37, 36, 35, 34, 33 };

    /**
     * 系统菜单当前选项
     */
    public byte sysSelection;

    /**
     * Rebuilt every frame from the active quest in renderScene; if questRules[5] matches none of
     * its three cases, the previous text is drawn again.
     */
    public String infoText = "";

    /**
     * Chosen by hintIndex; index 2 is reached only while unlocked is true.
     */
    private String[] hintTexts = {
            "按0键打开小地图",
            "9键打开任务提示",
            "左软键有短信道具",
    };

    /**
     * Cycles 0, 1, 2, 0 when unlocked and 0, 1, 0 otherwise, advancing each time a hint finishes
     * showing.
     */
    private int hintIndex;
    /**
     * Computed from the width of the close-minimap prompt rather than the hint being shown, so the
     * hints and that prompt start at the same x.
     */
    private short hintX;
    private boolean hintVisible;
    /**
     * Counts 0 to 3 so the back prompt is drawn on one frame in four.
     */
    private int blinkFrame = 0;

    /**
     * Becomes true after a successful step-0 SMS; it hides or shows four system menu entries and
     * enables the third hint.
     */
    public static boolean unlocked;  // 正版是否已激活
    /**
     * Only read from and written to the SMS record here, next to unlocked.
     */
    public static boolean bought;
    /**
     * Dialog state shown by drawSmsDialog: 0 nothing, 1 confirm, 2 success, 3 failure, 4 sending.
     */
    public byte smsStatus;
    /**
     * Indexed by smsStep; persisted after the two flags in the SMS record and used by
     * updateSmsCounts to resume a multi-message purchase.
     */
    private static byte[] smsCounts = { 0, 0, 0, 0, 0 };  // 各步骤发送短信次数

    /** 业务配置 */
    private static ConfigReader config = null;

    /** 短信指令前缀与目标号码 */
    private static String codeA = "63";
    /**
     * codeA and codeB are the body prefixes that buildSmsBody chooses by its first argument (1 or
     * 2); loadConfig replaces both from config pairs 1 and 2.
     */
    private static String codeB = "JG";
    /**
     * numberA and numberB are the destinations for protocol mode 0; loadConfig overwrites them
     * from the same config pairs.
     */
    private static String numberA = "10600000001";
    private static String numberB = "10600000002";
    /**
     * loadConfig resets channel and regionCode to these same literals; channel also selects which
     * config entry readChannelPair returns in protocol mode 1.
     */
    private static int channel = 58;
    private static String regionCode = "070";

    /**
     * brand, series and clientId, like the two extra codes, are replaced with config values by
     * loadConfig and placed into the message body by buildSmsBody.
     */
    private static String brand = "FR";
    private static String series = "SEC";
    private static String clientId = "ICID";
    private static String extraCodeA = "";
    private static String extraCodeB = "";

    /**
     * deviceKey and versionTag come from config; model is reset to the same literal by loadConfig
     * and appears twice in every built body.
     */
    private static String deviceKey = "";
    private static String versionTag = "0";
    private static String model = "Z600";

    /** 短信发送模式: 0=拼接指令, 1=使用配置中的指令 */
    private static int protocolMode = 0;

    /** 短信发送实现类 */
    private SmsSender smsSender = null;
    /**
     * Purchase kind 0 to 4; it selects destination and body in sendSmsStep, the success text in
     * drawSmsDialog and the resume rule in updateSmsCounts.
     */
    private byte smsStep;
    /**
     * Messages already sent for the current purchase; compared with smsTotal to choose between
     * "sent" and "purchase complete" text.
     */
    public byte smsSent;
    /**
     * Messages this purchase needs, set by updateSmsCounts; values above 1 make recordSmsSent
     * count sends in smsCounts.
     */
    public byte smsTotal;

    /**
     * 初始化新游戏状态
     */
    public GameState() {
        String[] phoneNumbers = { "13800000001", "13800000002" };
        String[] serviceIds = { "SERVICE_ID_1", "SERVICE_ID_2" };
        // heroes is static, so a second instance keeps the existing array and its heroes instead
        // of allocating a new one.
        if (heroes == null) {
            heroes = new Hero[4];
        }
        // world2 and battle are instance fields with no initializer, so both engines are created
        // on every construction with this object as their owner.
        if (world2 == null) {
            world2 = new GameScreen3(this);
        }
        if (battle == null) {
            battle = new BattleConfig(this);
        }
    }

    /**
     * 加载指定地图数据并初始化场景
     * @param dataFile 数据文件名
     */
    public final boolean enter(String dataFile) {
        // Shows the loading state and sets the progress target to 60 before any data is read.
        startLoading();
        GameScreen.progressTarget = 60;
        // Clears each existing hero, the quest flag and the unit list so that both a restored save
        // and a new party start from empty equipment.
        this.resetHeroes();
        // On the very first entry there is no battle or map to tear down; on later entries both
        // are unloaded before new data replaces them.
        if (!GameMain.firstLoad) {
            this.battle.clearBattle();
            this.world2.unload();
        }
        // A failed data load returns before any save or party state is touched.
        if (!this.loadData(dataFile)) {
            return false;
        }
        // A saved game replaces map, party, items and statistics from the record store, then
        // reloads the SMS flags; the grace counter is set only on this path.
        if (hasSavedGame) {
            if (!this.loadGame()) {
                return false;
            }
            this.loadSmsData();
            GameState.loadGraceFrames = 20;
        } else {
            // New game: the map index comes from data row 0 and the start position from row 1,
            // columns 0 and 1.
            world2.setMapIndex(((Integer) getData(0, 0)).byteValue());
            world2.setSpritePosition(((Integer) getData(1, 0)).byteValue(), ((Integer) getData(1, 1)).byteValue());
            events = new Vector();
            // One zeroed counter per entry of the item table.
            itemCounts = new short[sceneData[1].length];
            for (int j2 = 0; j2 < itemCounts.length; j2++) {
                itemCounts[j2] = 0;
            }
            // Starts with 1000 gold and hero 1 at level 50; heroes 2 to 4 take their level from
            // column 13 of sceneData[3], row n - 1, so hero 2 reads sceneData[3][1][13].
            Hero.addGold(1000);
            this.addHero((short) 1, (byte) 50);
            for (short n = 2; n < 5; n++) {
                this.addHero(n, (byte) sceneData[3][n - 1][13]);
            }
            // Only the first hero joins the party, in battle slot 1, and gets three equipment
            // units in slots 0 to 2; stats 0 and 1 are then set from getBaseStat, after equipping.
            if (heroes != null && heroes.length != 0) {
                this.battle.placeUnit(heroes[0], (byte) 1);
                heroes[0].inParty = true;
                heroes[0].equip(new Unit(11, (byte) 0), (short) 0);
                heroes[0].equip(new Unit(23, (byte) 0), (short) 1);
                heroes[0].equip(new Unit(35, (byte) 0), (short) 2);
                heroes[0].currentStats[0] = heroes[0].getBaseStat((byte) 0);
                heroes[0].currentStats[1] = heroes[0].getBaseStat((byte) 1);
                // Starting items: 5 of item 0, 5 of item 3 and 2 of item 26, each count paired
                // with its ItemEntry.
                itemCounts[0] += 5;
                Hero.items.addElement(new ItemEntry(0));
                itemCounts[3] += 5;
                Hero.items.addElement(new ItemEntry(3));
                itemCounts[26] += 2;
                Hero.items.addElement(new ItemEntry(26));
            }
            // Run statistics start from zero, and the gold high-water mark starts at the 1000 just
            // granted.
            BattleConfig.highestPlayerDamage = 0;
            BattleConfig.highestEnemyDamage = 0;
            BattleConfig.monsterKills = 0;
            Hero.maxGold = Hero.gold;
            GameCanvas.totalTime = 0L;
            GameCanvas.completionTime = 0L;
            Unit.accessoryCount = 0;
            Unit.blueCount = 0;
            Unit.purpleCount = 0;
            // Reloads the SMS flags so purchase state carries over from earlier sessions.
            this.loadSmsData();
        }
        ((Node) this.heroes[3].model.group.find(195)).setRenderingEnable(false);
        // Recomputed after the party is placed, because placeUnit and equip change the units the
        // battle engine holds.
        this.battle.recalcWeights();
        // Runs once per process: shared battle models are loaded, every scene model is preloaded
        // and then memory is released, and clearing firstLoad makes later calls tear down the old
        // scene first.
        if (GameMain.firstLoad) {
            this.battle.loadSharedModels();
            final SceneModel model = new SceneModel();
            model.preloadAll(); model.releaseMemory();
            GameMain.firstLoad = false;
        }
        // The world map is built only after the hero, item and map state above is in place.
        this.loadMap();
        return true;
    }

    /**
     * 渲染世界场景，包括背景、精灵和特效
     * @param graphics 图形上下文
     */
    public final void render(Graphics graphics) {
        // Back to front: the 2D backdrop first, then 3D models over it, then cursor and effects,
        // then the 2D overlays and finally the transition, so each layer covers the ones before
        // it.
        drawBackground(graphics);
        drawSprites(graphics);
        drawCursor(graphics);
        drawEffects(graphics);

        renderScene(graphics);
        drawTransition(graphics);
    }

    /**
     * 每帧更新
     * @param delta 帧时间（毫秒）
     */
    public final void updateFrame(final int delta) {
        // An inactive state skips all updates; otherwise both engines are stepped every frame
        // whether or not a battle is running, followed by the widget animations.
        if (!active) {
            return;
        }
        if (this.world2 != null) {
            this.world2.handleAction(delta);
        }
        if (this.battle != null) {
            this.battle.stepBattle(delta);
        }
        resources.updateWidgets(delta);
    }

    /**
     * 添加一名英雄到队伍
     * @return 队伍已满时返回false
     */
    public final boolean addHero(final short heroId, final byte level) {
        // Returns false without change when all four slots are used; otherwise the hero goes into
        // index heroCount, so in a new game hero id 1 lands in slot 0 and ids 2 to 4 follow.
        if (this.heroCount >= this.heroes.length) {
            return false;
        }
        (this.heroes[this.heroCount] = new Hero()).load(heroId, level);
        // Stats are restored before the battle weights are recomputed so the recalculation sees
        // the new hero at full strength.
        this.heroes[this.heroCount].restoreStats();
        this.battle.recalcWeights();
        ++this.heroCount;

        return true;
    }

    /**
     * 加载游戏地图并初始化角色、资源和音频
     * @return 是否加载成功
     */
    public final boolean loadMap() {
        // Widgets are hidden and whichever scene was active, judged by inBattle, is torn down
        // before the world map is rebuilt.
        startLoading();
        resources.hideAll();

        if (GameState.inBattle && this.battle != null) {
            this.battle.clearBattle();
        } else if (!GameState.inBattle && this.world2 != null) {
            this.world2.unload();
        }
        GameState.inBattle = false;
        // In game state 13 the world is rebuilt with the battle's phase; otherwise it starts
        // normally. Either failure returns false.
        if (GameMain.getInstance().state == 13) {
            if (!this.world2.restart(this.battle.phase)) {
                return false;
            }
        } else if (!this.world2.start()) {
            return false;
        }
        // The backdrop image and its crop are set only when the backdrop loaded; color clearing is
        // turned off in both cases so the M3G background does not wipe the 2D frame drawn first in
        // render.
        if (!GameMain.backdropFailed) {
            setBackgroundImage(this.world2.backdrop, this.world2.posX, this.world2.posY);
            final int[] viewBounds = this.world2.getViewBounds();
            GameScreen.background.setCrop(viewBounds[0], viewBounds[1], viewBounds[2], viewBounds[3]);
        }
        GameScreen.background.setColorClearEnable(false);
        // The world camera becomes active and the world engine receives input.
        this.world2.activateView(this.world2.camera);
        this.setListener(this.world2);
        // Maps listed in mapIds play "map1"; every other map plays "map0".
        String musicName = "map0";
        for (int i = 0; i < GameState.mapIds.length; ++i) {
            if (this.world2.mapId == GameState.mapIds[i]) {
                musicName = "map1";
                break;
            }
        }
        GameMain.getInstance().playMusic(musicName);
        // Minimum frame time: 100 ms without a backdrop, otherwise 66 ms.
        if (GameMain.backdropFailed) {
            GameCanvas.minFrameMs = 100;
        } else {
            GameCanvas.minFrameMs = 66;
        }
        stopLoading();
        // eventBusy and delayFrames are set after loading ends, so their countdown starts on the
        // first frame that is drawn.
        GameScreen3.eventBusy = 4;
        GameScreen3.delayFrames = 2;

        return true;
    }

    /**
     * 初始化战斗状态并加载战斗资源
     * @return 是否成功准备进入战斗
     */
    public final boolean loadBattle() {
        // inBattle is set before initBattle, so drawBackground and drawSprites take their battle
        // branches from the next frame.
        startLoading();
        GameState.inBattle = true;
        if (this.battle.initBattle()) {
            GameScreen.background.setColorClearEnable(false);
            byte battleHeroCount = 0;
            // Resets the orientation of the seven portrait widgets ba0 to ba6 before any of them
            // are assigned.
            for (int i = 0; i < 7; ++i) {
                this.resources.getWidget("battle").getChild("ba" + i).orientation = 1;
            }
            // Every unit starts idle with its action gauge seeded from stat 4; heroes (kind 0) get
            // consecutive panel indexes in the order they appear in units.
            for (int n = 0; n < this.battle.unitCount; ++n) {
                this.battle.units[n].setActionState((byte) 0, (byte) 0, (byte) 2, true);
                this.battle.units[n].actionGauge = this.battle.units[n].getCurrentStat((byte) 4);
                if (this.battle.units[n].kind == 0) {
                    this.battle.units[n].panelIndex = battleHeroCount;
                    // The portrait image id is 49 minus characterId, so characterId 1 uses image
                    // 48; the status panel for the hero is st(7 + panel index).
                    this.resources.getWidget("battle").getChild("ba" + battleHeroCount).setImage((short) (49 - this.battle.units[n].characterId));
                    this.resources.getWidget("battle").getChild("ba" + battleHeroCount).visible = true;
                    final LayerItem imageNode = this.resources.getWidget("battle").getChild("st" + (7 + battleHeroCount)).getLayer(0);
                    imageNode.getChild("st2").setImage((short) (42 - this.battle.units[n].characterId));
                    imageNode.getChild("st2").setSrcOffset(9, 25);
                    imageNode.getChild("st5").setSrcOffset((this.battle.units[n].characterId - 1) * 36, 0);
                    // Levels are shown as two digits: level 7 becomes "07", level 12 stays "12".
                    String levelText = null;
                    if (this.battle.units[n].level < 10) {
                        levelText = "0" + this.battle.units[n].level;
                    } else {
                        levelText = "" + this.battle.units[n].level;
                    }
                    imageNode.getChild("st6").setDigits((short) 30, levelText, 7, 9);
                    ++battleHeroCount;
                }
            }
            // Fixed screen positions for three elements of the st9 panel, set on every battle
            // load.
            this.resources.getWidget("battle").getChild("st9").getLayer(0).getChild("st4").setPosition((short) 225, (short) 229);
            this.resources.getWidget("battle").getChild("st9").getLayer(0).getChild("gu0").setPosition((short) 227, (short) 231);
            this.resources.getWidget("battle").getChild("st9").getLayer(0).getChild("gu1").setPosition((short) 227, (short) 235);
            // Status panels by hero count: 1 hero shows st7 only, 2 show st7, st8 and st10, 3 or
            // more show all four.
            if (battleHeroCount == 1) {
                this.resources.getWidget("battle").getChild("st7").visible = true;
                this.resources.getWidget("battle").getChild("st8").visible = false;
                this.resources.getWidget("battle").getChild("st10").visible = false;
                this.resources.getWidget("battle").getChild("st9").visible = false;
            } else if (battleHeroCount == 2) {
                this.resources.getWidget("battle").getChild("st7").visible = true;
                this.resources.getWidget("battle").getChild("st8").visible = true;
                this.resources.getWidget("battle").getChild("st10").visible = true;
                this.resources.getWidget("battle").getChild("st9").visible = false;
            } else {
                this.resources.getWidget("battle").getChild("st7").visible = true;
                this.resources.getWidget("battle").getChild("st8").visible = true;
                this.resources.getWidget("battle").getChild("st9").visible = true;
                this.resources.getWidget("battle").getChild("st10").visible = true;
            }
            // Enemy portraits ba3 to ba6 are shown for the first unitCount minus battleHeroCount
            // of them; with 5 units and 2 heroes, ba3 to ba5 are shown and ba6 is hidden.
            for (int j = 0; j < 4; ++j) {
                if (j < this.battle.unitCount - battleHeroCount) {
                    this.resources.getWidget("battle").getChild("ba" + (3 + j)).visible = true;
                } else {
                    this.resources.getWidget("battle").getChild("ba" + (3 + j)).visible = false;
                }
            }
            // The battle camera is added to the scene and made current, and the battle engine
            // receives input.
            this.addNode((SceneNode) this.battle.camera);
            this.setCamera(this.battle.camera);
            this.setListener(this.battle);
        } else {
            return false;
        }
        // Boss battles play "boss", others "fight"; the minimum frame time is 83 ms, or 100 ms
        // without a backdrop.
        if (this.battle.bossMode) {
            GameMain.getInstance().playMusic("boss");
        } else {
            GameMain.getInstance().playMusic("fight");
        }
        if (GameMain.backdropFailed) {
            GameCanvas.minFrameMs = 100;
        } else {
            GameCanvas.minFrameMs = 83;
        }
        stopLoading();
        return true;
    }

    /**
     * 初始化系统菜单界面状态
     */
    public final void initSystemMenu() {
        // While locked, selection starts at 1 and the st4, st9, st14 and st19 entries are hidden,
        // so item 0 cannot be highlighted.
        this.sysSelection = 0;
        this.resources.setWidgetVisible("system", true);
        if (!GameState.unlocked) {
            this.sysSelection = 1;
            this.resources.getWidget("system").getChild("st9").visible = false;
            this.resources.getWidget("system").getChild("st4").visible = false;
            this.resources.getWidget("system").getChild("st14").visible = false;
            this.resources.getWidget("system").getChild("st19").visible = false;
        } else {
            this.resources.getWidget("system").getChild("st9").visible = true;
            this.resources.getWidget("system").getChild("st4").visible = true;
            this.resources.getWidget("system").getChild("st14").visible = true;
            this.resources.getWidget("system").getChild("st19").visible = true;
        }
    }

    /**
     * 更新系统菜单按钮状态与样式
     */
    public final void updateSystemButtons() {
        // The selected entry i shows its highlight st(14 + i) and a white label st(19 + i)
        // (0xFFFFFF); the others are hidden and dark. For example sysSelection 2 shows st16 and
        // whitens st21. The locked loop starts at 1, matching initSystemMenu.
        if (!GameState.unlocked) {
            for (int i = 1; i < 5; ++i) {
                if (i == this.sysSelection) {
                    this.resources.getWidget("system").getChild("st" + (14 + i)).visible = true;
                    this.resources.getWidget("system").getChild("st" + (19 + i)).textColor = 16777215;
                } else {
                    this.resources.getWidget("system").getChild("st" + (14 + i)).visible = false;
                    this.resources.getWidget("system").getChild("st" + (19 + i)).textColor = 1981044;
                }
            }
            // st19, the label for entry 0, is given a fixed color after the loop, overriding
            // whatever the loop set.
            this.resources.getWidget("system").getChild("st19").textColor = 3342540;
        } else {
            for (int j = 0; j < 5; ++j) {
                if (j == this.sysSelection) {
                    this.resources.getWidget("system").getChild("st" + (14 + j)).visible = true;
                    this.resources.getWidget("system").getChild("st" + (19 + j)).textColor = 16777215;
                } else {
                    this.resources.getWidget("system").getChild("st" + (14 + j)).visible = false;
                    this.resources.getWidget("system").getChild("st" + (19 + j)).textColor = 1981044;
                }
            }
            this.resources.getWidget("system").getChild("st19").textColor = 3342540;
        }
    }

    /**
     * 重置所有英雄数据并清空英雄锁定状态
     */
    public final void resetHeroes() {
        // Empty slots are skipped; the quest flag and the global unit list are cleared along with
        // the heroes.
        for (int i = 0; i < this.heroes.length; ++i) {
            if (this.heroes[i] != null) {
                this.heroes[i].reset();
            }
        }
        Hero.questActive = false;
        Unit.clearAll();
    }

    /**
     * Reads records 1 to 5 of "wl_2_rms1" in a fixed field order with no tags, so the byte layout
     * here must match the code that writes these records. The store is opened without creating it,
     * so a missing save throws and returns false.
     */
    public final boolean loadGame() {
        RecordStore openRecordStore = null;
        try {
            final int[][] savedHpMp = new int[4][2];
            DataInputStream dataInputStream = null;
            openRecordStore = RecordStore.openRecordStore("wl_2_rms1", false);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
            // The first two bytes are both passed to setMapIndex in sequence.
            this.world2.setMapIndex(dataInputStream.readByte());
            this.world2.setMapIndex(dataInputStream.readByte());
            // The return portal comes from the save, and the spawn portal is set to -1.
            this.world2.returnPortalIndex = dataInputStream.readByte();
            this.world2.spawnPortalIndex = -1;
            final short x = dataInputStream.readShort();
            final short y = dataInputStream.readShort();
            System.out.println(" x = " + x + " y = " + y);
            this.world2.setSpritePosition(x, y);
            // Per hero in slot order: level, battle slot, party flag, two current stats and
            // experience. Heroes are added with ids 1 to 4, and only those in the party are placed
            // in battle.
            for (int i = 0; i < this.heroes.length; ++i) {
                this.addHero((byte)(i + 1), dataInputStream.readByte());
                final byte battleSlot = dataInputStream.readByte();
                this.heroes[i].inParty = dataInputStream.readBoolean();
                if (this.heroes[i].inParty) {
                    this.battle.placeUnit(this.heroes[i], battleSlot);
                }
                // The two current stats are held back and applied only after equipment from record
                // 2 has been reattached.
                savedHpMp[i][0] = dataInputStream.readInt();
                savedHpMp[i][1] = dataInputStream.readInt();
                this.heroes[i].experience = dataInputStream.readInt();
            }
            // One saved count per item in the table; each nonzero count recreates an ItemEntry, so
            // Hero.items ends up ordered by item id.
            this.itemCounts = new short[sceneData[1].length];
            Hero.items.removeAllElements();
            for (int j = 0; j < this.itemCounts.length; ++j) {
                this.itemCounts[j] = dataInputStream.readShort();
                if (this.itemCounts[j] != 0) {
                    Hero.items.addElement(new ItemEntry(j));
                }
            }
            for (int k = 0; k < GameScreen3.itemGuideUnlocks.length; ++k) {
                GameScreen3.itemGuideUnlocks[k][1] = dataInputStream.readShort();
            }
            // Record 2 holds a short count, then per unit six short stats, kind, equipped slot and
            // a row int.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(2)));
            final int savedUnitCount = dataInputStream.readShort();
            Unit.allUnits.removeAllElements();
            for (int l = 0; l < savedUnitCount; ++l) {
                final short[] stats = { dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort() };
                final byte kind = dataInputStream.readByte();
                final byte equippedSlot = dataInputStream.readByte();
                final int row = dataInputStream.readInt();
                final Unit item = new Unit(row, kind, stats, equippedSlot);
                // Slot 0 means unequipped; 1 to 4 map to hero 0, 5 to 8 to hero 1, 9 to 12 to hero
                // 2 and 13 to 16 to hero 3. For example 7 equips hero 1 in slot 2, and values of
                // 17 or more equip nobody.
                if (equippedSlot != 0) {
                    if (equippedSlot < 5) {
                        this.heroes[0].equip(item, (short)(equippedSlot - 1));
                    } else if (equippedSlot < 9) {
                        this.heroes[1].equip(item, (short)(equippedSlot - 5));
                    } else if (equippedSlot < 13) {
                        this.heroes[2].equip(item, (short)(equippedSlot - 9));
                    } else if (equippedSlot < 17) {
                        this.heroes[3].equip(item, (short)(equippedSlot - 13));
                    }
                }
            }
            Unit.bagCapacity = dataInputStream.readInt();
            // Current stats are restored now, after the equipment calls above.
            for (int n = 0; n < this.heroes.length; ++n) {
                this.heroes[n].currentStats[0] = savedHpMp[n][0];
                this.heroes[n].currentStats[1] = savedHpMp[n][1];
            }
            for (int n2 = 0; n2 < GameScreen3.slotIds.length; ++n2) {
                GameScreen3.slotIds[n2] = dataInputStream.readInt();
            }
            // Record 3 starts with three jagged byte tables; each row is prefixed by a length
            // byte, where -1 stores a null row. The length is a signed byte, so a row holds at
            // most 127 entries.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(3)));
            for (int n3 = 0; n3 < this.world2.cells.length; ++n3) {
                final byte rowLength = dataInputStream.readByte();
                if (rowLength == -1) {
                    this.world2.cells[n3] = null;
                } else {
                    this.world2.cells[n3] = new byte[rowLength];
                    for (int n4 = 0; n4 < rowLength; ++n4) {
                        this.world2.cells[n3][n4] = dataInputStream.readByte();
                    }
                }
            }
            for (int n5 = 0; n5 < this.world2.chestStates.length; ++n5) {
                final byte rowLength = dataInputStream.readByte();
                if (rowLength == -1) {
                    this.world2.chestStates[n5] = null;
                } else {
                    this.world2.chestStates[n5] = new byte[rowLength];
                    for (int n6 = 0; n6 < rowLength; ++n6) {
                        this.world2.chestStates[n5][n6] = dataInputStream.readByte();
                    }
                }
            }
            for (int n7 = 0; n7 < this.world2.gateStates.length; ++n7) {
                final byte rowLength = dataInputStream.readByte();
                if (rowLength == -1) {
                    this.world2.gateStates[n7] = null;
                } else {
                    this.world2.gateStates[n7] = new byte[rowLength];
                    for (int n8 = 0; n8 < rowLength; ++n8) {
                        this.world2.gateStates[n7][n8] = dataInputStream.readByte();
                    }
                }
            }
            // Then one byte per teleport entry, boss and secret boss kill counts, run statistics,
            // two long timers, item tier counters, quests done and one short per entry table row.
            for (int n9 = 0; n9 < this.world2.teleportTable.length; ++n9) {
                this.world2.teleportTable[n9][2] = dataInputStream.readByte();
            }
            for (int n10 = 0; n10 < BattleConfig.bossKills.length; ++n10) {
                BattleConfig.bossKills[n10][1] = dataInputStream.readInt();
            }
            for (int n11 = 0; n11 < BattleConfig.secretBossKills.length; ++n11) {
                BattleConfig.secretBossKills[n11][1] = dataInputStream.readInt();
            }
            BattleConfig.highestPlayerDamage = dataInputStream.readInt();
            BattleConfig.highestEnemyDamage = dataInputStream.readInt();
            BattleConfig.monsterKills = dataInputStream.readInt();
            Hero.maxGold = dataInputStream.readInt();
            GameCanvas.totalTime = dataInputStream.readLong();
            GameCanvas.completionTime = dataInputStream.readLong();
            Unit.accessoryCount = dataInputStream.readInt();
            Unit.blueCount = dataInputStream.readInt();
            Unit.purpleCount = dataInputStream.readInt();
            Hero.questsDone = dataInputStream.readInt();
            for (int n12 = 0; n12 < GameTables.entryTable.length; ++n12) {
                GameTables.entryTable[n12][7] = dataInputStream.readShort();
            }
            // Record 4 replaces the event list with an empty one and reads the records table in
            // the same length-prefixed form, followed by objective and quest state.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(4)));
            this.events = new Vector();
            for (int n13 = 0; n13 < this.records.length; ++n13) {
                final byte rowLength = dataInputStream.readByte();
                if (rowLength == -1) {
                    this.records[n13] = null;
                } else {
                    this.records[n13] = new byte[rowLength];
                    for (int n14 = 0; n14 < this.records[n13].length; ++n14) {
                        this.records[n13][n14] = dataInputStream.readByte();
                    }
                }
            }
            this.world2.objectiveIndex = dataInputStream.readByte();
            Hero.questActive = dataInputStream.readBoolean();
            for (int n15 = 0; n15 < 10; ++n15) {
                Hero.questRules[n15] = dataInputStream.readInt();
            }
            Hero.questProgress = dataInputStream.readInt();
            Hero.questMapId = dataInputStream.readInt();
            Hero.questNpc = dataInputStream.readInt();
            // Record 5 holds only the gold amount.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(5)));
            Hero.gold = dataInputStream.readInt();
            dataInputStream.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The store is closed on success and on failure alike.
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 绘制战斗或地图图像及屏幕遮罩效果
     * @param graphics 图形上下文
     */
    public final void drawBackground(final Graphics graphics) {
        // In battle, the battle image is drawn at the origin (anchor 20 is TOP|LEFT) and the
        // screen is filled black while a transition runs.
        if (GameState.inBattle) {
            graphics.drawImage(this.battle.backgroundImage, 0, 0, 20);
            if (BattleConfig.battleController.transitioning) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            }
        } else if ((GameMain.backdropFailed || !this.world2.cameraFollowing) && this.world2.currentState < 5) {
            final int[] viewBounds = this.world2.getViewBounds();
            // The four cases copy a region from the view origin whose size is the smaller of image
            // and screen on each axis; a 200-pixel-wide image on a 240-pixel screen copies 200
            // columns.
            if (this.world2.frameImage.getWidth() >= getScreenWidth() && this.world2.frameImage.getHeight() >= getScreenHeight()) {
                graphics.drawRegion(this.world2.frameImage, viewBounds[0], viewBounds[1], getScreenWidth(), getScreenHeight(), 0, 0, 0, 20);
            } else if (this.world2.frameImage.getWidth() < getScreenWidth() && this.world2.frameImage.getHeight() >= getScreenHeight()) {
                graphics.drawRegion(this.world2.frameImage, viewBounds[0], viewBounds[1], this.world2.frameImage.getWidth(), getScreenHeight(), 0, 0, 0, 20);
            } else if (this.world2.frameImage.getWidth() >= getScreenWidth() && this.world2.frameImage.getHeight() < getScreenHeight()) {
                graphics.drawRegion(this.world2.frameImage, viewBounds[0], viewBounds[1], getScreenWidth(), this.world2.frameImage.getHeight(), 0, 0, 0, 20);
            } else if (this.world2.frameImage.getWidth() < getScreenWidth() && this.world2.frameImage.getHeight() < getScreenHeight()) {
                graphics.drawRegion(this.world2.frameImage, viewBounds[0], viewBounds[1], this.world2.frameImage.getWidth(), this.world2.frameImage.getHeight(), 0, 0, 0, 20);
            }
        }
    }

    /**
     * 绘制精灵对象到屏幕
     * @param graphics 图形上下文
     */
    public final void drawSprites(final Graphics graphics) {
        // No 3D pass on the map once the world state reaches 5, which matches drawBackground
        // skipping its frame there.
        if (!GameState.inBattle && this.world2.currentState >= 5) {
            return;
        }
        // Graphics3D is fetched on first use and reused afterwards.
        if (GameScreen.graphics3D == null) {
            GameScreen.graphics3D = Graphics3D.getInstance();
        }
        GameScreen.graphics3D.bindTarget(graphics);
        GameScreen.graphics3D.setViewport(0, 0, getScreenWidth(), getScreenHeight());
        // releaseTarget sits in finally so the 2D Graphics is released even when a render throws;
        // errors are printed and the frame continues.
        try {
            // The scene graph is rendered only when it has children; the models below are rendered
            // on their own.
            if (GameScreen.world.getChildCount() > 0) {
                GameScreen.graphics3D.render(GameScreen.world);
            }
            if (GameState.inBattle) {
                // The ground is not drawn during a transition, matching the black fill in
                // drawBackground.
                if (!BattleConfig.battleController.transitioning) {
                    this.battle.groundModel.render(GameScreen.graphics3D);
                }
                for (int i = 0; i < BattleConfig.markerSprites.length; ++i) {
                    BattleConfig.markerSprites[i].render(GameScreen.graphics3D);
                }
                for (int j = 0; j < this.battle.unitCount; ++j) {
                    this.battle.units[j].model.render(GameScreen.graphics3D);
                    if (this.battle.units[j].shadowIndex != -1) {
                        // When buffs are shown, units with characterId 19 or 68 have their shadow
                        // sprite turned into a buff mesh, reflect when buffEffect is 19 and
                        // counter otherwise, scaled 2x and turned 5 units each frame; other units
                        // get their normal meshes back.
                        if (this.battle.buffShown) {
                            if (this.battle.units[j].characterId == 19 || this.battle.units[j].characterId == 68) {
                                if (this.battle.units[j].buffEffect == 19) {
                                    BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].setMeshTexture((short)17, "BUF_REFLECT");
                                } else {
                                    BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].setMeshTexture((short)17, "BUF_COUNTER");
                                }
                                BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].scale.set(2.0f, 2.0f, 2.0f);
                                BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].rotateView(5.0f);
                                BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].applyTransform();
                            } else {
                                BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].showMeshes();
                            }
                        }
                        BattleConfig.shadowSprites[this.battle.units[j].shadowIndex].render(GameScreen.graphics3D);
                    }
                }
                // Effect children of the battle controller are drawn only while it is playing.
                if (BattleConfig.battleController.playing) {
                    for (int k = 0; k < BattleConfig.battleController.children.length; ++k) {
                        BattleConfig.battleController.children[k].render(GameScreen.graphics3D);
                    }
                }
            } else {
                // Map pass: visible NPCs with shadows, visible objects, visible portals of kind 0
                // or 2, then the player last.
                if (this.world2.npcs != null) {
                    for (int l = 0; l < this.world2.npcs.length; ++l) {
                        if (this.world2.npcs[l].visible) {
                            this.world2.npcs[l].model.render(GameScreen.graphics3D);
                            this.world2.npcs[l].shadow.render(GameScreen.graphics3D);
                        }
                    }
                }
                if (this.world2.objects != null) {
                    for (int n = 0; n < this.world2.objects.length; ++n) {
                        if (this.world2.objects[n].visible) {
                            this.world2.objects[n].model.render(GameScreen.graphics3D);
                        }
                    }
                }
                if (this.world2.portals != null) {
                    for (int n2 = 0; n2 < this.world2.portals.length; ++n2) {
                        if ((this.world2.portals[n2].kind == 2 || this.world2.portals[n2].kind == 0) && this.world2.portals[n2].visible) {
                            this.world2.portals[n2].model.render(GameScreen.graphics3D);
                        }
                    }
                }
                if (this.world2.player.visible) {
                    this.world2.player.model.render(GameScreen.graphics3D);
                    this.world2.player.shadow.render(GameScreen.graphics3D);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            GameScreen.graphics3D.releaseTarget();
        }
    }

    /**
     * 绘制地图标记、任务进度、提示文字及小地图
     * @param abs 图形上下文
     */
    public final void renderScene(final Graphics abs) {
        // Map markers are drawn 50 pixels above their stored position, offset by the view origin,
        // except in world state 2 or while the camera is locked.
        if (!GameState.inBattle && GameScreen3.markers != null && GameScreen3.markers.size() > 0 && this.world2.currentState != 2 && !this.world2.cameraLocked) {
            for (int i = 0; i < GameScreen3.markers.size(); ++i) {
                final int[] array = (int[]) GameScreen3.markers.elementAt(i);
                abs.drawImage(this.resources.getImage(241), array[0] - this.world2.getViewBounds()[0], array[1] - this.world2.getViewBounds()[1] - 50, 20);
            }
        }
        if (Hero.questActive && !GameState.inBattle) {
            // questRules[5] picks the text: 0 is a kill count and 1 a collect count, both against
            // the target in questRules[7]; 2 is a talk objective. The name comes from
            // questTable[questRules[0]][2].
            if (Hero.questRules[5] == 0) {
                this.infoText = "杀" + GameScreen3.questTable[Hero.questRules[0]][2] + ":" + Hero.questProgress + "/" + Hero.questRules[7];
            } else if (Hero.questRules[5] == 1) {
                this.infoText = "收集" + GameScreen3.questTable[Hero.questRules[0]][2] + ":" + Hero.questProgress + "/" + Hero.questRules[7];
            } else if (Hero.questRules[5] == 2) {
                this.infoText = "与" + GameScreen3.questTable[Hero.questRules[0]][2] + "交谈";
            }
            // Four dark copies offset by one pixel, then a white copy on top, give the text an
            // outline; it is right-aligned to the screen edge at a third of the height minus 20.
            abs.setColor(6316640);
            abs.drawString(this.infoText, getScreenWidth() - getStringWidth(this.infoText) + 1, getScreenHeight() / 3 - 20, 20);
            abs.drawString(this.infoText, getScreenWidth() - getStringWidth(this.infoText) - 1, getScreenHeight() / 3 - 20, 20);
            abs.drawString(this.infoText, getScreenWidth() - getStringWidth(this.infoText), getScreenHeight() / 3 + 1 - 20, 20);
            abs.drawString(this.infoText, getScreenWidth() - getStringWidth(this.infoText), getScreenHeight() / 3 - 1 - 20, 20);
            abs.setColor(16777215);
            abs.drawString(this.infoText, getScreenWidth() - getStringWidth(this.infoText), getScreenHeight() / 3 - 20, 20);
        }
        // Hints run only on the map with the minimap closed and a current tile map; each frame
        // raises the timer, and after 250 frames the index advances.
        if (!GameState.inBattle && !this.world2.minimapOpen && TileMap.getCurrentIndex() != -1) {
            ++GameState.hintTimer;
            if (GameState.hintTimer > 200) {
                this.hintVisible = true;
                this.hintX = (short)(getScreenWidth() - getFont().stringWidth("按0键关闭小地图") >> 1);
                if (GameState.hintTimer > 250) {
                    this.hintVisible = false;
                    GameState.hintTimer = 0;
                    if (this.hintIndex == 0) {
                        this.hintIndex = 1;
                    } else if (this.hintIndex == 1) {
                        if (GameState.unlocked) {
                            this.hintIndex = 2;
                        } else {
                            this.hintIndex = 0;
                        }
                    } else if (this.hintIndex == 2) {
                        this.hintIndex = 0;
                    }
                }
            }
            if (this.hintVisible) {
                abs.setColor(6316640);
                abs.drawString(this.hintTexts[this.hintIndex], this.hintX - 1, getScreenHeight() - getFont().getHeight(), 20);
                abs.drawString(this.hintTexts[this.hintIndex], this.hintX + 1, getScreenHeight() - getFont().getHeight(), 20);
                abs.drawString(this.hintTexts[this.hintIndex], this.hintX, getScreenHeight() - getFont().getHeight() - 1, 20);
                abs.drawString(this.hintTexts[this.hintIndex], this.hintX, getScreenHeight() - getFont().getHeight() + 1, 20);
                abs.setColor(16777215);
                abs.drawString(this.hintTexts[this.hintIndex], this.hintX, getScreenHeight() - getFont().getHeight(), 20);
            }
        }
        // The base overlays are drawn after the quest text and hints and before the minimap, so
        // the minimap covers them.
        super.renderScene(abs);
        // While the minimap is open, the map is painted and the outlined close prompt is drawn at
        // hintX.
        if (this.world2.minimapOpen && TileMap.getCurrentIndex() != -1) {
            TileMap.paint(abs);
            abs.setColor(6316640);
            abs.drawString("按0键关闭小地图", this.hintX - 1, getScreenHeight() - getFont().getHeight(), 20);
            abs.drawString("按0键关闭小地图", this.hintX + 1, getScreenHeight() - getFont().getHeight(), 20);
            abs.drawString("按0键关闭小地图", this.hintX, getScreenHeight() - getFont().getHeight() - 1, 20);
            abs.drawString("按0键关闭小地图", this.hintX, getScreenHeight() - getFont().getHeight() + 1, 20);
            abs.setColor(16777215);
            abs.drawString("按0键关闭小地图", this.hintX, getScreenHeight() - getFont().getHeight(), 20);
        }
        // The return prompt is drawn only when blinkFrame wraps to 0, one frame in four; anchor 17
        // is TOP|HCENTER, so it centers on the screen.
        if (GameState.backButtonShown && this.backImage != null) {
            abs.drawImage(this.backImage, 0, 0, 20);
            abs.setColor(16777215);
            this.blinkFrame = ++this.blinkFrame % 4;
            if (this.blinkFrame == 0) {
                abs.drawString("按0键返回游戏", getScreenWidth() >> 1, getScreenHeight() - 30, 17);
            }
        }
        // The SMS dialog is drawn last so it covers everything else.
        this.drawSmsDialog(abs);
    }

    /**
     * Record 1 of "wl_2_sms" holds unlocked, bought and five step counts. A missing store counts
     * as success with both flags false and the counts unchanged; any other error returns false.
     */
    public static final boolean loadSmsData() {
        try {
            DataInputStream dataInputStream = null;
            final RecordStore openRecordStore = RecordStore.openRecordStore("wl_2_sms", false);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
            GameState.unlocked = dataInputStream.readBoolean();
            GameState.bought = dataInputStream.readBoolean();
            for (int i = 0; i < GameState.smsCounts.length; ++i) {
                GameState.smsCounts[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
            openRecordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException notFound) {
            GameState.unlocked = false;
            GameState.bought = false;
        } catch (Exception ex) {
            logError(ex, "loadSMSRMS()");
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the same layout loadSmsData reads. The bytes are built before the store is opened, so
     * the not-found handler can create the store and add them as its first record.
     */
    public static final boolean saveSmsData() {
        byte[] array = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(GameState.unlocked);
            dataOutputStream.writeBoolean(GameState.bought);
            for (int i = 0; i < GameState.smsCounts.length; ++i) {
                dataOutputStream.writeByte(GameState.smsCounts[i]);
            }
            dataOutputStream.close();
            array = byteArrayOutputStream.toByteArray();
            final RecordStore openRecordStore = RecordStore.openRecordStore("wl_2_sms", false);
            openRecordStore.setRecord(1, array, 0, array.length);
            openRecordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException notFound) {
            try {
                final RecordStore openRecordStore2 = RecordStore.openRecordStore("wl_2_sms", true);
                openRecordStore2.addRecord(array, 0, array.length);
                openRecordStore2.closeRecordStore();
            } catch (Exception addFailed) {
                logError(notFound, "");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logError(ex, "");
            return false;
        }
        return true;
    }

    /**
     * Returns the extra code read by loadConfig, or null when it is null.
     */
    public static final String getExtraCodeA() {
        if (GameState.extraCodeA != null) {
            return GameState.extraCodeA;
        }
        return null;
    }

    public static final String getExtraCodeB() {
        if (GameState.extraCodeB != null) {
            return GameState.extraCodeB;
        }
        return null;
    }

    /**
     * Must run before a protocol mode 1 send, because sendSmsStep reads config, which stays null
     * until this runs. Config pair 1 gives codeA and numberA and pair 2 gives codeB and numberB.
     */
    public static final void loadConfig() {
        GameState.config = new ConfigReader(GameCanvas.getInstance().midlet);
        final String[] pairA = GameState.config.readPair(1);
        final String[] pairB = GameState.config.readPair(2);
        GameState.codeA = pairA[0];
        GameState.numberA = pairA[1];
        GameState.codeB = pairB[0];
        GameState.numberB = pairB[1];
        GameState.channel = 58;
        GameState.regionCode = "070";
        GameState.brand = GameState.config.readBrand();
        GameState.series = GameState.config.readSeries();
        GameState.clientId = GameState.config.readClientId();
        GameState.extraCodeA = GameState.config.readExtraCodeA();
        GameState.extraCodeB = GameState.config.readExtraCodeB();
        GameState.deviceKey = GameState.config.readDeviceKey();
        GameState.versionTag = GameState.config.readVersionTag();
        GameState.model = "Z600";
        GameState.protocolMode = GameState.config.readProtocolMode();
        System.out.println(GameState.codeA);
        System.out.println(GameState.numberA);
        System.out.println(GameState.codeB);
        System.out.println(GameState.numberB);
        System.out.println(GameState.channel);
        System.out.println(GameState.regionCode);
        System.out.println(GameState.brand);
        System.out.println(GameState.series);
        System.out.println(GameState.clientId);
        System.out.println(GameState.deviceKey);
        System.out.println(GameState.versionTag);
        System.out.println(GameState.model);
    }

    /**
     * n = 1 uses codeA and n = 2 uses codeB; any other n leaves the prefix null, which
     * concatenates as "null". The fields are joined by single spaces in a fixed order, with model
     * both fourth and last, so sendSmsStep's (2, "01", "01") starts with codeB followed by " 58
     * 070 Z600".
     */
    public final String buildSmsBody(final int n, final String s, final String s2) {
        String s3 = null;
        String s4 = null;
        if (n == 1) {
            s3 = GameState.codeA;
        } else if (n == 2) {
            s3 = GameState.codeB;
        }
        s4 = s3 + " " + GameState.channel + " " + GameState.regionCode + " " + GameState.model + " " + GameState.brand + " " + GameState.series + " " + GameState.clientId + " " + GameState.deviceKey + " " + GameState.versionTag + " " + s + " " + s2 + " " + GameState.model;
        return s4;
    }

    /**
     * Arguments are destination then body; any exception from the sender becomes false.
     */
    private boolean sendSms(final String s, final String s2) {
        try {
            return this.smsSender.send(s, s2, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Counts one send; the per-step counter rises only for purchases needing more than one
     * message. Step 0 sets unlocked, and the dialog shows success only if the SMS record could be
     * saved.
     */
    private void recordSmsSent(final String s, final String s2) {
        ++this.smsSent;
        if (this.smsTotal > 1) {
            final byte[] smsCounts = GameState.smsCounts;
            final int smsStep = this.smsStep;
            ++smsCounts[smsStep];
        }
        if (this.smsStep == 0) {
            GameState.unlocked = true;
        }
        if (GameState.saveSmsData()) {
            this.smsStatus = 2;
        } else {
            this.smsStatus = 3;
        }
    }

    /**
     * Results are applied only while the sending dialog (status 4) is shown; a failed send shows
     * the failure dialog. sending is cleared in every case.
     */
    public final void onSmsResult(final String s, final String s2, final String s3, final boolean b) {
        if (this.smsStatus == 4) {
            if (b) {
                this.recordSmsSent(s2, s3);
            } else {
                this.smsStatus = 3;
            }
        }
        GameState.sending = false;
    }

    public final boolean sendSmsStep() {
        if (this.smsSender == null) {
            try {
                (this.smsSender = new SmsSender(this)).address = "sms://";
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Mode 0 table, step to destination and body arguments: 0 is B "01" "01", 1 is A "02"
        // "02", 2 is A "06" "03", 3 is B "13" "04", 4 is A "04" "05".
        if (GameState.protocolMode == 0) {
            switch (this.smsStep) {
                case 0: {
                    return this.sendSms(GameState.numberB, this.buildSmsBody(2, "01", "01"));
                }
                case 1: {
                    return this.sendSms(GameState.numberA, this.buildSmsBody(1, "02", "02"));
                }
                case 2: {
                    return this.sendSms(GameState.numberA, this.buildSmsBody(1, "06", "03"));
                }
                case 3: {
                    return this.sendSms(GameState.numberB, this.buildSmsBody(2, "13", "04"));
                }
                case 4: {
                    return this.sendSms(GameState.numberA, this.buildSmsBody(1, "04", "05"));
                }
            }
        } else if (GameState.protocolMode == 1) {
            // Mode 1 sends the config text pair[0] to pair[1], using config entry step + 1, except
            // step 4, which reuses entry 2.
            switch (this.smsStep) {
                case 0: {
                    final String[] pair = GameState.config.readChannelPair(1, GameState.channel);
                    return this.sendSms(pair[1], pair[0]);
                }
                case 1: {
                    final String[] pair = GameState.config.readChannelPair(2, GameState.channel);
                    return this.sendSms(pair[1], pair[0]);
                }
                case 2: {
                    final String[] pair = GameState.config.readChannelPair(3, GameState.channel);
                    return this.sendSms(pair[1], pair[0]);
                }
                case 3: {
                    final String[] pair = GameState.config.readChannelPair(4, GameState.channel);
                    return this.sendSms(pair[1], pair[0]);
                }
                case 4: {
                    final String[] pair = GameState.config.readChannelPair(2, GameState.channel);
                    return this.sendSms(pair[1], pair[0]);
                }
            }
        }
        // For a step or mode not listed above, nothing is sent and true is returned.
        return true;
    }

    /**
     * Selecting a step closes any dialog; updateSmsCounts is then needed to set the totals the
     * confirm dialog shows.
     */
    public final boolean setSmsStep(final byte smsStep) {
        this.smsStatus = 0;
        this.smsStep = smsStep;
        return true;
    }

    /**
     * Steps 0, 1 and 3 start at 0 sent. Steps 2 and 4, when more than one message is needed,
     * resume from the stored counts modulo 2 and 3; with smsCounts[4] = 4, one message is already
     * counted as sent.
     */
    public final void updateSmsCounts(final int smsTotal) {
        this.smsTotal = (byte)smsTotal;
        switch (this.smsStep) {
            case 0:
            case 1:
            case 3: {
                this.smsSent = 0;
                break;
            }
            case 2: {
                if (this.smsTotal == 1) {
                    this.smsSent = 0;
                    break;
                }
                this.smsSent = (byte)(GameState.smsCounts[2] % 2);
                break;
            }
            case 4: {
                if (this.smsTotal == 1) {
                    this.smsSent = 0;
                    break;
                }
                this.smsSent = (byte)(GameState.smsCounts[4] % 3);
                break;
            }
        }
    }

    /**
     * Every dialog uses the same box at (10, 80), screen width minus 20 wide and half the screen
     * tall; status 0 draws nothing.
     */
    public final void drawSmsDialog(final Graphics graphics) {
        switch (this.smsStatus) {
            case 1: {
                graphics.setColor(9882367);
                graphics.fillRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.setColor(1441983);
                graphics.drawRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                final String string = "您共需发送" + this.smsTotal + "条短信";
                graphics.drawString(string, getScreenWidth() - this.getFont().stringWidth(string) >> 1, 120, 20);
                final String string2 = "已发送" + this.smsSent + "条短信";
                graphics.drawString(string2, getScreenWidth() - this.getFont().stringWidth(string2) >> 1, 140, 20);
                // The yes and no labels sit at the bottom-left and bottom-right of the box, near
                // the soft keys.
                graphics.drawString("是", 15, 55 + getHalfHeight(), 20);
                graphics.drawString("否", getScreenWidth() - 15 - this.getFont().stringWidth("否"), 55 + getHalfHeight(), 20);
                break;
            }
            case 2: {
                graphics.setColor(9882367);
                graphics.fillRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.setColor(1441983);
                graphics.drawRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                switch (this.smsStep) {
                    case 0: {
                        graphics.drawString("激活正版验证成功", getScreenWidth() - this.getFont().stringWidth("激活正版验证成功") >> 1, 120, 20);
                        graphics.drawString("(重新开始游戏，本", getScreenWidth() - this.getFont().stringWidth("(重新开始游戏，本") >> 1, 140, 20);
                        graphics.drawString("功能不再要求付费)", getScreenWidth() - this.getFont().stringWidth("功能不再要求付费)") >> 1, 160, 20);
                        break;
                    }
                    case 1: {
                        graphics.drawString("原地复活成功", getScreenWidth() - this.getFont().stringWidth("原地复活成功") >> 1, 120, 20);
                        graphics.drawString("特殊道具已用完", getScreenWidth() - this.getFont().stringWidth("特殊道具已用完") >> 1, 140, 20);
                        graphics.drawString("请注意保存游戏", getScreenWidth() - this.getFont().stringWidth("请注意保存游戏") >> 1, 160, 20);
                        break;
                    }
                    case 2: {
                        // For the multi-message steps 2 and 4, a "sent" message appears until
                        // smsSent reaches smsTotal; after that the purchase-complete text is
                        // shown.
                        if (this.smsSent < this.smsTotal) {
                            graphics.drawString("短信发送成功", getScreenWidth() - this.getFont().stringWidth("短信发送成功") >> 1, 120, 20);
                            break;
                        }
                        graphics.drawString("购买金币成功", getScreenWidth() - this.getFont().stringWidth("购买金币成功") >> 1, 120, 20);
                        graphics.drawString("请注意保存游戏", getScreenWidth() - this.getFont().stringWidth("请注意保存游戏") >> 1, 140, 20);
                        break;
                    }
                    case 3: {
                        graphics.drawString("激活双倍经验成功", getScreenWidth() - this.getFont().stringWidth("激活双倍经验成功") >> 1, 120, 20);
                        graphics.drawString("(重新开始游戏，本", getScreenWidth() - this.getFont().stringWidth("(重新开始游戏，本") >> 1, 140, 20);
                        graphics.drawString("功能不再要求付费)", getScreenWidth() - this.getFont().stringWidth("功能不再要求付费)") >> 1, 160, 20);
                        break;
                    }
                    case 4: {
                        if (this.smsSent < this.smsTotal) {
                            graphics.drawString("短信发送成功", getScreenWidth() - this.getFont().stringWidth("短信发送成功") >> 1, 120, 20);
                            break;
                        }
                        graphics.drawString("购买装备成功", getScreenWidth() - this.getFont().stringWidth("购买装备成功") >> 1, 120, 20);
                        graphics.drawString("请注意保存游戏", getScreenWidth() - this.getFont().stringWidth("请注意保存游戏") >> 1, 140, 20);
                        break;
                    }
                }
                break;
            }
            case 3: {
                graphics.setColor(9882367);
                graphics.fillRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.setColor(1441983);
                graphics.drawRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.drawString("短信发送失败", getScreenWidth() - this.getFont().stringWidth("短信发送失败") >> 1, 120, 20);
                break;
            }
            case 4: {
                graphics.setColor(9882367);
                graphics.fillRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.setColor(1441983);
                graphics.drawRect(10, 80, getScreenWidth() - 20, getHalfHeight());
                graphics.drawString("短信发送中……", getScreenWidth() - this.getFont().stringWidth("短信发送中……") >> 1, 120, 20);
                break;
            }
        }
    }

    public final void handleSmsKey(final byte b) {
        switch (this.smsStatus) {
            // On the confirm dialog, key 1 sends and switches to sending (4), or to failure (3) if
            // sending could not start; key 2 closes the dialog. sending is set for any key here.
            case 1: {
                GameState.sending = true;
                if (b == 1) {
                    if (this.sendSmsStep()) {
                        this.smsStatus = 4;
                    } else {
                        this.smsStatus = 3;
                    }
                }
                else if (b == 2) {
                    this.smsStatus = 0;
                }
                break;
            }
            case 3: {
                // The failure dialog is closed by key 1 or 2; the success and sending dialogs
                // ignore keys here.
                if (b == 1 || b == 2) {
                    this.smsStatus = 0;
                    break;
                }
                break;
            }
        }
    }
}
