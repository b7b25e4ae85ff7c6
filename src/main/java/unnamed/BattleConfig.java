/*
 * Runs the battle screen's setup and teardown, and keeps the list of units taking part. start()
 * builds the shared shadow, marker and effect models once. initBattle() then loads the enemy
 * party, chooses a formation, places enemies and heroes on the field with one shadow each, loads
 * the stage background, sets up the camera and resets the battle UI widgets. reset2() undoes a
 * battle: it releases the camera and background, drops non-player units and the enemy array, and
 * restores the shadows and widget offsets. start() must run before either method, because both
 * read the static shadowSprites and battleController.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleConfig extends ScreenBase implements Tickable
{
	/**
	 * Taken from UiManager.getInstance() in initBattle; setStatusText and the widget code use it,
	 * so they need initBattle to have run first.
	 */
	private UiManager scene;
	public GameScreen2 game;
	public Image backgroundImage;
	public boolean loaded = false;
	/**
	 * Fixed capacity of 7, which matches the limit checked in addUnit; only slots below unitCount
	 * are in use.
	 */
	public BattleCharacter[] units;
	public byte unitCount = 0;
	private byte currentSide ;
	public byte phase ;
	public CameraController battleField ;
	private BattleCharacter activeUnit ;
	/**
	 * Allocated once in the constructor and kept across battles.
	 */
	private Vector targets ;
	private byte targetMode ;
	private byte roundState ;
	private byte actionState ;
	private boolean buyMode ;
	private byte skillSlot ;
	private int firstIndex ;
	private int actionIndex ;
	private int itemCount ;
	private byte cursor ;
	private int bossCost = 0;
	private byte frameIndex = 1;
	private ItemEntry activeSkill;
	public SceneModel defeatCamera;
	public short[] levels;
	/**
	 * Replaced with a new 9-slot array at the start of every battle.
	 */
	public short[] cooldowns;
	public byte frontCount;
	private int cityId;
	/**
	 * Row index into formationOffsets for normal battles, or into skillTable for boss battles; it
	 * is -1 when a boss party's leader id is not in skillTable.
	 */
	private byte formation;
	private byte attackRange = 0;
	private byte moveRange = 0;
	/**
	 * One flag per party slot; the four entries match the four heroes that reset2 iterates over.
	 */
	private boolean[] levelUpFlags = new boolean[ 4 ];
	private byte pendingLevelUps = 0;
	private byte frame = 0;
	
	public boolean bossMode = false;
	private boolean ended = false;
	private byte stage = 0;
	private int comboCount = 0;
	private int chargeCount = 0;
	/**
	 * Set back to 12000 by initBattle each battle, together with elapsed, combo and chargeCount.
	 */
	private int timeLimit = 12000;
	private int elapsed = 0;
	private Vector3 cameraFrom;
	private Vector3 cameraTo;
	private int lastTick;
	private int combo = 0;
	private int holdThreshold = 2;
	private boolean finished = false;
	public boolean autoBattle = false;
	private boolean bonusWon = false;
	
	/**
	 * Ten rows of four values; initBattle picks one row at random for non-boss battles.
	 */
	private static final byte[][] formationOffsets =
	{
		{ 0, 1, 2, 7 },
		{ 0, 1, 2, 6 },
		{ 0, 2, 4, 6 },
		{ 0, 2, 4, 8 },
		{ 0, 2, 6, 8 },
		{ 1, 3, 5, 7 },
		{ 1, 2, 6, 8 },
		{ 0, 1, 5, 6 },
		{ 0, 1, 8, 6 },
		{ 0, 1, 8, 7 },
	};

	/**
	 * Column 0 is compared with the first enemy party id in initBattle; the matching row index
	 * becomes the boss formation. Rows do not all have the same length.
	 */
	private static final byte[][] skillTable = 
	{
		{ 10, 7, 0, 2 },
		{ 53, 7, 0, 2 },
		{ 56, 7, 0, 2 },
		{ 59, 1, 7, 4 },
		{ 13, 1, 7, 4 },
		{ 64, 1, 7, 4 },
		{ 16, 1, 7},
		{ 62, 1, 7},
		{ 21, 0, 6, 8  },
	};


	/**
	 * Indexed by hero variant, so a hero whose variant is 3 or more is never placed on the field.
	 */
	private static final float[][] positionOffsets =
	{
		{ 6.0F, 0.0F, 18.0F },
		{ -2.0F, 0.0F, 18.0F },
		{ -10.0F, 0.0F, 18.0F }
	};
public static final	int[][] playerPositions =
	{
		{ 250, 80 },
		{ 272, 96 },
		{ 296, 116 },
		{ 219, 193 },
		{ 170, 201 },
		{ 110, 211 }
	};
	private static final float[][][] pathOffsets =
	{
		{
			{ 4.0F, 0.0F, 8.0F },
			{ -4.0F, 0.0F, 8.0F },
			{ -12.0F, 0.0F, 8.0F }
		},
		{
			{ 1.0F, 0.0F, 0.0F },
			{ -4.0F, 0.0F, 0.0F },
			{ -9.0F, 0.0F, 0.0F }
		}
	};
	
	private static final float[][] slotOffsets = 
	{
		{ 4.0F, 0.0F, -1.0F },
		{ -4.0F, 0.0F, -1.0F },
		{ -12.0F, 0.0F, -1.0F },
		{ 4.0F, 0.0F, -8.0F },
		{ -4.0F, 0.0F, -8.0F },
		{ -12.0F, 0.0F, -8.0F },
		{ 4.0F, 0.0F, -15.0F },
		{ -4.0F, 0.0F, -15.0F },
		{ -12.0F, 0.0F, -15.0F }
	};
public static final	int[][] enemyPositions =
	{
		{ 178, 96 },
		{ 168, 104 },
		{ 182, 144 },
		{ 118, 104 },
		{ 130, 106 },
		{ 136, 140 },
		{ 82, 94 },
		{ 82, 102},
		{ 60, 130 }
	};
	private static final float[][][] cameraKeyframes =
	{
		{
			{ -12.0F, 18.0F, 32.54F },
			{ -0.26F, 0.0F, 0.96F }
		},
		{
			{ -9.0F, 17.0F, 32.78F },
			{ -0.18F, 0.0F, 0.97F }
		},
		{
			{ -7.0F, 16.0F, 32.96F },
			{ -0.09F, 0.0F, 0.98F }
		},
		{
			{ -5.0F, 15.0F, 33.06F },
			{ -0.01F, 0.0F, 0.99F }
		}
	};
	/**
	 * Indexed by the world's stageId; each value, 0 to 3, selects the background image and the
	 * ground texture in loadBackground.
	 */
	private static final byte[] stageTheme =
	{
		1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 2, 2, 0, 3, 3, 3, 1, 1, 0, 3, 3, 2, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1
	};
	
	public static int[][] defaultUnits =
	{
		{ 10, 0 },
		{ 13, 0 },
		{ 16, 0 },
		{ 18, 0 },
		{ 19, 0 },
		{ 24, 0 }
	};
	
	public static int[][] animTable =
	{
		{ 53, 0 },
		{ 56, 0 },
		{ 59, 0 },
		{ 62, 0 },
		{ 64, 0 }
	};
		
	public static int highestPlayerDamage;
	public static int frameCounter;
	public static int totalBattles;
	private BattleCharacter[] enemies;
	private byte playerIndex;
	/**
	 * Four marker models shared by all instances, built by loadBiaoSprites and created inactive.
	 */
	public static SceneModel[] biaoSprites;
	/**
	 * Seven shadow models shared by all instances. Enemies and heroes take them in order through
	 * spriteIndex, so at most seven units can get a shadow.
	 */
	public static SceneModel[] shadowSprites;
	private byte spriteIndex = 0;
	/**
	 * Holds the 19 effect models built by loadEffects; initBattle turns rendering off for all of
	 * them.
	 */
	public static Formation battleController;
	private boolean canAct = false;
	private int[][] damageTable =
	{
		{ 15, 5, 47, 58, 69, 26 },
		{ 68, 47, 57, 6, 24, 15 },
		{ 9, 9, 37, 63, 63, 37, 29, 41, 69, 69, 42, 14, 14 }
	};
	private int[][] defenseTable =
	{
		{ -116, -87, -124, -68, -96, -63 },
		{ -85, -63, -118, -98, -121, -69 },
		{ -108, -78, -63, -78, -108, -116, -85, -130, -116, -86, -71, -86, -116 }
	};
	
	private static short[] frameIds = { 17, 16, 15, 14, 13, 12 };

	private static final int[][] spawnTable =
	{
		{ 25, 132 },
		{ 27, 137 },
		{ 28, 105, 117 },
		{ 30, 14 },

		{ 32, 7 },   
		{ 33, 12 },           
		{ 36, 31 },
		{ 37, 0 },
		{ 38, 26 },
		{ 40, 139, 91 },    
		{ 41, 36 },

		{ 42, 122 },
		{ 44, 69 },
		{ 45, 48 },

		{ 46, 62 },
		{ 47, 43 },
		{ 48, 21 },

		{ 51, 89 },
		{ 52, 33 },
	};
     /**
      * Column 0 of each row repeats ids that appear in defaultUnits and animTable; the other
      * entries are frame numbers.
      */
     public static int[][] frameTable =
     {
             {
                     10, 109, 121, 133, 1, 13, 25, 73, 85, 97, 37, 49, 61
             },
             {
                     13, 111, 123, 135, 3, 15, 27, 75, 87, 99, 39, 51, 63
             }, 
             {
                     16, 112, 124, 136, 4, 16, 28, 76, 88, 100, 40, 52, 64
             }, 
             {
                     18, 114, 126, 138, 6, 18, 30, 78, 90, 102, 42, 54, 66
             }, 
             {
                     19, 116, 128, 140, 8, 20, 32, 80, 92, 104, 44, 56, 68
             }, 
             {
                     24, 118, 130, 142, 10, 22, 34, 82, 94, 106, 46, 58, 70
             },
             {
                     53, 110, 122, 134, 2, 14, 26, 74, 86, 98, 38, 50, 62
             },
             {
                     56, 113, 137, 17, 89, 53, 65, 113, 137, 17, 89, 53, 65
             },
             { 
            		 59, 125, 5, 29, 77, 41, 101, 125, 5, 29, 77, 41, 101
             },
             {
            		 62, 114, 126, 138, 6, 18, 30, 78, 90, 102, 42, 54
             },
             {
            		 64, 116, 128, 140, 8, 20, 32, 80, 92, 104, 44, 56, 68
             },
             {
            		 67, 142, 10, 94, 106, 46, 58, 142, 10, 94, 106, 46, 58
             },
             {
            		 68, 118, 130, 22, 34, 82, 70, 118, 130, 22, 34, 82, 70
             },
             {
            		 69, 119, 11, 83, 47, 131, 23, 95, 59, 143, 35, 107, 71
             },
     };

	private Animation primaryAnimation;
	private Animation secondaryAnimation;
	private int bonusIndex = -1;
	private int bonusState;
	private int bonusX;
	private int bonusY;
	private int bonusStep;
	private int bonusLimit;
	private int[][] bonusTable;
	private int bonusTotal;
	private boolean isDirty = false;
	private int fallCursor = 0;
	private int fallScroll = 0;
	private int maxActions = 3;
	private int fallCount = 0;
	private int healTotal = 0;
	private int lastDamage = 0;
	private int lastHealing = 0;
	private int minUnits = 3;
	private short[][] shopItems;
	/**
	 * Allocates only the level array, the seven unit slots and the target vector; models, camera
	 * and scene are set up later by start and initBattle.
	 */
	public BattleConfig(GameScreen2 game)
	{
		this.game = game;
		levels = new short[ 9 ];
		units = new BattleCharacter[ 7 ];
		targets = new Vector();
		
	}

	/**
	 * Undoes a battle so the next initBattle starts clean. Player units (kind 0) stay in the list
	 * and return to action state 0; every other unit is removed.
	 */
	public final void reset2()
	{
		autoBattle = false;
		bonusWon = false;
		if(game.messageList != null){
			game.messageList.removeAllElements();
			game.messageList = null;
		}
		if(GameScreen2.heroes != null){
			for (int i = 0; i < 4; i++){
				// Assumes exactly four heroes when the array exists.
				GameScreen2.heroes[i].removeAllEffects();
				GameScreen2.heroes[i].removeEffect(17);
			}
		}
		if(defeatCamera != null)
		{
			defeatCamera.releaseMemory();
			defeatCamera = null;
		}
		if(battleField != null){
			battleField.releaseMemory();
			battleField=null;
		}
		if(units != null)
		{
			for (int i = 0; i < unitCount; i++) {
				units[i].targetId = -1;
				if (units[i].kind == 0) {
					// A player unit whose stat slot 0 is 0 is raised to 1 before it leaves the
					// battle.
					if (units[i].currentStats[0] == 0){
						units[i].currentStats[0]=(short) (units[i].currentStats[0]+1);
					}
					units[i].setActionState((byte) 0, (byte) 1, (byte) 0, true);
				} else {
					// removeUnit shifts the later units down one slot and lowers unitCount, so i--
					// makes the loop look at the unit that moved into this slot. For example, with
					// units [P, E, P] the E at index 1 is removed, the P moves to index 1, and it
					// is checked next.
					removeUnit(units[i].getSpriteId());
					i--;
				}
			}
		}

		if(enemies != null){
			for(int i = 0; i < enemies.length; ++i){
				if(enemies[i] != null){
					// Each enemy's model is updated once more before the reference is dropped.
					enemies[i].updateModel();
					enemies[i] = null;
				}
			}
			enemies = null;
		}
		if(backgroundImage !=null)
		{
			backgroundImage=null;
		}
		// Needs start() to have built shadowSprites, or this throws. Shadows are shown again at
		// the 0.6 scale that loadShadowSprites uses.
		for(int i =0;i<shadowSprites.length;i++)
		{
			shadowSprites[i].showMeshes();
			shadowSprites[i].scale.set(0.6f,0.6f,0.6f);
			shadowSprites[i].updateNode();
		}
		loaded= false;
		if(scene!=null)
		{
			// Resets the horizontal offsets of the animated controls ba0 to ba6; initBattle does
			// the same reset.
			for (int i = 0; i < 7; i++)
			{
				((AnimatedSprite) this.scene.getWidget("battle").getControl("ba"+i)).offsetX=0;
				((AnimatedSprite) this.scene.getWidget("battle").getControl("ba"+i)).offset=0;
			}
		}
		System.gc();
	}

	/**
	 * Must run after start(), because it uses shadowSprites and battleController. It raises
	 * GameScreen's progress floor and target in steps (60, 80, 90, 100) as each stage finishes,
	 * and it always returns true.
	 */
	public final boolean initBattle()
	{
		GameScreen.progressTarget = 60;
		this.bonusIndex = -1;
		loaded = false;
		// A positive partyFlag marks a boss battle. The formation is the last skillTable row whose
		// first entry equals the leader's id; it stays -1 when no row matches.
		if (this.game.world2.partyFlag > 0)
		{
			bossMode = true;
			formation = -1;
			for (int i = 0; i < skillTable.length; i++)
			{
				if (game.world2.partyIds[0] == skillTable[i][0])
				{
					formation = (byte) i;
				}
			}
		}
		else
		{
			bossMode = false;
			formation = (byte) randomIndex(formationOffsets.length);
		}
		this.cooldowns = null;
		this.cooldowns = new short[ 9 ];
		spriteIndex = 0;
		this.enemies = null;
		this.playerIndex = 0;
		// Each enemy gets its array index as its battlePosition, whether or not it is placed.
		this.enemies = new BattleCharacter[ game.world2.partyIds.length ];
		for (int i = 0; i < this.enemies.length; i++)
		{
			this.enemies[i] = new BattleCharacter();
			this.enemies[i].load(game.world2.partyIds[i], game.world2.partyLevels[i]);
			this.enemies[i].battlePosition = this.playerIndex;
			this.playerIndex++;
			// in a boss battle without a known formation only the leader is placed on the field
			if (!bossMode || this.formation != -1 || i == 0)
			{
				placeUnit(this.enemies[i], this.enemies[i].variant);
				this.enemies[i].refreshModel();
				// The shadow is given the model's own position object, not a copy, so the shadow
				// follows the enemy as it moves; targetId records which shadow it is.
				this.shadowSprites[this.spriteIndex].position = this.enemies[i].model.position;
				this.shadowSprites[this.spriteIndex].active = true;
				this.shadowSprites[this.spriteIndex].updateNode();
				this.enemies[i].targetId = this.spriteIndex;
				this.spriteIndex++;
			}

		}
		GameScreen.progressTarget = 80;
		if (GameScreen.progress < 60)
			GameScreen.progress = 60;
		// Only a three-member party can switch autoBattle on, and only for the four exact id
		// triples below. Parties of any other size keep the value that reset2 set.
		if(game.world2.partyIds.length==3){
			if (game.world2.partyIds[0] == 13 && game.world2.partyIds[1] == 14 && game.world2.partyIds[2] == 15)
			{
				autoBattle = true;
			}
			else if (game.world2.partyIds[0] == 21 && game.world2.partyIds[1] == 22 && game.world2.partyIds[2] == 23)
			{
				 autoBattle = true;
			}
			else if (game.world2.partyIds[0] == 64 && game.world2.partyIds[1] == 65 && game.world2.partyIds[2] == 66)
			{
				 autoBattle = true;
			}
			else if (game.world2.partyIds[0] == 59 && game.world2.partyIds[1] == 60 && game.world2.partyIds[2] == 61)
			{
				 autoBattle = true;
			}
			else{
				autoBattle = false;
			}
		}
		this.loadBackground();//加载战场背景
		GameScreen.progressTarget = 90;
		if (GameScreen.progress < 80)
			GameScreen.progress = 80;
		this.currentSide = -1;
		this.setPhase((byte) 0);
		this.scene = UiManager.getInstance();
		this.scene.hideAll();
		this.scene.setWidgetVisible("battle", true);
		// On the st7 to st9 controls, the first child layer hides its st1, st3 and st8 to st17
		// entries.
		for (int i = 7; i < 10; i++)
		{
			LayerItem layer = this.scene.getWidget("battle").getControl("st" + i).getChild(0);
			layer.setActive("st1", false);
			layer.setActive("st3", false);
			for (int j = 8; j < 18; j++)
			{
				layer.setActive("st" + j, false);
			}
		}
		// Heroes take shadow slots after the placed enemies. Every hero except the first is turned
		// by pi around the y axis, and the model's position is set from positionOffsets for its
		// variant.
		for (int i = 0; i < GameScreen2.heroes.length; i++)
		{
			if (GameScreen2.heroes[i].present && GameScreen2.heroes[i].variant < positionOffsets.length)
			{
			  if(i!=0)  GameScreen2.heroes[i].model.node.setOrientation(3.1415927f, 0.0f, 1.0f, 0.0f);
				GameScreen2.heroes[i].model.setVisible(true);
				GameScreen2.heroes[i].model.node.setAlphaFactor(1.0F);
				GameScreen2.heroes[i].refreshModel();
				GameScreen2.heroes[i].model.position.set(positionOffsets[GameScreen2.heroes[i].variant]);
				GameScreen2.heroes[i].model.refreshModel();
				shadowSprites[spriteIndex].position = GameScreen2.heroes[i].model.position;
				shadowSprites[spriteIndex].active = true;
				shadowSprites[spriteIndex].updateNode();
				GameScreen2.heroes[i].targetId = spriteIndex;
				spriteIndex++;
			}
		}
		GameScreen.progressTarget = 100;
		if (GameScreen.progress < 90)
			GameScreen.progress = 90;
				for (int i = 0; i < 19; i++)
				{
					battleController.children[i].node.setRenderingEnable(false);
				}
		// The camera must be set up after the enemies exist, because boss mode anchors it on
		// enemies[0].
		setupCamera();
		this.game.refreshLayout();
		this.recalcWeights();
		
		this.chargeCount = 0;
		this.elapsed = 0;
		this.timeLimit = 12000;
		this.combo = 0;
		finished = false;
		if(scene!=null)
		{
			for (int i = 0; i < 7; i++)
			{
				((AnimatedSprite) this.scene.getWidget("battle").getControl("ba"+i)).offsetX=0;
				((AnimatedSprite) this.scene.getWidget("battle").getControl("ba"+i)).offset=0;
			}
		}
		// Clears the status line. The msgwarm panel then starts with ta0, st0 and st1 visible and
		// the rest hidden, and the battle screen's st15 is hidden.
		this.setStatusText("");
		((Widget) this.scene.getWidget("msgwarm").getControl("ta1")).visible = false;
		((Widget)this.scene.getWidget("msgwarm").getControl("ta0")).visible=true;
		((Widget)this.scene.getWidget("msgwarm").getControl("st0")).visible=true;
		((Widget) this.scene.getWidget("msgwarm").getControl("st1")).visible = true;
		((Widget) this.scene.getWidget("msgwarm").getControl("st2")).visible = false;
		((Widget) this.scene.getWidget("msgwarm").getControl("st3")).visible = false;
		((Widget) this.scene.getWidget("msgwarm").getControl("st4")).visible = false;
		((Widget) this.scene.getWidget("msgwarm").getControl("ba0")).visible = false;
		((Widget) this.scene.getWidget("battle").getControl("st15")).visible=false;
		return true;
	}
	/**
	 * stageTheme[stageId] indexes both the image name array and the texture name array, so every
	 * theme value needs an entry in each. It always returns true.
	 */
	private boolean loadBackground()
	{
		byte stageIndex = game.world2.stageId;
		this.backgroundImage = loadImage ((byte) 1, (new String[]{"sanlin", "sanlin", "tingyuan", "xiejiao"})[stageTheme[stageIndex]]);
		short[] ids = {17};
		String[][] names = {{"001_128X128"}, {"001_128X128"}, {"003"}, {"004"}};
		defeatCamera = new SceneModel();
		defeatCamera.applyModel("CJ", ids, names[stageTheme[stageIndex]], 68);
		defeatCamera.position.set(0.0f, -3.0f, 10.0f);
		defeatCamera.scale.set(3.0f, 1.0f, 3.0f);
		defeatCamera.updateNode();
		return true;
	}

	/**
	 * Build order for the shared models: markers, shadows, then effects. The result of loadEffects
	 * is not checked here.
	 */
	public final void start()
	{
		this.loadBiaoSprites();
		this.loadShadowSprites();
		this.loadEffects();
	}
	
	private boolean loadBiaoSprites()
	{
		if (biaoSprites == null)
		{
			biaoSprites = new SceneModel[ 4 ];
		}
		
		short[] ids = {17};
		String[] names = {"biao_64X64"};
		for (int i = 0; i < 4; i++)
		{
			biaoSprites[ i ] = new SceneModel();
			biaoSprites[ i ].applyModel("biao", ids, names, 64 );
			biaoSprites[ i ].active = false;
			biaoSprites[ i ].updateNode();
		}
		return true;
	}
	
	private boolean loadShadowSprites()
	{
		// Replaces all seven shadow models on every call, even when the array already exists.
		spriteIndex = 0;
		if (shadowSprites == null)
		{
			shadowSprites = new SceneModel[ 7 ];
		}
		short[] ids = {17};
		String[] names = {"yinying_16X16_RGBA"};
		for (int i = 0; i < 7; i++)
		{
			shadowSprites[ i ] = new SceneModel();
			shadowSprites[ i ].applyModel("ps", ids, names, 64);
			shadowSprites[ i].scale.set(0.6F, 0.6F, 0.6F);
			shadowSprites[i].node.setRenderingEnable(true);
			shadowSprites[i].active = false;
		}
		return true;
	}

	/**
	 * Each of the 19 effect models comes from the script named prefixes[3] + "eff" + i. Row 0
	 * holds the model name, row 1 the Integer ids, and row 2+k the k-th texture name. The method
	 * stops and returns false at the first script that fails to load.
	 */
	private boolean loadEffects()
	{
		battleController = new Formation();
		battleController.children = new SceneModel[ 19 ];
		for (int i = 0; i < 19; i++)
		{
			battleController.children[ i ] = new SceneModel();
			String name =prefixes [3]+"eff"+i;
			ScriptData script = ScriptData.getInstance();
			Object[][] data = null;
			if (script.load(name, "cwa"))
			{
				data = script.copyTable();
				// The table is copied before reset() so that the script instance can be reused for
				// the next effect.
				script.reset();
			}
			else
			{
				return false;
			}

			short[] ids =  new short[data[1].length];
			for ( int i1 = 0; i1 < data[1].length; i1++)
			{
				ids[i1] = ((Integer) (data[1][i1])).shortValue();
			}
			
			String[] names = new String[ids.length];
			for ( int i1 = 0; i1 < ids.length; i1++)
			{
				names[i1] = (String) (data[2 + i1][0]);
			}
			battleController.children[ i ].applyModel((String) (data[0][0]), ids, names, 64);
		}
		return true;
	}

	/**
	 * Returns false and leaves the camera unchanged when no unit is active. Otherwise it switches
	 * the camera to mode 2, following that unit's model.
	 */
	private boolean setupLeadCamera()
	{
		if  (this.activeUnit == null)
			return false;
		battleField.anchor = this.activeUnit.model;
		battleField.setMode((byte) 2);
		battleField.angle = 20.0F;
		battleField.heightOffset = 25;
		battleField.baseHeading = 15;
		return true;
	}

	/**
	 * The controller is created only once and switched to mode 3 for boss battles or mode 1
	 * otherwise. It then gets 35 keyframes of five floats each.
	 */
	private void setupCamera()
	{
		if (this.battleField == null)
		{
			if (bossMode)
			{
				this.battleField = new CameraController((byte) 3);
			}
			else
			{
				battleField = new CameraController((byte) 1);	
			}
		}
		else if (bossMode)
		{
			this.battleField.setMode((byte) 3);
		}
		else
		{
			this.battleField.setMode((byte) 1);
		}
		this.battleField.duration = 50;
		float[][] keyframes = new float[35][5];
		for (int i = 0; i < 15; i++)
		{
			keyframes[ i ][ 0 ] = -5.0F;
			keyframes[ i ][ 1 ] = 20.0F;
			// The first 15 keyframes move forward in steps of 2: i=0 gives 33-2=31, and i=14 gives
			// 33-30=3.
			keyframes[ i ][ 2 ] = 33 - (i + 1) * 2;
			keyframes[ i ][ 3 ] = 0.0F;
			keyframes[ i ][ 4 ] = 40.0F;
		}
		for (int i = 15; i < keyframes.length; i++)
		{
			keyframes[ i ][ 0 ] = -30.0F;
			keyframes[ i ][ 1 ] = 25.0F;
			keyframes[ i ][ 2 ] = 5.0F;
			keyframes[ i ][ 3 ] = 5.0F;
			keyframes[ i ][ 4 ] = 50.0F;
		}
		// Only the first of the constant keyframes gets this different fourth value; the rest keep
		// 5.
		keyframes[ 15][3] = -160.0f;
		this.battleField.start(keyframes);
		if (this.bossMode)
		{
			this.battleField.anchor = this.enemies[ 0 ].model;
		}
	}

	/**
	 * Switches the camera to mode 0 between two fixed points over 30 steps, creating the
	 * controller if it does not exist yet.
	 */
	private void setupCameraPath()
	{
		if (this.battleField == null)
		{
			this.battleField = new CameraController((byte) 0);
		}
		else
		{
			this.battleField.setMode((byte) 0);
		}
		
		cameraFrom = new Vector3(-36.2529f, 19.0f, -2.5094266f);
		cameraTo = new Vector3(-0.99994075f, 0.0f, -0.010882456f);
		this.battleField.setCameraPoints(cameraFrom, cameraTo);
		this.battleField.duration = 30;
	}
	
	public final void setStatusText(String text)
	{
		this.scene.getWidget("battle").getControl("st2").setText(text);
	}

	/**
	 * Rejects a unit when all 7 slots are full, or when a unit with the same sprite id is already
	 * listed, and shows a message in either case. Because duplicates are refused, removeUnit can
	 * stop at the first match.
	 */
	public final boolean addUnit(BattleCharacter unit)
	{
		if (this.unitCount == 7)
		{
			showMessage(null, "场上角色不能超过7人！");
			return false;
		}
		if (findUnit(unit.getSpriteId ()) != null)
		{
			showMessage(null, "这个角色已经在队列中！");
			return false;
		}
		this.units[ this.unitCount ] = unit;
		this.unitCount+=1;
		return true;
	}

	/**
	 * Linear search on sprite id among the first unitCount slots; returns null when nothing
	 * matches or the array is missing.
	 */
	public final BattleCharacter findUnit(short id)
	{
		if (this.units == null)
		{
			return null;
		}
		for (int i = 0; i < this.unitCount; i++)
		{
			if (this.units[ i ].getSpriteId() == id)
			{
				return this.units[ i ];
			}
		}
		return null;
	}

	/**
	 * Closes the gap by shifting later units down one slot and nulling the old last slot; an id
	 * that is not present leaves the list unchanged.
	 */
	public final void removeUnit(short id)
	{
		for (int i = 0; i < this.unitCount; i++)
		{
			if (this.units[ i ].getSpriteId() == id)
			{
				int i1;
				for (i1 = i; i1 < this.unitCount - 1; i1++)
				{
					this.units[ i1 ] = this.units[ i1 + 1 ];
				}
				this.units[ i1 ] = null;
				this.unitCount-=1;
				return ;
			}
		}
	}

}
