package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

// Screen state fields and the static text and data tables used by the game screen.
public final class GameScreen3 extends ScreenBase implements Tickable {

	public boolean hasChanged = false;
    public byte mapId;
    private byte mode;
    /**
     * -1 stands for "nothing selected", and code reading this field needs to check for it before
     * using it as an array index.
     */
    public int selectedIndex = -1; 
    public int currentIndex;
    private int facing = 1; 
    public short posX, posY;
    private short cursorY;
    private short cameraY;
    private int frameCounter2;
    private int baseY;
    private static final int[] defaultPos = {45, 25};
    private static final int[] baseSizes = {30};
    private int[] edgeOffsets = {0, 0, 0, 0};
    /**
     * This is static, so the slot contents are shared by every instance and stay set after a
     * screen is rebuilt. -1 marks an empty slot.
     */
    public static int[] slotIds = {-1, -1, -1, -1, -1};
    public static int[] defaultIds = {0, 0, 0, 0};
    /**
     * -1 means no menu is open.
     */
    public byte currentMenu = -1;
    public static final String[] dialogueLines = {
            "试炼完成啦，回百草谷吧。", "去百草谷口找任长空。", "离开百草谷。", "去东岭查看闹鬼事件是怎么回事。",
            "去村北口找任长空。", "去消灭强盗头子。", "北边的路通向强盗窝，前进吧！", "从村子后面的传送门回到百草谷。", "回家去查看父亲的伤势。", "离开百草谷，往南前行，穿过青云山去往青岭镇。",
            "新同伴加入，继续向东前行，去往青岭镇。", "进入青岭镇！", "去客栈休息，客房在二楼。", "去“天下第一楼”打探消息，就在城的东南边。",
            "从镇东门出去追赶黑衣人。", "上前质问黑衣人。", "再去刚才遇到黑衣人的地方附近寻找线索。", "回到青岭镇。", 
            "再至天下第一楼。", "从青岭镇东边的岔路向东走，前往一众教总部。", "寻找神医治病。", "再寻一众教总部。", 
            "寻找白练瑜下落。", "离开一众教总部。", "阻止白练瑜。"
    };

    /**
     * Each row is {title, description, target name}; inside the description "#r" starts
     * highlighted text and "#f" ends it, and the two markers come in pairs.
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
     * Every row holds exactly three ints. The shown code gives the column meanings no name, so
     * only the row width is a rule here.
     */
    public static final int[][] encounterTable = {
    	{12, 1, 0}, {12, 1, 1}, {14, 0, 0}, {4, 1, 0},{79, 0, 0}, 
    	{12, 5, 2}, {79, 0, 1}, {4, 1, 1}, {0, 0, 1}, {45, 3, 1},
    	{1, 0, 1}, {22, 0, 0}, {63, 0, 0}, {15, 2, 2}, {15, 1, 3}, 
    	{15, 5, 4},         
    	{27, 0, 0}, {24, 3, 2}, {9, 2, 2}, {81, 0, 0}, {80, 0, 1},
    	{10, 0, 2}, {81, 0, 1}, {10, 1, 4}, {9, 3, 4}, {11, 6, 3},
    	{34, 7, 2}, {54, 7, 1}, {61, 3, 0}, {77, 5, 1}, {43, 6, 0},
    	{43, 3, 1}, {18, 3, 0}
    };
    
    public int[][] itemTable = {
    		{13,0,0,3}, {10,0,0,4}, {36,0,0,1}, {1,1,0,1}, {46,1,0,2},
    		{47,1,0,2}, {48,1,0,2}, {49,1,0,2}, {50,1,0,1}
    };

    /**
     * The first three entries are plain names, and the rest are a boss name with a recommended
     * level. Code that indexes this table needs to keep those two groups in mind.
     */
    public static final String[] chapterNames = {"百草谷", "青岭镇", "一众教监狱", "强盗头子  王单龙（推荐等级10级）", "一众教  同命三兄弟（推荐等级20级）", 
    		"傀儡道士  沈不言（推荐等级25级）", "副教主  冯玉娇（推荐等级35级）", "巨型傀儡（推荐等级43级）",  "教主  白练瑜（推荐等级50级）"};
    	/**
    	 * Each row is {name, description}. From row 1 onward the names pair with the owners in
    	 * bossNames and bossNames2, in that order.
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
     * The trailing comments give each row's index, and the rows run in step with itemGuideTable,
     * one row for each of its 15 entries. Adding or removing a row here means adding or removing
     * one there.
     */
    public static  short[][] itemTable2 = {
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
    
    private int cellWidth = 8; 
    private int cellHeight = 8;
    private boolean interactPending = false;
    private ItemSlot selectedItem;

    private int cameraX2 = 0;
    private int selectedIndex2 = 0;
    private int scrollOffset2 = 0;
    private int slotCount = 3;
    private int quantity = 1;
    private short[][] shopItems;
    private short bagItems[][];
    
    private GameState battle;
    public ViewPort camera;
    public ViewPort backNode;
    private Sprite activeEvent = null;
    private MapConstants inventory;
    public MapActor player;
    public MapActor npcs[];
    public MapActor[] npcs2;
    public MapActor objects[];

    /**
     * This is static and shared across instances. While it is nonzero an event is treated as in
     * progress, so any path that sets it needs to clear it again.
     */
    public static byte eventBusy = 0; 
    public static int delayFrames = 10; 

    private int attackCooldown = 0;
    public byte actionType; 
    public byte previousState; 
    public Image frameImage; 
    public Image2D backdrop; 
    private Graphics graphics; 
    private SceneManager uiManager; 
    public boolean autoSpeak = false; 
    public boolean cameraLocked = false;  
    public boolean cameraFollowing = false;
    public int fightState = 0; 
    public short enemyIds[]; 
    public byte enemyLevels[]; 
    private byte cutsceneState = 0; 
    public static int battleCooldown = 0; 
    public int cameraX; 
    public int cameraY2; 

    public float offsetX = 0.0f; 
    public float offsetY = 0.0f; 
    private MapActor targetNpc; 
    private int battleRound = 0; 
    private boolean battleStarted = false; 
    private static final int[] directionIds = {0, 5, 6}; 

    private byte animFrame; 
    private int activeEnemyIndex; 
    private int animTimer = 0; 
    private byte menuIndex = 0;  
    private short category = 0;
    private short damageCounter = 0; 
    private Vector equipmentList = null; 
    private short attackPower = 3; 
    private short defense = 0; 
    private short cursor = 0; 
    private short scrollOffset = 0; 
    private short itemCount = 0; 
    private short[][] itemIndices; 
    private byte moveStep = 4; 
    private byte menuCursor = 0; 
    private byte skillPageStart = 0; 
    private byte charIndex = 0; 
    private byte cursorCol = 0; 
    private boolean autoWalk = false; 
    private byte actionId = 0; 
    /**
     * -1 means no unit is picked. pickedSlot below uses the same sentinel.
     */
    private byte pickedUnit = -1; 
    private byte cursorRow = 0; 
    private byte pickedSlot = -1; 
    private byte rowOffset = 0; 
    private byte itemIndex = 0; 

    /**
     * The order lines up with itemGuideTable rows 1 to 6 (Wang Danlong through Bai Lianyu).
     * Reordering these names breaks that pairing.
     */
    private String[] bossNames = {"王单龙", "李进义", "沈不言", "冯玉娇", "巨型傀儡", "白练瑜"}; 
    /**
     * The order lines up with itemGuideTable rows 7 to 11. Two names here are written differently
     * from the matching guide titles, so code has to look them up by index, not by matching text.
     */
    private String[] bossNames2 = {"赵昆山", "刘匡", "张义乾", "魏清持", "胡虎"}; 
    private byte eventStep = 0; 
    private byte currentWorldIndex = 0; 
    private byte battleStep = 0; 
    public static byte gameState = 0; 
    private byte elementCount = 0; 
    private String currentMapName; 
    private byte roleIndex = 0; 
    private short tileX = 0; 
    private short tileY = 0; 
    private short attackBonus = 0; 
    private byte maxTurns = 5; 
    public static int scrollSpeed;
    public static int scrollTarget;
    public static int lastEventId = -1; 

    private int frameCounter = 0; 
    /**
     * Each row holds four ints. The third column repeats the first value of itemTable2 rows 1 to
     * 10 (10, 13, 16, ..., 64), and the last column is -1 on every row from index 6 on.
     */
    private int[][] monsterTable = {
    		{45, 0, 10, 3}, {46, 1, 13, 2}, {47, 0, 16, 1}, {48, 0, 18, 2}, {49, 3, 19, 2},
            {50, 0, 24, 7}, {97, 2, 53, -1}, {121, 1, 56, -1}, {71, 2, 59, -1}, {78, 2, 62, -1},
            {19, 2, 64, -1}
    };
    
    private int lastFrame; 
    private int bonusCount; 
    private String[] hintTexts;
    public byte[][] cells;
    public byte[][] collisionData; 
    public byte[][] attributeData; 
    private GameEvent effects[]; 
    public static Vector markers; 
    private int lastDamage; 
    private boolean inTransition = false; 
    private boolean blackscreenOn = false; 
    private byte loginCount = 0; 
    private static int[] eventData; 
    private short bossHp; 
    private byte lastDirection = 0;
}
