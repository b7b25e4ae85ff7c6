/*
 * Runs the exploration screen of the game. It loads one map's tiles, NPCs, chests, portals and
 * scripted events, moves the player each frame, and hosts the shops, in-game menus, world map,
 * payment offers and save code. handleAction is called once per frame and dispatches on
 * currentState, which changeState sets after preparing that screen's widgets. Inside a screen,
 * setState opens a modal dialog kept in the static gameState, and processInput reads its keys,
 * returning 1 for confirm and 2 for cancel. The per-map arrays cells, chestStates, gateStates and
 * battle.records are indexed by mapId; they are filled on a map's first visit, consulted on later
 * visits and written by the save methods. A map is entered through start, which loads in a fixed
 * order (tiles, objects, events, player, camera); restart resumes after a battle, and unload
 * releases models and cameras before the next map.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// Screen state fields and the static text and data tables used by the game screen.
/**
 * Screen for the shop, the in-game menu and the equipment view. gameState selects which sub-dialog
 * of a shop screen gets input. listRowCount is the number of rows in the current list, listSelectedRow
 * is the absolute selected row, and listFirstRow is the first visible row.
 */
public final class GameScreen3 extends InputController implements GameTables {

	/**
	 * Set while the map-name overlay opened with key 1 is showing. tick then only watches for key
	 * 1 to close it, the banner animation stops, and updateEvents skips every scripted event until
	 * the flag is cleared.
	 */
	public boolean minimapOpen = false;
    /**
     * 地图ID
     */
    public byte mapId;
    /**
     * Holds the map that was current before the last switch. enterPortal swaps back to it for
     * portals without a target, the boss-respawn passes read it to reset that map's boss NPCs, and
     * savePartyAndPosition writes it as the first byte of record 1.
     */
    private byte previousMapId;
    /**
     * -1 means no portal: placePlayer then uses the position set by setSpritePosition, so code
     * reading this field needs to check for it before using it as an array index.
     */
    public int spawnPortalIndex = -1; 
    /**
     * Portal index used as the spawn point when the player later comes back through a portal whose
     * targetPortalIndex is -1. enterPortal sets it to the portal just used, changeMap to the
     * chosen entry, and event 15 to the old spawn index.
     */
    public int returnPortalIndex;
    /**
     * Facing code shared with Creature. As placePlayer and checkPortals use it, 3 adds to x, 2
     * subtracts from x, 0 subtracts from y and 1 adds to y.
     */
    private int facing = 1; 
    /**
     * Spawn cell handed to player.setupAt. placePlayer writes it from a portal, and
     * setSpritePosition writes it for scripted map loads that give a cell directly.
     */
    public short posX, posY;
    /**
     * Screen size in pixels, read again in start and restart. Cropping and camera centring use it,
     * and focusOn frames half of it in each direction.
     */
    private short viewWidth;
    private short viewHeight;
    /**
     * Tilt and size passed to every Creature and camera that is built. viewSize shrinks toward
     * viewSizes[1] for close-ups and is set back to viewSizes[0] when a close-up ends.
     */
    private int viewTilt;
    private int viewSize;
    /**
     * Entry 0 is the normal camera size and entry 1 the close-up size. The talk approach and event
     * 27 move viewSize from the first toward the second.
     */
    private static final int[] viewSizes = {45, 25};
    private static final int[] viewTilts = {30};
    /**
     * One collision flag per corner of the creature box, filled by checkCorners. Entry 0 is at (x
     * - halfWidth, y), entry 1 at (x + halfWidth, y), and entries 2 and 3 are the same two x
     * values at y - height.
     */
    private int[] cornerHits = {0, 0, 0, 0};
    /**
     * One purchase mark per gift-shop row 0 to 4, starting at -1. A row counts as bought when its
     * mark equals the matching defaultIds tier (row 4 compares with defaultIds[0]); saveUnits
     * stores all five.
     */
    public static int[] slotIds = {-1, -1, -1, -1, -1};
    /**
     * Equipment tier 0 to 9 per hero, computed from the hero's level in setupGameItems. When a
     * hero's tier changes, an older purchase mark no longer matches, so the row can be bought
     * again.
     */
    public static int[] defaultIds = {0, 0, 0, 0};
    /**
     * -1 means no story goal is set, and the quest screen shows none.
     */
    public byte objectiveIndex = -1;
    /**
     * Objective texts indexed by objectiveIndex. Event 33 picks one and shows it as a message, and
     * page 0 of the quest screen shows it again until completionTime is set.
     */
    public static final String[] storyGoals = {
            "试炼完成啦，回百草谷吧。", "去百草谷口找任长空。", "离开百草谷。", "去东岭查看闹鬼事件是怎么回事。",
            "去村北口找任长空。", "去消灭强盗头子。", "北边的路通向强盗窝，前进吧！", "从村子后面的传送门回到百草谷。", "回家去查看父亲的伤势。", "离开百草谷，往南前行，穿过青云山去往青岭镇。",
            "新同伴加入，继续向东前行，去往青岭镇。", "进入青岭镇！", "去客栈休息，客房在二楼。", "去“天下第一楼”打探消息，就在城的东南边。",
            "从镇东门出去追赶黑衣人。", "上前质问黑衣人。", "再去刚才遇到黑衣人的地方附近寻找线索。", "回到青岭镇。", 
            "再至天下第一楼。", "从青岭镇东边的岔路向东走，前往一众教总部。", "寻找神医治病。", "再寻一众教总部。", 
            "寻找白练瑜下落。", "离开一众教总部。", "阻止白练瑜。"
    };

    /**
     * Side-quest rows of {title, description, target name}, indexed by quest rule 0. The quest
     * screen and the offer dialog join title and description, and showStatistics uses the row
     * count as the total number of quests.
     */
    public static final String[][] questTable = {
    		{"捣乱的狗", "帮二婶到百草谷的西南边赶走#r1只土狗#f。", "土狗"},
    		{"猎户", "#r三叔#f似乎有话要说，去找他吧。", "三叔"},
    		{"打虎", "为向三叔证明自己的能力，去猎杀#r3只幼虎#f。", "幼虎"},
    		{"寻医", "替大娘去找#r大夫#f。", "大夫"},
    		{"教训", "为大夫猎杀#r5只土狗#f。", "土狗"},        
    		{"礼物", "在谷里到处转转，跟#r人们说话#f，找到礼物。", "孤儿"},
    		{"送药", "将熬好的药送给#r大娘#f。", "大娘"},
    		{"午餐", "帮大娘把午餐带给在谷口的#r柱子#f。", "柱子"},
    		{"野味", "为柱子猎杀#r5只雏鹰#f。", "雏鹰"},
    		{"寻子", "帮少妇找到她的儿子#r小宝#f。", "小宝"},
    		{"讨厌的强盗", "打倒#r强盗头子王单龙#f为小宝出气。", "王单龙"},
    		{"丢失的信件", "帮信使从#r盗贼#f身上找回10封遗失的信。", "信"},
    		{"没用的书生", "替书生从#r幼虎#f身上猎取#r5颗虎心#f。哎呀，真是太不环保了。", "虎心"},
    		{"茶叶包", "帮小二取回被#r山贼#f抢走的茶叶包。", "茶叶包"},
    		{"消灭山贼", "替茶铺老板消灭#r10个#f横行霸道的#r山贼#f。", "山贼"},
    		{"自负女侠", "为在茶铺歇脚的女侠杀掉#r5只山狗#f", "山狗"},
    		{"脚夫", "找茶铺的#r小二#f讨一碗茶喝。", "小二"},
    		{"家书", "帮书生将家书带给在#r青岭镇的母亲#f。", "刘夫人"},
    		{"爱慕的礼物", "帮青年将花束送给青岭镇的#r刘小姐#f", "刘小姐"},
    		{"婉拒", "把刘小姐的拒绝传达给#r青年#f。", "青年"},
    		{"神医的委托", "说服#r落魄杀手#f离开他的小屋。", "落魄杀手"},
    		{"凤仙花", "为胭脂姑娘去葬花谷除掉#r10只大雕#f", "大雕"},
    		{"赠胭脂", "把凤仙花香味的胭脂送给#r刘小姐#f", "刘小姐"},
    		{"寻鸽", "在#r城镇里问问#f谁见着了鸽子。", "乞丐"},
    		{"偷嘴", "去找#r张少爷#f打听宝贝的事情。", "张少爷"},
    		{"败火之物", "为张少爷从#r木傀儡#f身上寻来10个清凉果。", "清凉果"},
    		{"密探", "为密探消灭#r5个铜傀儡#f。", "铜傀儡"},
    		{"寻人", "找到埋伏在总部内部的#r密探#f。", "密探"},
    		{"三兄弟", "帮老陆头赶走那为非作歹的#r三兄弟#f。", "三兄弟"},
    		{"私仇", "替长期被#r冯玉娇#f压榨的某教众出气。", "冯玉娇"},
    		{"摧毁傀儡", "为机关师毁掉他亲手制作的#r巨型傀儡#f。", "巨型傀儡"},
    		{"突破重围", "帮山贼联盟的成员干掉附近的#r5只铁傀儡#f。", "铁傀儡"},
    		{"迷糊的大憨", "替大憨找回被#r花魁#f夺走的5瓶香水", "香水"}
    };
    /**
     * Rows line up with questTable by index and hold {map id, npc index, event index}.
     * rebuildMarkers places a marker at npcs[column 1] when column 0 is the current map, and
     * dropping or replacing a quest writes state 4 into battle.records[column 0][column 2].
     */
    public static final int[][] questGiverTable = {
    	{12, 1, 0}, {12, 1, 1}, {14, 0, 0}, {4, 1, 0},{79, 0, 0}, 
    	{12, 5, 2}, {79, 0, 1}, {4, 1, 1}, {0, 0, 1}, {45, 3, 1},
    	{1, 0, 1}, {22, 0, 0}, {63, 0, 0}, {15, 2, 2}, {15, 1, 3}, 
    	{15, 5, 4},         
    	{27, 0, 0}, {24, 3, 2}, {9, 2, 2}, {81, 0, 0}, {80, 0, 1},
    	{10, 0, 2}, {81, 0, 1}, {10, 1, 4}, {9, 3, 4}, {11, 6, 3},
    	{34, 7, 2}, {54, 7, 1}, {61, 3, 0}, {77, 5, 1}, {43, 6, 0},
    	{43, 3, 1}, {18, 3, 0}
    };
    
    /**
     * 传送点表：{地图ID, 是否有标记, 是否已激活, 附加参数}
     */
    public int[][] teleportTable = {
    		{13,0,0,3}, {10,0,0,4}, {36,0,0,1}, {1,1,0,1}, {46,1,0,2},
    		{47,1,0,2}, {48,1,0,2}, {49,1,0,2}, {50,1,0,1}
    };

    /**
     * Labels on the world map for the teleportTable row at the same index, so both arrays must
     * keep their nine entries in the same order.
     */
    public static final String[] teleportNames = {"百草谷", "青岭镇", "一众教监狱", "强盗头子  王单龙（推荐等级10级）", "一众教  同命三兄弟（推荐等级20级）", 
    		"傀儡道士  沈不言（推荐等级25级）", "副教主  冯玉娇（推荐等级35级）", "巨型傀儡（推荐等级43级）",  "教主  白练瑜（推荐等级50级）"};
    	/**
    	 * Each row is {name, description}. From row 1 onward the names pair with the owners in
    	 * bossNames and secretBossNames, in that order.
    	 */
    	public static final String[][] itemGuideTable = {
    		{"武林秘籍", "武林中的专业术语让很多江湖外人士很迷糊，这是一本让你迅速了解江湖规矩的读本。"},
    		{"单龙宝库", "王单龙宝库清单"},
    		{"兄弟行囊", "三兄弟的行囊目录"},
    		{"傀儡口袋", "沈不言的傀儡口袋"},
    		{"玉娇私藏", "冯玉娇的私藏装备"},
    		{"守护之物", "巨型傀儡守护之物"},
    		{"练瑜宝库", "白练瑜的宝物仓库"},
    		{"昆山家珍", "赵昆装备掉落清单"},
    		{"刘匡家珍", "刘匡装备掉落清单"},
    		{"义乾家珍", "张义乾装备掉落清单"},
    		{"清持家珍", "魏清持装备掉落清单"},
    		{"胡虎家珍", "胡虎装备掉落清单"},
    		{"亦烟家珍", "柳亦烟装备掉落清单"},
    		{"异型家珍", "异型傀儡装备掉落清单"},
    		{"宗禄家珍", "宗禄装备掉落清单"}
    };
    
    /**
     * Rows of {drop key, unlocked flag}, one per itemGuideTable row. A column 1 value of 1 lists
     * the row on the guide tab, and column 0 is looked up in BattleConfig.bossDrops to build that
     * row's drop list. This array is static, so changes persist across screens.
     */
    public static  short[][] itemGuideUnlocks = {
    		{0, 1}, //0
    		{10, 0},//1
    		{13, 0},//2
    		{16, 0},//3
    		{18, 0},//4
    		{19, 0},//5
    		{24, 0},//6
    		{53, 0},//7
    		{56, 0},//8
    		{59, 0},//9
    		{62, 0},//10
    		{64, 0},//11
    		{67, 0},//12
    		{68, 0},//13
    		{69, 0} //14
    };
    
    /**
     * Player walk scale. Event 0 switches the player to eventWalkSpeed for a scripted walk and
     * restores this value once the walk distance is used up.
     */
    private int walkSpeed = 8; 
    private int eventWalkSpeed = 8;
    /**
     * True when the quest or formation screen was opened straight from the map (key 512 or a party
     * change event). Its back key then returns to state 0 instead of the game menu, state 10.
     */
    private boolean openedFromMap = false;
    /**
     * Reused description holder. The item shop, the sell list and the item menu move it with
     * setIndex instead of creating a new entry on every cursor move; it is null when the item bag
     * is empty.
     */
    private ItemEntry selectedItem;

    private int listRowCount = 0;
    private int listSelectedRow = 0;
    private int listFirstRow = 0;
    /**
     * Number of visible list rows in the shop, the item menu and the gift shop. The row widgets
     * st18 onward (shop) and st17 onward (item menu) are counted from it.
     */
    private int slotCount = 3;
    /**
     * Amount used by the buy and sell dialogs. It is reset to 1 after each confirm or cancel, and
     * the dialog shows it with a leading zero below 10.
     */
    private int quantity = 1;
    /**
     * sceneData rows for the buy list. In mode 0, column 0 of each row is the equipment index that
     * refreshShopPanel looks up again in sceneData[0].
     */
    private short[][] shopItems;
    /**
     * sceneData[1] rows for the item sell list, one per Hero.items entry in the same order, so a
     * list row number is also the Hero.items index removed when the last unit is sold.
     */
    private short bagItems[][];
    
    /**
     * Shared game state passed in by the constructor. This screen reads and writes its records,
     * event queue, battle formation, system-menu selection and payment counters.
     */
    private GameState battle;
    public OrbitCamera camera;
    public OrbitCamera focusCamera;
    /**
     * Camera currently attached through activateView: camera for normal play or focusCamera for
     * close-ups. tick calls updateView on it every frame.
     */
    private PerspectiveView activeCamera = null;
    private TileMap tileMap;
    public Creature player;
    public Creature npcs[];
    public Creature[] portals;
    public Creature objects[];

    /**
     * Non-zero while event 69 counts down. tick ignores player input, and the text events ignore
     * the confirm key, until it is 0 again.
     */
    public static byte eventBusy = 0; 
    public static int delayFrames = 10; 

    /**
     * Set by event -66.
     */
    private int followedNpc = 0;
    /**
     * Top-level screen read by handleAction. changeState copies the old value into previousState,
     * which the payment prompts return to when they close.
     */
    public byte currentState; 
    public byte previousState; 
    /**
     * Whole map drawn once in 2D by drawMap. backdrop wraps it as an Image2D unless
     * GameMain.backdropFailed is set.
     */
    public Image frameImage; 
    public Image2D backdrop; 
    private Graphics graphics; 
    private UiManager uiManager; 
    /**
     * Keeps the speak widget open between consecutive text events. Event -71 sets it and event -72
     * clears it and hides the widget.
     */
    public boolean autoSpeak = false; 
    /**
     * While true, tick stops re-centring the tile map and the camera. Event 27 sets it for a
     * close-up and event 28 clears it.
     */
    public boolean cameraLocked = false;  
    public boolean cameraFollowing = false;
    /**
     * Kind of battle being started. This screen sets 0 for a random encounter, 1 for a scripted
     * fight (event -50) and 2 for a boss challenge; updatePhaseAnimation plays its case 7 spin
     * only for 0 or 3.
     */
    public int battleType = 0; 
    //参战怪物的编号
    public short enemyIds[]; 
    //参战怪物的等级
    public byte enemyLevels[]; 
    /**
     * Step of the map-name banner animation in tick. start and event 13 reset it to 0, so the
     * banner slides in again.
     */
    private byte bannerStep = 0; 
    /**
     * No-encounter time left. tick subtracts each frame's delta; random battles need it at or
     * below 0, and while it is positive the player model is drawn at alpha 0.3.
     */
    public static int battleCooldown = 0; 
    /**
     * Top-left corner of the close-up crop in map pixels, computed by focusOn and focusBetween and
     * clamped to the map.
     */
    public int cameraX; 
    public int cameraY; 

    /**
     * World-space shift added to the close-up camera anchor when the crop had to be clamped at a
     * map edge, so the target keeps its place on screen.
     */
    public float offsetX = 0.0f; 
    public float offsetY = 0.0f; 
    /**
     * NPC or chest being talked to. findNpcAt or findChestAt sets it; it is cleared when a dialog
     * ends, when a quest offer is answered or when a quest is dropped.
     */
    private Creature targetNpc; 
    private int talkStep = 0; 
    /**
     * True when the open yes/no prompt is a boss challenge rather than the rest offer. The confirm
     * branch in updateNpcInteraction picks its action from it.
     */
    private boolean challengeOffered = false; 
    private static final int[] talkStepBounds = {0, 5, 6}; 

    /**
     * Result passed to restart after a battle; updatePhaseAnimation picks its case from it.
     */
    private byte battleOutcome; 
    /**
     * Index in npcs of the enemy touched, set by checkNpcContact, or the bossSpawnTable row when a
     * challenge is offered. Both paths share this one field.
     */
    private int activeEnemyIndex; 
    /**
     * Frame count of the case 7 spin in updatePhaseAnimation, reset to 0 when the spin ends.
     */
    private int animTimer = 0; 
    /**
     * Highlighted game-menu entry, 0 to 6. Confirming enters state 11 + menuIndex.
     */
    private byte menuIndex = 0;  
    // Equipment Screen Fields
    private short category = 0;
    /**
     * Hero shown on the equipment screen. State 11 resets it to 0, and the left and right keys
     * skip heroes who are not in the party.
     */
    private short equipHeroIndex = 0; 
    /**
     * Units that may go into the current slot. It is rebuilt on each confirm in handleEquipInput
     * and read by refreshEquipment and processInput case 8.
     */
    private Vector equipmentList = null; 
    // UI Cursor & Scrolling
    private short attackPower = 3; 
    /**
     * Item menu tab: 0 for stackable items, 1 for the guide, 2 for the equipment bag.
     */
    private short itemTab = 0; 
    /**
     * Absolute selected row in the item menu. scrollOffset is its first visible row and itemCount
     * the list length.
     */
    private short cursor = 0; 
    private short scrollOffset = 0; 
    private short itemCount = 0; 
    /**
     * Rows for the items and guide tabs. For items each row is a sceneData[1] record; for the
     * guide each row holds only an itemGuideUnlocks position.
     */
    private short[][] itemIndices; 
    // Skill System
    private byte skillPageSize = 4; 
    private byte menuCursor = 0; 
    private byte skillPageStart = 0; 
    private byte charIndex = 0; 
    private byte skillCount = 0; 
    /**
     * True after the system menu (state 18) ran last and false after the game menu (state 10). The
     * save dialogs return to the matching menu.
     */
    private boolean fromSystemMenu = false; 
    // Page of the quest screen, toggled between 0 and 1
    private byte questPage = 0; 
    /**
     * Hero number picked in the formation screen, 1-based as stored in heroSlots, or -1 when
     * nothing is picked. pickedSlot is the slot it came from.
     */
    private byte pickedUnit = -1; 
    /**
     * Formation cursor over six slots laid out as two rows of three, so formCursor = formRow * 3 +
     * formColumn.
     */
    private byte formCursor = 0; 
    private byte pickedSlot = -1; 
    private byte formColumn = 0; 
    private byte formRow = 0; 

    // Boss names shown in the kill statistics
    private String[] bossNames = {"王单龙", "李进义", "沈不言", "冯玉娇", "巨型傀儡", "白练瑜"}; 
    /**
     * Names in the same order as the BattleConfig.secretBossKills rows, used by showStatistics.
     */
    private String[] secretBossNames = {"赵昆山", "刘匡", "张义乾", "魏清持", "胡虎"}; 
    /**
     * Step of the world-map blink, cycling 0 to 4. animateWorldMap advances it, and the cursor
     * keys reset it when the selection moves.
     */
    private byte markerBlinkStep = 0; 
    /**
     * 世界地图当前选中的传送点
     */
    private byte currentWorldIndex = 0; 
    /**
     * 世界地图标记的纵向偏移
     */
    private byte flagOffsetY = 0; 
    /**
     * Modal dialog state shared by every screen: 0 none, 1 quantity, 2 message, 3 hero picker, 4
     * and 5 yes/no, 6 hero panel, 7 saving, 8 equipment list, 9 scrolling message. setState
     * changes it and processInput reads keys for it.
     */
    public static byte gameState = 0; 
    /**
     * 0 while the first button (st3) of the yes/no dialog is highlighted, 1 for the second (st4).
     * setState resets it to 0.
     */
    private byte yesNoChoice = 0; 
    /**
     * Holds the text of the open dialog. The shops compare it with their "not enough gold" prompt
     * to tell that prompt from other gameState 5 dialogs.
     */
    private String currentMapName; 
    /**
     * Hero chosen in the picker dialog. setState resets it to 0, so the picker always starts at
     * the first hero.
     */
    private byte roleIndex = 0; 
    /**
     * Selection, first visible row and length of the equipment list dialog, all reset by setState.
     */
    private short cursorIndex = 0; 
    private short equipPageOffset = 0; 
    private short equipCount = 0; 
    /**
     * Frames to wait before a message dialog (2, 6 or 9) accepts its close key. setState sets it
     * to 5.
     */
    private byte confirmDelay = 5; 
    /**
     * Screen-relative target of a camera slide, 50 pixels above the given point. setPendingMove
     * sets it together with lastEventId.
     */
    public static int pendingMoveX;
    public static int pendingMoveY;
    /**
     * Event id of the running camera slide, or -1 when none is running.
     */
    public static int lastEventId = -1; 

    /**
     * Frames left in a camera slide. Event 16 ends when it reaches 0.
     */
    private int frameCounter = 0; 
    /**
     * Each row holds four ints. The third column repeats the first value of itemGuideUnlocks rows 1 to
     * 10 (10, 13, 16, ..., 64), and the last column is -1 on every row from index 6 on.
     */
    private int[][] bossSpawnTable = {
    		{45, 0, 10, 3}, {46, 1, 13, 2}, {47, 0, 16, 1}, {48, 0, 18, 2}, {49, 3, 19, 2},
            {50, 0, 24, 7}, {97, 2, 53, -1}, {121, 1, 56, -1}, {71, 2, 59, -1}, {78, 2, 62, -1},
            {19, 2, 64, -1}
    };
    
    /**
     * Last checkNpcContact result: 0 blocked, 3 enemy touched, -1 nothing.
     */
    private int touchResult; 
    /**
     * Index in npcs of the NPC found by findNpcAt, compared with the quest rules when a
     * talk-to-NPC quest is checked.
     */
    private int targetNpcIndex; 
    /**
     * Resource names of all maps, indexed by mapId. Its length sizes every per-map cache.
     */
    private String[] mapFileNames;
    /**
     * Per map, one byte per NPC: 1 shown, 0 hidden. loadObjects fills it on the first visit and
     * uses it instead of the file state afterwards; events 9 and 60 update it.
     */
    public byte[][] cells;
    /**
     * Per map, one byte per chest. On later visits loadObjects copies it into each chest's setup
     * values at index 2.
     */
    public byte[][] chestStates; 
    /**
     * Per map, one byte per portal, with 1 meaning shown. Event 42 sets entries, and a saved 1
     * makes a portal visible on load.
     */
    public byte[][] gateStates; 
    /**
     * Events of the current map in file order. The array index is the event index, which
     * battle.records[mapId] mirrors byte for byte.
     */
    private GameEvent effects[]; 
    /**
     * Quest-marker positions {posX, posY} of NPCs with a quest ready, rebuilt by rebuildMarkers
     * whenever quest state changes.
     */
    public static Vector markers; 
    /**
     * Pixels left in a scripted walk (events 0 and -70), lowered by the walker's scale each frame
     * until it goes negative.
     */
    private int walkDistanceLeft; 
    /**
     * Set by events 21 and -100 when an event takes over a talk. tick then only turns the NPC
     * instead of entering state 2, and clears the flag.
     */
    private boolean inTransition = false; 
    /**
     * True after event 10 turned on the black screen. Event 13 then leaves the black screen up
     * after its text is dismissed.
     */
    private boolean blackscreenOn = false; 
    /**
     * Number of -64 events run. Only the first one saves.
     */
    private byte loginCount = 0; 
    /**
     * Quest rules offered by the last matching event 21. Event 17 displays them and copies them
     * into Hero.questRules when the quest is accepted.
     */
    private static int[] offeredQuestRules; 
    /**
     * Used as the selected row of the gift-shop list (state 20), both for drawing the list and as
     * the entryTable index of a purchase.
     */
    private short bossHp; 
    /**
     * Package picked in the top-up offer: 0 for the 3000 gold package and 1 for the 10000 one.
     */
    private byte lastDirection = 0;
    /**
     * Equipment slot indices. CATEGORY_SUIT is also the stat 3 value that makes a kind 0 unit's
     * name colour depend on stat 5.
     */
    public static final byte CATEGORY_WEAPON = 0;
    public static final byte CATEGORY_SUIT = 3;

    /**
     * Loads the map file-name list once and sizes the per-map caches (cells, collision, attributes
     * and the shared mapData on the battle screen) to one slot per map, so every later index by
     * mapId must stay below mapFileNames.length.
     */
    public GameScreen3(GameState battle) {
        // Kept for the shared records, the event queue and the battle formation.
        this.battle = battle;
        if (mapFileNames == null) {
            // file names come from column 1 of the maps table
            ScriptData table = ScriptData.getInstance();
            // The "maps" table is read from resourceDirs[1], and copyTable returns one row per
            // map.
            table.load(new StringBuffer().append(resourceDirs[1]).append("maps").toString(), "cwa");
            Object[][] rows = table.copyTable();
            mapFileNames = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
                mapFileNames[i] = (String) rows[i][1];
            }
        }
        if (cells == null) {
            // Each per-map array gets one null slot per map. A null slot means the map has not
            // been visited, and loadObjects fills it on the first visit.
            cells = new byte[mapFileNames.length][];
        }
        if (chestStates == null) {
            chestStates = new byte[mapFileNames.length][];
        }
        if (gateStates == null) {
            gateStates = new byte[mapFileNames.length][];
        }
        // battle.records lives on the shared GameState, so it is created only when no earlier
        // screen created it.
        if (this.battle.records == null) {
            this.battle.records = new byte[mapFileNames.length][];
        }
    }

    public final boolean start() {
        // Loading progress is pushed up in stages. Each stage sets a target and lifts progress to
        // at least target - 20 (target - 10 later), so a bar that lags behind jumps forward;
        // target 60 with progress 25 sets progress to 40.
        GameScreen.progressTarget = 60;
        if (GameScreen.progress < GameScreen.progressTarget - 20) {
            GameScreen.progress = 60 - 20;
        }
        // Frees memory from the previous map before the tile map and back buffer are allocated.
        System.gc();
        viewWidth = getScreenWidth();
        viewHeight = getScreenHeight();

        viewTilt = viewTilts[0];
        viewSize = viewSizes[0];

        tileMap = new TileMap();
        // Map path used for the tile data and, with ".npcU" added, for the NPC, chest and portal
        // data.
        String path = new StringBuffer().append(resourceDirs[1]).append(mapFileNames[mapId]).toString();
        tileMap.load(path, battle);
        minimapOpen = false;
        tileMap.select(mapId);

        // The back buffer needs the loaded tile sizes, so it is built right after the tile map is
        // loaded and selected.
        rebuildBackBuffer();

        GameScreen.progressTarget = 80;
        if (GameScreen.progress < GameScreen.progressTarget - 20) {
            GameScreen.progress = 80 - 20;
        }

        // NPCs must be loaded before events, because loadEvents calls rebuildMarkers, which reads
        // npcs positions.
        loadNpcData(path);
        loadEvents();

        GameScreen.progressTarget = 90;
        if (GameScreen.progress < GameScreen.progressTarget - 10) {
            GameScreen.progress = 90 - 10;
        }
        // placePlayer reads portals, so it runs only after loadNpcData has created them.
        placePlayer();

        GameScreen.progressTarget = 100;
        if (GameScreen.progress < GameScreen.progressTarget - 10) {
            GameScreen.progress = 100 - 10;
        }

        // The camera can only be placed once the player exists.
        updateCamera();
        // uiManager must be set before changeState, which reads the world widget through it.
        uiManager = UiManager.getInstance();
        uiManager.setWidgetVisible("world", true);
        uiManager.getWidget("world").getChild("st2").visible = true;
        // The map-name banner starts above the screen at y -32 with bannerStep 0, so tick slides
        // it in.
        uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) -32);
        GameState.hintTimer = 190;
        bannerStep = 0;
        changeState((byte) 0);

        // The alpha is applied again because the player model may be new; a running no-encounter
        // time keeps the translucent look.
        if (battleCooldown > 0) {
            player.model.group.setAlphaFactor(0.3F);
        } else if (battleCooldown <= 0) {
            player.model.group.setAlphaFactor(1.0F);
        }

        return true;
    }

    /**
     * Resumes the map after a battle without reloading it. The outcome is stored so that state 3
     * can play the follow-up on the enemy that started the battle.
     */
    public final boolean restart(byte outcome) {
        battleOutcome = outcome;
        viewWidth = getScreenWidth();
        viewHeight = getScreenHeight();
        viewTilt = viewTilts[0];
        viewSize = viewSizes[0];
        // The player is placed again on its current cell with its current facing, so only its
        // position and animation are reset.
        facing = player.facing;


        player.moveTo((short) player.cellX, (short) player.cellY, 4, 8, viewSize, viewTilt, facing, walkSpeed);
        player.setAction((byte) 0, (byte) 1, (byte) 2, true);
        updateCamera();
        uiManager.setWidgetVisible("world", true);
        // The map-name banner is hidden here instead of sliding in, because the map did not
        // change.
        uiManager.getWidget("world").getChild("st2").visible = false;
        changeState((byte) 3);

        if (battleCooldown > 0) {
            player.model.group.setAlphaFactor(0.3F);
        } else if (battleCooldown <= 0) {
            player.model.group.setAlphaFactor(1.0F);
        }

        return true;
    }

    /**
     * Returns {originX, originY, width, height} of the visible map area. viewWidth and viewHeight hold
     * the screen width and height, not cursor or camera values.
     */
    public final int[] getViewBounds() {
        int bounds[] = new int[4];

        bounds[0] = tileMap.viewX;
        bounds[1] = tileMap.viewY;
        bounds[2] = viewWidth;
        bounds[3] = viewHeight;

        return bounds;
    }

    /**
     * When spawnPortalIndex is set, the player spawns next to that entry of portals, offset along its
     * default facing. The offset is 2 cells for mode 0, and for mode 2 facing 2 or 3, and 1 cell
     * otherwise. For example, an entry at cellX 10 facing 3 with step 2 puts the player at posX
     * 12. When spawnPortalIndex is -1, the position given by setSpritePosition is used.
     */
    public final void placePlayer() {

        if (spawnPortalIndex >= 0) {
            facing = portals[spawnPortalIndex].defaultFacing;
            int step = 1;

            if ((portals[spawnPortalIndex].mode == 0) ||
                    (portals[spawnPortalIndex].mode == 2 && (portals[spawnPortalIndex].defaultFacing == 3 || portals[spawnPortalIndex].defaultFacing == 2))
            ) {
                step = 2;
            }

            if (facing == 3) {
                posX = (short) (portals[spawnPortalIndex].cellX + step);
                posY = (short) portals[spawnPortalIndex].cellY;
            } else if (facing == 2) {
                posX = (short) (portals[spawnPortalIndex].cellX - step);
                posY = (short) portals[spawnPortalIndex].cellY;
            } else if (facing == 0) {
                posX = (short) portals[spawnPortalIndex].cellX;
                posY = (short) (portals[spawnPortalIndex].cellY - step);
            } else if (facing == 1) {
                posX = (short) portals[spawnPortalIndex].cellX;
                posY = (short) (portals[spawnPortalIndex].cellY + step);
            }
        }

        // The same Creature is kept across map loads; only the first start creates it.
        if (player == null)
            player = new Creature();

        player.setupAt(0, posX, posY, 4, 8, viewSize, viewTilt, facing, walkSpeed);
        player.setAction((byte) 0, (byte) 1, (byte) 2, true);
        player.setFlipped();
    }

    public final void loadNpcData(String path) {
        try {
            // Opens the ".npcU" resource next to the map data. loadObjects reads NPCs, chests and
            // portals from it in that order.
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(path).append(".npcU").toString()));
            loadObjects(dataInputStream);
            dataInputStream.close();
            return;
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    public final void updateCamera() {
        // The normal camera is created once and kept until unload.
        if (camera == null)
            camera = new OrbitCamera(viewSize, viewTilt);

        // centerOn moves the tile map view so the player sits in the middle, and the camera is
        // then set from the centre of that view.
        tileMap.centerOn(player.posX, player.posY);

        tileMap.viewCenterX = tileMap.viewX + viewWidth / 2;
        tileMap.viewCenterY = tileMap.viewY + viewHeight / 2;

        // Dividing the pixel centre by scale / stepX converts map pixels to world units; tick uses
        // the same conversion for setOffset.
        camera.setView(tileMap.viewCenterX / (player.scale / player.stepX),
                camera.height,
                tileMap.viewCenterY / (player.scale / player.stepY)
        );
    }

    public final void focusOn(Creature target) {
        // The close-up shows half the screen, so the crop origin is the target minus a quarter of
        // the screen. With a view 240 pixels wide and the target at x 100, the crop runs from 40
        // to 160.
        cameraX = target.posX - viewWidth / 4;
        cameraY = target.posY - viewHeight / 4;

        // When the crop would start left of the map, the missing pixels become a world offset and
        // the crop is pinned at 0. A target at x 50 gives cameraX -10, so offsetX is -10 times
        // stepX / scale.
        if (cameraX < 0) {
            offsetX = cameraX * (player.stepX / player.scale);
            cameraX = 0;
        } else if (cameraX + viewWidth / 2 > tileMap.widthTiles[0] * TileMap.tileWidth) {
            offsetX = (cameraX + viewWidth / 2 - tileMap.widthTiles[0] * TileMap.tileWidth) * (player.stepX / player.scale);
            cameraX = tileMap.widthTiles[0] * TileMap.tileWidth - viewWidth / 2;
        } else {
            offsetX = 0;
        }

        if (cameraY < 0) {
            offsetY = cameraY * (player.stepY / player.scale);
            cameraY = 0;
        } else if (cameraY + viewHeight / 2 > tileMap.heightTiles[0] * TileMap.tileHeight) {
            offsetY = (cameraY + viewHeight / 2 - tileMap.heightTiles[0] * TileMap.tileHeight) * (player.stepY / player.scale);
            cameraY = tileMap.heightTiles[0] * TileMap.tileHeight - viewHeight / 2;
        } else {
            offsetY = 0;
        }

        // The crop is half the screen in each direction, matching the framing computed above.
        setCrop(cameraX, cameraY, viewWidth / 2, viewHeight / 2);

        // The camera anchor is the target's model position shifted by the clamp offsets; the
        // height is left as it is.
        Vector3 vec = new Vector3(target.model.position.x + offsetX,
                target.model.position.y,
                target.model.position.z + offsetY
        );

        if (focusCamera == null) {
            focusCamera = new OrbitCamera(vec, viewTilt, viewSize);
            focusCamera.anchor = vec;
        } else {
            focusCamera.anchor = vec;
        }

        // Parallel projection with viewSize as the visible height, the screen's aspect ratio, near
        // plane 1 and far plane three times viewSize.
        focusCamera.setParallelProjection(viewSize, getScreenWidth() / (float) getScreenHeight(), 1, viewSize * 3);
        focusCamera.attach(Vector3.UNIT_Z, Vector3.UNIT_Z.scaleUnit(-1.0F));
        focusCamera.tilt = viewTilt;
    }

    public final void focusBetween(Creature from, Creature to, int steps, int step) {
        // Midpoint of the two creatures in map pixels.
        cameraX = from.posX + to.posX;
        cameraY = from.posY + to.posY;
        cameraX /= 2;

        cameraX -= viewWidth / 4;
        // The crop shrinks from nearly a full screen to half a screen as step rises to steps. With
        // a view 240 wide and steps 5, step 1 gives width 120 + 4 * 120 / 5 = 216 and moves the
        // origin 48 further left; step 5 gives width 120.
        cameraX -= (steps - step) * viewWidth / 4 / steps;
        cameraY /= 2;
        cameraY -= viewHeight / 4;
        cameraY -= (steps - step) * viewHeight / 4 / steps;

        if (cameraX < 0) {
            offsetX = cameraX * player.stepX / player.scale;
            cameraX = 0;
        } else if (cameraX + viewWidth / 2 + (steps - step) * viewWidth / 2 / steps > tileMap.widthTiles[0] * TileMap.tileWidth) {
            offsetX = (cameraX + viewWidth / 2 + (steps - step) * viewWidth / 2 / steps - tileMap.widthTiles[0] * TileMap.tileWidth) * (player.stepX / player.scale);
            cameraX = tileMap.widthTiles[0] * TileMap.tileWidth - viewWidth / 2 - (steps - step) * viewWidth / 2 / steps;
        } else {
            offsetX = 0;
        }

        if (cameraY < 0) {
            offsetY = cameraY * (player.stepY / player.scale);
            cameraY = 0;
        } else if (cameraY + viewHeight / 2 + (steps - step) * viewHeight / 2 / steps > tileMap.heightTiles[0] * TileMap.tileHeight) {
            offsetY = (cameraY + viewHeight / 2 + (steps - step) * viewHeight / 2 / steps - tileMap.heightTiles[0] * TileMap.tileHeight) * (player.stepY / player.scale);
            cameraY = tileMap.heightTiles[0] * TileMap.tileHeight - viewHeight / 2 - (steps - step) * viewHeight / 2 / steps;
        } else {
            offsetY = 0;
        }

        // Crop width and height use the same step-dependent size as the clamps above.
        setCrop(cameraX, cameraY, viewWidth / 2 + (steps - step) * viewWidth / 2 / steps, viewHeight / 2 + (steps - step) * viewHeight / 2 / steps);

        // The anchor is the midpoint of the two models plus the clamp offsets.
        Vector3 worldPos = new Vector3(
                (from.model.position.x + to.model.position.x) / 2.0F + offsetX,
                (from.model.position.y + to.model.position.y) / 2.0F,
                (from.model.position.z + to.model.position.z) / 2.0F + offsetY
        );

        if (focusCamera == null) {
            // Unlike focusOn, a new camera here is built with viewSizes[1] rather than viewSize.
            focusCamera = new OrbitCamera(worldPos, viewTilt, viewSizes[1]);
            focusCamera.anchor = worldPos;
        } else {
            focusCamera.anchor = worldPos;
        }

        focusCamera.setParallelProjection(viewSize, getScreenWidth() / (float) getScreenHeight(), 1, viewSize * 3);
        focusCamera.attach(Vector3.UNIT_Z, Vector3.UNIT_Z.scaleUnit(-1.0F));
        focusCamera.tilt = viewTilt;
    }

    public final void activateView(PerspectiveView node) {
        // Adds the node to the scene and makes it the active camera. tick then updates whichever
        // camera was attached last.
        activeCamera = node;
        GameState.addNode(activeCamera);
        GameState.setCamera(activeCamera);
    }

    /**
     * The previous map id is kept in previousMapId before the new one is stored.
     */
    public final void setMapIndex(byte value) {
        previousMapId = mapId;
        mapId = value;
    }

    public final void setSpritePosition(short x, short y) {
        posX = x;
        posY = y;
    }

    public final void setCrop(int x, int y, int width, int height) {
        GameScreen.background.setCrop(x, y, width, height);
    }

    public final void handleAction(int delta) {
        // An inactive screen ignores the frame entirely, including the update call.
        if (!active)
            return;

        // update runs before the dispatch for every state, including the states with no handler
        // below.
        update();

        switch (currentState) {
            case 0: // '\0'
                tick(delta);
                return;
            // States 5 to 8 are the item and equipment buy and sell lists, and 31, 33 and 34 are
            // the payment prompts reached from the shops.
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
                updateNpcInteraction(delta);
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
                // The menu state clears fromSystemMenu and state 18 sets it, so the flag tracks which of
                // the two was entered last.
                fromSystemMenu = false;
                handleMenuInput();
                return;
            case 11: // '\013'
                handleEquipInput();
                return;
            case 12: // '\f'
                handleItemMenuInput();
                return;
            case 13: // '\r'
                handleSkillMenuInput();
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
                fromSystemMenu = true;
                handleSystemMenuInput();
                return;
            case 19: // '\023'
                handleWorldMapInput();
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
            // States 1, 4, 9, 21 to 29 and 32 have no handler here and only get the update call
            // above.
            case 32: // ' '
        }
    }

    public final void tick(int delta) {
        // While loadGraceFrames is positive, checkNpcContact ignores roaming enemies and the
        // banner waits before it slides in.
        if (GameState.loadGraceFrames > 0)
            GameState.loadGraceFrames--;

        // When the no-encounter time runs out, the player is drawn opaque again.
        if (battleCooldown > 0) {
            battleCooldown -= delta;
            if (battleCooldown <= 0) {
                player.model.group.setAlphaFactor(1.0F);
            }
        }


        // This drives the map-name banner through bannerStep. States 0–10 slide it down from y
        // -32 by 3 per frame, so state 10 gives -2. States 11–30 show the map name. States 31–40
        // slide it back up. Above 40 nothing changes.
        if (!minimapOpen) {
            if (GameState.loadGraceFrames > 0 || bannerStep > 10) {
                if (bannerStep > 10 && bannerStep <= 30) {
                    bannerStep++;
                    uiManager.getWidget("world").getChild("st2").textColor = 16777215;
                    uiManager.getWidget("world").getChild("st2").setText(getText(TileMap.nodeLabelIds[mapId]));
                } else if (bannerStep > 30 && bannerStep <= 40) {
                    uiManager.getWidget("world").getChild("st2").setText("");
                    uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) (-(bannerStep - 30) * 3));
                    bannerStep++;
                }
            } else {
                uiManager.getWidget("world").getChild("st2").setText("");
                uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) (-32 + bannerStep * 3));
                bannerStep++;
            }
        }

        // The reward is applied once the active quest rule's count reaches its target.
        if (Hero.questActive && Hero.questRules[5] <= 1 && Hero.questProgress >= Hero.questRules[7])
            completeSideQuest();

        // Player input is read only when no queued event is running and no event pause is active;
        // movement, NPC updates and camera below still run.
        if (!hasActiveTask() && eventBusy == 0) {
            if (minimapOpen) {
                // Key 1 closes the map-name overlay, puts the banner back above the screen and
                // shows the st0 and st1 widgets again.
                if (isPressed(1)) {
                    minimapOpen = false;
                    uiManager.getWidget("world").getChild("st2").setText("");
                    uiManager.getWidget("world").getChild("st2").visible = false;

                    uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) -32);

                    uiManager.getWidget("world").getChild("st0").visible = true;
                    uiManager.getWidget("world").getChild("st1").visible = true;
                }

            } else if (gameState == 2) {
                processInput();

            } else if (isPressed(1) && TileMap.getCurrentIndex() != -1) {
                minimapOpen = true;

                player.setAction((byte) 0, (byte) 1, (byte) 2, false);
                uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) 0);

                uiManager.getWidget("world").getChild("st0").visible = false;
                uiManager.getWidget("world").getChild("st1").visible = false;

                uiManager.getWidget("world").getChild("st2").textColor = 16777215;
                uiManager.getWidget("world").getChild("st2").setText(TileMap.currentLabel());

                uiManager.getWidget("world").getChild("st2").visible = true;

            } else if (isHeld(32832)) {
                player.turnTo(3);
            } else if (isHeld(16400)) {
                player.turnTo(2);
            } else if (isHeld(4100)) {
                player.turnTo(0);
            } else if (isHeld(8448)) {
                player.turnTo(1);
            } else if (isPressed(65568)) {
                // Probe point two scale steps ahead in the facing direction. With scale 8 and
                // facing 0 it is 16 pixels above the player.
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
                // findNpcAt also sets targetNpcIndex, which the quest check below compares with
                // quest rule 7.
                targetNpc = findNpcAt(targetX, targetY);
                if (targetNpc != null) {
                    // Events are updated first unless the active quest rule matches this map and
                    // count. inTransition then decides whether this press starts action state 2 or
                    // only turns the NPC to face the player.
                    if (!Hero.questActive || Hero.questRules[5] != 2 || mapId != Hero.questRules[6] || targetNpcIndex != Hero.questRules[7])
                        updateEvents();

                    if (!inTransition) {
                        changeState((byte) 2);
                        return;
                    }

                    // The NPC turns opposite to the player's previous facing (2 and 3 swap, 0 and
                    // 1 swap); kind 5 chests do not turn.
                    if (targetNpc.kind != 5) {
                        if (player.prevFacing == 2)
                            targetNpc.turnInPlace(3);
                        else
                        if (player.prevFacing == 3)
                            targetNpc.turnInPlace(2);
                        else
                        if (player.prevFacing == 1)
                            targetNpc.turnInPlace(0);
                        else
                        if (player.prevFacing == 0)
                            targetNpc.turnInPlace(1);
                    }
                    inTransition = false;

                } else {
                    // With no NPC in reach, a chest at the probe point is tried; findChestAt also
                    // marks it as 2 in chestStates.
                    targetNpc = findChestAt(targetX, targetY);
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
                openedFromMap = true;
                changeState((byte) 14);
            } else {
                // With no key pressed the player goes back to standing, unless its action is 2.
                if (player.action != 2) {
                    player.setAction((byte) 0, (byte) 1, (byte) 2, false);
                }
            }
        }

        // Animations and NPC logic run every frame, even while a dialog or an event holds input.
        player.update();

        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].visible) {
                    // Kind 3 NPCs move through think, whose last argument says whether an event is
                    // running or the overlay is open; other NPCs just animate, except type 20.
                    if (npcs[i].kind == 3) {
                        npcs[i].think(player.posX, player.posY, player.model.position, hasActiveTask() || minimapOpen);
                    } else {
                        if (npcs[i].type != 20) {
                            npcs[i].update();
                        }
                    }
                }
            }
        }
        // Map, NPC and chest collisions for the player, skipped while an event runs.
        updateEntities();

        if (!cameraLocked) {
            // followedNpc is a 1-based index into npcs for the camera to follow. A value of 0
            // follows the player.
            if (followedNpc == 0) {
                tileMap.centerOn(player.posX, player.posY);
            } else {
                tileMap.centerOn(npcs[followedNpc - 1].posX, npcs[followedNpc - 1].posY);
            }

            tileMap.viewCenterX = tileMap.viewX + viewWidth / 2;
            tileMap.viewCenterY = tileMap.viewY + viewHeight / 2;

            // The crop follows the view so the 2D backdrop lines up with the 3D camera.
            setCrop(tileMap.viewX, tileMap.viewY, viewWidth, viewHeight);

            // setOffset uses the same pixel-to-world conversion as updateCamera.
            camera.setOffset(tileMap.viewCenterX / (player.scale / player.stepX),
                    camera.height,
                    tileMap.viewCenterY / (player.scale / player.stepY)
            );
        }
        activeCamera.updateView();

        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                // Entries with mode 1 do not spin.
                if (portals[i].mode != 1 && portals[i].visible) {
                    portals[i].spin();
                }
            }
        }

        // Portal contact is checked first, then events are triggered and advanced, every frame.
        checkPortals();
        updateEvents();
    }

    /**
     * Runs one frame of the interaction with targetNpc.
     * Round 0 stops the player and, unless the target's kind is 5, turns the target around;
     * rounds 1-5 call stepTowardTarget unless GameMain.backdropFailed is set;
     * round 6 opens the "speak" dialog; later rounds wait for input to close it
     * and start whatever follows. Player and target animations are updated every frame.
     *
     * @param delta unused
     */
    public final void updateNpcInteraction(int delta) {
        // Steps are bounded by talkStepBounds: step 0 (talkStepBounds[0]) sets up facing, steps
        // 1..5 (up to talkStepBounds[1]) are the approach steps, and talkStepBounds[2] (6) is the
        // step that opens the dialog. Changing the table shifts every phase.
        if (talkStep <= talkStepBounds[0]) {
            // The player stops walking for the whole talk.
            player.setAction((byte) 0, (byte) 1, (byte) 2, true);

            // The target turns opposite to the player's previous facing so the two face each
            // other.
            if (targetNpc.kind != 5) {
                if (player.prevFacing == 2)
                    targetNpc.turnInPlace(3);
                else if (player.prevFacing == 3)
                    targetNpc.turnInPlace(2);
                else if (player.prevFacing == 1)
                    targetNpc.turnInPlace(0);
                else if (player.prevFacing == 0)
                    targetNpc.turnInPlace(1);
            }
            talkStep++;
        } else if (!GameMain.backdropFailed && talkStep > talkStepBounds[0] && talkStep <= talkStepBounds[1]) {
            // Each approach step moves by (45 - 25) / (5 - 0) = 4, and the step number passed is
            // talkStep - 0, so the five calls run from step 1 to step 5 between viewSize and 25.
            stepTowardTarget(viewSize, viewSizes[1], (viewSizes[0] - viewSizes[1]) / (talkStepBounds[1] - talkStepBounds[0]), talkStep - talkStepBounds[0]);
            talkStep++;
        } else if (GameMain.backdropFailed && talkStep > talkStepBounds[0] && talkStep <= talkStepBounds[1]) {
            //跨过移动阶段进入对话阶段
            talkStep = talkStepBounds[2];
        } else if (talkStep == talkStepBounds[2]) {
            if (targetNpc.kind != 5) {
                // A normal NPC has its name in st2 and its label text revealed in ta0.
                uiManager.setWidgetVisible("speak", true);
                uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
                uiManager.getWidget("speak").getChild("st2").setText(targetNpc.name);
                ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).startReveal(targetNpc.label);
                // Types 0 to 3 have portraits at image 41 - type; other types get no portrait.
                if (targetNpc.type <= 3)
                    uiManager.getWidget("speak").getChild("st3").setImage((short) (41 - targetNpc.type));
                else
                    uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
                uiManager.getWidget("speak").getChild("st4").visible = false;
            } else {
                uiManager.setWidgetVisible("speak", true);
                uiManager.getWidget("speak").getChild("st2").visible = false;
                // Kind 5 targets use chestState 1 to grant rewardCount of item rewardId, then (once
                // the dialog is closed) chestState 2 to show the empty message. When it is neither,
                // the dialog text is left as it was.
                if (targetNpc.chestState == 1) {
                    if (targetNpc.rewardId <= 25) {
                        // A new ItemEntry is added to Hero.items only when the count goes
                        // from zero, so the bag list holds one entry per item index and the count
                        // lives in itemCounts.
                        if (GameState.itemCounts[targetNpc.rewardId] == 0)
                            Hero.items.addElement(new ItemEntry(targetNpc.rewardId));
                        GameState.itemCounts[targetNpc.rewardId] += targetNpc.rewardCount;
                        ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).startReveal("获得" + getText(sceneData[1][targetNpc.rewardId][1]) + " " + targetNpc.rewardCount + "个！");
                    } else {
                        // Ids above 25 are reported through unit row 118 + rewardId. Only the name is
                        // shown here, and nothing in this branch adds to a count.
                        ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).startReveal("获得" + new Unit(118 + targetNpc.rewardId, (byte) 0).getTitle() + " " + targetNpc.rewardCount + "个！");
                    }
                } else if (targetNpc.chestState == 2) {
                    ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).startReveal("这个宝箱已经被打开了，里面什么都没有。");
                }

                uiManager.getWidget("speak").getChild("st4").visible = false;
            }
            talkStep++;
        } else if (gameState == 5) {
            // processInput returning 1 confirms the yes/no prompt that setState(5, ...) opened
            // earlier. The branch depends on challengeOffered, which tells whether that prompt was
            // the rest offer or a challenge.
            if (processInput() == 1) {
                if (!challengeOffered && Hero.gold < 100) {
                    setState((byte) 0, null);
                    setState((byte) 2, "金币不够");
                    this.changeState((byte) 0);
                } else if (!challengeOffered) {
                    for (int idx = 0; idx < 4; idx++) {
                        // Entries 0 and 1 of currentStats are refilled from getBaseStat for all four
                        // heroes. This assumes GameState.heroes has at least four entries.
                        GameState.heroes[idx].currentStats[0] = GameState.heroes[idx].getBaseStat((byte) 0);
                        GameState.heroes[idx].currentStats[1] = GameState.heroes[idx].getBaseStat((byte) 1);
                    }
                    // The rest costs 100 taken from Hero.gold; a party with less is turned
                    // away above.
                    Hero.gold -= 100;
                    setState((byte) 0, null);
                    setState((byte) 2, "休息了一会，所有主角的生命和气血已经回满！");
                    this.changeState((byte) 0);
                } else {
                    // bossSpawnTable[activeEnemyIndex][1] is the npc slot of the challenged target.
                    // Clearing its cell for this map and playing effect 11 come before the state
                    // change.
                    npcs[bossSpawnTable[activeEnemyIndex][1]].clearFlipped();
                    cells[mapId][bossSpawnTable[activeEnemyIndex][1]] = 0;
                    // The battle is handed over to GameMain state 11, with enemyIds and
                    // enemyLevels filled when the challenge was offered.
                    GameMain.getInstance().setState((byte) 11);
                    setState((byte) 0, null);
                }

                // Whatever the choice, the prompt closes with the normal camera and size restored
                // and the target released.
                activateView(camera);
                viewSize = viewSizes[0];

                uiManager.setWidgetVisible("speak", false);
                uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
                talkStep = 0;
                targetNpc = null;
                return;
            }
            // gameState 0 here means the prompt was cancelled, since processInput resets the
            // dialog on its cancel key.
            if (gameState == 0) {
                activateView(camera);
                viewSize = viewSizes[0];

                uiManager.setWidgetVisible("speak", false);
                uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
                talkStep = 0;
                targetNpc = null;
                this.changeState((byte) 0);
                return;
            }
        } else {
            // The continue mark st4 appears once the reveal has finished.
            if (((ScrollText) uiManager.getWidget("speak").getChild("ta0")).isRevealDone())
                uiManager.getWidget("speak").getChild("st4").visible = true;

            if (isPressed(65568) && ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).isRevealDone()) {
                // When the last line is already visible the dialog ends; otherwise the confirm key
                // pages on by one screen of lines.
                if (((ScrollText) uiManager.getWidget("speak").getChild("ta0")).lineCount <= ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine + ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount()) {

                    if (targetNpc.kind != 5) {
                        challengeOffered = false;
                        // The first bossSpawnTable row that is on this map, has the same type as the
                        // target and has no prerequisite (-1) or a record equal to 3 starts a
                        // challenge. Its encounter row is expanded into enemy id/level pairs. Rows
                        // hold 2, 4 or 6 entries and give 1 to 3 enemies. When several encounter
                        // rows match, the last one wins.
                        for (int idx = 0; idx < bossSpawnTable.length; idx++) {
                            if ((bossSpawnTable[idx][0] == mapId) && targetNpc.type == npcs[bossSpawnTable[idx][1]].type
                                    && (bossSpawnTable[idx][3] == -1 || battle.records[mapId][bossSpawnTable[idx][3]] == 3)) {
                                challengeOffered = true;
                                battleType = 2;
                                for (int idx2 = 0; idx2 < enemyGroupTable.length; idx2++) {
                                    if (enemyGroupTable[idx2][0] == bossSpawnTable[idx][2]) {
                                        if (enemyGroupTable[idx2].length <= 2) {
                                            enemyIds = new short[]{enemyGroupTable[idx2][0]};
                                            enemyLevels = new byte[]{(byte) enemyGroupTable[idx2][1]};
                                        } else if (enemyGroupTable[idx2].length <= 4) {
                                            enemyIds = new short[]{enemyGroupTable[idx2][0], enemyGroupTable[idx2][2]};
                                            enemyLevels = new byte[]{(byte) enemyGroupTable[idx2][1], (byte) enemyGroupTable[idx2][3]};
                                        } else {
                                            enemyIds = new short[]{enemyGroupTable[idx2][0], enemyGroupTable[idx2][2], enemyGroupTable[idx2][4]};
                                            enemyLevels = new byte[]{(byte) enemyGroupTable[idx2][1], (byte) enemyGroupTable[idx2][3], (byte) enemyGroupTable[idx2][5]};
                                        }
                                    }
                                }
                                activeEnemyIndex = idx;
                                setState((byte) 5, "是否挑战" + targetNpc.name + "？");
                                return;
                            }
                        }
                        if (!challengeOffered) {
                            // With no challenge, the NPC type decides what follows: 21 opens the
                            // item shop (state 5), 22 offers rest, 23 opens the equipment shop
                            // (state 7), and anything else returns to walking.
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
                        uiManager.getWidget("speak").getChild("st2").visible = true;
                        // Marking chestState 2 makes the next visit to this kind 5 target show the
                        // already-opened text instead of granting the bonus again.
                        targetNpc.chestState = 2;
                        this.changeState((byte) 0);
                    }
                    // The camera is re-centred only when GameMain.backdropFailed is clear, matching
                    // the approach rounds, which were skipped while it was set.
                    if (!GameMain.backdropFailed) {
                        activateView(camera);
                        viewSize = viewSizes[0];
                    }

                    uiManager.setWidgetVisible("speak", false);
                    uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
                    talkStep = 0;
                    targetNpc = null;

                    // The reward is checked after the dialog has closed and only when the bonus
                    // rule asks for map questRules[6] and the targetNpcIndex equals questRules[7].
                    if (Hero.questActive && Hero.questRules[5] == 2
                            && mapId == Hero.questRules[6]
                            && targetNpcIndex == Hero.questRules[7]) {
                        completeSideQuest();
                    }
                    return;
                } else {
                    ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).jumpToLine(((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine + ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount());
                    // The continue mark is hidden after a page turn until the next page has been
                    // revealed.
                    uiManager.getWidget("speak").getChild("st4").visible = false;
                }
            } else if (isPressed(65568)) {
                ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).finishReveal();
                // Confirm pressed before the reveal ends shows the whole text at once and the
                // continue mark.
                uiManager.getWidget("speak").getChild("st4").visible = true;
            }
        }
        //更新玩家与对象的动画

        player.update();
        // Types 20 and 16 are not animated through update. Type 16 uses think as in tick, and a
        // kind 5 chest plays its lid animation.
        if (targetNpc.kind != 5) {
            if (targetNpc.type != 20 && targetNpc.type != 16)
                targetNpc.update();
            else if (targetNpc.type == 16) {
                targetNpc.think(player.posX, player.posY, player.model.position, this.hasActiveTask());
            }
        } else
            targetNpc.openLid();
    }

    /**
     * Plays the step selected by battleOutcome on npcs[activeEnemyIndex],
     * then updates the crop area.
     *
     * @param delta unused
     */
    public final void updatePhaseAnimation(int delta) {
        switch (battleOutcome) {
            case 7: {
                // In battleType 0 or 3, case 7 rotates the view 45 degrees on each of 10 frames
                // (450 degrees in all) before it clears the flip and returns to state 0.
                if (battleType == 0 || battleType == 3) {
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
            // Cases 8 and 9 leave the enemy standing with idleTicks -20. checkNpcContact needs
            // idleTicks >= 0, so the enemy cannot start a new battle straight away.
            case 8: {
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
        // The crop is applied on every call, whatever battleOutcome is, including values with no case.
        setCrop(tileMap.viewX, tileMap.viewY, viewWidth, viewHeight);
    }

    /**
     * Builds the item list shown in the "shop" widget and resets the selection.
     * For mode 1 every entry of sceneData[1] is listed and the selected item is refreshed.
     * For mode 0 the current map id (5, 23, 122, 63, 27, 83, 74, 59, 36, 43, else)
     *   picks a row of shopStockTable whose entries index sceneData[0].
     *
     * @param mode 0 or 1
     */
    public final void openShopMode(int mode) {
        listSelectedRow = 0;
        listFirstRow = 0;
        quantity = 1;
        if (mode == 1) {
            // Mode 1 lists every row of sceneData[1]. Mode 0 lists only the entries of one
            // shopStockTable row, mapped to rows of sceneData[0].
            shopItems = new short[sceneData[1].length][];
            for (int idx = 0; idx < shopItems.length; idx++) {
                shopItems[idx] = sceneData[mode][idx];
            }
            // The description holder points at the first row, matching the listSelectedRow of 0
            // set above.
            if (selectedItem == null)
                selectedItem = new ItemEntry(shopItems[listSelectedRow][0]);
            else selectedItem.setIndex(shopItems[listSelectedRow][0]);
            // The quantity widgets st2 to st6 of msgbuess are used only for stackable items, so
            // mode 1 shows them and mode 0 hides them.
            for (int idx = 2; idx < 7; idx++)
                uiManager.getWidget("msgbuess").getChild("st" + idx).visible = true;

        } else if (mode == 0) {
            int shopRow;
            if (mapId == 5)
                shopRow = 0;
            else if (mapId == 23)
                shopRow = 1;
            else if (mapId == 122)
                shopRow = 2;
            else if (mapId == 63)
                shopRow = 3;
            else if (mapId == 27)
                shopRow = 4;
            else if (mapId == 83)
                shopRow = 5;
            else if (mapId == 74)
                shopRow = 6;
            else if (mapId == 59)
                shopRow = 7;
            else if (mapId == 36)
                shopRow = 8;
            else if (mapId == 43)
                shopRow = 9;
            else
                shopRow = 10;
            // Each shopStockTable entry is a row number of sceneData[0].
            shopItems = new short[shopStockTable[shopRow].length][];
            for (int idx2 = 0; idx2 < shopItems.length; idx2++) {
                shopItems[idx2] = sceneData[mode][shopStockTable[shopRow][idx2]];
            }
            for (int idx2 = 0; idx2 < slotCount; idx2++) {
                // The price icon of every visible row is set to image 158 for equipment.
                LayerItem rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx2)).getLayer(0);
                rowNode.getChild("st7").setImage((short) 158);
            }
            for (int idx2 = 2; idx2 < 7; idx2++) {
                uiManager.getWidget("msgbuess").getChild("st" + idx2).visible = false;
            }
        }
        // listRowCount holds the list length that sizes the ba0 scroll bar, which refreshBagPanel
        // later uses to clamp the selection.
        listRowCount = shopItems.length;
        uiManager.getWidget("shop").getChild("ba0").orientation = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).setSteps(listRowCount);
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = listSelectedRow;
        // The bag list is refreshed so that later equipment lists count the current units.
        Unit.refreshBag();
    }

    /**
     * Refreshes the rows, description and money of the "shop" widget and shows it if hidden.
     *
     * @param mode 0 or 1, as in openShopMode
     */
    public final void refreshShopPanel(int mode) {
        // The buy title st11 is shown and the sell labels are hidden, which refreshSellPanel
        // reverses.
        uiManager.getWidget("shop").getChild("st21").visible = false;
        uiManager.getWidget("shop").getChild("st22").visible = false;
        uiManager.getWidget("shop").getChild("st11").visible = true;
        uiManager.getWidget("shop").getChild("st12").visible = false;
        for (int idx = 0; idx < slotCount; idx++) {
            LayerItem rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx)).getLayer(0);
            // The highlighted row is listSelectedRow - listFirstRow, so the selection must stay
            // within listFirstRow .. listFirstRow + slotCount - 1.
            if (listSelectedRow - listFirstRow == idx) {
                rowNode.getChild("st2").visible = false;
                rowNode.getChild("st3").visible = true;
                rowNode.getChild("st8").visible = true;
            } else {
                rowNode.getChild("st2").visible = true;
                rowNode.getChild("st3").visible = false;
                rowNode.getChild("st8").visible = false;
            }


            if (mode == 1) {
                if (listSelectedRow - listFirstRow == idx) {
                    rowNode.getChild("st5").textColor = 0xffffff;
                    rowNode.getChild("st6").textColor = 0xffffff;
                    rowNode.getChild("st7").textColor = 0xffffff;
                } else {
                    rowNode.getChild("st5").textColor = 0x142e64;
                    rowNode.getChild("st6").textColor = 0x142e64;
                    rowNode.getChild("st7").textColor = 0x142e64;
                }
                // Mode 1 rows are indexed straight into sceneData[1] by the scroll position and do
                // not go through shopItems, so mode 1 assumes the list mirrors sceneData[1] order.
                // Column 7 is shown as the cap after the held count.
                rowNode.getChild("st4").setImage(sceneData[1][listFirstRow + idx][10]);
                rowNode.getChild("st5").setText(getText(sceneData[1][listFirstRow + idx][1]));
                rowNode.getChild("st6").setText(sceneData[1][listFirstRow + idx][9] + "");
                rowNode.getChild("st7").setText(GameState.itemCounts[listFirstRow + idx] + "/" + sceneData[1][listFirstRow + idx][7]);
            } else if (mode == 0) {
                rowNode.getChild("st5").textColor = 0x142e64;
                rowNode.getChild("st6").textColor = 0x142e64;
                rowNode.getChild("st7").textColor = 0x142e64;
                // Mode 0 rows show icon column 15, a name built from columns 1 and 2, the price in
                // column 14 and the value of column 4.
                rowNode.getChild("st4").setImage(sceneData[0][shopItems[listFirstRow + idx][0]][15]);
                rowNode.getChild("st5").setText(getText(sceneData[0][shopItems[listFirstRow + idx][0]][1]) + getText(sceneData[0][shopItems[listFirstRow + idx][0]][2]));
                rowNode.getChild("st6").setText(sceneData[0][shopItems[listFirstRow + idx][0]][14] + "");
                rowNode.getChild("st7").setText(sceneData[0][shopItems[listFirstRow + idx][0]][4] + "");
            }
        }


        if (mode == 1) {
            uiManager.getWidget("shop").getChild("st24").setText(selectedItem.getDescription());
            // st17 shows image 252 for items and 263 for equipment.
            uiManager.getWidget("shop").getChild("st17").setImage((short) 252);
        } else if (mode == 0) {
            for (int idx = 0; idx < slotCount; idx++) {
                LayerItem rowNode = uiManager.getWidget("shop").getChild("st" + (18 + idx)).getLayer(0);
                rowNode.getChild("st7").setImage((short) 158);
            }
            uiManager.getWidget("shop").getChild("st17").setImage((short) 263);
            String description = "";
            // Column 3 of the selected equipment row picks which pair of columns fills the
            // template in column 13: 0 uses 6 and 7, 1 uses 8 and 9, 2 uses 10 and 11, and 3 shows
            // the template text unchanged.
            short itemId = shopItems[listSelectedRow][0];
            switch (sceneData[0][itemId][3]) {
                case 0:
                    description = formatTextInts(sceneData[0][itemId][13], new int[]{sceneData[0][itemId][6], sceneData[0][itemId][7]});
                    break;

                case 1:
                    description = formatTextInts(sceneData[0][itemId][13], new int[]{sceneData[0][itemId][8], sceneData[0][itemId][9]});
                    break;

                case 2:
                    description = formatTextInts(sceneData[0][itemId][13], new int[]{sceneData[0][itemId][10], sceneData[0][itemId][11]});
                    break;
                case 3:
                    description = getText(sceneData[0][itemId][13]);
                    break;
            }

            // A nonzero column 5 appends the name at text id 133 + column 5 followed by a
            // "dedicated" suffix. When column 5 is zero, the formatted text is shown alone.
            if (sceneData[0][itemId][5] != 0)
                uiManager.getWidget("shop").getChild("st24").setText(description + "，" + getText(133 + sceneData[0][itemId][5]) + "专用");
            else uiManager.getWidget("shop").getChild("st24").setText(description);
        }
        // The gold is drawn as digits from image 218. The values 7 and 8 are passed through
        // unchanged.
        uiManager.getWidget("shop").getChild("st9").setDigits((short) 218, Hero.gold + "", 7, 8);

        // The title image is set only when the panel is first shown: 66 for items and 67 for
        // equipment.
        if (!uiManager.getWidget("shop").visible) {
            if (mode == 1)
                uiManager.getWidget("shop").getChild("st1").setImage((short) 66);
            else if (mode == 0)
                uiManager.getWidget("shop").getChild("st1").setImage((short) 67);

            uiManager.setWidgetVisible("shop", true);
        }
        if (listSelectedRow < 0)
            listSelectedRow = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = listSelectedRow;
    }

    /**
     * Recounts the list after it changed: mode 1 from Hero.items, mode 0 from Unit.bagUnits.
     * Keeps the selection and scroll offset in range and resets the "ba0" scroll bar.
     *
     * @param mode 0 or 1, as in openShopMode
     */
    public final void refreshBagPanel(int mode) {
        quantity = 1;
        if (mode == 1) {
            // bagItems is rebuilt from Hero.items, one row per distinct held item.
            bagItems = new short[Hero.items.size()][];
            listRowCount = bagItems.length;
            // After a sale shortens the list, a window that now runs past the end scrolls up one
            // row and the selection follows. With 5 rows, listFirstRow 2 and 3 slots, selling the
            // last of one item leaves 4 rows; 2 + 3 > 4, so the window starts at 1.
            if (listFirstRow > 0 && listFirstRow + slotCount > listRowCount) {
                listFirstRow--;
                listSelectedRow--;
            } else if (listFirstRow == 0 && listSelectedRow >= listRowCount) listSelectedRow--;
            //如果有物品
            if (bagItems.length != 0) {
                for (int idx2 = 0; idx2 < bagItems.length; idx2++) {
                    bagItems[idx2] = sceneData[1][((ItemEntry) Hero.items.elementAt(idx2)).index];
                }
                // listSelectedRow has just been clamped so that it is below the non-zero length, so
                // this read stays in range.
                if (selectedItem == null)
                    selectedItem = new ItemEntry(bagItems[listSelectedRow][0]);
                else selectedItem.setIndex(bagItems[listSelectedRow][0]);
            } else
                selectedItem = null;
            for (int idx2 = 2; idx2 < 7; idx2++)
                uiManager.getWidget("msgbuess").getChild("st" + idx2).visible = true;
        } else if (mode == 0) {
            listRowCount = Unit.bagUnits.size();
            for (int idx2 = 2; idx2 < 7; idx2++)
                uiManager.getWidget("msgbuess").getChild("st" + idx2).visible = false;
            if (listFirstRow > 0 && listFirstRow + slotCount > listRowCount) {
                listFirstRow--;
                listSelectedRow--;
            } else if (listFirstRow == 0 && listSelectedRow >= listRowCount) listSelectedRow--;
        }

        // An empty list leaves listSelectedRow at -1 after the step above, since 0 >= 0 lowers it,
        // so it is clamped back to 0.
        if (listSelectedRow < 0)
            listSelectedRow = 0;


        uiManager.getWidget("shop").getChild("ba0").orientation = 0;
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).setSteps(listRowCount);
        ((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = listSelectedRow;
    }

   // mode == 1 lists the bag items, mode == 0 lists the equipment
   public final void refreshSellPanel(int mode) {
      this.uiManager.getWidget("shop").getChild("st11").visible = false;
      this.uiManager.getWidget("shop").getChild("st12").visible = true;
      // An empty list skips every per-row lookup below. Without this check, indexing bagItems or
      // Unit.bagUnits with no entries would fail, so the else branch only blanks the rows.
      if(this.listRowCount != 0) {
         for(int d = 0; d < this.slotCount; ++d) {
            // Visible rows are the widgets st18, st19, ... up to st(18 + slotCount - 1). List
            // entry listFirstRow + d is drawn in row d.
            LayerItem slot = this.uiManager.getWidget("shop").getChild(new StringBuffer().append("st").append(18 + d).toString()).getLayer(0);
            // highlight the selected row
            if(this.listSelectedRow - this.listFirstRow == d) {
               slot.getChild("st2").visible = false;
               slot.getChild("st3").visible = true;
               slot.getChild("st8").visible = true;
            } else {
               slot.getChild("st2").visible = true;
               slot.getChild("st3").visible = false;
               slot.getChild("st8").visible = false;
            }

            if(d < this.listRowCount) {
               if(mode == 1) {
                  if(this.listSelectedRow - this.listFirstRow == d) {
                     slot.getChild("st5").textColor = 16777215;
                     slot.getChild("st6").textColor = 16777215;
                     slot.getChild("st7").textColor = 16777215;
                  } else {
                     slot.getChild("st5").textColor = 1322596;
                     slot.getChild("st6").textColor = 1322596;
                     slot.getChild("st7").textColor = 1322596;
                  }

                  slot.getChild("st4").setImage(sceneData[1][this.bagItems[this.listFirstRow + d][0]][10]);
                  slot.getChild("st5").setText(this.getText(sceneData[1][this.bagItems[this.listFirstRow + d][0]][1]));
                  // The sell price is half of column 9, rounded down by integer division, so 15
                  // becomes 7.
                  slot.getChild("st6").setText(new StringBuffer().append("").append(sceneData[1][this.bagItems[this.listFirstRow + d][0]][9] / 2).toString());
                  slot.getChild("st7").setText(new StringBuffer().append(GameState.itemCounts[this.bagItems[this.listFirstRow + d][0]]).append("/").append(sceneData[1][this.bagItems[this.listFirstRow + d][0]][7]).toString());
               } else {
                  // Unit rows show the icon from stat 15, the title, half of stat 14 as the price
                  // and stat 4 in the last column.
                  slot.getChild("st4").setImage(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)15));
                  slot.getChild("st6").textColor = 1322596;
                  slot.getChild("st7").textColor = 1322596;
                  // Name colour: kind 0 suits use stat 5, other kind 0 units get a fixed colour,
                  // and other kinds are graded by stat 4 at 20 and 40.
                  if(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).kind == 0) {
                     if(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)3) == CATEGORY_SUIT) {
                        if(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)5) == 0) {
                           slot.getChild("st5").textColor = 5702063;
                        } else {
                           slot.getChild("st5").textColor = 148177;
                        }
                     } else {
                        slot.getChild("st5").textColor = 1322596;
                     }
                  } else if(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)4) <= 20) {
                     slot.getChild("st5").textColor = 27655;
                  } else if(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)4) <= 40) {
                     slot.getChild("st5").textColor = 148177;
                  } else {
                     slot.getChild("st5").textColor = 5702063;
                  }

                  slot.getChild("st5").setText(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getTitle());
                  slot.getChild("st6").setText(new StringBuffer().append("").append(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)14) / 2).toString());
                  slot.getChild("st7").setText(new StringBuffer().append("").append(((Unit)Unit.bagUnits.elementAt(this.listFirstRow + d)).getStat((byte)4)).toString());
               }
            } else {
               slot.getChild("st4").setImage((short)-1);
               slot.getChild("st5").setText("");
               slot.getChild("st6").setText("");
               slot.getChild("st7").setText("");
            }
         }

         if(mode == 1) {
            this.uiManager.getWidget("shop").getChild("st24").setText(this.selectedItem.getDescription());
            this.uiManager.getWidget("shop").getChild("st17").setImage((short)252);
         } else if(mode == 0) {
            this.uiManager.getWidget("shop").getChild("st17").setImage((short)263);
            // In the equipment list the description is the selected unit's stat text.
            this.uiManager.getWidget("shop").getChild("st24").setText(((Unit)Unit.bagUnits.elementAt(this.listSelectedRow)).getStatText());
         }
      } else {
         this.uiManager.getWidget("shop").getChild("st24").setText("");

         for(int d = 0; d < this.slotCount; ++d) {
            LayerItem slot = this.uiManager.getWidget("shop").getChild(new StringBuffer().append("st").append(18 + d).toString()).getLayer(0);
            slot.getChild("st2").visible = true;
            slot.getChild("st3").visible = false;
            slot.getChild("st8").visible = false;
            slot.getChild("st4").setImage((short)-1);
            slot.getChild("st5").setText("");
            slot.getChild("st6").setText("");
            slot.getChild("st7").setText("");
         }
      }

      this.uiManager.getWidget("shop").getChild("st9").setDigits((short)218, new StringBuffer().append("").append(Hero.gold).toString(), 7, 8);
      if(!this.uiManager.getWidget("shop").visible) {
         if(mode == 1) {
            this.uiManager.getWidget("shop").getChild("st1").setImage((short)66);
         } else if(mode == 0) {
            this.uiManager.getWidget("shop").getChild("st1").setImage((short)67);
         }

         this.uiManager.setWidgetVisible("shop", true);
      }

      if(this.listSelectedRow < 0) {
         this.listSelectedRow = 0;
      }

      ((AnimatedSprite)this.uiManager.getWidget("shop").getChild("ba0")).offset = this.listSelectedRow;
   }

   public final void onBuyInput() {
      // gameState 1 is the quantity dialog: 16400 lowers the amount, 32832 raises it, 196640 buys
      // and 262144 cancels.
      if(gameState == 1) {
         if(isPressed(16400)) {
            if(this.quantity > 1) {
               --this.quantity;
            }

            this.processInput();
         } else if(isPressed(32832)) {
            // Raising stops when the amount plus the held count would reach the cap in stat 7.
            // With a cap of 99 and 97 held, the amount stops at 2, for 99 in all.
            if(this.quantity + GameState.itemCounts[this.selectedItem.index] < this.selectedItem.getStat((byte)7)) {
               ++this.quantity;
            }

            this.processInput();
         } else if(isPressed(196640)) {
            // The total price is the amount times stat 9 and must not exceed Hero.gold; on success
            // the gold is taken and the panel redrawn.
            if(this.quantity * this.selectedItem.getStat((byte)9) <= Hero.gold) {
               // An owned count of 0 also appends a new bag entry. Otherwise only the stored count grows.
               if(this.selectedItem.getOwnedCount() == 0) {
                  GameState.itemCounts[this.selectedItem.index] += this.quantity;
                  Hero.items.addElement(new ItemEntry(this.selectedItem.index));
               } else {
                  GameState.itemCounts[this.selectedItem.index] += this.quantity;
               }

               Hero.gold -= this.quantity * this.selectedItem.getStat((byte)9);
               this.quantity = 1;
               this.setState((byte)0, null);
               this.setState((byte)2, "购买成功");
               this.refreshShopPanel(1);
            } else {
               this.quantity = 1;
               this.setState((byte)0, null);
               // With GameState.unlocked set, a shortage becomes a yes/no offer to buy gold (state
               // 33); otherwise it is a plain message.
               if(GameState.unlocked) {
                  this.setState((byte)5, "金币不够,是否购买金币?");
               } else {
                  this.setState((byte)2, "金币不够");
               }
            }
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, null);
         }
      } else if(gameState == 5 && this.currentMapName.equals("金币不够,是否购买金币?")) {
         if(isPressed(49232)) {
            this.processInput();
         } else if(this.processInput() == 1) {
            this.setState((byte)0, null);
            this.changeState((byte)33);
         } else if(this.processInput() == 2) {
            this.setState((byte)0, null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         this.changeState((byte)6);
      } else if(isPressed(4100)) {
         // Up from row 0 wraps to the last row and shows the last page of slotCount rows.
         if(this.listSelectedRow <= 0) {
            this.listSelectedRow = this.listRowCount - 1;
            this.listFirstRow = this.listRowCount - this.slotCount;
         } else {
            --this.listSelectedRow;
            if(this.listSelectedRow < this.listFirstRow && this.listFirstRow > 0) {
               --this.listFirstRow;
            }
         }

         if(this.listRowCount != 0) {
            this.selectedItem.setIndex(this.shopItems[this.listSelectedRow][0]);
         }

         this.refreshShopPanel(1);
      } else if(isPressed(8448)) {
         // Down from the last row wraps to the top; otherwise the window scrolls when the
         // selection would leave the visible rows.
         if(this.listSelectedRow >= this.listRowCount - 1) {
            this.listSelectedRow = 0;
            this.listFirstRow = 0;
         } else {
            ++this.listSelectedRow;
            if(this.listSelectedRow - this.listFirstRow >= this.slotCount && this.listFirstRow + this.slotCount < this.listRowCount) {
               ++this.listFirstRow;
            }
         }

         if(this.listRowCount != 0) {
            this.selectedItem.setIndex(this.shopItems[this.listSelectedRow][0]);
         }

         this.refreshShopPanel(1);
      } else if(isPressed(196640)) {
         // Confirm opens the quantity dialog unless the held count has already reached the cap.
         if(GameState.itemCounts[this.selectedItem.index] >= this.selectedItem.getStat((byte)7)) {
            this.setState((byte)2, "已达到上限");
         } else {
            this.setState((byte)1, "购买道具数量");
         }
      } else if(isPressed(262144)) {
         // Back resets the list position, returns to walking and hides the shop.
         this.listSelectedRow = 0;
         this.listFirstRow = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void onSellInput() {
      if(gameState == 1) {
         if(isPressed(16400)) {
            if(this.quantity > 1) {
               --this.quantity;
            }

            this.processInput();
         } else if(isPressed(32832)) {
            // The amount sold is capped at the held count.
            if(this.quantity < GameState.itemCounts[this.selectedItem.index]) {
               ++this.quantity;
            }

            this.processInput();
         } else if(isPressed(196640)) {
            GameState.itemCounts[this.selectedItem.index] -= this.quantity;
            if(GameState.itemCounts[this.selectedItem.index] == 0) {
               // Removing at listSelectedRow works because bagItems rows follow Hero.items order.
               Hero.items.removeElementAt(this.listSelectedRow);
            }

            // A sale pays half the price, truncated: 3 items at 15 give 22.
            Hero.addGold((int)((this.quantity * this.selectedItem.getStat((byte)9)) * 0.5F));
            // The bag panel is rebuilt before refreshSellPanel so the rows are redrawn from the updated
            // list.
            this.refreshBagPanel(1);
            this.refreshSellPanel(1);
            this.setState((byte)0, null);
            this.setState((byte)2, "出售成功");
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         // 49232 switches back to buying (state 5).
         this.changeState((byte)5);
      } else if(isPressed(262144)) {
         this.listSelectedRow = 0;
         this.listFirstRow = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      } else if(this.listRowCount != 0) {
         if(isPressed(4100)) {
            if(this.listSelectedRow <= 0) {
               this.listSelectedRow = this.listRowCount - 1;
               if(this.listRowCount > this.slotCount) {
                  this.listFirstRow = this.listRowCount - this.slotCount;
               }
            } else {
               --this.listSelectedRow;
               if(this.listSelectedRow < this.listFirstRow && this.listFirstRow > 0) {
                  --this.listFirstRow;
               }
            }

            if(this.listRowCount != 0) {
               this.selectedItem.setIndex(this.bagItems[this.listSelectedRow][0]);
            }

            this.refreshSellPanel(1);
         } else if(isPressed(8448)) {
            if(this.listSelectedRow >= this.listRowCount - 1) {
               this.listSelectedRow = 0;
               this.listFirstRow = 0;
            } else {
               ++this.listSelectedRow;
               if(this.listSelectedRow - this.listFirstRow >= this.slotCount && this.listFirstRow + this.slotCount < this.listRowCount) {
                  ++this.listFirstRow;
               }
            }

            if(this.listRowCount != 0) {
               this.selectedItem.setIndex(this.bagItems[this.listSelectedRow][0]);
            }

            this.refreshSellPanel(1);
         } else if(isPressed(196640)) {
            this.setState((byte)1, "卖出道具数量");
         }
      }
   }

   public final void onEquipBuyInput() {
      if(gameState == 1) {
         if(isPressed(196640)) {
            // Prints the bag size and capacity to standard output.
            System.out.println(new StringBuffer().append(Unit.bagUnits.size()).append("| ").append(Unit.bagCapacity).toString());
            // A full bag blocks the purchase before the gold is checked.
            if(Unit.bagUnits.size() >= Unit.bagCapacity) {
               this.quantity = 1;
               this.setState((byte)0, null);
               this.setState((byte)2, "装备背包已满");
               return;
            }

            // The equipment price is column 14 of the selected row.
            if(this.quantity * this.shopItems[this.listSelectedRow][14] > Hero.gold) {
               this.quantity = 1;
               this.setState((byte)0, null);
               if(GameState.unlocked) {
                  this.setState((byte)5, "金币不够,是否购买金币?");
               } else {
                  this.setState((byte)2, "金币不够");
               }

               return;
            }

            // The new Unit is not kept in a variable. Unit.refreshBag is called afterwards, once
            // the purchase is recorded.
            new Unit(this.shopItems[this.listSelectedRow][0], (byte)0);
            Hero.gold -= this.quantity * this.shopItems[this.listSelectedRow][14];
            this.quantity = 1;
            this.setState((byte)0, null);
            this.setState((byte)2, "购买成功");
            this.refreshShopPanel(0);
            Unit.refreshBag();
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, null);
         }
      } else if(gameState == 5 && this.currentMapName.equals("金币不够,是否购买金币?")) {
         if(isPressed(49232)) {
            this.processInput();
         } else if(this.processInput() == 1) {
            this.setState((byte)0, null);
            this.changeState((byte)33);
         } else if(this.processInput() == 2) {
            this.setState((byte)0, null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         // 49232 switches to the equipment sell list (state 8).
         this.changeState((byte)8);
      } else if(isPressed(4100)) {
         if(this.listSelectedRow <= 0) {
            this.listSelectedRow = this.listRowCount - 1;
            if(this.listRowCount > this.slotCount) {
               this.listFirstRow = this.listRowCount - this.slotCount;
            }
         } else {
            --this.listSelectedRow;
            if(this.listSelectedRow < this.listFirstRow && this.listFirstRow > 0) {
               --this.listFirstRow;
            }
         }

         this.refreshShopPanel(0);
      } else if(isPressed(8448)) {
         if(this.listSelectedRow >= this.listRowCount - 1) {
            this.listSelectedRow = 0;
            this.listFirstRow = 0;
         } else {
            ++this.listSelectedRow;
            if(this.listSelectedRow - this.listFirstRow >= this.slotCount && this.listFirstRow + this.slotCount < this.listRowCount) {
               ++this.listFirstRow;
            }
         }

         this.refreshShopPanel(0);
      } else if(isPressed(196640)) {
         // Confirm opens the quantity dialog (state 1), whose confirm key buys one unit.
         this.setState((byte)1, "确定购买装备嘛？");
      } else if(isPressed(262144)) {
         this.listSelectedRow = 0;
         this.listFirstRow = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void onEquipSellInput() {
      if(gameState == 1) {
         if(isPressed(196640)) {
            // A sale pays half of stat 14; the unit then leaves the bag, and refreshBagPanel
            // clamps the list before it is drawn again.
            Hero.addGold((int)((this.quantity * ((Unit)Unit.bagUnits.elementAt(this.listSelectedRow)).getStat((byte)14)) * 0.5F));
            Unit.removeFromBag(this.listSelectedRow);
            this.refreshBagPanel(0);
            this.setState((byte)0, null);
            this.setState((byte)2, "出售成功");
            this.refreshSellPanel(0);
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         // 49232 switches back to equipment buying (state 7).
         this.changeState((byte)7);
      } else if(isPressed(4100)) {
         if(this.listSelectedRow <= 0) {
            this.listSelectedRow = this.listRowCount - 1;
            if(this.listRowCount > this.slotCount) {
               this.listFirstRow = this.listRowCount - this.slotCount;
            }
         } else {
            --this.listSelectedRow;
            if(this.listSelectedRow < this.listFirstRow && this.listFirstRow > 0) {
               --this.listFirstRow;
            }
         }

         this.refreshSellPanel(0);
      } else if(isPressed(8448)) {
         if(this.listSelectedRow >= this.listRowCount - 1) {
            this.listSelectedRow = 0;
            this.listFirstRow = 0;
         } else {
            ++this.listSelectedRow;
            if(this.listSelectedRow - this.listFirstRow >= this.slotCount && this.listFirstRow + this.slotCount < this.listRowCount) {
               ++this.listFirstRow;
            }
         }

         this.refreshSellPanel(0);
      } else if(isPressed(196640) && Unit.bagUnits.size() > 0) {
         // Selling asks first, and only when the bag holds a unit.
         this.setState((byte)1, "确定卖出装备吗？");
      } else if(isPressed(262144)) {
         this.listSelectedRow = 0;
         this.listFirstRow = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void showGameMenu() {
      // Only heroes in the party get a panel, shown in widget st5 plus the hero index. The
      // others are hidden.
      for(int element = 0; element < GameState.heroes.length; ++element) {
         // Party heroes show portrait 41 - index with source offset (0, 25), name image 228 +
         // index, and bars of current over base stat 0 and 1.
         if(GameState.heroes[element].inParty) {
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(5 + element).toString()).visible = true;
            LayerItem slot;
            (slot = this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(5 + element).toString()).getLayer(0)).getChild("st0").setImage((short)(41 - element));
            slot.getChild("st0").setSrcOffset(0, 25);
            slot.getChild("st3").setImage((short)(228 + element));
            ((ProgressBar)slot.getChild("gu0")).max = GameState.heroes[element].getBaseStat((byte)0);
            ((ProgressBar)slot.getChild("gu0")).setValue(GameState.heroes[element].currentStats[0]);
            ((ProgressBar)slot.getChild("gu1")).max = GameState.heroes[element].getBaseStat((byte)1);
            ((ProgressBar)slot.getChild("gu1")).setValue(GameState.heroes[element].currentStats[1]);
         } else {
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(5 + element).toString()).visible = false;
         }
      }

      // The menu is shown after every hero panel is filled.
      this.uiManager.setWidgetVisible("gamemenu", true);
   }

   public final void updateMenuHighlight() {
      // Seven entries, each with a pair of highlight widgets st(18 + i) and st(25 + i); only the
      // pair for menuIndex is shown.
      for(int index = 0; index < 7; ++index) {
         if(index == this.menuIndex) {
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(18 + index).toString()).visible = true;
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(25 + index).toString()).visible = true;
         } else {
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(18 + index).toString()).visible = false;
            this.uiManager.getWidget("gamemenu").getChild(new StringBuffer().append("st").append(25 + index).toString()).visible = false;
         }
      }

   }

   public final void handleMenuInput() {
      if(isPressed(4100)) {
         if(this.menuIndex == 0) {
            this.menuIndex = 6;
         } else {
            --this.menuIndex;
         }

         this.updateMenuHighlight();
      } else if(isPressed(8448)) {
         if(this.menuIndex == 6) {
            this.menuIndex = 0;
         } else {
            ++this.menuIndex;
         }

         this.updateMenuHighlight();
      } else if(isPressed(196640)) {
         // Entry i opens state 11 + i, from the equipment screen (11) up to saving (17). The save
         // entry keeps the menu visible, because its dialog opens on top.
         this.changeState((byte)(11 + this.menuIndex));
         if(11 + this.menuIndex != 17) {
            this.uiManager.setWidgetVisible("gamemenu", false);
         }
      } else if(isPressed(262144)) {
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("gamemenu", false);
         this.menuIndex = 0;
      }

   }

   public final void showEquipment() {
      this.category = CATEGORY_WEAPON;
      this.uiManager.setWidgetVisible("gameequip", true);
   }

   /**
    * Fills the equipment view for the hero at index equipHeroIndex. That index must be valid for
    * GameState.heroes.
    */
   public final void refreshEquipmentView() {
      this.uiManager.getWidget("gameequip").getChild("st13").visible = false;
      // Hero-specific images are offset by the hero index: 63 - i, 41 - i and 228 + i.
      this.uiManager.getWidget("gameequip").getChild("st4").setImage((short)(63 - this.equipHeroIndex));
      this.uiManager.getWidget("gameequip").getChild("st5").setImage((short)(41 - this.equipHeroIndex));
      this.uiManager.getWidget("gameequip").getChild("st10").setImage((short)(228 + this.equipHeroIndex));
      // The level is drawn as digits from image 212.
      this.uiManager.getWidget("gameequip").getChild("st12").setDigits((short)212, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].level).toString(), 9, 14);
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu0")).max = GameState.heroes[this.equipHeroIndex].getBaseStat((byte)0);
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu0")).setValue(GameState.heroes[this.equipHeroIndex].currentStats[0]);
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu1")).max = GameState.heroes[this.equipHeroIndex].getBaseStat((byte)1);
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu1")).setValue(GameState.heroes[this.equipHeroIndex].currentStats[1]);
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu2")).max = GameState.heroes[this.equipHeroIndex].nextLevelExp;
      ((ProgressBar)this.uiManager.getWidget("gameequip").getChild("gu2")).setValue(GameState.heroes[this.equipHeroIndex].experience);
      this.uiManager.getWidget("gameequip").getChild("st16").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].currentStats[0]).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st21").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].currentStats[1]).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st18").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)0)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st23").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)1)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st27").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)2)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st29").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)3)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st31").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)4)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").getChild("st33").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[this.equipHeroIndex].getBaseStat((byte)5)).toString(), 7, 8);

      // one row per equipment slot
      for(int slotIndex = 0; slotIndex < 4; ++slotIndex) {
         LayerItem slot;
         (slot = this.uiManager.getWidget("gameequip").getChild(new StringBuffer().append("st").append(34 + slotIndex).toString()).getLayer(0)).getChild("st5").setImage((short)(90 - slotIndex));
         // The browsed category's row uses the highlighted background st1.
         if(slotIndex == this.category) {
            slot.getChild("st1").visible = true;
            slot.getChild("st0").visible = false;
         } else {
            slot.getChild("st0").visible = true;
            slot.getChild("st1").visible = false;
         }

         // An equipped unit shows icon stat 15 and a name coloured by the same rules as the sell
         // list; empty slots are blanked.
         if(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex) != null) {
            slot.getChild("st3").setImage(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).getStat((byte)15));
            if(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).kind == 0) {
               if(slotIndex == CATEGORY_SUIT) {
                  if(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).getStat((byte)5) == 0) {
                     slot.getChild("st4").textColor = 5702063;
                  } else {
                     slot.getChild("st4").textColor = 148177;
                  }
               } else {
                  slot.getChild("st4").textColor = 1322596;
               }
            } else if(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).getStat((byte)4) <= 20) {
               slot.getChild("st4").textColor = 27655;
            } else if(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).getStat((byte)4) <= 40) {
               slot.getChild("st4").textColor = 148177;
            } else {
               slot.getChild("st4").textColor = 5702063;
            }

            slot.getChild("st4").setText(GameState.heroes[this.equipHeroIndex].getEquipment(slotIndex).getTitle());
         } else {
            slot.getChild("st3").setImage((short)-1);
            slot.getChild("st4").setText("");
         }
      }

   }

    public final void handleEquipInput() {
        if (gameState == 8) { // EQUIP SUBMENU
            if (processInput() == 1) {
                // Stat 4 of the highlighted unit is compared against the hero's level; when it
                // is larger, a message opens and nothing is equipped.
                if (((Unit)equipmentList.elementAt(cursorIndex)).getStat((byte) 4) > GameState.heroes[equipHeroIndex].level) {
                    setState((byte)2, "等级不够，无法装备" + ((Unit)equipmentList.elementAt(cursorIndex)).getTitle()); 
                    return;
                }
                // A highlighted unit with a nonzero equippedSlot clears the slot for this category, and
                // one with equippedSlot 0 is equipped into it.
                if (((Unit)equipmentList.elementAt(cursorIndex)).equippedSlot != 0) {
                    GameState.heroes[equipHeroIndex].equip(null, category);
                } else {
                    GameState.heroes[equipHeroIndex].equip((Unit)equipmentList.elementAt(cursorIndex), category);
                }
                refreshEquipmentView();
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
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0").visible = true;
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1").visible = false;
            
            // Up and down step the category between 0 and 3 with wrap, moving the highlight before
            // the view is redrawn.
            if (category <= CATEGORY_WEAPON) {
                category = CATEGORY_SUIT;
            } else {
                category--;
            }
            
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1").visible = true;
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0").visible = false;
            
            refreshEquipmentView();
        } else if (isPressed(8448)) { // next category
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0").visible = true;
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1").visible = false;
            
            if (category >= CATEGORY_SUIT) {
                category = CATEGORY_WEAPON;
            } else {
                category++;
            }

            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st1").visible = true;
            uiManager.getWidget("gameequip").getChild("st" + (34 + category)).getLayer(0).getChild("st0").visible = false;
            
            refreshEquipmentView();
        } else if (isPressed(16400)) { // previous hero
             if (equipHeroIndex == 0) {
                 equipHeroIndex = 3;
                 // Wrapping from 0 starts at slot 3 and steps down past heroes not in the party;
                 // nothing stops at 0, so at least one party hero must exist at or
                 // below the start or the index goes negative.
                 while (!GameState.heroes[equipHeroIndex].inParty) {
                     equipHeroIndex--;
                 }
             } else {
                 equipHeroIndex--;
                 // Same downward scan as the wrap branch, wrapping from 0 to 3 when no hero below
                 // the current one is in the party.
                 while (!GameState.heroes[equipHeroIndex].inParty) {
                     if (--equipHeroIndex < 0) equipHeroIndex = 3;
                 }
             }
             // showEquipment resets the category to weapon on every hero switch.
             showEquipment();
             refreshEquipmentView();
        } else if (isPressed(32832)) { // next hero
             // From slot 3 the index goes to 0 and on to the first hero in the party.
             if (equipHeroIndex >= 3) {
                 equipHeroIndex = 0;
                 while (!GameState.heroes[equipHeroIndex].inParty) equipHeroIndex++;
             } else {
                 equipHeroIndex++;
                 // Stepping forward past heroes not in the party wraps to 0 when it passes 3; with
                 // no party hero anywhere this loop never ends.
                 while (equipHeroIndex <= 3 && !GameState.heroes[equipHeroIndex].inParty) {
                     equipHeroIndex++;
                     if (equipHeroIndex > 3) equipHeroIndex = 0;
                 }
             }
             showEquipment();
             refreshEquipmentView();
        } else if (isPressed(196640)) { // SELECT
            // Open equip list
            if (equipmentList == null) {
                equipmentList = new Vector();
            } else {
                equipmentList.removeAllElements();
            }
            for (int i = 0; i < Unit.allUnits.size(); i++) {
                Unit u = (Unit)Unit.allUnits.elementAt(i);
                // A unit is listed when stat 5 is 0 or equals equipHeroIndex + 1 (e.g. hero 2 matches
                // 3), and stat 3 equals the current category.
                if ((u.getStat((byte) 5) == equipHeroIndex + 1 || u.getStat((byte) 5) == 0) && u.getStat((byte) 3) == category) {
                    // Category 3 units also need equippedSlot 0 or equippedSlot 4 * equipHeroIndex + 4, e.g. 12 for
                    // hero 2; other categories skip this check.
                    if (u.getStat((byte) 3) != CATEGORY_SUIT || u.equippedSlot == 0 || u.equippedSlot == 4 * equipHeroIndex + 4) {
                        equipmentList.addElement(u);
                    }
                }
            }
            // setState(8) fills the list through refreshEquipment and resets its cursor to the
            // first entry.
            setState((byte)8, null); // Open equip submenu
        } else if (isPressed(262144)) { // leave the equipment screen
            changeState((byte)10);
            uiManager.setWidgetVisible("gameequip", false);
        }
    }

    public final void refreshItems() {
        cursor = 0;
        scrollOffset = 0;
        if (this.itemTab == 0) { // Items
            // Header image 265 and the gold panel st16 for the items tab.
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)265);
            uiManager.getWidget("gameitem").getChild("st16").visible = true;
            // One row per entry in Hero.items; each row is the sceneData[1] record at
            // that entry's index.
            itemIndices = new short[Hero.items.size()][];
            if (itemIndices.length == 0) {
                this.selectedItem = null;
                this.itemCount = 0;
            } else {
                for (int i = 0; i < itemIndices.length; i++) {
                    this.itemIndices[i] = sceneData[1][((ItemEntry)Hero.items.elementAt(i)).index];
                }
                // Every shop list resets listSelectedRow to 0 when it is left, so this reads row 0,
                // which exists because the list is not empty here.
                if (this.selectedItem == null) {
                    this.selectedItem = new ItemEntry(this.itemIndices[listSelectedRow][0]);
                } else {
                    this.selectedItem.setIndex(this.itemIndices[listSelectedRow][0]);
                }
                this.itemCount = (short)itemIndices.length;
            }
        } else if (this.itemTab == 2) { // Units
            // The equipment tab uses header 264, hides the gold panel and counts the bag after
            // refreshing it.
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)264);
            uiManager.getWidget("gameitem").getChild("st16").visible = false;
            Unit.refreshBag();
            this.itemCount = (short)Unit.bagUnits.size();
        } else if (this.itemTab == 1) {
            // The guide tab has no gold panel; its list is built from the unlocked
            // itemGuideUnlocks rows.
            uiManager.getWidget("gameitem").getChild("st2").setImage((short)265);
            uiManager.getWidget("gameitem").getChild("st16").visible = false;
            this.itemCount = 0;
            // The first pass counts itemGuideUnlocks rows whose second column is 1; the table as shown
            // has only row 0 marked, giving one entry.
            for (int i = 0; i < itemGuideUnlocks.length; i++) {
                if (itemGuideUnlocks[i][1] == 1) {
                    this.itemCount++;
                }
            }
            this.itemIndices = new short[this.itemCount][1];
            int idx = 0;
            for (int i = 0; i < itemGuideUnlocks.length; i++) {
                if (itemGuideUnlocks[i][1] == 1) {
                    // Rows store the itemGuideUnlocks position, not its first column, and that position
                    // then indexes itemGuideTable.
                    this.itemIndices[idx][0] = (short)i;
                    idx++;
                }
            }
        }
        // The widget is shown and the scroll bar sized to itemCount with the cursor at 0.
        uiManager.setWidgetVisible("gameitem", true);
        uiManager.getWidget("gameitem").getChild("ba0").orientation = 0;
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).setSteps(this.itemCount);
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).offset = cursor;
    }

    public final void refreshItemRows() {
        // The st20 and st21 layers are hidden on every redraw.
        uiManager.getWidget("gameitem").getChild("st20").getLayer(0).visible = false;
        uiManager.getWidget("gameitem").getChild("st21").getLayer(0).visible = false;
        LayerItem layer;
        for (int i2 = 0; i2 < 3; i2++) {
            // Exactly one of tabs st9..st11 shows, chosen by itemTab 0, 1 or 2.
            if (this.itemTab == i2) {
                uiManager.getWidget("gameitem").getChild("st" + (9 + i2)).visible = true;
            } else {
                uiManager.getWidget("gameitem").getChild("st" + (9 + i2)).visible = false;
            }
        }
        // Empty lists blank every slot and the description; in units mode the capacity line still
        // shows 0 out of Unit.bagCapacity.
        if (this.itemCount == 0) {
            if (this.itemTab == 2) {
                uiManager.getWidget("gameitem").getChild("st27").visible = true;
                uiManager.getWidget("gameitem").getChild("st27").setText("容量:" + this.itemCount + '/' + Unit.bagCapacity);
            }
            for (int i2 = 0; i2 < this.slotCount; i2++) {
                layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
                layer.getChild("st2").visible = true;
                layer.getChild("st3").visible = false;
                layer.getChild("st7").visible = false;
                layer.getChild("st4").setImage((short)(-1));
                layer.getChild("st5").setText("");
                layer.getChild("st6").setText("");
            }
            uiManager.getWidget("gameitem").getChild("st23").setText("");
            return;
        }
        // The highlighted slot is cursor - scrollOffset, so the cursor must stay inside the
        // visible window.
        for (int i2 = 0; i2 < this.slotCount; i2++) {
            layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
            if (this.cursor - this.scrollOffset == i2) {
                layer.getChild("st2").visible = false;
                layer.getChild("st3").visible = true;
                layer.getChild("st7").visible = true;
            } else {
                layer.getChild("st2").visible = true;
                layer.getChild("st3").visible = false;
                layer.getChild("st7").visible = false;
            }
        }
        // Slots at or past itemCount are blanked.
        for (int i2 = 0; i2 < this.slotCount; i2++) {
            layer = uiManager.getWidget("gameitem").getChild("st" + (17 + i2)).getLayer(0);
            if (i2 < this.itemCount) {
                if (this.itemTab == 0) {
                    layer.getChild("st4").setImage(sceneData[1][this.itemIndices[this.scrollOffset + i2][0]][10]);
                    if (this.cursor - this.scrollOffset == i2) {
                        layer.getChild("st5").textColor = 16777215;
                        layer.getChild("st6").textColor = 16777215;
                    } else {
                        layer.getChild("st5").textColor = 1322596;
                        layer.getChild("st6").textColor = 1322596;
                    }
                    layer.getChild("st5").setText(getText(sceneData[1][this.itemIndices[this.scrollOffset + i2][0]][1]));
                    // The count shown comes from GameState.itemCounts at the item's sceneData
                    // index, not from the item list.
                    layer.getChild("st6").setText("" + GameState.itemCounts[this.itemIndices[this.scrollOffset + i2][0]]);
                } else if (this.itemTab == 2) {
                    final Unit u = (Unit)Unit.bagUnits.elementAt(this.scrollOffset + i2);
                    layer.getChild("st4").setImage(u.getStat((byte) 15));
                    if (u.kind == 0) {
                        if (u.getStat((byte) 3) == CATEGORY_SUIT) {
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
                    // The equipment tab shows the stats of the unit under the cursor as the
                    // description.
                    uiManager.getWidget("gameitem").getChild("st23").setText(((Unit) Unit.bagUnits.elementAt(this.cursor)).getStatText());
                } else if (this.itemTab == 1) {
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
        // The items tab describes selectedItem, which the cursor keys keep in step.
        if (this.selectedItem != null && this.itemTab == 0) {
            if (this.selectedItem != null) {
                uiManager.getWidget("gameitem").getChild("st23").setText(this.selectedItem.getDescription());
            } else {
                uiManager.getWidget("gameitem").getChild("st23").setText("");
            }
        }
        // Footer: gold for items, capacity for equipment, nothing for the guide.
        if (this.itemTab == 0) {
            uiManager.getWidget("gameitem").getChild("st25").setDigits((short)218, "" + Hero.gold, 7, 8);
            uiManager.getWidget("gameitem").getChild("st25").visible = true;
            uiManager.getWidget("gameitem").getChild("st26").visible = true;
            uiManager.getWidget("gameitem").getChild("st27").visible = false;
        }
        else if (this.itemTab == 2) {
            uiManager.getWidget("gameitem").getChild("st25").visible = false;
            uiManager.getWidget("gameitem").getChild("st26").visible = false;
            uiManager.getWidget("gameitem").getChild("st27").visible = true;
            uiManager.getWidget("gameitem").getChild("st27").setText("容量:" + this.itemCount + '/' + Unit.bagCapacity);
        }
        else {
            uiManager.getWidget("gameitem").getChild("st25").visible = false;
            uiManager.getWidget("gameitem").getChild("st26").visible = false;
            uiManager.getWidget("gameitem").getChild("st27").visible = false;
        }
        ((AnimatedSprite)uiManager.getWidget("gameitem").getChild("ba0")).offset = this.cursor;
    }

    // --- Core Item Logic ---

    /**
     * Handles input for the item menu.
     */
    public final void handleItemMenuInput() {
        if (gameState == 3) { // Use item on party member
            if (processInput() == 1) { // Confirm
                // Stat 4 picks HP (0) or MP (1). A base HP of 500 with stat 5 of 20 and stat 6 of
                // 50 heals 500 * 20 / 100 + 50 = 150.
                if (this.selectedItem.getStat((byte) 4) == 0) { // Heal HP
                    // Check HP Full
                    if (GameState.heroes[roleIndex].getCurrentStat((byte) 0) >= GameState.heroes[roleIndex].getBaseStat((byte) 0)) {
                        setState((byte) 2, "气血已满,无法使用此药剂");
                        return;
                    }
                    // Apply Heal: (Max HP * Percent / 100) + Flat Value
                    GameState.heroes[roleIndex].healHp(GameState.heroes[roleIndex].getBaseStat((byte) 0) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                    
                } else if (this.selectedItem.getStat((byte) 4) == 1) { // Heal MP
                    // Check MP Full
                    if (GameState.heroes[roleIndex].getCurrentStat((byte) 1) >= GameState.heroes[roleIndex].getBaseStat((byte) 1)) {
                        setState((byte) 2, "内力已满,无法使用此药剂");
                        return;
                    }
                    // Apply Heal
                    GameState.heroes[roleIndex].healMp(GameState.heroes[roleIndex].getBaseStat((byte) 1) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                }
                
                // Consume Item
                GameState.itemCounts[this.selectedItem.index] -= quantity;
                // The item is removed at the cursor, because the item rows follow Hero.items
                // order.
                if (GameState.itemCounts[this.selectedItem.index] == 0) Hero.items.removeElementAt(cursor);
                
                // State 6 is set before the list is rebuilt, so refreshItems and refreshItemRows see
                // the already reduced count.
                setState((byte) 6, null);
                refreshItems();
                refreshItemRows();
            }
            
        } else if (gameState == 5 && itemTab == 0) { // Use on whole party
            byte input = processInput();
            // Stat 2 gives the item kind: 0 heals the whole party and 4 starts the no-encounter
            // time.
            if (this.selectedItem.getStat((byte) 2) == 0) {
                if (input == 1) {
                    // All four heroes are healed, whether or not they are in the party.
                    for (int i = 0; i < 4; ++i) {
                        // Apply to All
                        if (this.selectedItem.getStat((byte) 4) == 0) {
                            GameState.heroes[i].healHp(GameState.heroes[i].getBaseStat((byte) 0) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                        } else if (this.selectedItem.getStat((byte) 4) == 1) {
                            GameState.heroes[i].healMp(GameState.heroes[i].getBaseStat((byte) 1) * this.selectedItem.getStat((byte) 5) / 100 + this.selectedItem.getStat((byte) 6));
                        }
                    }
                    
                    GameState.itemCounts[this.selectedItem.index] -= quantity;
                    if (GameState.itemCounts[this.selectedItem.index] == 0) Hero.items.removeElementAt(cursor);
                    
                    setState((byte) 6, null);
                    refreshItems();
                    refreshItemRows();
                }
            } else if (this.selectedItem.getStat((byte) 2) == 4) {
                if (input == 1) {
                    setState((byte) 0, null);
                    GameState.itemCounts[this.selectedItem.index] -= quantity;
                    if (GameState.itemCounts[this.selectedItem.index] == 0) Hero.items.removeElementAt(cursor);
                    
                    // The no-encounter time is stat 4 times 1000, so 60 gives 60000, used up by
                    // the deltas passed to tick.
                    battleCooldown = this.selectedItem.getStat((byte) 4) * 1000;
                    this.player.model.group.setAlphaFactor(0.3F);
                    setState((byte) 2, new StringBuffer().append(this.getText(this.selectedItem.getStat((byte) 1))).append("使用成功。").toString());
                    refreshItems();
                    refreshItemRows();
                }
            }
            
        } else if (gameState == 5 && itemTab == 2) { // Discard item
            if (processInput() == 1) {
                // The entry at the cursor in bagUnits is removed from allUnits; the cursor must
                // index bagUnits, so the discard tab's list must follow bagUnits order.
                Unit.allUnits.removeElement(Unit.bagUnits.elementAt(cursor));
                setState((byte) 0, null);
                refreshItems();
                refreshItemRows();
            }
        } else {
             // States 2 and 6 only close the message, and state 9 is the guide text dialog.
             if (gameState != 2 && gameState != 6) {
                if (gameState == 9) {
                    if (this.processInput() == 1) {
                        uiManager.getWidget("gameitem").getChild("ba0").visible = true;
                        uiManager.getWidget("gameitem").getChild("st24").visible = true;
                    }
                } else {
                    // Navigation & Tab Switching
                    if (isPressed(4100)) { // Up
                        // Up from the first row wraps to the last and scrolls so the last
                        // attackPower rows are visible.
                        if (this.cursor == 0) {
                            this.cursor = (short)(this.itemCount - 1);
                            if (this.itemCount > this.attackPower) this.scrollOffset = (short)(this.itemCount - this.attackPower);
                        } else {
                            --this.cursor;
                            if (this.cursor < this.scrollOffset && this.scrollOffset > 0) --this.scrollOffset;
                        }
                        // Only the items tab moves the description holder; the other tabs read
                        // their rows directly.
                        if (this.itemCount != 0 && this.itemTab == 0) this.selectedItem.setIndex(this.itemIndices[this.cursor][0]);
                        this.refreshItemRows();
                    } else if (isPressed(8448)) { // Down
                        if (this.cursor == (short)(this.itemCount - 1)) {
                            this.cursor = 0;
                            this.scrollOffset = 0;
                        } else {
                            ++this.cursor;
                            if (this.cursor - this.scrollOffset >= this.attackPower && this.scrollOffset + this.attackPower < this.itemCount) ++this.scrollOffset;
                        }
                        if (this.itemCount != 0 && this.itemTab == 0) this.selectedItem.setIndex(this.itemIndices[this.cursor][0]);
                        this.refreshItemRows();
                    } else if (isPressed(16400)) { // Left -> Prev Tab
                        // Left and right cycle the tabs 0, 1 and 2 with wrap and rebuild the list.
                        if (this.itemTab == 0) this.itemTab = 2; else --this.itemTab;
                        this.refreshItems();
                        this.refreshItemRows();
                    } else if (isPressed(32832)) { // Right -> Next Tab
                        if (this.itemTab == 2) this.itemTab = 0; else ++this.itemTab;
                        this.refreshItems();
                        this.refreshItemRows();
                    } else {
                        // Actions
                        if (this.itemTab == 0 && this.itemCount != 0 && this.isPressed(196640)) { // Use item
                            // Kind 0 potions with stat 3 of 0 open the hero picker, other potions
                            // ask about the whole party, kind 4 asks unless the time is already
                            // running, and other kinds are refused outside battle.
                            if (this.selectedItem.getStat((byte) 2) == 0) { // Hp/Mp
                                if (this.selectedItem.getStat((byte) 3) == 0) {
                                    this.setState((byte) 3, null); // Select Hero
                                } else {
                                    this.setState((byte) 5, new StringBuffer().append("是否使用").append(this.getText(this.selectedItem.getStat((byte) 1))).toString());
                                }
                            } else if (this.selectedItem.getStat((byte) 2) == 4) { // No-encounter item
                                if (battleCooldown > 0) {
                                    this.setState((byte) 2, new StringBuffer().append("玩家处于不遇敌状态，不能使用").append(this.getText(this.selectedItem.getStat((byte) 1))).toString());
                                } else {
                                    this.setState((byte) 5, new StringBuffer().append("是否使用").append(this.getText(this.selectedItem.getStat((byte) 1))).toString());
                                }
                            } else {
                                this.setState((byte) 2, "不能在非战斗场景使用");
                            }
                        } else if (this.itemTab == 2 && this.itemCount != 0 && this.isPressed(131072)) { // Discard
                            this.setState((byte) 5, new StringBuffer().append("是否丢弃#r").append(((Unit) Unit.bagUnits.elementAt(this.cursor)).getTitle()).toString());
                            
                        } else if (this.itemTab != 1 || this.itemCount == 0 || !this.isPressed(196640)) {
                            if (this.isPressed(262144)) { // Back
                                this.changeState((byte) 10);
                                uiManager.setWidgetVisible("gameitem", false);
                            }
                        } else {
                            // Show info text
                            String guideText;
                            // Cursor 0 shows a fixed stat glossary; other guide rows list the boss
                            // drops keyed by itemGuideUnlocks column 0.
                            if (cursor != 0) {
                                guideText = new StringBuffer().append(itemGuideTable[itemIndices[cursor][0]][1]).append("：\\      ").toString();
                                int dropRow = 0;
                                int i2;
                                // Falls back to row 0 of BattleConfig.bossDrops when no row's first value
                                // matches.
                                for (i2 = 0; i2 < BattleConfig.bossDrops.length; i2++) {
                                    if (BattleConfig.bossDrops[i2][0] == itemGuideUnlocks[itemIndices[cursor][0]][0]) {
                                        dropRow = i2;
                                        break;
                                    }
                                }
                                
                                // Rows 7, 8, 11 and 12 list only drops 1 to 6, even when the row
                                // is longer.
                                i2 = BattleConfig.bossDrops[dropRow].length;
                                if (dropRow == 7 || dropRow == 8 || dropRow == 11 || dropRow == 12) i2 = 7;
                                for (int i3 = 1; i3 < i2; i3++) {
                                    // Each drop gets one of three markup prefixes chosen by the
                                    // row number, followed by its name from sceneData[0] columns 1
                                    // and 2.
                                    if (dropRow == 0 || dropRow == 1 || dropRow == 6) guideText = new StringBuffer().append(guideText).append("#v").toString();
                                    else if (dropRow == 2 || dropRow == 3 || dropRow == 4 || dropRow == 7 || dropRow == 8 || dropRow == 9) guideText = new StringBuffer().append(guideText).append("#l").toString();
                                    else if (dropRow == 5 || dropRow >= 10) guideText = new StringBuffer().append(guideText).append("#z").toString();
                                    guideText = new StringBuffer().append(guideText).append("[").append(getText(sceneData[0][BattleConfig.bossDrops[dropRow][i3]][1])).append(this.getText(sceneData[0][BattleConfig.bossDrops[dropRow][i3]][2])).append("]#f\\      ").toString();
                                }
                            } else {
                                guideText = new StringBuffer().append("\\").append(itemGuideTable[itemIndices[cursor][0]][1]).append("\\      #r气血#f：就是生命力，气血越长，角色生命力就越强，气血为零的时候角色也就死掉了；").append("\\      #r内力#f：江湖侠士施展各种绝招都需要靠内力，没有内力就没有了战斗力；").append("\\      #r身法#f：身法越高，出招频率越高，战斗中当然会占有优势了，身法低了就很吃亏；").append("\\      #r攻击#f：当然就是角色的攻击力了，攻击越高，角色的技能造成的伤害也越高；").append("\\      #r暴击#f：暴击越高，打出会心一击的概率越高，能造成额外的伤害；").append("\\      #r防御#f：防御越高，敌人对我造成的伤害就会越低；").toString();
                            }
                            
                            // The scroll bar is hidden while the guide text dialog (state 9) is
                            // up; closing it shows the bar again.
                            uiManager.getWidget("gameitem").getChild("ba0").visible = false;
                            uiManager.getWidget("gameitem").getChild("st24").visible = false;
                            this.setState((byte) 9, guideText);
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
        // compactSkills gives the number of learned skills, which sizes the list and its scroll
        // bar.
        skillCount = GameState.heroes[charIndex].compactSkills();
        uiManager.setWidgetVisible("skillmenu", true);
        uiManager.getWidget("skillmenu").getChild("ba0").orientation = 0;
        ((AnimatedSprite) uiManager.getWidget("skillmenu").getChild("ba0")).setSteps(skillCount);
        ((AnimatedSprite) uiManager.getWidget("skillmenu").getChild("ba0")).offset = menuCursor;
    }

    /**
     * Updates the visible rows of the skill menu.
     */
    public final void refreshSkillMenu() {
        uiManager.getWidget("skillmenu").getChild("st4").setImage((short) (41 - charIndex));
        // The detail line describes the skill under the cursor.
        uiManager.getWidget("skillmenu").getChild("st14").setText(GameState.heroes[charIndex].describeSkillEffect(GameState.heroes[charIndex].learnedSkills[menuCursor]));
        for (int i = 0; i < skillPageSize; i++) {
            LayerItem row = uiManager.getWidget("skillmenu").getChild(new StringBuffer().append("st").append(9 + i).toString()).getLayer(0);
            row.getChild("st7").visible = false;
            // Highlight the selected row
            if (menuCursor - skillPageStart == i) {
                row.getChild("st2").visible = false;
                row.getChild("st3").visible = true;
                row.getChild("st6").visible = true;
            } else {
                row.getChild("st2").visible = true;
                row.getChild("st3").visible = false;
                row.getChild("st6").visible = false;
            }
            if (skillPageStart + i < skillCount) {
                // Each filled row shows the skill name and the icon from skill field 15.
                row.getChild("st5").setText(GameState.heroes[charIndex].describeSkill(GameState.heroes[charIndex].learnedSkills[skillPageStart + i]));
                row.getChild("st4").setImage(GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[skillPageStart + i], (byte) 15));
            }
        }
        ((AnimatedSprite) uiManager.getWidget("skillmenu").getChild("ba0")).offset = menuCursor;
    }

    /**
     * Handles input for the skill menu.
     */
    public final void handleSkillMenuInput() {
        if (gameState == 3) { // Target Selection
            if (processInput() == 1) { // Confirm
                // Check MP Cost
                if (GameState.heroes[charIndex].consumeMp(GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 4))) {
                    // The MP cost is skill field 4. A target with 600 base HP and field 8 of 30 is
                    // healed by 180.
                    GameState.heroes[roleIndex].healHp(GameState.heroes[roleIndex].getBaseStat((byte) 0) * GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 8) / 100);
                    setState((byte) 6, null);
                } else {
                    setState((byte) 2, "内力不足,无法使用该技能");
                }
                
            }
        } else if (gameState == 5) { // Use on Whole Party
            if (processInput() == 1) { // Confirm
                if (GameState.heroes[charIndex].consumeMp(GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 4))) {
                    // The whole-party version heals all four heroes after paying the cost once.
                    for (int i = 0; i < 4; ++i) {
                        GameState.heroes[i].healHp(GameState.heroes[i].getBaseStat((byte) 0) * GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 8) / 100);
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
                    // Same wrap and scroll rules as the item list, with skillPageSize rows visible.
                    if (this.menuCursor <= 0) {
                        this.menuCursor = (byte)(this.skillCount - 1);
                        if (this.skillCount > this.skillPageSize) this.skillPageStart = (byte)(this.skillCount - this.skillPageSize);
                    } else {
                        --this.menuCursor;
                        if (this.menuCursor < this.skillPageStart && this.skillPageStart > 0) --this.skillPageStart;
                    }
                    this.refreshSkillMenu();
                } else if (isPressed(8448)) { // Down
                    if (this.menuCursor == (byte)(this.skillCount - 1)) {
                        this.menuCursor = 0;
                        this.skillPageStart = 0;
                    } else {
                        ++this.menuCursor;
                        if (this.menuCursor - this.skillPageStart >= this.skillPageSize && this.skillPageStart + this.skillPageSize < this.skillCount) ++this.skillPageStart;
                    }
                    this.refreshSkillMenu();
                } else if (isPressed(16400)) { // Left
                    // Prev Character
                    if (this.charIndex == 0) {
                        // Left cycles heroes downward past those not in the party, then reopens
                        // the list for the new hero.
                        this.charIndex = 3;
                        while(!GameState.heroes[charIndex].inParty) this.charIndex--;
                    } else {
                        this.charIndex--;
                        while(!GameState.heroes[charIndex].inParty) if (--this.charIndex < 0) this.charIndex = 3;
                    }
                    openSkillMenu();
                    refreshSkillMenu();
                } else if (isPressed(32832)) { // Right
                     // Next Character
                    if (this.charIndex == 3) {
                        // Wrapping from 3 to 0 steps on to the first available hero.
                        this.charIndex = 0;
                        while(!GameState.heroes[charIndex].inParty) ++this.charIndex;
                    } else {
                        charIndex++;
                        while(this.charIndex <= 3 && !GameState.heroes[charIndex].inParty) {
                            ++this.charIndex;
                            if(this.charIndex > 3) charIndex = 0;
                        }
                    }
                    openSkillMenu();
                    refreshSkillMenu();
                } else {
                    if (isPressed(196640)) { // Confirm Skill
                        if (isSkillUsableOutsideBattle()) { // Check Scene Usage
                             // Field 7 of 0 targets one hero through the picker; otherwise a
                             // yes/no asks to use the skill on the whole party.
                             if (GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 7) == 0) {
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
    public final boolean isSkillUsableOutsideBattle() {
        switch (GameState.heroes[charIndex].getSkillField(GameState.heroes[charIndex].learnedSkills[menuCursor], (byte) 5)) {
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
        // State 4 asks, yes moves to 7 which shows the saving text, the next call saves, and on
        // success message 2 appears; closing it returns to a menu.
        if (gameState == 4) {
            if (this.processInput() == 1) { // Confirm
                setState((byte) 7, "正在保存...\\请不要关闭电源");
            }
        } else {
            if (gameState == 7) {
                // save is tried on each call for as long as gameState stays 7.
                if (save((byte) 0)) { // Attempt Save
                    setState((byte) 0, null);
                    setState((byte) 2, "记录保存成功！");
                }
            } else if (gameState == 2) {
                 if (this.processInput() == 1) {
                    // fromSystemMenu selects which state follows the save message, 18 instead of 10.
                    if (!fromSystemMenu) this.changeState((byte) 10);
                    else this.changeState((byte) 18);
                }
            }
        }
    }

   public final void updateQuestForm() {
	  // Page 0 shows the story objective and page 1 the side quest.
	  if (questPage == 0) {
		 uiManager.getWidget("gamequest").getChild("st2").visible = false;
		 uiManager.getWidget("gamequest").getChild("st5").visible = true;
		 uiManager.getWidget("gamequest").getChild("st6").visible = false;
		 uiManager.getWidget("gamequest").getChild("st10").visible = false;
		 uiManager.getWidget("gamequest").getChild("st9").visible = false;
		 uiManager.getWidget("gamequest").getChild("ta0").visible = true;
		 if (objectiveIndex >= 0) {
			uiManager.getWidget("gamequest").getChild("ta0").setText(storyGoals[objectiveIndex]);
		 } else {
			uiManager.getWidget("gamequest").getChild("ta0").setText("");
		 }

		 // Once completionTime is set, the objective text is cleared.
		 if (GameCanvas.completionTime > 0L) {
			uiManager.getWidget("gamequest").getChild("ta0").setText("");
		 }
	  } else if (questPage == 1) {
		 uiManager.getWidget("gamequest").getChild("st2").visible = true;
		 uiManager.getWidget("gamequest").getChild("st6").visible = true;
		 uiManager.getWidget("gamequest").getChild("st9").visible = true;
		 uiManager.getWidget("gamequest").getChild("st10").visible = true;
		 uiManager.getWidget("gamequest").getChild("st5").visible = false;
		 // The page 1 text is the questTable row named by quest rule 0.
		 uiManager.getWidget("gamequest").getChild("ta0").setText(String.valueOf(new StringBuffer().append(questTable[Hero.questRules[0]][0]).append(":\\").append(questTable[Hero.questRules[0]][1])));
		 if (Hero.questActive) {
			uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st3").visible = false;
			uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st6").visible = false;
			uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st7").visible = false;
			// Rule 8 is the reward kind and rule 9 its amount or id: 0 gold with image 53, 1 to 3
			// an item and count, 4 image 235 with an amount, 5 an equipment row of sceneData[0].
			if (Hero.questRules[8] == 0) {
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st4").setImage((short) 53);
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st5").setText(String.valueOf(new StringBuffer().append("+").append(Hero.questRules[9])));
			} else if (Hero.questRules[8] > 0 && Hero.questRules[8] < 4) {
			   // Item ids above 25 are shown from sceneData[0] row 118 + id.
			   if (Hero.questRules[9] <= 25) {
				  uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st4").setImage(sceneData[1][Hero.questRules[9]][10]);
				  uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st5").setText(String.valueOf(new StringBuffer().append(getText(sceneData[1][Hero.questRules[9]][1])).append(Hero.questRules[8] - 0).append("\u4e2a")));
			   } else {
				  uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st4").setImage(sceneData[0][118 + Hero.questRules[9]][10]);
				  uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st5").setText(String.valueOf(new StringBuffer().append(getText(sceneData[0][118 + Hero.questRules[9]][1])).append(Hero.questRules[8] - 0).append("\u4e2a")));
			   }
			} else if (Hero.questRules[8] == 4) {
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st4").setImage((short) 235);
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st5").setText(String.valueOf(new StringBuffer().append("+").append(Hero.questRules[9])));
			} else if (Hero.questRules[8] == 5) {
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st4").setImage(sceneData[0][Hero.questRules[9]][15]);
			   uiManager.getWidget("gamequest").getChild("st10").getLayer(0).getChild("st5").setText(String.valueOf(new StringBuffer().append(getText(sceneData[0][Hero.questRules[9]][1])).append(getText(sceneData[0][Hero.questRules[9]][2]))));
			}
		 } else {
			// With no active quest, page 1 hides its text and reward.
			uiManager.getWidget("gamequest").getChild("ta0").visible = false;
			uiManager.getWidget("gamequest").getChild("st9").visible = false;
			uiManager.getWidget("gamequest").getChild("st10").visible = false;
		 }
	  }

	  uiManager.setWidgetVisible("gamequest", true);
   }

   public final void handleQuestInput() {
	  // 131072 on page 1 drops the active quest.
	  if (isPressed(131072) && Hero.questActive && questPage == 1) {
		 if (mapId == questGiverTable[Hero.questRules[0]][0]) {
			effects[questGiverTable[Hero.questRules[0]][2]].state = 4;
		 }

		 // Writing state 4 into the giver's saved record lets checkEvents offer the quest again on
		 // a later visit.
		 battle.records[questGiverTable[Hero.questRules[0]][0]][questGiverTable[Hero.questRules[0]][2]] = 4;
		 Hero.questActive = false;
		 uiManager.getWidget("gamequest").getChild("ta0").visible = false;
		 uiManager.getWidget("gamequest").getChild("st9").visible = false;
		 uiManager.getWidget("gamequest").getChild("st10").visible = false;
		 targetNpc = null;
		 // Markers are rebuilt so the giver is marked again on this map.
		 rebuildMarkers();
	  } else {
		 if (isPressed(262144)) {
			if (openedFromMap) {
			   changeState((byte) 0);
			   openedFromMap = false;
			} else {
			   changeState((byte) 10);
			}

			uiManager.setWidgetVisible("gamequest", false);
		 } else if (isPressed(512)) {
			changeState((byte) 0);
			openedFromMap = false;
			uiManager.setWidgetVisible("gamequest", false);
		 } else if (isPressed(49232)) {
			// 49232 toggles between the two pages.
			if (questPage == 0) {
			   uiManager.setWidgetVisible("gamequest", true);
			   questPage = 1;
			} else {
			   questPage = 0;
			}

			updateQuestForm();
		 }
	  }
   }

   public final void resetGameForm() {
	  // Every visit starts with nothing picked and the cursor on the first slot.
	  pickedUnit = -1;
	  formCursor = 0;
	  formColumn = 0;
	  formRow = 0;
	  pickedSlot = -1;
	  uiManager.setWidgetVisible("gameform", true);
   }

   public final void refreshFormRows() {
	  for (int i = 0; i < 6; ++i) {
		 LayerItem row = uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(7 + i))).getLayer(0);
		 if (formCursor == i) {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + i))).visible = true;
		 } else {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + i))).visible = false;
		 }

		 if (pickedSlot == i) {
			row.getChild("st0").visible = false;
			row.getChild("st1").visible = true;
		 } else {
			row.getChild("st1").visible = false;
			row.getChild("st0").visible = true;
		 }

		 // heroSlots values are 1-based hero numbers, 0 for empty. A slot holding 2 shows portrait
		 // 40, name image 229 and the level of heroes[1].
		 if (battle.battle.heroSlots[i] != 0) {
			row.getChild("st2").setImage((short) (42 - battle.battle.heroSlots[i]));
			row.getChild("st2").setSrcOffset(0, 20);
			row.getChild("st3").setImage((short) (228 + (battle.battle.heroSlots[i] - 1)));
			row.getChild("st4").setDigits((short) 213, "" + GameState.heroes[battle.battle.heroSlots[i] - 1].level, 7, 11);
			row.getChild("st5").visible = true;
		 } else {
			row.getChild("st2").setImage((short) -1);
			row.getChild("st3").setImage((short) -1);
			row.getChild("st4").setImage((short) -1);
			row.getChild("st5").visible = false;
		 }
	  }

   }

   public final void handleGameFormInput() {
	  if (gameState == 2) {
		 this.processInput();
	  } else {
		 // The char literals are the same masks used elsewhere: 0x4010 is 16400, 0x8040 is 32832,
		 // 0x1004 is 4100 and 0x2100 is 8448.
		 if (isPressed('\u4010')) {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = false;
			// Left and right wrap within the current row of three: in row 1, left from slot 3 goes
			// to slot 5.
			if (formCursor <= formRow * 3) {
			   formCursor = (byte) (formRow * 3 + 2);
			   formColumn = 2;
			} else {
			   --formCursor;
			   --formColumn;
			}

			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = true;
		 } else if (isPressed('\u8040')) {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = false;
			if (formCursor >= formRow * 3 + 2) {
			   formCursor = (byte) (formRow * 3);
			   formColumn = 0;
			} else {
			   ++formCursor;
			   ++formColumn;
			}

			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = true;
		 } else if (isPressed('\u1004')) {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = false;
			// Up and down move between the two rows in the same column, so slot 1 goes to 4 and
			// back.
			if (formCursor <= formColumn) {
			   formCursor = (byte) (formColumn + 3);
			   formRow = 1;
			} else {
			   formCursor -= 3;
			   --formRow;
			}

			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = true;
		 } else if (isPressed('\u2100')) {
			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = false;
			if (formCursor >= formColumn + 3) {
			   formCursor = formColumn;
			   formRow = 0;
			} else {
			   formCursor += 3;
			   ++formRow;
			}

			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(13 + formCursor))).visible = true;
		 } else if (isPressed(196640)) {
			// The first confirm picks a non-empty slot and marks it; the next confirm tries to
			// place the picked hero at the cursor.
			if (pickedUnit == -1) {
			   if (battle.battle.heroSlots[formCursor] != 0) {
				  pickedUnit = (byte) battle.battle.heroSlots[formCursor];
				  pickedSlot = formCursor;
				  uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(7 + pickedSlot))).getLayer(0).getChild("st1").visible = true;
				  return;
			   }
			} else {
			   // tryPlaceUnit returns 0 when the move is done; 1 and 2 each show a refusal
			   // message.
			   if (battle.battle.tryPlaceUnit(GameState.heroes[pickedUnit - 1], formCursor) == 0) {
				  pickedSlot = -1;
				  pickedUnit = -1;
				  this.refreshFormRows();
				  return;
			   }

			   if (battle.battle.tryPlaceUnit(GameState.heroes[pickedUnit - 1], formCursor) == 1) {
				  this.setState((byte) 2, "\u573a\u4e0a\u5df2\u67093\u4eba\u4e0d\u80fd\u6362\u4e0a");
				  return;
			   }

			   if (battle.battle.tryPlaceUnit(GameState.heroes[pickedUnit - 1], formCursor) == 2) {
				  this.setState((byte) 2, "\u573a\u4e0a\u53ea\u52691\u4eba\u4e0d\u80fd\u6362\u4e0b");
				  return;
			   }
			}
		 } else if (isPressed(262144)) {
			// Back with nothing picked leaves the screen and calls recalcWeights; with a pick it
			// only cancels the pick.
			if (pickedUnit == -1) {
			   if (openedFromMap) {
				  changeState((byte) 0);
				  openedFromMap = false;
			   } else {
				  changeState((byte) 10);
			   }

			   uiManager.setWidgetVisible("gameform", false);
			   battle.battle.recalcWeights();
			   return;
			}

			uiManager.getWidget("gameform").getChild(String.valueOf(new StringBuffer().append("st").append(7 + pickedSlot))).getLayer(0).getChild("st1").visible = false;
			pickedUnit = -1;
			pickedSlot = -1;
		 }

	  }
   }

   public final void showStatistics() {
	  boolean found = false;
	  String text = "BOSS\u51fb\u6740\u6570:\\";

	  int i;
	  // Bosses are listed only when their count is above 0; bossNames must follow the order of
	  // BattleConfig.bossKills.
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

	  for (i = 0; i < BattleConfig.secretBossKills.length; ++i) {
		 if (BattleConfig.secretBossKills[i][1] > 0) {
			text = String.valueOf(new StringBuffer().append(text).append(secretBossNames[i]).append("#r").append(BattleConfig.secretBossKills[i][1]).append("#f\u6b21\\"));
			found = true;
		 }
	  }

	  if (!found) {
		 text = String.valueOf(new StringBuffer().append(text).append("#r\u6ca1\u6709\u8bb0\u5f55#f\\"));
	  }

	  // The totals below are read from BattleConfig, Hero, GameCanvas and Unit at the moment the
	  // screen opens.
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6700\u5927\u4f24\u5bb3:#r").append(BattleConfig.highestPlayerDamage).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6700\u5927\u5931\u8840:#r").append(BattleConfig.highestEnemyDamage).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u51fb\u6740\u5c0f\u602a\u603b\u6570:#r").append(BattleConfig.monsterKills).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u62e5\u6709\u6700\u5927\u94b1\u6570:#r").append(Hero.maxGold).append("#f\\"));
	  // Times are split into hours, minutes and seconds: 3723000 gives 1, 2 and 3.
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u603b\u65f6\u95f4:\\#r").append(GameCanvas.totalTime / 3600000L).append("\u5c0f\u65f6").append(GameCanvas.totalTime % 3600000L / 60000L).append("\u5206").append(GameCanvas.totalTime % 3600000L % 60000L / 1000L).append("\u79d2#f\\"));
	  // completionTime is non-zero once the ending event -16 has recorded it.
	  if (GameCanvas.completionTime != 0L) {
		 text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u901a\u5173\u65f6\u95f4\\:#r").append(GameCanvas.completionTime / 3600000L).append("\u5c0f\u65f6").append(GameCanvas.completionTime % 3600000L / 60000L).append("\u5206").append(GameCanvas.completionTime % 3600000L % 60000L / 1000L).append("\u79d2#f\\"));
	  } else {
		 text = String.valueOf(new StringBuffer().append(text).append("\\\u6e38\u620f\u901a\u5173\u65f6\u95f4:#r\u6e38\u620f\u672a\u901a\u5173#f\\"));
	  }

	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u9970\u54c1\u603b\u6570:#r").append(Unit.accessoryCount).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u84dd\u88c5\u6570\u91cf:#r").append(Unit.blueCount).append("#f\\"));
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u83b7\u5f97\u7d2b\u88c5\u6570\u91cf:#r").append(Unit.purpleCount).append("#f\\"));
	  // Completed side quests are shown over questTable.length.
	  text = String.valueOf(new StringBuffer().append(text).append("\\\u5b8c\u6210\u5206\u652f\u4efb\u52a1\u6570\u91cf:#r").append(Hero.questsDone).append("/").append(questTable.length).append("#f\\"));
	  ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).setTextStatic(text);
	  uiManager.setWidgetVisible("gamestat", true);
	  // The scroll bar has one step per line beyond the first screen.
	  uiManager.getWidget("gamestat").getChild("ba0").orientation = 0;
	  ((AnimatedSprite) uiManager.getWidget("gamestat").getChild("ba0")).setSteps(((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).lineCount - ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).getVisibleLineCount());
	  ((AnimatedSprite) uiManager.getWidget("gamestat").getChild("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).topLine;
	  uiManager.getWidget("gamestat").getChild("st2").visible = false;
   }

   public final void handleStatisticsInput() {
	  // Held keys scroll one line per frame for as long as text remains below or above.
	  if (isPressed(262144)) {
		 changeState((byte) 10);
		 uiManager.setWidgetVisible("gamestat", false);
	  } else if (isHeld('\u2100') && ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).lineCount > ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).topLine + ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).getVisibleLineCount()) {
		 ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).nextLine();
		 ((AnimatedSprite) uiManager.getWidget("gamestat").getChild("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).topLine;
	  } else {
		 if (isHeld('\u1004') && ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).topLine > 0) {
			((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).previousLine();
			((AnimatedSprite) uiManager.getWidget("gamestat").getChild("ba0")).offset = ((ScrollText) uiManager.getWidget("gamestat").getChild("ta0")).topLine;
		 }

	  }
   }

   public final void refreshWorldMap() {
	  markerBlinkStep = 0;
	  flagOffsetY = 0;

	  int i;
	  // Visiting a map activates its teleport row, and that row becomes the selection.
	  for (i = 0; i < 9; ++i) {
		 // The current map counts as visited
		 if (teleportTable[i][0] == mapId) {
			teleportTable[i][2] = 1;
			currentWorldIndex = (byte) i;
		 }

		 // Inactive rows hide their icon st(2 + i) and, for flagged rows, their flag st(8 + i).
		 if (teleportTable[i][2] == 0) {
			uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(2 + i))).visible = false;
			if (teleportTable[i][1] == 1) {
			   uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(8 + i))).visible = false;
			}
		 } else {
			uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(2 + i))).visible = true;
			if (teleportTable[i][1] == 1) {
			   uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(8 + i))).visible = true;
			}
		 }
	  }

	  uiManager.setWidgetVisible("worldmap", true);
	  // The normal map widgets are hidden while the world map is shown.
	  uiManager.getWidget("world").visible = false;
   }

   public final void animateWorldMap() {
	  // Blinks the current map's icon and bobs its extra marker up and down
	  if (markerBlinkStep <= 1) {
		 // Steps 0 and 1 show image 247 and move the flag down 1 pixel; steps 2 and 3 show 246 and
		 // move it up; step 4 resets. flagOffsetY runs 1, 2, 1, 0, so a full cycle leaves the flag
		 // where it started.
		 ++markerBlinkStep;
		 uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(2 + currentWorldIndex))).setImage((short) 247);
		 ++flagOffsetY;
		 if (teleportTable[currentWorldIndex][1] == 1) {
			uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).setPosition(uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).x, (short) (uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).y + 1));
		 }
	  } else if (markerBlinkStep <= 3) {
		 ++markerBlinkStep;
		 uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(2 + currentWorldIndex))).setImage((short) 246);
		 --flagOffsetY;
		 if (teleportTable[currentWorldIndex][1] == 1) {
			uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).setPosition(uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).x, (short) (uiManager.getWidget("worldmap").getChild(String.valueOf(new StringBuffer().append("st").append(11 + currentWorldIndex - 3))).y - 1));
		 }
	  } else {
		 markerBlinkStep = 0;
	  }

	  // The label shows the teleportNames entry for the selection.
	  uiManager.getWidget("worldmap").getChild("st1").setText(teleportNames[currentWorldIndex]);
   }

  /**
   * 世界地图状态按键操控
   */
  public final void handleWorldMapInput() {
    // Yes on the teleport prompt loads the selected map through changeMap, using column 3 as the
    // entry portal.
    if (gameState == 5) {
      if (this.processInput() == 1) {
    	//选择确认
        this.changeMap((byte)this.teleportTable[this.currentWorldIndex][0], this.teleportTable[this.currentWorldIndex][3]);
        // Before any selection change or close, the icon goes back to image 246 and the flag is
        // moved back by flagOffsetY.
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setImage((short)246);
        if (this.teleportTable[this.currentWorldIndex][1] == 1) {
          // Flag widgets are numbered from st11 for table row 3, so only rows 3 to 8 (the ones
          // with column 1 set) have one; the accumulated flagOffsetY offset is subtracted to put
          // the flag back before the selection changes.
          this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).x, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).y - this.flagOffsetY));
        }

        this.flagOffsetY = 0;
        this.uiManager.setWidgetVisible("worldmap", false);
        this.uiManager.setWidgetVisible("world", true);

        setState((byte)0, null);
      }
    }
    else if (gameState == 2) {
      this.processInput();
    }
    else if (isPressed(20500)) {
      // 20500 moves the selection to the previous active row.
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setImage((short)246);
      if (this.teleportTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).x, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).y - this.flagOffsetY));
      }

      this.flagOffsetY = 0;
      // Stepping left from index 0 wraps to the last row, then walks back until it finds an
      // activated point (column 2 equal to 1); with no activated row below the start, the walk
      // wraps past row 0 to the last row as well.
      if (this.currentWorldIndex <= 0) {
        this.currentWorldIndex = (byte) (teleportTable.length - 1);
        while (teleportTable[this.currentWorldIndex][2] != 1)
          this.currentWorldIndex--;
      }
      else {
        this.currentWorldIndex--;
        while (teleportTable[this.currentWorldIndex][2] != 1)
          if (--currentWorldIndex < 0)
            currentWorldIndex = (byte) (teleportTable.length - 1);
      }
      this.markerBlinkStep = 0;
    }
    else if (isPressed(41280)) {
      // 41280 moves the selection to the next active row.
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setImage((short)246);
      if (this.teleportTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).x, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).y - this.flagOffsetY));
      }

      this.flagOffsetY = 0;
      // The index is kept below teleportTable.length by the other branches, so this reset only guards
      // against an out-of-range value left by other code.
      if (this.currentWorldIndex >= teleportTable.length)
        this.currentWorldIndex = 0;
      else {
        this.currentWorldIndex++;
        // The forward walk skips inactive points; stepping past the last row goes on from row 0
        // until an active point is found.
        while ((this.currentWorldIndex <= teleportTable.length - 1) &&
                (teleportTable[this.currentWorldIndex][2] != 1)) {
          this.currentWorldIndex++;
          if (this.currentWorldIndex > teleportTable.length - 1) {
            this.currentWorldIndex = 0;
          }
        }
        // Catches the case where the single step ran past the last row, and walks on from row 0.
        if (this.currentWorldIndex > teleportTable.length - 1) {
          this.currentWorldIndex = 0;
          while (teleportTable[this.currentWorldIndex][2] != 1)
            this.currentWorldIndex++;
        }
      }

      this.markerBlinkStep = 0;
    }
    else if (isPressed(196640)) {
      // Confirm refuses inactive rows and the current map; otherwise it asks before teleporting.
      if (this.teleportTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).x, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).y - this.flagOffsetY));
      }

      this.flagOffsetY = 0;
      if (this.teleportTable[this.currentWorldIndex][2] == 0) {
        setState((byte)2, "传送点未激活");
      }
      else if (this.teleportTable[this.currentWorldIndex][0] == this.mapId) {
        setState((byte)2, "您已在此地");
      }
      else {
        setState((byte)5, "是否开始传送");
      }
    }
    else if (isPressed(262144)) {
      // Back closes the world map and shows the normal map widgets again.
      changeState((byte)0);
      this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(2 + this.currentWorldIndex).toString()).setImage((short)246);
      if (this.teleportTable[this.currentWorldIndex][1] == 1) {
        this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).setPosition(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).x, (short)(this.uiManager.getWidget("worldmap").getChild(new StringBuffer().append("st").append(11 + this.currentWorldIndex - 3).toString()).y - this.flagOffsetY));
      }

      this.flagOffsetY = 0;

      this.uiManager.setWidgetVisible("worldmap", false);
      this.uiManager.setWidgetVisible("world", true);
    }

    // The blink runs on every call, including the frame the map was closed on.
    animateWorldMap();
  }

  /**
   * 系统菜单按键事件
   */
  public final void handleSystemMenuInput() {
    if (gameState == 2) {
    	//对话框状态
      processInput();
      return;
    }
    // On the quit prompt, yes saves and goes to GameMain state 7, and no goes there without
    // saving.
    if (gameState == 5) {
      byte result;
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
    // Help pages: page p starts at line (p - 1) * visible lines, so going back sets the top line
    // to (current - 2) * visible.
    if (this.uiManager.getWidget("help").visible) {//说明文字
      if (isPressed(262144)) {
        this.uiManager.setWidgetVisible("system", true);
        this.uiManager.setWidgetVisible("help", false);
        return;
      }if ((isPressed(16400)) && (((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() > 1)) {
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTopLine((((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() - 2) * ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getVisibleLineCount());
        this.uiManager.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString()); return;
      }if ((isPressed(32832)) && (((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() < ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount())) {
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTopLine(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage() * ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getVisibleLineCount());
        this.uiManager.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString());
      }
    }
    else if (this.uiManager.getWidget("setting").visible) {//设置
      if (isPressed(262144)) {
        this.uiManager.setWidgetVisible("system", true);
        this.uiManager.setWidgetVisible("setting", false);
        return;
      }if (isPressed(16400)) {
        // In settings, 16400 calls changeVolume(true) and 32832 changeVolume(false).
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
      // sysSelection: 0 gift shop (state 20), 1 back to the map, 2 quit prompt, 3 settings, 4
      // help.
      if (battle.sysSelection == 2) {
        setState((byte)5, "离开游戏前是否存储记录");
      } else if (battle.sysSelection == 1) {
        changeState((byte)0);
        this.uiManager.setWidgetVisible("system", false);
      } else if (battle.sysSelection == 0) {
        changeState((byte)20);
        this.uiManager.setWidgetVisible("system", false);
      } else if (battle.sysSelection == 3) {//设置
        // Volume levels 0 to 3 each have a label.
        if (GameMain.volumeLevel == 0) {
          uiManager.getWidget("setting").getChild("st4").setText("关");
        }
        else if (GameMain.volumeLevel == 1) {
          uiManager.getWidget("setting").getChild("st4").setText("小");
        } else if (GameMain.volumeLevel == 2) {
          uiManager.getWidget("setting").getChild("st4").setText("中");
        }
        else if (GameMain.volumeLevel == 3) {
          uiManager.getWidget("setting").getChild("st4").setText("大");
        }

        this.uiManager.setWidgetVisible("system", false);
        this.uiManager.setWidgetVisible("setting", true);
      } else if (battle.sysSelection == 4) {//帮助
        // The help text is text id 416, shown a page at a time.
        this.uiManager.setWidgetVisible("system", false);
        ((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).setTextStatic(getText(416));
        this.uiManager.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.uiManager.getWidget("help").getChild("ta0")).getPageCount()).toString());
        this.uiManager.setWidgetVisible("help", true);
      }
    }
    else if (isPressed(4100)) {
      // While GameState.unlocked is false, entry 0 is skipped: moving up wraps from 1 to 4
      // instead of going to 0.
      if (!GameState.unlocked) {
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
      if (!GameState.unlocked) {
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
   * @param text 提示文本
   */
  public final void setState(byte state, String text) {
    gameState = state;
    currentMapName = text;
    // Every call resets the dialog selections, so a reopened dialog starts at its first choice.
    yesNoChoice = 0;
    roleIndex = 0;
    cursorIndex = 0;
    equipPageOffset = 0;
    equipCount = 0;
    switch (gameState)
    {
    // State 0 hides all five dialog widgets.
    case 0:
      this.uiManager.setWidgetVisible("msgbuess", false);
      this.uiManager.setWidgetVisible("msgyn", false);
      this.uiManager.setWidgetVisible("msgwarm", false);
      this.uiManager.setWidgetVisible("msgrole", false);
      this.uiManager.setWidgetVisible("msgequip", false);
      break;
    case 1:
      this.uiManager.getWidget("msgbuess").getChild("st1").setText(this.currentMapName);
      // The amount is shown with two digits.
      if (this.quantity < 10) {
        this.uiManager.getWidget("msgbuess").getChild("st2").setText(new StringBuffer().append("0").append(this.quantity).toString());
      }
      else {
        this.uiManager.getWidget("msgbuess").getChild("st2").setText(new StringBuffer().append("").append(this.quantity).toString());
      }

      this.uiManager.setWidgetVisible("msgbuess", true);
      break;
    case 2:
      // A plain message: the close mark st1 appears only after confirmDelay has run down in
      // processInput.
      this.confirmDelay = 5;
      this.uiManager.getWidget("msgwarm").getChild("ta0").visible = true;
      this.uiManager.getWidget("msgwarm").getChild("st0").visible = true;
      this.uiManager.getWidget("msgwarm").getChild("ta0").image = null;
      this.uiManager.getWidget("msgwarm").getChild("ta0").setText(currentMapName);
      this.uiManager.getWidget("msgwarm").getChild("st1").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("ta1").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("st2").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("st3").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("st4").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("ba0").visible = false;
      this.uiManager.setWidgetVisible("msgwarm", true);
      break;
    case 3:
      // The hero picker shows HP and MP for party members and highlights st(6 + i) for roleIndex,
      // which is 0 here.
      for (int i = 0; i < GameState.heroes.length; i++) {
        LayerItem row = this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(2 + i).toString()).getLayer(0);
        if (GameState.heroes[i].inParty) {
          row.visible = true;
          row.getChild("st0").setImage((short)(41 - i));
          row.getChild("st0").setSrcOffset(0, 25);
          row.getChild("st1").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].currentStats[0]).toString(), 7, 8);

          row.getChild("st3").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].getBaseStat((byte)0)).toString(), 7, 8);

          row.getChild("st5").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].currentStats[1]).toString(), 7, 8);

          row.getChild("st7").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].getBaseStat((byte)1)).toString(), 7, 8);

          ((ProgressBar)row.getChild("gu0")).max = GameState.heroes[i].getBaseStat((byte)0);
          ((ProgressBar)row.getChild("gu0")).setValue(GameState.heroes[i].currentStats[0]);
          ((ProgressBar)row.getChild("gu1")).max = GameState.heroes[i].getBaseStat((byte)1);
          ((ProgressBar)row.getChild("gu1")).setValue(GameState.heroes[i].currentStats[1]);

        }
        else
        {
          row.visible = false;
        }

        if (i == this.roleIndex)
          this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString()).visible = true;
        else {
          this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString()).visible = false;
        }
      }
      this.uiManager.setWidgetVisible("msgrole", true);
      break;
    case 4:
      this.uiManager.getWidget("msgyn").getChild("ta0").setText(this.currentMapName);
      this.uiManager.getWidget("msgyn").getChild("st3").visible = true;
      this.uiManager.getWidget("msgyn").getChild("st4").visible = false;
      this.uiManager.setWidgetVisible("msgyn", true);
      break;
    case 5:
      this.uiManager.getWidget("msgyn").getChild("ta0").setText(currentMapName);
      this.uiManager.getWidget("msgyn").getChild("st3").visible = true;
      this.uiManager.getWidget("msgyn").getChild("st4").visible = false;
      this.uiManager.setWidgetVisible("msgyn", true);
      break;
    case 6:
      // State 6 shows the same panel without a highlight, so updated HP and MP can be seen after
      // healing.
      for (int i = 0; i < GameState.heroes.length; i++) {
        LayerItem row = this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(2 + i).toString()).getLayer(0);
        if (GameState.heroes[i].inParty) {
          row.visible = true;
          row.getChild("st0").setImage((short)(41 - i));
          row.getChild("st0").setSrcOffset(0, 25);

          row.getChild("st1").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].currentStats[0]).toString(), 7, 8);

          row.getChild("st3").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].getBaseStat((byte)0)).toString(), 7, 8);

          row.getChild("st5").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].currentStats[1]).toString(), 7, 8);

          row.getChild("st7").setDigits((short)218, new StringBuffer().append("").append(GameState.heroes[i].getBaseStat((byte)1)).toString(), 7, 8);

          ((ProgressBar)row.getChild("gu0")).max = GameState.heroes[i].getBaseStat((byte)0);
          ((ProgressBar)row.getChild("gu0")).setValue(GameState.heroes[i].currentStats[0]);
          ((ProgressBar)row.getChild("gu1")).max = GameState.heroes[i].getBaseStat((byte)1);
          ((ProgressBar)row.getChild("gu1")).setValue(GameState.heroes[i].currentStats[1]);

        }
        else
        {
          row.visible = false;
        }
        this.uiManager.getWidget("msgrole").getChild(new StringBuffer().append("st").append(6 + i).toString()).visible = false;
      }
      this.uiManager.setWidgetVisible("msgrole", true);
      break;
    case 7:
      // The saving text has no close mark; handleSaveMenu replaces it once save succeeds.
      for (int i = 1; i < 5; i++) {
        this.uiManager.getWidget("msgwarm").getChild(new StringBuffer().append("st").append(i).toString()).visible = false;
      }
      this.uiManager.getWidget("msgwarm").getChild("ta1").visible = false;
      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).visible = false;
      this.uiManager.getWidget("msgwarm").getChild("ta0").setText(this.currentMapName);
      this.uiManager.setWidgetVisible("msgwarm", true);
      break;
    case 8:
      // State 8 fills the equipment list before showing it.
      refreshEquipment();
      this.uiManager.setWidgetVisible("msgequip", true);
      break;
    case 9:
      // The scrolling message has one scroll-bar step per line beyond the first screen.
      this.confirmDelay = 5;
      this.uiManager.getWidget("msgwarm").getChild("ta1").visible = true;
      this.uiManager.getWidget("msgwarm").getChild("st2").visible = true;
      this.uiManager.getWidget("msgwarm").getChild("st4").visible = true;
      this.uiManager.getWidget("msgwarm").getChild("ba0").visible = true;
      ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).setTextStatic(currentMapName);
      this.uiManager.getWidget("msgwarm").getChild("ta1").orientation = ScrollText.defaultOrientation;
      this.uiManager.getWidget("msgwarm").getChild("ba0").orientation = 0;
      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).setSteps(((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).lineCount - ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).getVisibleLineCount());

      ((AnimatedSprite)this.uiManager.getWidget("msgwarm").getChild("ba0")).offset = ((ScrollText)this.uiManager.getWidget("msgwarm").getChild("ta1")).topLine;

      this.uiManager.getWidget("msgwarm").getChild("st3").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("ta0").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("st0").visible = false;
      this.uiManager.getWidget("msgwarm").getChild("st1").visible = false;
      this.uiManager.setWidgetVisible("msgwarm", true);
    }
  }

  /**
   * 刷新装备列表界面
   */
  private void refreshEquipment()
  {
    // An empty list blanks all four rows and the detail text, then returns before any element
    // is read.
    equipCount = (short) equipmentList.size();
    if (equipCount == 0) {
      for (int i = 0; i < 4; i++) {
        LayerItem row = this.uiManager.getWidget("msgequip").getChild(new StringBuffer().append("st").append(1 + i).toString()).getLayer(0);

        row.getChild("st2").visible = true;
        row.getChild("st3").visible = false;
        row.getChild("st6").visible = false;
        row.getChild("st7").visible = false;

        row.getChild("st4").setImage((short)-1);
        row.getChild("st5").setText("");
      }
      uiManager.getWidget("msgequip").getChild("ta0").setText(("")); return;
    }

    for (int i = 0; i < 4; i++) {
      LayerItem row = this.uiManager.getWidget("msgequip").getChild(new StringBuffer().append("st").append(1 + i).toString()).getLayer(0);
      if (i < equipCount) {
        if (cursorIndex - equipPageOffset == i) {
          row.getChild("st2").visible = false;
          row.getChild("st3").visible = true;
          row.getChild("st6").visible = true;
        } else {
          row.getChild("st2").visible = true;
          row.getChild("st3").visible = false;
          row.getChild("st6").visible = false;
        }

        // A non-zero equippedSlot marks the entry as equipped, which shows the mark on the row and
        // switches the action label to "卸下".
        if (((Unit)equipmentList.elementAt(equipPageOffset + i)).equippedSlot == 0)
          row.getChild("st7").visible = false;
        else {
          row.getChild("st7").visible = true;
        }
        row.getChild("st4").setImage(((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)15));

        if (((Unit)equipmentList.elementAt(equipPageOffset + i)).kind == 0) {
          if (((Unit)equipmentList.elementAt(equipPageOffset + i)).getStat((byte)3) == CATEGORY_SUIT) {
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

        row.getChild("st5").setText(((Unit)equipmentList.elementAt(equipPageOffset + i)).getTitle());
      }
      else
      {
        row.getChild("st2").visible = true;
        row.getChild("st3").visible = false;
        row.getChild("st6").visible = false;
        row.getChild("st7").visible = false;

        row.getChild("st4").setImage((short)-1);
        row.getChild("st5").setText("");
      }
    }

    // The detail text is built for the hero at equipHeroIndex, which must be a valid index into
    // GameState.heroes.
    this.uiManager.getWidget("msgequip").getChild("ta0").setText(((Unit)equipmentList.elementAt(cursorIndex)).getDetailText(GameState.heroes[equipHeroIndex]));
    if (((Unit)equipmentList.elementAt(cursorIndex)).equippedSlot != 0)
      this.uiManager.getWidget("msgequip").getChild("st5").setText("卸下");
    else
      this.uiManager.getWidget("msgequip").getChild("st5").setText(getText(327));
  }

    public final byte processInput() {
        // Returns 1 for confirm, 2 for cancel and 0 when nothing was decided this call.
        switch (gameState) {
            case 1:
                // In the quantity dialog only the display is refreshed; the callers change the
                // amount.
                if (quantity < 10) {
                    uiManager.getWidget("msgbuess").getChild("st2").setText("0" + quantity);
                } else {
                    uiManager.getWidget("msgbuess").getChild("st2").setText("" + quantity);
                }
                break;
            case 2: // 显示消息(确认)
            case 6:
                if (confirmDelay <= 0) {
                    uiManager.getWidget("msgwarm").getChild("st1").visible = true;
                    // confirmDelay counts down once per call, so the confirm key is ignored for the
                    // first frames after the message opens.
                    if (isPressed(458784)) {
                        setState((byte) 0, null);
                        return 1;
                    }
                } else {
                    confirmDelay--;
                }
                break;
            case 3:
                // Up and down cycle through party heroes with wrap and move the highlight st(6 +
                // i).
                if (isPressed(4100)) {
                    if (roleIndex == 0) {
                        roleIndex = 3;
                        while (GameState.heroes[roleIndex].inParty == false)
                            roleIndex--;
                    } else {
                        roleIndex--;
                        while (GameState.heroes[roleIndex].inParty == false)
                            if (--roleIndex < 0)
                                roleIndex = 3;
                    }

                    for (int idx = 0; idx < GameState.heroes.length; idx++) {
                        if (idx == roleIndex) {
                            uiManager.getWidget("msgrole").getChild("st" + (6 + idx)).visible = true;
                        } else {
                            uiManager.getWidget("msgrole").getChild("st" + (6 + idx)).visible = false;
                        }
                    }
                } else if (isPressed(8448)) {
                    // Wrapping from 3 to 0 steps on to the first living hero.
                    if (roleIndex == 3) {
                        roleIndex = 0;
                        while (GameState.heroes[roleIndex].inParty == false)
                            roleIndex++;
                    } else {
                        roleIndex++;
                        while (roleIndex <= 3 && (GameState.heroes[roleIndex].inParty == false)) {
                            roleIndex++;
                            if (roleIndex > 3) roleIndex = 0;
                        }
                    }
                    for (int idx = 0; idx < GameState.heroes.length; idx++) {
                        if (idx == roleIndex) {
                            uiManager.getWidget("msgrole").getChild("st" + (6 + idx)).visible = true;
                        } else {
                            uiManager.getWidget("msgrole").getChild("st" + (6 + idx)).visible = false;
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
                // 49232 toggles between the two buttons.
                if (isPressed(49232)) {
                    if (yesNoChoice == 0) {
                        yesNoChoice = 1;
                        uiManager.getWidget("msgyn").getChild("st3").visible = false;
                        uiManager.getWidget("msgyn").getChild("st4").visible = true;
                    } else if (yesNoChoice == 1) {
                        yesNoChoice = 0;
                        uiManager.getWidget("msgyn").getChild("st3").visible = true;
                        uiManager.getWidget("msgyn").getChild("st4").visible = false;
                    }
                } else if (isPressed(196640) && yesNoChoice == 0) {
                    // Confirm on the first button returns 1.
                    return 1;
                } else if (isPressed(196640)) {
                    // Confirm on the second button closes the dialog and returns to the game menu
                    // (10) or the system menu (18).
                    setState((byte) 0, null);
                    if (!fromSystemMenu) {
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
                    if (yesNoChoice == 0) {
                        yesNoChoice = 1;
                        uiManager.getWidget("msgyn").getChild("st3").visible = false;
                        uiManager.getWidget("msgyn").getChild("st4").visible = true;
                    } else if (yesNoChoice == 1) {
                        yesNoChoice = 0;
                        uiManager.getWidget("msgyn").getChild("st3").visible = true;
                        uiManager.getWidget("msgyn").getChild("st4").visible = false;
                    }
                } else if (isPressed(196640) && yesNoChoice == 0) {
                    return 1;
                } else if (isPressed(458784)) {
                    // The 458784 mask cancels this dialog.
                    setState((byte) 0, null);
                    return 2;
                }
                break;
            case 8:
                // An empty list can only be closed.
                if (equipmentList.size() == 0) {
                    if (isPressed(458784)) {
                        setState((byte) 0, null);
                    }
                } else {
                    if (isPressed(4100)) {
                        // Up from the first entry wraps to the last and scrolls so that the last
                        // four rows are visible.
                        if (cursorIndex <= 0) {
                            cursorIndex = (short) (equipCount - 1);
                            if (equipCount > 4) {
                                equipPageOffset = (short) (equipCount - 4);
                            }
                        } else {
                            cursorIndex--;
                            if (cursorIndex < equipPageOffset && equipPageOffset > 0) {
                                equipPageOffset--;
                            }
                        }
                        refreshEquipment();
                    } else if (isPressed(8448)) {
                        if (cursorIndex >= equipCount - 1) {
                            cursorIndex = 0;
                            equipPageOffset = 0;
                        } else {
                            cursorIndex++;
                            // Keeps the cursor inside a four-row window of the equipCount entries.
                            if ((cursorIndex - equipPageOffset) >= 4 && (equipPageOffset + 4) < equipCount) {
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
                if (confirmDelay <= 0) {
                    uiManager.getWidget("msgwarm").getChild("st3").visible = true;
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
                    confirmDelay--;
                }
                break;
        }

        return 0;
    }

    private void drawMap(Graphics g) {
        // The buffer is cleared to colour 0 before the layers are drawn.
        graphics.setColor(0);
        graphics.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());

        /*画地图层*/
        for (int layer = 0; layer < tileMap.layerCount; layer++)
            for (int y = 0; y < tileMap.heightTiles[layer]; y++)
                for (int x = 0; x < tileMap.widthTiles[layer]; x++) {
                    // A tile index of -1 marks an empty cell and must be skipped before it is used
                    // to index tileTypes.
                    if (tileMap.tileIndexGrid[layer][y][x] == -1) continue;
                    // Columns of a tileTypes row: 1 the image set, 2 the image in that set, 3 the
                    // transform index. Tiles are drawn at (x + originX) * tileWidth.
                    g.drawRegion(TileMap.tileImages[tileMap.tileTypes[layer][tileMap.tileIndexGrid[layer][y][x]][1]][tileMap.tileTypes[layer][tileMap.tileIndexGrid[layer][y][x]][2]]
                            , 0, 0, TileMap.tileWidth, TileMap.tileHeight, TileMap.tileTransforms[tileMap.tileTypes[layer][tileMap.tileIndexGrid[layer][y][x]][3]]
                            , (x + tileMap.originX[layer]) * TileMap.tileWidth, (y + tileMap.originY[layer]) * TileMap.tileHeight, Graphics.LEFT | Graphics.TOP);
                }

        // Map 11 gets an extra image "no1" drawn at x 13 and a mirrored 115 by 144 copy at x 128.
        if (mapId == 11) {
            Image tmpImg = loadImage((byte) 1, "no1");
            g.drawImage(tmpImg, 13, 0, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(tmpImg, 0, 0, 115, 144, Sprite.TRANS_MIRROR, 128, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void rebuildBackBuffer() {
        try {
            frameImage = null;
            // The buffer covers layer 0 of the map in pixels.
            frameImage = Image.createImage(tileMap.widthTiles[0] * TileMap.tileWidth, tileMap.heightTiles[0] * TileMap.tileHeight);
            graphics = frameImage.getGraphics();
            drawMap(graphics);
            System.gc(); // 调用垃圾收集器
            // When backdropFailed is set no 3D backdrop is built and only the 2D frameImage is kept.
            if (GameMain.backdropFailed) {
                backdrop = null;
                graphics = null;
                return;
            }
            // The Image2D copy is the 3D backdrop; the drawing context is then dropped.
            backdrop = new Image2D(Image2D.RGB, frameImage);
            graphics = null;
            System.gc(); // 调用垃圾收集器
        } catch (Exception e) {
            GameMain.backdropFailed = true;
            backdrop = null;
            frameImage = null;
            graphics = null;
            System.gc(); // 调用垃圾收集器
            // Retries once with GameMain.backdropFailed set, which skips the Image2D creation; a second
            // failure in createImage or drawMap would recurse again.
            rebuildBackBuffer();
        }
    }

    public final void stepTowardTarget(int from, int to, int maxStep, int step) {
        // A shrinking size moves by at most maxStep: from 45 toward 25 with maxStep 4 it moves by
        // -4, and from 27 it moves by -2 and lands on 25.
        int delta = to - from;
        if (Math.abs(delta) < Math.abs(maxStep)) {
            delta = to - from;
        } else if (delta < 0) {
            delta = -(maxStep);
        }
        viewSize += delta;

        // The framing uses talkStepBounds[1] - talkStepBounds[0] = 5 steps, matching the five
        // approach rounds.
        focusBetween(targetNpc, player, talkStepBounds[1] - talkStepBounds[0], step);
        activateView(focusCamera);
        focusCamera.updateOrbitPosition();
    }

    public final void slideTo(int from, int to, int maxStep, Creature target) {
        // Same step rule as stepTowardTarget. Event 27 passes maxStep 20, so one call goes from 45
        // to 25.
        int delta = to - from;
        if (Math.abs(delta) < Math.abs(maxStep)) {
            delta = to - from;
        } else if (delta < 0) {
            delta = -(maxStep);
        }
        viewSize += delta;

        focusOn(target);
        activateView(focusCamera);
        focusCamera.updateOrbitPosition();
    }

    public final void setPendingMove(int x, int y, int eventId) {
        // Stores the target relative to the current view and gives the slide 5 frames.
        lastEventId = eventId;
        pendingMoveX = x - tileMap.viewX;
        pendingMoveY = y - tileMap.viewY - 50;
        frameCounter = 5;
    }

    public final void changeState(byte state) {
        // previousState is saved before the switch and currentState is set only after it, so
        // handlers see the old state in currentState.
        previousState = currentState;
        switch (state) {
            // State 0 turns colour clearing off so the backdrop shows; state 2 turns it on for the
            // close-up when a backdrop exists.
            case 0:
                cameraFollowing = false;
                if (!GameMain.backdropFailed) {
                    GameScreen.background.setColorClearEnable(false);
                }
                uiManager.getWidget("world").visible = true;
                break;
            case 2:
                talkStep = 0;
                cameraFollowing = true;
                if (!GameMain.backdropFailed) {
                    GameScreen.background.setColorClearEnable(true);
                }
                break;
            // States 5 to 8 are item buy, item sell, equipment buy and equipment sell; each opens
            // its list at the first row.
            case 5:
                uiManager.getWidget("world").visible = false;
                openShopMode(1);
                refreshShopPanel(1);
                break;
            case 6:
                listSelectedRow = 0;
                listFirstRow = 0;
                refreshBagPanel(1);
                refreshSellPanel(1);
                break;
            case 7:
                uiManager.getWidget("world").visible = false;
                openShopMode(0);
                refreshShopPanel(0);
                break;
            case 8:
                // The bag is refreshed before the equipment sell list counts its units.
                Unit.refreshBag();
                listSelectedRow = 0;
                listFirstRow = 0;
                refreshBagPanel(0);
                refreshSellPanel(0);
                break;
            // States 10 to 19 are the game menu, its six sub-screens and the save dialog, the
            // system menu and the world map.
            case 10:
                showGameMenu();
                updateMenuHighlight();
                break;
            case 11:
                equipHeroIndex = 0;
                showEquipment();
                refreshEquipmentView();
                break;
            case 12:
                itemTab = 0;
                refreshItems();
                refreshItemRows();
                break;
            case 13:
                charIndex = 0;
                openSkillMenu();
                refreshSkillMenu();
                break;
            case 14:
                questPage = 0;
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
            // States 20 and 30 to 34 are the gift shop and the payment prompts.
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
        currentState = state;
    }

    public final void updateEntities() {
        // Collision is skipped while an event runs, so scripted moves ignore walls, NPCs and
        // chests.
        if (!hasActiveTask()) {
            checkCorners(player);
            handleNpcContact();
            keepOutOfChests();
        }
    }

    public final void checkPortals() {
        if (portals == null) {
            return;
        }
        for (int idx = 0; idx < portals.length; idx++) {
            // Mode 0 portals are entered within 3 world units in the x/z plane.
            if (portals[idx].mode == 0) {
                if (portals[idx].visible && isWithin(player.model.position.x, player.model.position.z, portals[idx].model.position.x, portals[idx].model.position.z, 3.0F)) {
                    enterPortal(idx);
                    return;
                }
            } else if (portals[idx].mode == 2) {
                if (portals[idx].visible && isWithin(player.model.position.x, player.model.position.z, portals[idx].model.position.x, portals[idx].model.position.z, 3.0F)) {
                    facing = portals[idx].defaultFacing;
                    if (facing == 3) {
                        posX = (short) (portals[idx].cellX + 2);
                        posY = (short) portals[idx].cellY;
                    } else if (facing == 2) {
                        posX = (short) (portals[idx].cellX - 2);
                        posY = (short) portals[idx].cellY;
                    } else if (facing == 0) {
                        posX = (short) portals[idx].cellX;
                        posY = (short) (portals[idx].cellY - 1);
                    } else if (facing == 1) {
                        posX = (short) portals[idx].cellX;
                        posY = (short) (portals[idx].cellY + 1);
                    }
                    player.moveToCell(posX, posY);
                    player.applyFacing(facing);
                    changeState((byte) 19);
                    return;
                }
            } else if (portals[idx].visible && player.facing != portals[idx].defaultFacing && player.cellX == portals[idx].cellX && player.cellY == portals[idx].cellY) {
                // Other modes are entered by standing on the portal's cell while facing away from
                // its defaultFacing.
                enterPortal(idx);
                return;
            }
        }
    }

    public final void enterPortal(int index) {
        if (portals[index].targetPortalIndex == -1) {
            // no target entry: go back to the previous map; previousMapId then keeps the map being left
            byte back = previousMapId;
            previousMapId = mapId;
            mapId = back;
            spawnPortalIndex = returnPortalIndex;
        } else {
            previousMapId = mapId;
            mapId = (byte) portals[index].targetMapId;
            returnPortalIndex = index;
            spawnPortalIndex = portals[index].targetPortalIndex;
        }
        // Marks every item row whose map id matches the new map; the bound 9 must match
        // teleportTable's row count.
        for (int idx = 0; idx < 9; idx++) {
            if (teleportTable[idx][0] == mapId) {
                teleportTable[idx][2] = 1;
            }
        }
        // Entering map 106 clears all stored data of maps 103 to 105, so they load fresh on the
        // next visit.
        if (mapId == 106) {
            for (int idx = 0; idx < 3; idx++) {
                battle.records[103 + idx] = null;
                gateStates[103 + idx] = null;
                cells[103 + idx] = null;
            }
        }
        // Boss NPCs on the map being left are shown again (cell 1) when they have no prerequisite
        // or their record is 3.
        for (int idx = 0; idx < bossSpawnTable.length; idx++) {
            if (bossSpawnTable[idx][0] == previousMapId && (bossSpawnTable[idx][3] == -1 || battle.records[previousMapId][bossSpawnTable[idx][3]] == 3)) {
                cells[previousMapId][bossSpawnTable[idx][1]] = 1;
            }
        }
        // GameMain state 12 takes over with mapId and the spawn indices already updated.
        GameMain.getInstance().setState((byte) 12);
    }

    public final void changeMap(byte map, int entry) {
        // The world-map teleport sets both the return and the spawn index to the chosen entry and
        // does not reset bosses.
        previousMapId = mapId;
        mapId = map;
        returnPortalIndex = entry;
        spawnPortalIndex = entry;
        if (mapId == 106) {
            for (int idx = 0; idx < 3; idx++) {
                battle.records[103 + idx] = null;
                gateStates[103 + idx] = null;
                cells[103 + idx] = null;
            }
        }
        GameMain.getInstance().setState((byte) 12);
    }

    public final void handleNpcContact() {
        touchResult = checkNpcContact();
        if (touchResult == 0) {
            // Contact with a blocking NPC undoes only the move along the current axis; action 0
            // and 2 are vertical moves.
            if (player.action != 2 && player.action != 0) {
                player.undoMove();
                return;
            }
            player.reverseMove();
            return;
        }
        // A touched enemy starts a random battle only when no no-encounter time remains.
        if (touchResult == 3 && battleCooldown <= 0) {
            battleType = 0;
            int partySize = 1;
            for (int idx = 0; idx < 4; idx++) {
                if (GameState.heroes[idx].panelIndex < 6 && GameState.heroes[idx].panelIndex >= 0) {
                    partySize++;
                }
            }
            int enemyCount;
            // partySize starts at 1 and adds one per hero whose panelIndex is in 0..5, so the enemy
            // count is capped by the smaller of that number and the map's column 3 limit.
            if (partySize < mapEncounterTable[mapId][3]) {
                // With three heroes placed, partySize is 4; a map limit of 2 then uses
                // nextRandom(2) + 1.
                enemyCount = nextRandom(partySize) + 1;
            } else {
                enemyCount = nextRandom(mapEncounterTable[mapId][3]) + 1;
            }
            enemyIds = new short[enemyCount];
            enemyLevels = new byte[enemyCount];
            short typeCount = mapEncounterTable[mapId][4];
            // picks is indexed by the kind drawn from nextRandom(column 4), so it must be as long
            // as column 4 and the table must hold that many enemy ids from column 5 on.
            int[] picks = new int[typeCount];
            for (int idx = 0; idx < enemyCount; idx++) {
                int type = nextRandom(mapEncounterTable[mapId][4]);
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
                // Enemy ids come from column 5 + kind of the map's row.
                enemyIds[idx] = mapEncounterTable[mapId][5 + type];
                if (mapEncounterTable[mapId][2] == mapEncounterTable[mapId][1]) {
                    // When the level bounds are equal the level is that bound; otherwise it lies
                    // in [min, max).
                    enemyLevels[idx] = (byte) mapEncounterTable[mapId][1];
                } else {
                    enemyLevels[idx] = (byte) (mapEncounterTable[mapId][1] + nextRandom(mapEncounterTable[mapId][2] - mapEncounterTable[mapId][1]));
                }
            }
            // GameMain state 11 takes over with enemyIds and enemyLevels filled.
            GameMain.getInstance().setState((byte) 11);
        }
    }

    public final void keepOutOfChests() {
        if (findBlockingObject() != -1) {
            // Same split as handleNpcContact: moves with action 0 or 2 are reversed and other
            // moves undone.
            if (player.action == 2 || player.action == 0) {
                player.reverseMove();
                return;
            }
            player.undoMove();
        }
    }

    public final int findBlockingObject() {
        if (objects != null) {
            for (int idx = 0; idx < objects.length; idx++) {
                // The player is a 1 by 1 box at its model x/z; objects use half width 1 and height
                // 2 in world units.
                if (objects[idx].visible && overlaps((int) player.model.position.x, (int) player.model.position.z, 1, 1, (int) objects[idx].model.position.x,
                        (int) objects[idx].model.position.z, 1, 2)) {
                    // Returns 1 for chestState 1 objects and 2 for any other active overlapping
                    // object, -1 when nothing overlaps.
                    if (objects[idx].chestState == 1) {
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
                if (npcs[idx].visible) {
                    // Kind 0 NPCs block the player.
                    if (npcs[idx].kind == 0
                            && overlaps(player.posX, player.posY, player.height, player.halfWidth, npcs[idx].posX, npcs[idx].posY, npcs[idx].halfWidth, npcs[idx].height)) {
                        return 0;
                    }
                    // Kind 3 type 0 enemies start a battle only with idleTicks not negative and no
                    // grace frames left; activeEnemyIndex records which one.
                    if (npcs[idx].kind == 3 && npcs[idx].type == 0 && npcs[idx].idleTicks >= 0 && GameState.loadGraceFrames <= 0
                            && overlaps(player.posX, player.posY, player.height, player.halfWidth, npcs[idx].posX, npcs[idx].posY, npcs[idx].halfWidth, npcs[idx].height)) {
                        activeEnemyIndex = idx;
                        return 3;
                    }
                    // Kind 4 and kind 3 type 16 NPCs also block.
                    if ((npcs[idx].kind == 4 || npcs[idx].kind == 3 && npcs[idx].type == 16)
                            && overlaps(player.posX, player.posY, player.height, player.halfWidth, npcs[idx].posX, npcs[idx].posY, npcs[idx].halfWidth, npcs[idx].height)) {
                        return 0;
                    }
                }
            }
        }
        return -1;
    }

    public final void keepInsideMap(Creature creature) {
        // The creature's box must stay strictly inside layer 0 of the map in pixels.
        if (creature.posX - creature.halfWidth <= 0 || creature.posX + creature.halfWidth >= tileMap.widthTiles[0] * TileMap.tileWidth || creature.posY - creature.height <= 0
                || creature.posY >= tileMap.heightTiles[0] * TileMap.tileHeight) {
            if (creature.action == 2 || creature.action == 0) {
                creature.reverseMove();
                return;
            }
            creature.undoMove();
        }
    }

    private void updateCornerHit(int corner, int x, int y, int layer) {
        // Only non-zero flags overwrite, so with several layers the last layer that has a flag
        // wins.
        byte flag = tileMap.collisionAt(layer, x, y);
        if (flag != 0) {
            cornerHits[corner] = flag;
        }
    }

	public final void checkCorners(Creature creature) {
		// Map edges are handled first, then the corner flags are collected from every layer.
		keepInsideMap(creature);
		cornerHits[0] = cornerHits[1] = cornerHits[2] = cornerHits[3] = 0;
		for (int layer = 0; layer < tileMap.layerCount; layer++) {
			updateCornerHit(0, creature.posX - creature.halfWidth, creature.posY, layer);
			updateCornerHit(1, creature.posX + creature.halfWidth, creature.posY, layer);
			updateCornerHit(2, creature.posX - creature.halfWidth, creature.posY - creature.height, layer);
			updateCornerHit(3, creature.posX + creature.halfWidth, creature.posY - creature.height, layer);
		}
		// Sideways moves (action not 0 or 2) into flag 1 are undone, then the creature may slide:
		// facing 3 or 2 tries sidestep 0 when the tiles a tile above are free, then sidestep 1 for
		// half a tile below; facing 0 or 1 tries 3, then 2, half a tile to the side.
		if (creature.action != 2 && creature.action != 0) {
			// a blocked corner lets the creature slide sideways when the way is free
			if (creature.facing == 3) {
				if (cornerHits[1] == 1 || cornerHits[3] == 1) {
					creature.undoMove();
					if (tileMap.collisionAt(0, creature.posX, creature.posY - TileMap.tileHeight) == 0 && tileMap.collisionAt(0, creature.posX + TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& tileMap.collisionAt(1, creature.posX, creature.posY - TileMap.tileHeight) == 0 && tileMap.collisionAt(1, creature.posX + TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& canMove(0, creature)) {
						creature.sidestep(0);
						return;
					}
					if (tileMap.collisionAt(0, creature.posX, creature.posY + TileMap.halfTile) == 0 && tileMap.collisionAt(0, creature.posX + TileMap.tileHeight, creature.posY + TileMap.halfTile) == 0
							&& tileMap.collisionAt(1, creature.posX, creature.posY + TileMap.halfTile) == 0 && tileMap.collisionAt(1, creature.posX + TileMap.tileHeight, creature.posY + TileMap.halfTile) == 0
							&& canMove(1, creature)) {
						creature.sidestep(1);
						return;
					}
				}
			} else if (creature.facing == 2) {
				if (cornerHits[0] == 1 || cornerHits[2] == 1) {
					creature.undoMove();
					if (tileMap.collisionAt(0, creature.posX, creature.posY - TileMap.tileHeight) == 0 && tileMap.collisionAt(0, creature.posX - TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& tileMap.collisionAt(1, creature.posX, creature.posY - TileMap.tileHeight) == 0 && tileMap.collisionAt(1, creature.posX - TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& canMove(0, creature)) {
						creature.sidestep(0);
						return;
					}
					if (tileMap.collisionAt(0, creature.posX, creature.posY + TileMap.halfTile) == 0 && tileMap.collisionAt(0, creature.posX - TileMap.tileHeight, creature.posY + TileMap.halfTile) == 0
							&& tileMap.collisionAt(1, creature.posX, creature.posY + TileMap.halfTile) == 0 && tileMap.collisionAt(1, creature.posX - TileMap.tileHeight, creature.posY + TileMap.halfTile) == 0
							&& canMove(1, creature)) {
						creature.sidestep(1);
						return;
					}
				}
			} else if (creature.facing == 0) {
				if (cornerHits[2] == 1 || cornerHits[3] == 1) {
					creature.undoMove();
					if (tileMap.collisionAt(0, creature.posX + TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(0, creature.posX + TileMap.halfTile, creature.posY - TileMap.tileHeight) == 0
							&& tileMap.collisionAt(1, creature.posX + TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(1, creature.posX + TileMap.halfTile, creature.posY - TileMap.tileHeight) == 0
							&& canMove(3, creature)) {
						creature.sidestep(3);
						return;
					}
					if (tileMap.collisionAt(0, creature.posX - TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(0, creature.posX - TileMap.halfTile, creature.posY - TileMap.tileHeight) == 0
							&& tileMap.collisionAt(1, creature.posX - TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(1, creature.posX - TileMap.halfTile, creature.posY - TileMap.tileHeight) == 0
							&& canMove(2, creature)) {
						creature.sidestep(2);
						return;
					}
				}
			} else if (creature.facing == 1 && (cornerHits[1] == 1 || cornerHits[0] == 1)) {
				creature.undoMove();
				if (tileMap.collisionAt(0, creature.posX + TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(0, creature.posX + TileMap.halfTile, creature.posY + TileMap.tileHeight) == 0
						&& tileMap.collisionAt(1, creature.posX + TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(1, creature.posX + TileMap.halfTile, creature.posY + TileMap.tileHeight) == 0
						&& canMove(3, creature)) {
					creature.sidestep(3);
					return;
				}
				if (tileMap.collisionAt(0, creature.posX - TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(0, creature.posX - TileMap.halfTile, creature.posY + TileMap.tileHeight) == 0
						&& tileMap.collisionAt(1, creature.posX - TileMap.halfTile, creature.posY) == 0 && tileMap.collisionAt(1, creature.posX - TileMap.halfTile, creature.posY + TileMap.tileHeight) == 0
						&& canMove(2, creature)) {
					creature.sidestep(2);
				}
			}
			return;
		}
		// Moves with action 0 or 2 into flag 1 are reversed, with no slide.
		if (creature.facing == 3 && (cornerHits[1] == 1 || cornerHits[3] == 1)) {
			creature.reverseMove();
			return;
		}
		if (creature.facing == 2 && (cornerHits[0] == 1 || cornerHits[2] == 1)) {
			creature.reverseMove();
			return;
		}
		if (creature.facing == 0 && (cornerHits[2] == 1 || cornerHits[3] == 1)) {
			creature.reverseMove();
			return;
		}
		if (creature.facing == 1 && (cornerHits[1] == 1 || cornerHits[0] == 1)) {
			creature.reverseMove();
		}
	}

	public final boolean canMove(int direction, Creature creature) {
		int x = creature.posX;
		int y = creature.posY;
		// The probe is one baseScale step in the given direction.
		switch (direction) {
			case 0:
				y -= creature.baseScale;
				break;
			case 1:
				y += creature.baseScale;
				break;
			case 2:
				x -= creature.baseScale;
				break;
			case 3:
				x += creature.baseScale;
				break;
			default:
				break;
		}
		// A probe outside the map fails at once.
		if (x - creature.halfWidth > 0 && x + creature.halfWidth < tileMap.widthTiles[0] * TileMap.tileWidth && y - creature.height > 0 && y < tileMap.heightTiles[0] * TileMap.tileHeight) {
			for (int layer = 0; layer < tileMap.layerCount; layer++) {
				// A flag 1 at any probe corner in any layer blocks the step.
				if (tileMap.collisionAt(layer, x - creature.halfWidth, y) == 1 || tileMap.collisionAt(layer, x + creature.halfWidth, y) == 1
						|| tileMap.collisionAt(layer, x - creature.halfWidth, y - creature.height) == 1 || tileMap.collisionAt(layer, x + creature.halfWidth, y - creature.height) == 1) {
					return false;
				}
			}
			// Blocking NPCs are tested at the player's current position.
			if (npcs != null) {
				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i].visible
							&& (npcs[i].kind == 0 || npcs[i].kind == 4 || npcs[i].kind == 3 && npcs[i].type == 16)
							&& overlaps(player.posX, player.posY, player.height, player.height, npcs[i].posX, npcs[i].posY, npcs[i].halfWidth, npcs[i].height)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public final Creature findNpcAt(int x, int y) {
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				// Kind 3 NPCs only count as a target when their type is not 0. The hit box widens the
				// caller's point to three times the player's width on each side.
				if (npcs[i].visible && (npcs[i].kind != 3 || npcs[i].kind == 3 && npcs[i].type != 0)
						&& intersects(x, y, player.halfWidth * 3, player.height, npcs[i].posX, npcs[i].posY, npcs[i].halfWidth, npcs[i].height)) {
					// targetNpcIndex keeps the first match in array order, so overlapping NPCs
					// resolve to the lowest index.
					targetNpcIndex = i;
					return npcs[i];
				}
			}
		}
		return null;
	}

	public final Creature findChestAt(int x, int y) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].visible && intersects(x, y, player.height * 2, player.height * 2, objects[i].posX, objects[i].posY + objects[i].height, objects[i].halfWidth,
						objects[i].height * 2)) {
					// Touching a chest marks it with 2 in the saved row. unload then resets node
					// 24's transform for chests whose chestState is 2.
					chestStates[mapId][i] = 2;
					return objects[i];
				}
			}
		}
		return null;
	}

	public final boolean overlaps(int x1, int y1, int halfWidth1, int height1, int x2, int y2, int halfWidth2, int height2) {
		// The x ranges use half widths; the first box spans y1 to y1 + height1 and the second y2 -
		// height2 to y2 + height2.
		if (x1 + halfWidth1 >= x2 - halfWidth2 && x1 - halfWidth1 <= x2 + halfWidth2 && y1 <= y2 + height2 && y1 + height1 >= y2 - height2) {
			return true;
		}
		return false;
	}

	public final boolean intersects(int x1, int y1, int halfWidth1, int halfHeight1, int x2, int y2, int halfWidth2, int halfHeight2) {
		// Both boxes are centred on their points, with half extents on each axis.
		if (x1 + halfWidth1 >= x2 - halfWidth2 && x1 - halfWidth1 <= x2 + halfWidth2 && y1 - halfHeight1 <= y2 + halfHeight2 && y1 + halfHeight1 >= y2 - halfHeight2) {
			return true;
		}
		return false;
	}

	public final boolean isWithin(float x1, float y1, float x2, float y2, float radius) {
		// True when the straight-line distance is strictly less than the radius.
		if (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) < radius) {
			return true;
		}
		return false;
	}

	public final void loadObjects(DataInputStream stream) {
		try {
			byte npcCount;
			// NPC block: a count byte, then per NPC a skipped byte, cellX, cellY, type, another
			// skipped byte and state, followed by a name and a label, each a length byte and that
			// many 2-byte chars.
			if ((npcCount = stream.readByte()) == 0) {
				npcs = null;
			} else {
				npcs = new Creature[npcCount];
				for (int i = 0; i < npcCount; i++) {
					npcs[i] = new Creature();
					stream.skip(1L);
					byte cellX = stream.readByte();
					byte cellY = stream.readByte();
					byte type = stream.readByte();
					stream.skip(1L);
					byte state = stream.readByte();
					// On later visits the saved visibility replaces the file state.
					if (cells[mapId] != null) {
						state = cells[mapId][i];
					}
					char[] modelNameChars = new char[stream.readByte()];
					for (int j = 0; j < modelNameChars.length; j++) {
						modelNameChars[j] = stream.readChar();
					}
					String modelName = new String(modelNameChars);
					char[] labelChars = new char[stream.readByte()];
					for (int j = 0; j < labelChars.length; j++) {
						labelChars[j] = stream.readChar();
					}
					String label = new String(labelChars);
					npcs[i].setupNamed(type, state, modelName, label, cellX, cellY, 8, 8, viewSize, viewTilt, 1);
					npcs[i].setAction((byte) 0, (byte) 1, (byte) 2, true);
				}
				// The first visit records each NPC's visible flag as 1 or 0. That row is then used
				// in place of the file's state on later loads.
				if (cells[mapId] == null) {
					cells[mapId] = new byte[npcCount];
					for (int i = 0; i < npcCount; i++) {
						if (npcs[i].visible) {
							cells[mapId][i] = 1;
						} else {
							cells[mapId][i] = 0;
						}
					}
				}
			}
			byte chestCount;
			// Chest block: a count, then per chest a length byte and that many signed bytes.
			if ((chestCount = stream.readByte()) == 0) {
				objects = null;
			} else {
				objects = new Creature[chestCount];
				for (int i = 0; i < chestCount; i++) {
					objects[i] = new Creature();
					int[] values = new int[stream.readByte()];
					for (int j = 0; j < values.length; j++) {
						values[j] = stream.readByte();
					}
					if (chestStates[mapId] != null) {
						// Index 2 of a chest's values is replaced by its saved state.
						values[2] = chestStates[mapId][i];
					}
					objects[i].setupBox(values, viewSize, viewTilt);
				}
				if (chestStates[mapId] == null) {
					chestStates[mapId] = new byte[chestCount];
					for (int i = 0; i < chestCount; i++) {
						if (objects[i].visible) {
							chestStates[mapId][i] = 1;
						} else {
							chestStates[mapId][i] = 0;
						}
					}
				}
			}
			byte gateCount;
			// Portal block: same layout as the chest block.
			if ((gateCount = stream.readByte()) == 0) {
				portals = null;
			} else {
				portals = new Creature[gateCount];
				for (int i = 0; i < gateCount; i++) {
					portals[i] = new Creature();
					int[] values = new int[stream.readByte()];
					for (int j = 0; j < values.length; j++) {
						values[j] = stream.readByte();
					}
					portals[i].setupGate(values, viewSize, viewTilt);
					// Objects can only be switched on from saved data. A saved 0 leaves whatever
					// setupGate set.
					if (gateStates[mapId] != null && gateStates[mapId][i] == 1) {
						portals[i].visible = true;
					}
				}
				if (gateStates[mapId] == null) {
					gateStates[mapId] = new byte[gateCount];
					for (int i = 0; i < gateCount; i++) {
						if (portals[i].visible) {
							gateStates[mapId][i] = 1;
						} else {
							gateStates[mapId][i] = 0;
						}
					}
				}
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	public final void unload() {
		if (portals != null) {
			for (int i = 0; i < portals.length; i++) {
				// Mode 1 portals keep their model.
				if (portals[i].mode != 1) {
					portals[i].releaseModel();
				}
				portals[i] = null;
			}
			portals = null;
		}
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				npcs[i].releaseShadow();
				// Kind 4 NPCs keep their model and their array slot; only the shadow is released.
				if (npcs[i].kind != 4) {
					npcs[i].releaseModel();
					npcs[i] = null;
				}
			}
			npcs = null;
		}
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].chestState == 2) {
					// restore the transform of node 24 of an opened chest
					((Node) objects[i].model.group.find(24)).setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
					((Node) objects[i].model.group.find(24)).setTranslation(0.0F, 0.0F, 0.0F);
				}
				objects[i].releaseModel();
				objects[i] = null;
			}
			objects = null;
		}
		if (player != null) {
			player.releaseShadow();
		}
		if (tileMap != null) {
			tileMap.release();
			tileMap = null;
		}
		if (backdrop != null) {
			backdrop = null;
		}
		if (activeCamera != null) {
			// Cameras are removed from the scene before they are released.
			GameScreen.removeNode(activeCamera);
		}
		if (camera != null) {
			GameScreen.removeNode(camera);
			camera.releaseMemory();
			camera = null;
		}
		if (focusCamera != null) {
			GameScreen.removeNode(focusCamera);
			focusCamera.releaseMemory();
			focusCamera = null;
		}
		activeCamera = null;
		System.gc();
	}

	public final void completeSideQuest() {
		// Hero.questRules[8] picks the reward kind and Hero.questRules[9] its amount or item id. Kind 4 and
		// unknown kinds grant nothing but still complete the quest below.
		switch (Hero.questRules[8]) {
			case 0:
				setState((byte) 2,
						new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
						.append(Hero.questRules[9]).append("#f\u91d1\u5e01").toString());
				Hero.addGold(Hero.questRules[9]);
				break;
			case 1:
				grantItem(Hero.questRules[9], 1);
				break;
			case 2:
				grantItem(Hero.questRules[9], 2);
				break;
			case 3:
				grantItem(Hero.questRules[9], 3);
				break;
			case 5:
				new Unit(Hero.questRules[9], (byte) 1);
				setState((byte) 2,
						new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
						.append(getText(sceneData[0][Hero.questRules[9]][1])).append(getText(sceneData[0][Hero.questRules[9]][2])).append("#f").toString());
				break;
			default:
				break;
		}
		// Record 3 marks the giver's event done; the live effect follows when that map is loaded.
		battle.records[Hero.questMapId][Hero.questNpc] = 3;
		if (Hero.questMapId == mapId) {
			effects[Hero.questNpc].state = battle.records[mapId][Hero.questNpc];
		}
		Hero.questActive = false;
		// questsDone feeds the statistics screen.
		Hero.questsDone++;
		rebuildMarkers();
	}

	private void grantItem(int itemId, int amount) {
		// Ids up to 25 stack in itemCounts and the message shows the name with the count; higher
		// ids create amount units from row 118 + itemId.
		if (itemId <= 25) {
			if (GameState.itemCounts[itemId] == 0) {
				Hero.items.addElement(new ItemEntry(itemId));
			}
			GameState.itemCounts[itemId] += amount;
			setState((byte) 2,
					new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
					.append(getText(sceneData[1][itemId][1])).append(amount).append("#f\u4e2a").toString());
			return;
		}
		for (int i = 0; i < amount; i++) {
			new Unit(118 + itemId, (byte) 0);
		}
		setState((byte) 2,
				new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
				.append(getText(sceneData[0][itemId][1])).append(getText(sceneData[0][itemId][2])).append("#f").toString());
	}

	public final boolean hasActiveTask() {
		for (int i = 0; i < battle.events.size(); i++) {
			GameEvent event;
			// Queued events in state 2 or 6 count as finished or skipped, so only others hold up
			// input.
			if ((event = (GameEvent) battle.events.elementAt(i)).state != 2 && event.state != 6) {
				return true;
			}
		}
		return false;
	}

	private boolean loadEvents() {
		InputStream resourceAsStream;
		// The ".ev" file sits under resourceDirs[2]; with no file the map has no events and no
		// markers.
		if ((resourceAsStream = getClass()
				.getResourceAsStream(new StringBuffer().append(resourceDirs[2]).append(mapFileNames[mapId]).append(".ev").toString())) == null) {
			effects = null;
			if (markers == null) {
				markers = new Vector<>();
			}
			markers.removeAllElements();
			return true;
		}
		DataInputStream stream = new DataInputStream(resourceAsStream);
		try {
			// A count, then per event a 2-byte big-endian size and that many bytes, read by
			// GameEvent.load.
			byte count = stream.readByte();
			effects = new GameEvent[count];
			// only events of type 21 are kept from the previous map
			for (int i = 0; i < battle.events.size(); i++) {
				if (((GameEvent) battle.events.elementAt(i)).getTrigger().code != 21) {
					battle.events.removeElementAt(i);
					i--;
				}
			}
			// The records row is created on the first visit, and its bytes become the event
			// states.
			if (battle.records[mapId] == null) {
				battle.records[mapId] = new byte[count];
			}
			for (byte index = 0; index < count; index++) {
				short size = (short) (stream.read() << 8 | stream.read());
				effects[index] = new GameEvent();
				effects[index].load(mapId, index, stream, size);
				effects[index].state = battle.records[mapId][index];
				// Prints each event's label and saved state to standard output.
				System.out.println(new StringBuffer().append(effects[index].label).append("|").append(battle.records[mapId][index])
						.toString());
			}
			rebuildMarkers();
			stream.close();
			resourceAsStream.close();
			return true;
		} catch (Exception e) {
			logError(e, new StringBuffer().append(resourceDirs[2]).append(mapFileNames[mapId]).append(".ev").toString());
			e.printStackTrace();
			return false;
		}
	}

	private void rebuildMarkers() {
		if (markers == null) {
			markers = new Vector<>();
		}
		markers.removeAllElements();
		for (int i = 0; i < questGiverTable.length; i++) {
			// A giver is marked when it is on this map, is not the active quest, its event is 0 or
			// 4, and its condition holds: args[2] 0 needs hero 0 at level args[3] or above,
			// args[2] 2 needs record [args[3]][args[4]] to equal 3.
			if (questGiverTable[i][0] == mapId && (!Hero.questActive || Hero.questRules[0] != effects[questGiverTable[i][2]].getTrigger().args[0])
					&& (effects[questGiverTable[i][2]].state == 0 || effects[questGiverTable[i][2]].state == 4) && (effects[questGiverTable[i][2]].getTrigger().args[2] == 0
					&& GameState.heroes[0].level >= effects[questGiverTable[i][2]].getTrigger().args[3] || effects[questGiverTable[i][2]].getTrigger().args[2] == 2
					&& battle.records != null && battle.records[effects[questGiverTable[i][2]].getTrigger().args[3]] != null
					&& battle.records[effects[questGiverTable[i][2]].getTrigger().args[3]][effects[questGiverTable[i][2]].getTrigger().args[4]] == 3)) {
				markers.addElement(new int[] {npcs[questGiverTable[i][1]].posX, npcs[questGiverTable[i][1]].posY});
			}
		}
	}

	public final int getMapWidth() {
		return tileMap.widthPx;
	}

	public final int getMapHeight() {
		return tileMap.heightPx;
	}

	private void updateEvents() {
		// Skipped while the overlay is open or the map has no events.
		if (effects != null && !minimapOpen) {
			checkEvents();
			processEvents();
			return;
		}
	}

	private void checkEvents() {
		for (int i = 0; i < effects.length; i++) {
			// Only idle (0) or reset (4) events are considered; a triggered one is queued with
			// state 1.
			if (effects[i].state == 0 || effects[i].state == 4) {
				EventCommand data = effects[i].getTrigger();
				int triggered = 0;
				switch (data.code) {
					case -80:
						// Type -80 fires once quest data.args[1] on map data.args[0] reaches progress 3
						// or 4.
						if (battle.records[data.args[0]] == null
								|| battle.records[data.args[0]][data.args[1]] != 3 && battle.records[data.args[0]][data.args[1]] != 4) {
							break;
						}
						triggered = 1;
						break;
					case -61:
						// -61 fires when the player's cell lies inside the inclusive rectangle
						// args[0..3].
						if (player.cellX >= data.args[0] && player.cellY >= data.args[1] && player.cellX <= data.args[2] && player.cellY <= data.args[3]) {
							triggered = 1;
							player.setAction((byte) 0, (byte) 1, (byte) 2, true);
						}
						break;
					case 21:
						// Type 21 fires only while talking to the NPC whose model matches NPC
						// data.args[1] - 1, which is 1-based. data.args[1] of 0 disables it.
						if (targetNpc != null && data.args[1] > 0 && targetNpc.type == npcs[data.args[1] - 1].type
								&& (!Hero.questActive || Hero.questRules[0] != data.args[0])) {
							if (data.args[2] == 0 && GameState.heroes[0].level >= data.args[3]) {
								triggered = 1;
								inTransition = true;
								offeredQuestRules = new int[10];
								for (int j = 0; j < 10; j++) {
									// Byte params are signed, so a negative data.args[9] is read back
									// as unsigned: -56 becomes 256 - 56 = 200. Only index 9 gets
									// this treatment; the others keep their sign.
									if (j == 9 && data.args[j] < 0) {
										offeredQuestRules[j] = 256 + data.args[j];
									} else {
										offeredQuestRules[j] = data.args[j];
									}
								}
								// When data.args[8] is 0 the unsigned value is scaled by ten, so 200
								// becomes 2000 in offeredQuestRules[9].
								if (data.args[8] == 0) {
									offeredQuestRules[9] *= 10;
								}
								Hero.questMapId = mapId;
								Hero.questNpc = i;
								player.setAction((byte) 0, (byte) 1, (byte) 2, true);
								break;
							}
							if (data.args[2] == 2 && battle.records != null && battle.records[data.args[3]] != null
									&& battle.records[data.args[3]][data.args[4]] == 3) {
								triggered = 1;
								inTransition = true;
								offeredQuestRules = new int[10];
								for (int j = 0; j < 10; j++) {
									if (j == 9 && data.args[j] < 0) {
										offeredQuestRules[j] = 256 + data.args[j];
									} else {
										offeredQuestRules[j] = data.args[j];
									}
								}
								if (data.args[8] == 0) {
									offeredQuestRules[9] *= 10;
								}
								Hero.questMapId = mapId;
								Hero.questNpc = i;
								player.setAction((byte) 0, (byte) 1, (byte) 2, true);
							}
						}
						break;
					// Other trigger codes fire as soon as the event is idle.
					default:
						triggered = 1;
						break;
				}
				if (triggered != 0) {
					battle.events.addElement(effects[i]);
					effects[i].state = 1;
				}
			}
		}
	}

	private void processEvents() {
		int idx = 0;
		// Walks the queue; idx advances only when the current event stays in it.
		while (idx < battle.events.size()) {
			GameEvent evt = (GameEvent) battle.events.elementAt(idx);
			EventCommand cmd = evt.getCommand();
			switch (cmd.code) {
			case 0: { // move party position
				if (evt.state != 5) {
					// The walk length for n cells is n - 1 tile widths plus half a tile, so 3
					// cells give 2.5 tile widths.
					walkDistanceLeft = (cmd.args[1] - 1) * TileMap.tileWidth + TileMap.tileWidth / 2;
					player.turnTo(cmd.args[0]);
					player.setScale(eventWalkSpeed, viewSize, viewTilt);
					evt.state = 5;
					break;
				}

				// The first frame starts walking; each walking frame then subtracts the scale
				// until the distance goes negative.
				if (player.action == 0) {
					player.setAction((byte) 1, (byte) 1, (byte) 2, true);
				} else if (player.action == 1) {
					walkDistanceLeft -= player.scale;
					if (walkDistanceLeft < 0) {
						player.setAction((byte) 0, (byte) 1, (byte) 2, true);
						evt.state = 1;
						player.setScale(walkSpeed, viewSize, viewTilt);
					}
				}
				break;
			}
			case 1: { // set party position
				player.placeAt(cmd.args[0], cmd.args[1], viewSize, viewTilt);
				break;
			}
			case 9: {
				// Shows NPC args[0] - 1 and records it as visible; on map 50, NPC 0 is also turned
				// half a turn about the y axis.
				npcs[cmd.args[0] - 1].setFlipped();
				if (npcs[cmd.args[0] - 1].kind == 4) {
					npcs[cmd.args[0] - 1].resetLayout();
				}
				if (mapId == 50 && cmd.args[0] - 1 == 0) {
					npcs[cmd.args[0] - 1].model.showMeshes();
					npcs[cmd.args[0] - 1].model.group.setOrientation((float) Math.PI, 0f, 1f, 0f);
				}
				cells[mapId][cmd.args[0] - 1] = 1;
				break;
			}
			case 10: {
				// Blank black screen with its texts cleared.
				uiManager.getWidget("blackscreen").getChild("ta0").setText("");
				uiManager.getWidget("blackscreen").getChild("st1").textColor = 0x142e64;
				uiManager.getWidget("blackscreen").getChild("st2").setText("");
				uiManager.setWidgetVisible("blackscreen", true);
				blackscreenOn = true;
				break;
			}
			case 11: {
				blackscreenOn = false;
				uiManager.setWidgetVisible("blackscreen", false);
				break;
			}
			case 13: {
				// The text is split at 'a': with two separators the middle part goes to st2 and
				// the part after the second to ta0; with none the whole text goes to ta0. It then
				// waits for key 1.
				if (evt.state != 5) {
					String data = cmd.text;
					// positions of the 'a' separators in the text
					int[] separators = new int[2];
					int separatorCount = 0;
					for (int i = 0; i < data.length(); i++) {
						if (data.charAt(i) == 'a') {
							separators[separatorCount] = i;
							separatorCount++;
						}
					}
					if (separatorCount == 0) {
						uiManager.setWidgetVisible("blackscreen", true);
						uiManager.getWidget("blackscreen").getChild("ta0").textColor = 0xffffff;
						uiManager.getWidget("blackscreen").getChild("ta0").setText(data);
						uiManager.getWidget("blackscreen").getChild("st1").textColor = 0xffffff;
						uiManager.getWidget("blackscreen").getChild("st2").setText("");
					} else {
						uiManager.setWidgetVisible("blackscreen", true);
						uiManager.getWidget("blackscreen").getChild("ta0").textColor = 0xffffff;
						uiManager.getWidget("blackscreen").getChild("ta0").setText(data.substring(separators[1] + 1));
						uiManager.getWidget("blackscreen").getChild("st1").textColor = 0xffffff;
						uiManager.getWidget("blackscreen").getChild("st2").textColor = 0xffffff;
						uiManager.getWidget("blackscreen").getChild("st2").setText(data.substring(separators[0] + 1, separators[1]));
					}
					evt.state = 5;
				} else {
					if (!isPressed(1) || eventBusy != 0) {
						break;
					}
					// The black screen stays up if event 10 turned it on.
					if (!blackscreenOn) {
						uiManager.setWidgetVisible("blackscreen", false);
					}
					uiManager.getWidget("world").getChild("st2").setPosition((short) 2, (short) -32);
					bannerStep = 0;
					evt.state = 1;
				}
				break;
			}
			case 15: { // load a map
				// On leaving map 107, hero 0 is stripped and the first three entries of Unit.allUnits
				// are dropped. Stats are reset and fixed gear is equipped. Primary and secondary
				// are read only after equipping, so they reflect the new gear.
				if (mapId == 107) {

					GameState.heroes[0].equip(null, (short) 0);
					GameState.heroes[0].equip(null, (short) 1);
					GameState.heroes[0].equip(null, (short) 2);
					GameState.heroes[0].equip(null, (short) 3);

					for (int j = 0; j < 3; j++) {
						Unit.allUnits.removeElementAt(0);
					}

					GameState.heroes[0].resetStats((byte) 5);

					GameState.heroes[0].equip(new Unit(0, (byte) 0), (short) 0);
					GameState.heroes[0].equip(new Unit(12, (byte) 0), (short) 1);
					GameState.heroes[0].equip(new Unit(24, (byte) 0), (short) 2);

					GameState.heroes[0].currentStats[0] = GameState.heroes[0].getBaseStat((byte) 0);
					GameState.heroes[0].currentStats[1] = GameState.heroes[0].getBaseStat((byte) 1);
				}

				// previousMapId keeps the map being left. The pickup rules below mark cells of that old
				// map, not the new one.
				previousMapId = mapId;
				mapId = cmd.args[0];
				returnPortalIndex = spawnPortalIndex;
				// -2 is neither -1 nor a portal index, so placePlayer keeps the position from
				// setSpritePosition.
				spawnPortalIndex = -2;
				setSpritePosition(cmd.args[1], cmd.args[2]);
				for (int j = 0; j < bossSpawnTable.length; j++) {
					if (bossSpawnTable[j][0] == previousMapId) {
						if (bossSpawnTable[j][3] != -1) {
							if (battle.records[previousMapId][bossSpawnTable[j][3]] != 3) {
								continue;
							}
						}
						cells[previousMapId][bossSpawnTable[j][1]] = 1;
					}
				}

				if (mapId == 106) {
					for (int i = 0; i < 3; i++) {
						battle.records[103 + i] = null;
						gateStates[103 + i] = null;
						cells[103 + i] = null;
					}
				}

				// GameMain state 12 loads the new map.
				GameMain.getInstance().setState((byte) 12);
				break;
			}
			case 16: { // slide camera
				// Argument 0 of 0 slides to the player, otherwise to NPC args[0] - 1; the slide
				// ends after 5 frames.
				if (evt.state != 5) {
					if (cmd.args[0] == 0) {
						setPendingMove(player.posX, player.posY, cmd.args[1]);
					} else {
						setPendingMove(npcs[cmd.args[0] - 1].posX, npcs[cmd.args[0] - 1].posY,
								cmd.args[1]);
					}
					evt.state = 5;
				} else {
					frameCounter--;
					if (frameCounter <= 0) {
						evt.state = 1;
						lastEventId = -1;
					}
				}
				break;
			}
			case 17: {

				if (evt.state != 5) {

					// Shows the offer with the same reward rules as page 1 of the quest screen.
					uiManager.setWidgetVisible("msgquest", true);
					uiManager.setWidgetVisible("world", false);

					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st0").visible = true;
					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st1").visible = true;
					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st2").visible = true;
					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st3").visible = false;
					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st6").visible = false;
					uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st7").visible = false;
					uiManager.getWidget("msgquest").getChild("ta0")
							.setText(questTable[offeredQuestRules[0]][0] + ":\\" + questTable[offeredQuestRules[0]][1]);

					// Reward kind 0 shows image 0x35 with the gold amount.
					if (offeredQuestRules[8] == 0) {
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st4").setImage((short) 0x35);
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x142e64;
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").setText("+" + offeredQuestRules[9]);
					} else if (offeredQuestRules[8] > 0 && offeredQuestRules[8] < 4) {
						if (offeredQuestRules[9] <= 25) {
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st4")
									.setImage(sceneData[1][offeredQuestRules[9]][10]);
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x142e64;
							uiManager
									.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").setText(
											getText(sceneData[1][offeredQuestRules[9]][1]) + (offeredQuestRules[8] - 0) + "\u4E2A");
						} else {
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st4")
									.setImage(sceneData[0][118 + offeredQuestRules[9]][10]);
							if (sceneData[0][118 + offeredQuestRules[9]][5] == 0) {
								uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x5701AF;
							} else {
								uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x0242D1;
							}
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5")
									.setText(getText(sceneData[0][118 + offeredQuestRules[9]][1]));
						}
					} else if (offeredQuestRules[8] == 4) {
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st4").setImage((short) 0xEB);
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x142e64;
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").setText("+" + offeredQuestRules[9]);

					} else if (offeredQuestRules[8] == 5) {

						int unitId = offeredQuestRules[9];
						if (offeredQuestRules[9] < 0) {
							unitId = 0x100 + offeredQuestRules[9];
						}

						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st4")
								.setImage(sceneData[0][unitId][15]);
						if (sceneData[0][unitId][4] <= 20) {
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x006C07;
						} else if (sceneData[0][unitId][4] <= 40) {
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x0242D1;
						} else {
							uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5").textColor = 0x5701AF;
						}
						uiManager.getWidget("msgquest").getChild("st3").getLayer(0).getChild("st5")
								.setText(getText(sceneData[0][unitId][1]) + getText(sceneData[0][unitId][2]));
					}

					evt.state = 5;
				} else {
					// gameState 5 here means the replace-quest prompt is open.
					if (gameState == 5) {
						byte input = processInput();
						if (input == 1) {
							evt.state = 1;
							uiManager.setWidgetVisible("msgquest", false);
							uiManager.setWidgetVisible("world", true);
							Hero.questProgress = 0;
							Hero.questActive = true;
							evt.runsOnce = true;
							// Marks the previous quest target as state 4, both live and in the
							// saved table. This must happen before Hero.questRules is overwritten,
							// because it reads the old Hero.questRules[0].
							if (mapId == questGiverTable[Hero.questRules[0]][0]) {
								effects[questGiverTable[Hero.questRules[0]][2]].state = 4;
							}

							battle.records[questGiverTable[Hero.questRules[0]][0]][questGiverTable[Hero.questRules[0]][2]] = 4;

							for (int i = 0; i < 10; i++) {
								Hero.questRules[i] = offeredQuestRules[i];
							}

							rebuildMarkers();

							setState((byte) 0, null);
							targetNpc = null;
						} else if (input == 2) {
							offeredQuestRules = null;
							evt.state = 1;
							uiManager.setWidgetVisible("msgquest", false);
							uiManager.setWidgetVisible("world", true);
							evt.runsOnce = false;
							targetNpc = null;
							setState((byte) 0, null);
						}

					} else if (uiManager.getWidget("msgquest").visible) {

						// Flag 131072 accepts the quest and flag 262144 declines it. While a quest
						// is active, accepting first asks in a yes/no prompt whether to replace
						// it.
						if (isPressed(131072)) {
							if (Hero.questActive) {
								uiManager.setWidgetVisible("msgquest", false);
								setState((byte) 5, "您现在有未完成任务，是否替换为当前任务？");
							} else {
								for (int i = 0; i < 10; i++) {
									Hero.questRules[i] = offeredQuestRules[i];
								}
								evt.state = 1;
								uiManager.setWidgetVisible("msgquest", false);
								uiManager.setWidgetVisible("world", true);
								Hero.questProgress = 0;
								Hero.questActive = true;
								rebuildMarkers();
								evt.runsOnce = true;
							}
							targetNpc = null;
						} else if (isPressed(262144)) {
							offeredQuestRules = null;
							evt.state = 1;
							uiManager.setWidgetVisible("msgquest", false);
							uiManager.setWidgetVisible("world", true);
							evt.runsOnce = false;
							targetNpc = null;
						}
					}

				}
				break;
			}
			case 18: { // set NPC position
				// Moves NPC args[0] - 1 to the given cell.
				npcs[cmd.args[0] - 1].moveToCell(cmd.args[1], cmd.args[2]);
				break;
			}
			case 20: { // show text box
				if (evt.state != 5) {

					if (!uiManager.getWidget("speak").visible) {
						uiManager.setWidgetVisible("speak", true);
					}
					// Speaker 0 is the player character, with portrait 41 and a fixed name; NPC
					// speakers of types 0 to 3 get portrait 41 - type.
					if (cmd.args[0] == 0) {
						uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
						uiManager.getWidget("speak").getChild("st2").setText("采薇");
						uiManager.getWidget("speak").getChild("st2").visible = true;
						uiManager.getWidget("speak").getChild("st3").setImage((short) 41);
					} else {
						if (npcs[cmd.args[0] - 1].type <= 3) {
							uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
							uiManager.getWidget("speak").getChild("st2").setText(npcs[cmd.args[0] - 1].name);
							uiManager.getWidget("speak").getChild("st2").visible = true;
							uiManager.getWidget("speak").getChild("st3")
									.setImage((short) (41 - npcs[cmd.args[0] - 1].type));

						} else {
							uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
							uiManager.getWidget("speak").getChild("st2").setText(npcs[cmd.args[0] - 1].name);
							uiManager.getWidget("speak").getChild("st2").visible = true;
							uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
						}
					}

					((ScrollText) uiManager.getWidget("speak").getChild("ta0")).startReveal(cmd.text);

					uiManager.getWidget("speak").getChild("st4").visible = false;

					evt.state = 5;
				} else {
					if (((ScrollText) uiManager.getWidget("speak").getChild("ta0")).isRevealDone()) {
						uiManager.getWidget("speak").getChild("st4").visible = true;
					}

					// Pages and closes like updateNpcInteraction, but ignores the key during an
					// event pause.
					if (!isPressed(65568) || eventBusy != 0) {
						break;
					}
					if (((ScrollText) uiManager.getWidget("speak").getChild("ta0")).isRevealDone()) {

						if (((ScrollText) uiManager.getWidget("speak").getChild("ta0"))
								.lineCount > ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine
										+ ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount()) {
							((ScrollText) uiManager.getWidget("speak").getChild("ta0")).jumpToLine(
									((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine
											+ ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount());

							uiManager.getWidget("speak").getChild("st4").visible = false;
							break;
						}
						((ScrollText) uiManager.getWidget("speak").getChild("ta0")).setTextStatic("");
						uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
						uiManager.getWidget("speak").getChild("st2").setText("");
						evt.state = 1;
						// The speak widget stays open when autoSpeak is set.
						if (!autoSpeak) {
							uiManager.setWidgetVisible("speak", false);
						}
					} else {
						((ScrollText) uiManager.getWidget("speak").getChild("ta0")).finishReveal();
						uiManager.getWidget("speak").getChild("st4").visible = true;
					}

				}
				break;
			}
			case 23: { // join party
				if (evt.state != 5) {
					// The hero is placed in the formation, levelled by args[1] and healed in full.
					if (GameState.heroes != null && GameState.heroes.length != 0) {
						battle.battle.placeUnit(GameState.heroes[cmd.args[0]], (byte) -1);
						GameState.heroes[cmd.args[0]].inParty = true;
						GameState.heroes[cmd.args[0]].levelUp(cmd.args[1]);
						// The cached values are refreshed after levelUp so they match the new
						// level.
						GameState.heroes[cmd.args[0]].currentStats[0] = GameState.heroes[cmd.args[0]].getBaseStat((byte) 0);
						GameState.heroes[cmd.args[0]].currentStats[1] = GameState.heroes[cmd.args[0]].getBaseStat((byte) 1);

						// Heroes 1 to 3 get starter gear the first time (empty weapon slot), and
						// their entryTable row 7 flag is set, which opens that gift-shop row.
						if (cmd.args[0] == 3 && GameState.heroes[3].equipments[0] == null) {
							new Unit(108, (byte) 0);
							new Unit(120, (byte) 0);
							new Unit(132, (byte) 0);
							entryTable[3][7] = 1;
						} else if (cmd.args[0] == 1 && GameState.heroes[1].equipments[0] == null) {
							GameState.heroes[1].equip(new Unit(38, (byte) 0), (short) 0);
							GameState.heroes[1].equip(new Unit(50, (byte) 0), (short) 1);
							GameState.heroes[1].equip(new Unit(62, (byte) 0), (short) 2);
							GameState.heroes[1].currentStats[0] = GameState.heroes[1].getBaseStat((byte) 0);
							GameState.heroes[1].currentStats[1] = GameState.heroes[1].getBaseStat((byte) 1);
							entryTable[1][7] = 1;
						} else if (cmd.args[0] == 2 && GameState.heroes[2].equipments[0] == null) {
							GameState.heroes[2].equip(new Unit(73, (byte) 0), (short) 0);
							GameState.heroes[2].equip(new Unit(85, (byte) 0), (short) 1);
							GameState.heroes[2].equip(new Unit(97, (byte) 0), (short) 2);
							GameState.heroes[2].currentStats[0] = GameState.heroes[2].getBaseStat((byte) 0);
							GameState.heroes[2].currentStats[1] = GameState.heroes[2].getBaseStat((byte) 1);
							entryTable[2][7] = 1;
						}

						battle.battle.recalcWeights();
					}
					setState((byte) 2, getText(GameState.heroes[cmd.args[0]].nameId) + "加入队伍");
					evt.state = 5;
				} else {
					// Closing the message opens the formation screen (state 15), which returns to
					// the map.
					if (processInput() == 1) {
						evt.state = 1;
						changeState((byte) 15);
						openedFromMap = true;
					}

				}
				break;
			}
			case 24: { // leave party
				if (evt.state != 5) {
					if (GameState.heroes != null && GameState.heroes.length != 0) {
						// The hero is removed from the formation and the party, and the formation
						// is recalculated.
						battle.battle.removeUnit((byte) (cmd.args[0] + 1));
						battle.battle.releaseSlot(cmd.args[0]);

						GameState.heroes[cmd.args[0]].inParty = false;

						battle.battle.recalcWeights();
					}
					setState((byte) 2, getText(GameState.heroes[cmd.args[0]].nameId) + "离开队伍");
					evt.state = 5;
				} else {
					if (processInput() == 1) {
						evt.state = 1;
						changeState((byte) 15);
						openedFromMap = true;
					}

				}
				break;
			}
			case 27: {
				// These camera commands are skipped entirely while GameMain.backdropFailed is
				// set.
				if (!GameMain.backdropFailed) {
					// Slides to the close-up size in one step and locks the camera.
					slideTo(viewSize, viewSizes[1], viewSizes[0] - viewSizes[1], player);
					cameraLocked = true;
					cameraFollowing = true;
					GameScreen.background.setColorClearEnable(true);
				}
				break;
			}
			case 28: {
				if (!GameMain.backdropFailed) {
					activateView(camera);
					// Restores viewSize to the first default value that case 27 framed from.
					viewSize = viewSizes[0];
					cameraLocked = false;
					cameraFollowing = false;
					GameScreen.background.setColorClearEnable(false);
				}

				break;
			}
			case 33: {
				if (evt.state != 5) {

					// Sets the objective and shows it until the message is closed.
					objectiveIndex = cmd.args[0];
					setState((byte) 2, storyGoals[objectiveIndex]);
					evt.state = 5;
				} else {
					if (processInput() == 1) {
						evt.state = 1;
					}

				}
				break;
			}
			case 39: { // turn party
				// Turns on the spot: turnTo would walk on when the party already faces that way.
				player.turnInPlace(cmd.args[0]);
				facing = player.facing;
				break;
			}
			case 42: {
				// Opens portal args[0] and records it as shown.
				gateStates[mapId][cmd.args[0]] = 1;
				portals[cmd.args[0]].visible = true;
				break;
			}
			case 60: {
				// Argument 0 of 0 hides the player; other values hide NPC args[0] - 1 and record
				// it as hidden.
				if (cmd.args[0] == 0) {
					player.clearFlipped();
				} else {
					npcs[cmd.args[0] - 1].clearFlipped();
					cells[mapId][cmd.args[0] - 1] = 0;
				}
				break;
			}
			case 69: { // pause events for a number of frames
				if (evt.state != 5) {
					// Pauses input and text for args[0] frames.
					eventBusy = 1;
					delayFrames = cmd.args[0];
					evt.state = 5;
				} else {
					delayFrames--;
					if (delayFrames <= 0) {
						eventBusy = 0;
						evt.state = 1;
					}
				}
				break;
			}
			case -100: {

				// When talking to an NPC of that type, the event ends with state 2 and takes over
				// the talk; otherwise it is marked 6 and stops.
				if (targetNpc != null
						&& targetNpc.type == (npcs[cmd.args[0] - 1].type)) {
					evt.state = 2;
					inTransition = true;
				} else {
					evt.state = 6;
				}
				break;
			}
			case -90: {
				if (evt.state != 5) {
					// Static text with no reveal, paged by the confirm key.
					if (!uiManager.getWidget("speak").visible) {
						uiManager.setWidgetVisible("speak", true);
					}
					uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
					uiManager.getWidget("speak").getChild("st2").setText("");
					uiManager.getWidget("speak").getChild("st2").visible = false;
					uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
					((ScrollText) uiManager.getWidget("speak").getChild("ta0")).setTextStatic(cmd.text);
					evt.state = 5;
				} else {
					if (isPressed(65568)) {
						if (((ScrollText) uiManager.getWidget("speak").getChild("ta0"))
								.lineCount > ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine
										+ ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount()) {
							((ScrollText) uiManager.getWidget("speak").getChild("ta0")).setTopLine(
									((ScrollText) uiManager.getWidget("speak").getChild("ta0")).topLine
											+ ((ScrollText) uiManager.getWidget("speak").getChild("ta0")).getVisibleLineCount());
						} else {
							evt.state = 1;

							if (!autoSpeak) {
								uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
								uiManager.getWidget("speak").getChild("st2").visible = true;
								uiManager.setWidgetVisible("speak", false);
							}

						}
					}
				}

				break;
			}
			case -72: {

				((ScrollText) uiManager.getWidget("speak").getChild("ta0")).setTextStatic("");
				uiManager.getWidget("speak").getChild("st3").setImage((short) -1);
				uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
				uiManager.getWidget("speak").getChild("st2").setText("");
				uiManager.setWidgetVisible("speak", false);
				autoSpeak = false;

				break;
			}
			case -71: {
				uiManager.setWidgetVisible("speak", true);
				uiManager.getWidget("speak").getChild("st2").textColor = 0xffffff;
				uiManager.getWidget("speak").getChild("st2").visible = true;
				autoSpeak = true;

				break;
			}
			case -70: { // walk an NPC a given number of cells
				if (evt.state != 5) {
					// Same walk length rule as event 0, applied to NPC args[0] - 1.
					walkDistanceLeft = (cmd.args[2] - 1) * TileMap.tileWidth + TileMap.tileWidth / 2;
					npcs[cmd.args[0] - 1].turnTo(cmd.args[1]);
					evt.state = 5;
				} else {
					if (npcs[cmd.args[0] - 1].action == 0) {
						npcs[cmd.args[0] - 1].setAction((byte) 1, (byte) 1, (byte) 2, true);
					} else if (npcs[cmd.args[0] - 1].action == 1) {
						walkDistanceLeft -= npcs[cmd.args[0] - 1].scale;
						if (walkDistanceLeft < 0) {
							npcs[cmd.args[0] - 1].setAction((byte) 0, (byte) 1, (byte) 2, true);
							evt.state = 1;

						}
					}
				}

				break;
			}
			case -68: { // save prompt
				if (evt.state != 5) {
					// The event's own record is set to 3 before the prompt opens, then the same
					// save flow as handleSaveMenu runs.
					battle.records[mapId][evt.index] = 3;
					evt.state = 5;

					setState((byte) 5, "是否保存进度");
				} else {
					if (gameState == 5) {
						if (processInput() == 1) {
							setState((byte) 7, "正在保存...\\请不要关闭电源");
						}
					} else if (gameState == 7) {
						if (save((byte) 0)) {
							setState((byte) 0, null);
							setState((byte) 2, "记录保存成功！");
						}
					} else if (gameState == 2) {
						if (processInput() == 1) {
							setState((byte) 0, null);
							evt.state = 1;
						}
					} else if (gameState == 0) {
						evt.state = 1;
					}

				}
				break;
			}
			case -66: {

				// Sets the camera target: 0 for the player, n for NPC n - 1.
				followedNpc = cmd.args[0];
				break;
			}
			case -64: {
				System.out.println("正版验证事件");
				// Saves on the first run only; when locked it opens state 30, otherwise it marks
				// events 4 and 5 done.
				if (loginCount == 0) {
					save((byte) 0);
				}
				loginCount++;
				if (!GameState.unlocked) {
					changeState((byte) 30);
				} else {
					effects[4].state = 3;
					effects[5].state = 3;

					battle.records[mapId][4] = 3;
					battle.records[mapId][5] = 3;
				}
				break;
			}

			case -63: {
				npcs[cmd.args[0] - 1].turnTo(cmd.args[1]);
				break;
			}
			case -62: {
				// When GameState.unlocked is false, it hands over to GameMain state 7.
				if (!GameState.unlocked) {
					GameMain.getInstance().setState((byte) 7);
				}
				break;
			}
			case -61: { // player inside the given cell rectangle
				// State 1 lets the event continue; 6 stops it.
				if (player.cellX >= cmd.args[0] && player.cellY >= cmd.args[1] && player.cellX <= cmd.args[2]
						&& player.cellY <= cmd.args[3]) {
					evt.state = 1;
					player.setAction((byte) 0, (byte) 1, (byte) 2, true);
				} else {
					evt.state = 6;
				}

				break;
			}
			case -60: { // player on the given cell
				if (player.cellX == cmd.args[0] && player.cellY == cmd.args[1]) {
					evt.state = 1;
					player.setAction((byte) 0, (byte) 1, (byte) 2, true);
				} else {
					evt.state = 6;
				}
				break;
			}

			case -50: { // start fight
				// Scripted fight, with args[0] as the enemy type and args[1] as its level.
				battleType = 1;

				short monsterType = cmd.args[0];
				byte monsterLevel = cmd.args[1];
				int pairMatch = -1;

				// A type of at least 0x47 with level 5 uses a fixed group of three.
				if (monsterType >= 0x47 && monsterLevel == 5) {
					enemyIds = new short[] { 74, 71, 71 };
					enemyLevels = new byte[] { 35, 32, 32 };
				} else {
					// The last matching enemyGroupTable row with more than one pair sets the
					// group; otherwise the event's own id and level are used.
					for (int i = 0; i < enemyGroupTable.length; i++) {
						if (enemyGroupTable[i][0] == monsterType) {
							pairMatch = i;
						}
					}
					if (pairMatch != -1 && enemyGroupTable[pairMatch].length > 2) {
						if (enemyGroupTable[pairMatch].length <= 4) {
							enemyIds = new short[] { enemyGroupTable[pairMatch][0],
									enemyGroupTable[pairMatch][2], };
							enemyLevels = new byte[] { (byte) enemyGroupTable[pairMatch][1],
									(byte) enemyGroupTable[pairMatch][3] };
						} else {
							enemyIds = new short[] { enemyGroupTable[pairMatch][0],
									enemyGroupTable[pairMatch][2], enemyGroupTable[pairMatch][4], };
							enemyLevels = new byte[] { (byte) enemyGroupTable[pairMatch][1],
									(byte) enemyGroupTable[pairMatch][3], (byte) enemyGroupTable[pairMatch][5] };
						}
					} else {
						enemyIds = new short[] { cmd.args[0], };
						enemyLevels = new byte[] { cmd.args[1] };
					}
				}

				GameMain.getInstance().setState((byte) 11);
				break;
			}

			case -30: { // receive an item
				byte itemId = cmd.args[0];
				byte amount = cmd.args[1];
				// The message opens first; the item is granted only when the message is closed.
				if (evt.state != 5) {
					// Ids up to 25 are stackable items counted in GameState.itemCounts. Higher ids are
					// accessories.
					if (itemId <= 25) {
						setState((byte) 2, "获得道具#r" + getText(sceneData[1][itemId][1]) + " " + amount + "#f个！");
					} else if (sceneData[0][118 + itemId][5] == 0) {
						setState((byte) 2, "获得饰品#z" + getText(sceneData[0][118 + itemId][1])
								+ getText(sceneData[0][118 + itemId][2]) + "#f");
					} else {
						setState((byte) 2, "获得饰品#l" + getText(sceneData[0][118 + itemId][1])
								+ getText(sceneData[0][118 + itemId][2]) + "#f");
					}
					// Item 40 clears the stored data of maps 103 to 105.
					if (itemId == 40) {
						for (int i = 0; i < 3; i++) {
							battle.records[103 + i] = null;
							gateStates[103 + i] = null;
							cells[103 + i] = null;
						}
					}
					evt.state = 5;
					break;
				}
				if (gameState == 2 && processInput() == 1) {
					if (itemId <= 25) {
						if (GameState.itemCounts[itemId] == 0) {
							Hero.items.addElement(new ItemEntry(itemId));
						}
						GameState.itemCounts[itemId] += amount;
					} else {
						new Unit(118 + itemId, (byte) 0);
					}
					evt.state = 1;
				}
				break;
			}

			case -20: {
				// Marks record [args[0]][args[1]] and the live event args[1] as done.
				battle.records[cmd.args[0]][cmd.args[1]] = 3;
				effects[cmd.args[1]].state = 3;
				break;
			}

			case -16: { // ending
				// Shows the end image and sets backButtonShown; key 1 records the completion time
				// and shows a closing message.
				if (evt.state != 5) {
					GameState.backButtonShown = true;
					battle.backImage = loadImage((byte) 5, "end");
					evt.state = 5;
				} else {
					if (gameState == 2) {
						if (processInput() == 1) {
							evt.state = 1;
						}
					} else if (isPressed(1)) {
						GameState.backButtonShown = false;
						battle.backImage = null;
						GameCanvas.completionTime = GameCanvas.totalTime;
						setState((byte) 2, "故事在这里就告一段落了。您现在可以通过采薇家门前的传送门，反复挑战首领，获取强力装备。");
					}
				}
				break;
			}

			case -10: { // set NPC name
				// Renames NPC args[0] - 1.
				npcs[cmd.args[0] - 1].name = cmd.text;

				break;
			}

			}
			// Events that are not waiting (5) or skipped (6) move on to their next command.
			if (evt.state != 5 && evt.state != 6) {
				evt.step();
			}

			// events in state 3 or 4 leave the queue and their state is recorded
			if (evt.state == 3 || evt.state == 4) {
				battle.events.removeElement(evt);
				if (battle.records[evt.map] != null) {
					battle.records[evt.map][evt.index] = evt.state;
				}

			} else {
				idx++;
			}
		}

	}

    // 依次写入存档槽的各条记录及设置
    public final boolean save(byte slot) {
        // Records are written in order 1 to 5, then the settings and payment data; the first
        // failure stops the save.
        if(!savePartyAndPosition(slot)) {
            return false;
        }

        if(!saveUnits(slot)) {
            return false;
        }

        if(!saveWorldAndStats(slot)) {
            return false;
        }

        if(!saveEventsAndQuest(slot)) {
            return false;
        }

        if(!saveGold(slot)) {
            return false;
        }
        
        // hasSavedGame is set before saveSettings, so the settings record stores it.
        GameScreen.hasSavedGame = true;
        if(!saveSettings()) {
            return false;
        }
        
        if(!GameState.saveSmsData()) {
            return false;
        }
        
        return true;
    }

    public static final boolean saveSettings() {
        byte data[] = null;
        
        try {
            // Settings record 1 of "wl_2_con": hasSavedGame, music level, effects level and
            // quality. A missing store is created and the record added.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeBoolean(GameScreen.hasSavedGame);
            dataoutputstream.writeByte(GameScreen.musicLevel);
            dataoutputstream.writeByte(GameScreen.sfxLevel);
            dataoutputstream.writeByte(GameScreen.quality);
            dataoutputstream.close();
            data = output.toByteArray();
            RecordStore recordstore;
            (recordstore = RecordStore.openRecordStore("wl_2_con", false)).setRecord(1, data, 0, data.length);
            recordstore.closeRecordStore();
        } catch(RecordStoreNotFoundException recordstorenotfoundexception) {
            try {
                RecordStore recordstore;
                (recordstore = RecordStore.openRecordStore("wl_2_con", true)).addRecord(data, 0, data.length);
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
    public final boolean savePartyAndPosition(byte slot) {
        byte data[] = null;
        
        try {
            // Record 1: previous map, map, return portal, player cell as two shorts, 15 bytes per
            // hero, item counts as shorts, then the guide flags.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeByte(previousMapId);
            dataoutputstream.writeByte(mapId);
            dataoutputstream.writeByte(returnPortalIndex);
            System.out.println(" _leader.tileX = " + player.cellX + " _leader.tileY = " + player.cellY);
            dataoutputstream.writeShort(player.cellX);
            dataoutputstream.writeShort(player.cellY);
            // 单位数据
            for(int i = 0; i < GameState.heroes.length; i++) {
                // Per hero: level, battle slot, party flag, then HP, MP and experience as ints.
                dataoutputstream.writeByte(GameState.heroes[i].level);
                dataoutputstream.writeByte(GameState.heroes[i].battleSlot);
                dataoutputstream.writeBoolean(GameState.heroes[i].inParty);
                dataoutputstream.writeInt(GameState.heroes[i].currentStats[0]);
                dataoutputstream.writeInt(GameState.heroes[i].currentStats[1]);
                dataoutputstream.writeInt(GameState.heroes[i].experience);
            }
            for(int i = 0; i < GameState.itemCounts.length; i++) {
                dataoutputstream.writeShort(GameState.itemCounts[i]);
            }
            // Only column 1 of itemGuideUnlocks is saved. Column 0 is fixed by the table above and is
            // not written.
            for(int i = 0; i < itemGuideUnlocks.length; i++)
                dataoutputstream.writeShort(itemGuideUnlocks[i][1]);
            
            dataoutputstream.close();
            data = output.toByteArray();
            RecordStore recordstore = null;
            // Slot 0 writes "wl_2_rms1" and slot 1 "wl_2_rms2".
            if(slot == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(slot == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            recordstore.setRecord(1, data, 0, data.length);
            recordstore.closeRecordStore();
        } catch(RecordStoreNotFoundException recordstorenotfoundexception) {
            try {
                RecordStore recordstore = null;
                if(slot == 0)
                    recordstore = RecordStore.openRecordStore("wl_2_rms1", true);
                else
                if(slot == 1)
                    recordstore = RecordStore.openRecordStore("wl_2_rms2", true);
                recordstore.addRecord(data, 0, data.length);
                recordstore.closeRecordStore();
            } catch(Exception e) {
                e.printStackTrace();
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
    public final boolean saveUnits(byte slot) {
        RecordStore recordstore = null;
        
        try {
            // Record 2: the unit count as a short, then 16 bytes per unit: six stat shorts, kind,
            // equipped slot and row.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeShort(Unit.allUnits.size());
            for(int i = 0; i < Unit.allUnits.size(); i++) {
                Unit item = (Unit)Unit.allUnits.elementAt(i);
                dataoutputstream.writeShort(item.attack);
                dataoutputstream.writeShort(item.crit);
                dataoutputstream.writeShort(item.defense);
                dataoutputstream.writeShort(item.blood);
                dataoutputstream.writeShort(item.agility);
                dataoutputstream.writeShort(item.innerPower);
                dataoutputstream.writeByte(item.kind);
                dataoutputstream.writeByte(item.equippedSlot);
                dataoutputstream.writeInt(item.row);
            }
            // Unit.bagCapacity and all five slotIds follow the item list. An id of -1 in slotIds is
            // stored as is.
            dataoutputstream.writeInt(Unit.bagCapacity);
            for(int i = 0; i < slotIds.length; i++)
                dataoutputstream.writeInt(slotIds[i]);
            dataoutputstream.close();
            byte data[] = output.toByteArray();
            recordstore = null;
            if(slot == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(slot == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // Record 2 is added when fewer than two exist and replaced otherwise.
            if(recordstore.getNumRecords() < 2)
                recordstore.addRecord(data, 0, data.length);
            else
                recordstore.setRecord(2, data, 0, data.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存档记录 3
    public final boolean saveWorldAndStats(byte slot) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(output);
            // Each per-map cache is written as a length byte and its bytes, or -1 for a map not
            // visited.
            for(int i = 0; i < cells.length; i++)
                if(cells[i] != null) {
                    dataoutputstream.writeByte(cells[i].length);
                    for(int j = 0; j < cells[i].length; j++)
                        dataoutputstream.writeByte(cells[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            for(int i = 0; i < chestStates.length; i++)
                if(chestStates[i] != null) {
                    dataoutputstream.writeByte(chestStates[i].length);
                    for(int j = 0; j < chestStates[i].length; j++)
                        dataoutputstream.writeByte(chestStates[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            for(int i = 0; i < gateStates.length; i++)
                if(gateStates[i] != null) {
                    dataoutputstream.writeByte(gateStates[i].length);
                    for(int j = 0; j < gateStates[i].length; j++)
                        dataoutputstream.writeByte(gateStates[i][j]);
                } else {
                    dataoutputstream.writeByte(-1);
                }

            // Column 2 of each teleportTable row is stored as one byte, so values must fit in
            // -128..127.
            for(int i = 0; i < teleportTable.length; i++)
                dataoutputstream.writeByte(teleportTable[i][2]);

            // Only column 1 of each boss kill table row is saved, as an int.
            for(int i = 0; i < BattleConfig.bossKills.length; i++)
                dataoutputstream.writeInt(BattleConfig.bossKills[i][1]);
            for(int i = 0; i < BattleConfig.secretBossKills.length; i++)
                dataoutputstream.writeInt(BattleConfig.secretBossKills[i][1]);
            
            // The statistics follow in the order showStatistics reads them.
            dataoutputstream.writeInt(BattleConfig.highestPlayerDamage);
            dataoutputstream.writeInt(BattleConfig.highestEnemyDamage);
            dataoutputstream.writeInt(BattleConfig.monsterKills);
            dataoutputstream.writeInt(Hero.maxGold);
            dataoutputstream.writeLong(GameCanvas.totalTime);
            dataoutputstream.writeLong(GameCanvas.completionTime);
            dataoutputstream.writeInt(Unit.accessoryCount);
            dataoutputstream.writeInt(Unit.blueCount);
            dataoutputstream.writeInt(Unit.purpleCount);
            dataoutputstream.writeInt(Hero.questsDone);
            // Column 7 of entryTable is the shop availability flag tested in refreshGameItems. It is
            // stored per row as a short.
            for(int i = 0; i < entryTable.length; i++)
                dataoutputstream.writeShort(entryTable[i][7]);

            dataoutputstream.close();
            byte data[] = output.toByteArray();
            recordstore = null;
            if(slot == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(slot == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // Record 3 is added when fewer than three exist and replaced otherwise.
            if(recordstore.getNumRecords() < 3)
                recordstore.addRecord(data, 0, data.length);
            else
                recordstore.setRecord(3, data, 0, data.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存档记录 4
    public final boolean saveEventsAndQuest(byte slot) {
        RecordStore recordstore = null;
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(output);
            // This uses the same length-prefixed layout as saveWorldAndStats, with -1 marking a null
            // entry.
            for(int i = 0; i < battle.records.length; i++)
                if(battle.records[i] == null) {
                    dataoutputstream.writeByte(-1);
                } else {
                    dataoutputstream.writeByte(battle.records[i].length);
                    for(int j = 0; j < battle.records[i].length; j++)
                        dataoutputstream.writeByte(battle.records[i][j]);
                }

            // After the event records come the objective, the quest flag, ten rules, then
            // progress, map and NPC of the quest.
            dataoutputstream.writeByte(objectiveIndex);
            dataoutputstream.writeBoolean(Hero.questActive);
            // Exactly 10 bonus rules are written, so Hero.questRules needs at least 10
            // entries.
            for(int i = 0; i < 10; i++)
                dataoutputstream.writeInt(Hero.questRules[i]);

            // Record 4 follows the same add-or-replace rule with index 4.
            dataoutputstream.writeInt(Hero.questProgress);
            dataoutputstream.writeInt(Hero.questMapId);
            dataoutputstream.writeInt(Hero.questNpc);
            dataoutputstream.close();
            byte data[] = output.toByteArray();
            recordstore = null;
            if(slot == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(slot == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            if(recordstore.getNumRecords() < 4)
                recordstore.addRecord(data, 0, data.length);
            else
                recordstore.setRecord(4, data, 0, data.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // 存储金币（记录 5）
    public final boolean saveGold(byte slot) {
        RecordStore recordstore = null;
        
        try {
            // Record 5 holds only the gold, so handleTopUp can save it alone.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(output)).writeInt(Hero.gold);
            dataoutputstream.close();
            byte data[] = output.toByteArray();
            recordstore = null;
            if(slot == 0)
                recordstore = RecordStore.openRecordStore("wl_2_rms1", false);
            else
            if(slot == 1)
                recordstore = RecordStore.openRecordStore("wl_2_rms2", false);
            // With fewer than 5 records the gold is appended as the fifth record.
            if(recordstore.getNumRecords() < 5)
                recordstore.addRecord(data, 0, data.length);
            else
                recordstore.setRecord(5, data, 0, data.length);
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /** 设置商店默认道具状态 ***/
    private void setupGameItems() {
        // The gift shop opens with the first row selected.
        scrollOffset = 0;
        bossHp = 0;

        // 初始装备，根据英雄等级自动调整
        for (int i = 0; i < 4; i++) {
            int level;
            // Tier by level in steps of 5 from 10: level 27 gives tier 4, and hero 2's default
            // item is then row 36 * 2 + 4 = 76.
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

            defaultIds[i] = level;
            // Column 1 is the equipment row and column 5 its icon.
            entryTable[i][1] = (short) (36 * i + level); // 跟等级设置默认装备
            // 图标
            entryTable[i][5] = sceneData[0][entryTable[i][1]][15];
        }

        // 复原商店控件参数
        uiManager.getWidget("gameitem").getChild("st1").setImage((short) 286);
        uiManager.getWidget("gameitem").getChild("st1").setWidth((short) 85);
        uiManager.getWidget("gameitem").getChild("st2").setImage((short) 85);
        uiManager.getWidget("gameitem").getChild("st15").setHeight((short) 122);
        uiManager.getWidget("gameitem").getChild("st16").setHeight((short) 209);
        uiManager.getWidget("gameitem").getChild("st16").setImage((short) 254);

        // Item-menu widgets st5 to st14 and the footer are hidden; handleShop shows them again on
        // back.
        for (int i = 5; i < 15; i++) {
            ((LabelNode) uiManager.getWidget("gameitem").getChild("st" + i)).visible = false;
        }
        ((LabelNode) uiManager.getWidget("gameitem").getChild("st25")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").getChild("st26")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").getChild("st27")).visible = false;

        // The list has one row per entryTable row.
        itemCount = (short) entryTable.length;
        uiManager.getWidget("gameitem").getChild("ba0").orientation = 0;
        ((AnimatedSprite) uiManager.getWidget("gameitem").getChild("ba0")).setSteps(itemCount);
        ((AnimatedSprite) uiManager.getWidget("gameitem").getChild("ba0")).offset = bossHp;
        uiManager.setWidgetVisible("gameitem", true);
    }

    /** 刷新页面显示的内容，道具，状态等信息 ***/
    private void refreshGameItems() {
        ((LabelNode) uiManager.getWidget("gameitem").getChild("st20")).visible = false;
        ((LabelNode) uiManager.getWidget("gameitem").getChild("st21")).visible = false;

        // Rows are drawn from scrollOffset, with the selection highlighted.
        for (int i = 0; i < slotCount; i++) { // 更新列表各行
            LayerItem row = (uiManager.getWidget("gameitem").getChild("st" + (17 + i))).getLayer(0);

            // 选中行高亮
            if (bossHp - scrollOffset == i) {
                ((LabelNode) row.getChild("st2")).visible = false;
                ((LabelNode) row.getChild("st3")).visible = true;
                ((LabelNode) row.getChild("st7")).visible = true;
            } else {
                ((LabelNode) row.getChild("st2")).visible = true;
                ((LabelNode) row.getChild("st3")).visible = false;
                ((LabelNode) row.getChild("st7")).visible = false;
            }

            // 图标
            row.getChild("st4").setFrames(entryTable[scrollOffset + i][5], entryTable[scrollOffset + i][6], (short) -1);

            // A column 1 value below 300 is a sceneData[0] equipment row coloured by its level in
            // column 4; otherwise it is a text id.
            if (entryTable[scrollOffset + i][1] < 300) {
                if (sceneData[0][entryTable[scrollOffset + i][1]][4] <= 20) {
                    row.getChild("st5").textColor = 27655;
                } else if (sceneData[0][entryTable[scrollOffset + i][1]][4] <= 40) {
                    row.getChild("st5").textColor = 148177;
                } else {
                    row.getChild("st5").textColor = 5702063;
                }
                // 文字颜色
                if (bossHp - scrollOffset == i) {
                    row.getChild("st6").textColor = 16777215;
                } else {
                    row.getChild("st6").textColor = 1322596;
                }
                // 名称
                row.getChild("st5").setText(getText(sceneData[0][entryTable[scrollOffset + i][1]][1])
                        + getText(sceneData[0][entryTable[scrollOffset + i][1]][2]));
            } else {
                // 文字颜色
                if (bossHp - scrollOffset == i) {
                    row.getChild("st5").textColor = 16777215;
                    row.getChild("st6").textColor = 16777215;
                } else {
                    row.getChild("st5").textColor = 1322596;
                    row.getChild("st6").textColor = 1322596;
                }
                // Text id 413 gets its own name colour.
                if (entryTable[scrollOffset + i][1] == 413) {
                    row.getChild("st5").textColor = 16776983;
                }
                row.getChild("st5").setText(getText(entryTable[scrollOffset + i][1]));
            }
            // 购买显示标志
            if (entryTable[scrollOffset + i][7] == 1) {
                // The flags are checked in order, and the first match wins. Row 7 shows "on" once
                // GameState.bought is set. Rows 5 and 6 show sold out at fixed gold thresholds.
                // Rows 0 to 4 show sold out when the slot id equals the hero's default tier.
                if (scrollOffset + i == 7 && GameState.bought) {
                    (row.getChild("st6")).setText("开启");
                } else if ((scrollOffset + i == 6 && Hero.gold >= 89999)
                        || (scrollOffset + i == 5 && Hero.gold >= 96999)
                        || (scrollOffset + i == 0 && slotIds[0] == defaultIds[0])
                        || (scrollOffset + i == 1 && slotIds[1] == defaultIds[1])
                        || (scrollOffset + i == 2 && slotIds[2] == defaultIds[2])
                        || (scrollOffset + i == 3 && slotIds[3] == defaultIds[3])
                        || (scrollOffset + i == 4 && slotIds[4] == defaultIds[0])
                ) {
                    (row.getChild("st6")).setText("断货");
                } else if (scrollOffset + i < 5) {
                    (row.getChild("st6")).setText(entryTable[scrollOffset + i][4] + "金");
                } else {
                    (row.getChild("st6")).setText(entryTable[scrollOffset + i][4] + "元");
                }
            } else {
                (row.getChild("st6")).setText("断货");
            }
        }

        // The description follows the same availability rules as the price column.
        if (entryTable[bossHp][7] == 1) {
            if (bossHp == 7 && GameState.bought) {
                (uiManager.getWidget("gameitem").getChild("st23")).setText("双倍经验已开启");
            } else if ((bossHp == 0 && slotIds[0] == defaultIds[0])
                    || (bossHp == 1 && slotIds[1] == defaultIds[1])
                    || (bossHp == 2 && slotIds[2] == defaultIds[2])
                    || (bossHp == 3 && slotIds[3] == defaultIds[3])
                    || (bossHp == 4 && slotIds[4] == defaultIds[0])
            ) {
                (uiManager.getWidget("gameitem").getChild("st23")).setText("已购买");
            } else {
                (uiManager.getWidget("gameitem").getChild("st23"))
                        .setText(getText(entryTable[bossHp][3]));
            }
        } else if (bossHp == 1) {
            (uiManager.getWidget("gameitem").getChild("st23")).setText("白练真加入后方可购买");
        } else if (bossHp == 2) {
            (uiManager.getWidget("gameitem").getChild("st23")).setText("丁云加入后方可购买");
        } else if (bossHp == 3) {
            (uiManager.getWidget("gameitem").getChild("st23")).setText("任长空加入后方可购买");
        }

        ((AnimatedSprite) uiManager.getWidget("gameitem").getChild("ba0")).offset = bossHp;
    }

    private void handleShop() {
        byte action;
        // The top-up prompt is recognised by its text.
        if (gameState == 5 && currentMapName.equals("金币不够,是否购买金币?")) {
            if (isPressed(49232)) {
                processInput();
                return;
            } else if (processInput() == 1) {
                setState((byte) 0, null);
                changeState((byte) 33);
                return;
            } else if (processInput() == 2) {
                setState((byte) 0, null);
                return;
            }
            return;
        } else if (gameState == 5) {
            if ((action = processInput()) == 1) {
                if (Unit.bagUnits.size() >= Unit.bagCapacity) {
                    quantity = 1;
                    setState((byte) 0, null);
                    setState((byte) 2, "装备背包已满");
                } else if (entryTable[bossHp][4] > Hero.gold) {
                    setState((byte) 0, null);
                    if (GameState.unlocked) {
                        setState((byte) 5, "金币不够,是否购买金币?");
                    } else {
                        setState((byte) 2, "金币不够");
                    }
                } else {
                    // entry 4 is the full set: it hands out the first four items at once
                    if (bossHp == 4) {
                        // Row 4 grants the default items of all four heroes.
                        new Unit(entryTable[0][1], (byte) 1);
                        new Unit(entryTable[1][1], (byte) 1);
                        new Unit(entryTable[2][1], (byte) 1);
                        new Unit(entryTable[3][1], (byte) 1);
                        slotIds[4] = defaultIds[0];
                    } else {
                        new Unit(entryTable[bossHp][1], (byte) 1);
                        slotIds[bossHp] = defaultIds[bossHp];
                    }
                    Hero.gold -= entryTable[bossHp][4];
                    setState((byte) 0, null);
                    setState((byte) 2, "购买成功");
                    Unit.refreshBag();
                    refreshGameItems();
                }
            } else if (action == 2) {
                quantity = 1;
                setState((byte) 0, null);
            }
            return;
        }
        if (gameState == 2) {
            processInput();
            return;
        } else if (isPressed(196640)) {
            // Rows 0 to 4 need the availability flag and must not be bought already.
            if (bossHp < 5 && entryTable[bossHp][7] == 1) {
                if ((bossHp == 0 && slotIds[0] != defaultIds[0]) || (bossHp == 1 && slotIds[1] != defaultIds[1]) || (bossHp == 2 && slotIds[2] != defaultIds[2]) || (bossHp == 3 && slotIds[3] != defaultIds[3]) || (bossHp == 4 && slotIds[4] != defaultIds[0])) {
                    setState((byte) 5, "确定购买装备吗?");
                    return;
                }
            } else {
                // The top-up offers open only under their gold limits. At 96999 gold or more, row
                // 5 does nothing on confirm, and row 6 does the same from 89999.
                if (bossHp == 5 && Hero.gold < 96999) {
                    lastDirection = 0;
                    changeState((byte) 33);
                    return;
                } else if (bossHp == 6 && Hero.gold < 89999) {
                    lastDirection = 1;
                    changeState((byte) 33);
                    return;
                } else if (bossHp == 7 && !GameState.bought) {
                    changeState((byte) 34);
                    return;
                }
            }
        } else if (isPressed(262144)) {
            // Back restores the widgets that setupGameItems changed and returns to the system
            // menu.
            uiManager.setWidgetVisible("gameitem", false);
            uiManager.getWidget("gameitem").getChild("st1").setImage((short) 233);
            uiManager.getWidget("gameitem").getChild("st1").setWidth((short) 43);
            uiManager.getWidget("gameitem").getChild("st2").setImage((short) 265);
            uiManager.getWidget("gameitem").getChild("st16").setImage((short) 252);

            for (int i = 0; i < slotCount; i++) {
                LayerItem node;
                (node = uiManager.getWidget("gameitem").getChild("st" + (17 + i)).getLayer(0)).getChild("st4").setFrames((short) -1, (short) -1, (short) -1);
            }

            for (int i = 5; i < 15; i++) {
                ((LabelNode) uiManager.getWidget("gameitem").getChild("st" + i)).visible = true;
            }

            ((LabelNode) uiManager.getWidget("gameitem").getChild("st25")).visible = true;
            ((LabelNode) uiManager.getWidget("gameitem").getChild("st26")).visible = true;
            ((LabelNode) uiManager.getWidget("gameitem").getChild("st27")).visible = true;
            changeState((byte) 18);
            return;
        } else if (isPressed(4100)) {
            // move the selection up, wrapping to the last entry
            if (bossHp == 0) {
                // Up from row 0 wraps to the last row.
                bossHp = (short) (itemCount - 1);
                if (itemCount > attackPower) {
                    scrollOffset = (short) (itemCount - attackPower);
                }
            } else {
                --bossHp;
                if (bossHp < scrollOffset && scrollOffset > 0) {
                    --scrollOffset;
                }
            }
            refreshGameItems();
            return;
        } else if (isPressed(8448)) {
            // move the selection down, wrapping to the first entry
            if (bossHp == (short) (itemCount - 1)) {
                // Down from the last row wraps to the top.
                bossHp = 0;
                scrollOffset = 0;
            } else {
                ++bossHp;
                if (bossHp - scrollOffset >= attackPower && scrollOffset + attackPower < itemCount) {
                    ++scrollOffset;
                }
            }
            refreshGameItems();
        }
    }

    private void showIntroSms() {
        uiManager.getWidget("smspoint").getChild("ta0").setText("采薇父亲命悬一线，这闯入谷中之人究竟是谁？是谋财，抑或是寻仇？埋藏于任长空心里多年的秘密又是什么？《武林秘史2》将为您揭晓一切的答案！现特惠价2元（短信2元/条，共2元，需发送1条短信，不含通信费）");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
        // Payment step 0 with one message counted.
        battle.setSmsStep((byte) 0);
        battle.updateSmsCounts(1);
    }

    private void handleIntroState() {
        // smsStatus 0 waits for 131072 to start, 1 passes keys to battle.handleSmsKey, and 2 means
        // finished.
        switch (battle.smsStatus) {
            case 0:
                if (isPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isPressed(262144)) {
                    uiManager.setWidgetVisible("smspoint", false);
                    changeState((byte) 0);
                    return;
                }
                break;
            case 1:
            default:
                if (isPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                if (isPressed(393216)) {
                    // On finishing, events 3 to 5 are marked done, NPCs 2 to 5 hidden and the game
                    // saved.
                    effects[3].state = 3;
                    effects[4].state = 3;
                    effects[5].state = 3;
                    battle.records[mapId][3] = 3;
                    battle.records[mapId][4] = 3;
                    battle.records[mapId][5] = 3;
                    npcs[2].clearFlipped();
                    cells[mapId][2] = 0;
                    npcs[3].clearFlipped();
                    cells[mapId][3] = 0;
                    npcs[4].clearFlipped();
                    cells[mapId][4] = 0;
                    npcs[5].clearFlipped();
                    cells[mapId][5] = 0;
                    save((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState((byte) 0);
                }
        }

    }

    private void showTopUpOffer() {
        uiManager.getWidget("smspoint").getChild("st3").setText("3000金币");
        uiManager.getWidget("smspoint").getChild("st4").setText("10000金币");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = true;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = true;
        // lastDirection picks the package widget and text shown first.
        if (lastDirection == 0) {
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = true;
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
            uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，需发送1条短信，不含通信费）就能立刻获得3000金币！");
        } else {
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = true;
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
            uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，需发送2条短信，不含通信费）就能立刻获得10000金币！");
        }

        uiManager.setWidgetVisible("smspoint", true);
        battle.setSmsStep((byte) 2);
    }

    private void handleTopUp() {
        switch (battle.smsStatus) {
            case 0:
                // toggle between the 3000 and the 10000 gold package
                if (isPressed(12548)) {
                    if (lastDirection == 0) {
                        lastDirection = 1;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = true;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
                        uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，需发送2条短信，不含通信费）就能立刻获得10000金币！");
                        return;
                    } else {
                        lastDirection = 0;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = true;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
                        uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，需发送1条短信，不含通信费）就能立刻获得3000金币！");
                    }

                    return;
                } else if (isPressed(131072)) {
                    // The larger package counts two messages, the smaller one.
                    if (lastDirection == 1) {
                        battle.updateSmsCounts(2);
                    } else {
                        battle.updateSmsCounts(1);
                    }

                    battle.smsStatus = 1;
                    return;
                } else {
                    if (isPressed(262144)) {
                        uiManager.setWidgetVisible("smspoint", false);
                        changeState(previousState);
                        return;
                    }
                    break;
                }
            case 1:
            default:
                if (isPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                // not all messages sent yet: allow another try or cancel
                if (battle.smsSent < battle.smsTotal) {
                    // While not all messages are sent, 131072 tries again and 262144 saves the
                    // counts and goes back to the choice.
                    if (isPressed(131072)) {
                        battle.smsStatus = 1;
                        return;
                    } else {
                        if (isPressed(262144)) {
                            GameState.saveSmsData();
                            battle.smsStatus = 0;
                            return;
                        }
                    }
                } else if (isPressed(393216)) {
                    // When all are sent, the gold is added and only the gold record saved.
                    if (lastDirection == 0) {
                        Hero.addGold(3000);
                    } else {
                        Hero.addGold(10000);
                    }

                    saveGold((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }

    private void showDoubleExpOffer() {
        uiManager.getWidget("smspoint").getChild("ta0").setText("对手太强？升级太慢？不要紧，神医神鹤子研发出了一颗超级经验大补丸，让您能从对手身上获取双倍经验！世间仅此一颗，特惠价2元（短信2元/条，共2元，需发送1条短信，不含通信费），速来抢购，先到先得！");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
        // Payment step 3 with one message counted.
        battle.setSmsStep((byte) 3);
        battle.updateSmsCounts(1);
    }

    private void handleDoubleExp() {
        switch (battle.smsStatus) {
            case 0:
                if (isPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isPressed(262144)) {
                    changeState(previousState);
                    uiManager.setWidgetVisible("smspoint", false);
                    return;
                }
                break;
            case 1:
            default:
                if (isPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                if (isPressed(393216)) {
                    // The flag is saved with the payment data, not with the game records.
                    GameState.bought = true;
                    GameState.saveSmsData();
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }

    private void showBuyItemPrompt() {
        // Rows 0 to 3 need one message and row 4 needs three.
        if (bossHp < 4) {
            uiManager.getWidget("smspoint").getChild("ta0").setText(getText(entryTable[bossHp][3]) + "（短信1元/条，共1元，需发送1条短信，不含通信费）");
            battle.setSmsStep((byte) 4);
            battle.updateSmsCounts(1);
        } else {
            uiManager.getWidget("smspoint").getChild("ta0").setText(getText(entryTable[bossHp][3]) + "（短信1元/条，共3元，需发送3条短信，不含通信费）");
            battle.setSmsStep((byte) 4);
            battle.updateSmsCounts(3);
        }


        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
    }

    private void handleBuyItem() {
        switch (battle.smsStatus) {
            case 0:
                if (isPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isPressed(262144)) {
                    uiManager.setWidgetVisible("smspoint", false);
                    changeState(previousState);
                    return;
                }
                break;
            case 1:
            default:
                if (isPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                if (battle.smsSent < battle.smsTotal) {
                    if (isPressed(131072)) {
                        battle.smsStatus = 1;
                        return;
                    } else {
                        if (isPressed(262144)) {
                            GameState.saveSmsData();
                            battle.smsStatus = 0;
                            return;
                        }
                    }
                } else if (isPressed(393216)) {
                    // Grants the row as handleShop does.
                    if (bossHp == 4) {
                        new Unit(entryTable[0][1], (byte) 1);
                        new Unit(entryTable[1][1], (byte) 1);
                        new Unit(entryTable[2][1], (byte) 1);
                        new Unit(entryTable[3][1], (byte) 1);
                        slotIds[4] = defaultIds[0];
                    } else {
                        new Unit(entryTable[bossHp][1], (byte) 1);
                        slotIds[bossHp] = defaultIds[bossHp];
                    }

                    // A full save follows.
                    save((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }
}
