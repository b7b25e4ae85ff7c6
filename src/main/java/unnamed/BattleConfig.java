/*
 * Runs the battle screen's setup and teardown, and keeps the list of units taking part. start()
 * builds the shared shadow, marker and effect models once. initBattle() then loads the enemy
 * party, chooses a formation, places enemies and heroes on the field with one shadow each, loads
 * the stage background, sets up the camera and resets the battle UI widgets. clearBattle() undoes a
 * battle: it releases the camera and background, drops non-player units and the enemy array, and
 * restores the shadows and widget offsets. start() must run before either method, because both
 * read the static shadowSprites and battleController.
 *
 * Runs a turn-based battle screen as a phase machine: setPhase(byte) switches on a phase number,
 * rearranges the shared widgets, 3D markers and unit models for that phase, and stores the number
 * in phase only at the end. By what each case does, 1 moves to the next unit, 2 opens the command
 * menu, 3 and 4 fill the four-row list with skills or items, 5 places the target marker, 6 starts
 * the chosen action, and 7 to 11 build the victory, defeat, flee, boss-gold and shop screens.
 * Fields such as skillSlot, itemIndex, targets and targetCursor are written in earlier phases and
 * read in later ones. activeUnit has to be set before phases 2, 3, 5 and 6.
 *
 * Runs a turn-based battle as a per-tick state machine driven by the byte field phase. stepBattle
 * is called once per tick with the elapsed time, and it moves through twelve phases. In phase 1
 * every unit's gauge fills until one unit acts. In phases 2 to 5 a command, skill, item and target
 * are chosen, by menu keys for player units (kind 0) or by random rolls for enemies (kind 1).
 * Phase 6 plays and resolves the action, and phases 7 to 10 handle victory, defeat, fleeing and
 * gold tosses. Every phase shares activeUnit, skillSlot and the named widgets of uiManager, and
 * every tick ends by updating each unit's view, the pop-up numbers and camera.
 *
 * Runs the battle rules for a party against enemies: it decides which actions and skills a unit
 * may use, gathers and orders legal targets, places heroes and enemies into slots, splits turn
 * weights among heroes, and resolves one attack or skill against one target. Heroes (kind 0) use
 * six slots recorded in heroSlots; slots 0–2 are added to the battle and 3–5 are removed from it.
 * Enemies (kind 1) use a nine-slot grid recorded in enemySlots, where slot s+3 stands behind slot
 * s. Both arrays hold a unit's sprite id, with 0 meaning empty. collectCandidates and performSkill
 * read activeUnit, skillSlot, itemIndex, activeItem and targetMode, so these must be set before
 * either is called.
 *
 * Chooses the targets of a battle action and then applies that action. The action is a skill when
 * skillSlot is set, an item when itemIndex is set, and a plain attack otherwise. Candidates are
 * placed in the targets Vector first. selectTargets narrows them automatically, while
 * updateTargetChoice and handleSelectionInput narrow them from key presses and place the
 * markerSprites. Both paths end by setting phase 6. resolveAction then reads the same
 * activeUnit, skillSlot, itemIndex and targets to heal, damage or change each remaining unit.
 * targetCursor is shared as the selection cursor and as the scan index.
 *
 * Fills the UI manager's widgets for a hero level-up comparison, a battle hand-off between two
 * enemy slots, a dropped-equipment list and a scrolling shop, and it routes key presses to
 * whichever popup is showing. The shop runs on four int fields: shopCursor is the selected row,
 * shopScroll is the first visible row, shopCount is the row count and shopPageSize is the page
 * size.
 * initShop must run before refreshShop or handleInput, because both of them read shopItems and
 * activeItem. handleInput checks the smspoint popup first, then msgyn, then msgwarm, and only
 * then the shop, so a visible popup takes every key.
 *
 * Runs part of a battle screen. It checks which side still has living actors and picks the next
 * phase, and it steps a round-counter widget through offset layouts. After a win it works out a
 * party power total and random item rewards, and it fires battleController cues at set animation
 * frames of the acting unit. The methods share the actor array, the current action (activeUnit,
 * skillSlot, itemIndex, targets), the round counters (roundStep, commandIndex) and the reward
 * fields (drop, selectedDrop, rewards). dispatchActorEvent must be called on every frame while
 * activeUnit animates, because most cues fire once on an exact frame and then repeat on each later
 * frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;

public final class BattleConfig extends InputController implements GameTables
{
	/**
	 * Taken from UiManager.getInstance() in initBattle; setStatusText and the widget code use it,
	 * so they need initBattle to have run first.
	 * UI tree that every phase reaches into by widget name ("battle", "choiceskill", "gamewin",
	 * "gamelose", "msggold") and control name ("st" plus an index).
	 */
	private UiManager uiManager;
	/**
	 * Supplies the four heroes, the floating-number display and the SMS purchase state read in
	 * phases 8 and 10.
	 */
	public GameState game;
	public Image backgroundImage;
	/**
	 * Set to true the first time a character-19 or character-68 unit's periodic effect applies
	 * state 19, and never cleared in this method.
	 */
	public boolean buffShown = false;
	/**
	 * Fixed capacity of 7, which matches the limit checked in addUnit; only slots below unitCount
	 * are in use.
	 * Every combatant on both sides; only the first unitCount entries are scanned. kind 0 is a
	 * hero and kind 1 an enemy, and actionState 1 marks a fallen unit.
	 */
	public BattleCharacter[] units;
	public byte unitCount = 0;
	/**
	 * Index into units during the phase-1 scan; when a unit gets a turn, the loop breaks and
	 * leaves the index on that unit.
	 */
	// 轮到行动的单位序号，循环于 0..unitCount-1
	private byte turnIndex ;
	/**
	 * Selects the branch of stepBattle run on each tick and is changed only through setPhase in
	 * the code shown.
	 */
	public byte phase ;
	/**
	 * Supplies the intro-finished flag, the heightOffset value that times skill playback, and
	 * camera attachment and shake offsets; updateView is called on it at the end of every tick.
	 */
	public CameraController camera ;
	/**
	 * The unit whose turn is being handled from phase 2 through phase 6; it is assigned on every
	 * pass of the phase-1 loop.
	 * The acting unit: the attacker in performSkill and the skill owner in collectCandidates.
	 * Unit whose action is being chosen or resolved; resolveAction does nothing while it is null,
	 * but the selection methods read it without a check.
	 * The unit whose current animation frame drives dispatchActorEvent. Its characterId picks the
	 * branch of cues.
	 */
	private BattleCharacter activeUnit ;
	/**
	 * Allocated once in the constructor and kept across battles.
	 * BattleCharacter candidates, cleared and refilled by collectCandidates each time phase 5
	 * runs; phase 6 may replace its contents with a single interceptor.
	 * Receives the output of collectCandidates, which appends to it without clearing it first.
	 * Candidate units; every selection path shrinks this to the final targets before phase 6, and
	 * resolveAction walks whatever remains.
	 * The first element is passed as the second unit to battleController.configure during a plain
	 * attack.
	 */
	private Vector targets ;
	/**
	 * Read by phase 5: 1 takes actionState as the target index, 0 preselects the target whose
	 * characterId matches the acting unit; setTargetMode writes it.
	 * The kind (0 or 1) whose units collectCandidates may pick.
	 * Picks the selection branch: 0 uses weighted or area picks in selectTargets, any other value
	 * uses the per-skill rules there, and 1 also lets a kind-0 actor remember its cursor.
	 */
	private byte targetMode ;
	/**
	 * Index into targets of the highlighted target; setTargetMode resets it to 0, and phase 5 keeps
	 * the old value when neither targetMode rule applies.
	 * Index into targets: the cursor moved by the arrow keys, and also the loop index reused by
	 * the scans in selectTargets.
	 */
	private byte targetCursor ;
	/**
	 * Set to the confirmed cursor position in handleSelectionInput when targetMode is 1 and the
	 * actor is kind 0.
	 */
	private byte lastTarget ;
	/**
	 * True once a gold toss is paid in phase 10, which sends phase 6 into the gold-damage branch
	 * instead of normal action playback; backing out of the gold menu clears it.
	 */
	private boolean goldTossPaid ;
	/**
	 * Chosen skill slot from 0 to 3, or -1 for a plain action with no skill; phase 6 starts
	 * animation state 4 + skillSlot from it.
	 * Skill slot of activeUnit being used, or -1; it takes precedence over itemIndex everywhere
	 * below.
	 * Selects a cue set from 0 to 3 in dispatchActorEvent. A value of -1, together with itemIndex
	 * at -1, marks the plain-attack path for characters 1 and 2.
	 */
	private byte skillSlot ;
	/**
	 * First item index shown in the four-row item window; itemIndex is the selected item, so its
	 * row is itemIndex - firstIndex.
	 */
	private int firstIndex ;
	/**
	 * Selected item index, -1 when none; reset in phase 2 and set to 0 by phase 4 only when there
	 * is at least one item.
	 * -1 when no item is used; otherwise collectCandidates filters targets by activeItem.
	 * Position of the used item in Hero.items, or -1 for no item; resolveAction removes that
	 * entry when the item count reaches zero.
	 */
	private int itemIndex ;
	/**
	 * Item count captured in phase 2 and used by phase 4 to blank rows past the end of the list.
	 */
	private int itemCount ;
	/**
	 * Highlighted command in the phase-2 menu, from 0 to 5, wrapping at both ends.
	 * Used by the final round-display step. It picks image 11 - commandIndex for "st7" and sets
	 * where the roundImages rotation starts.
	 */
	private byte commandIndex ;
	/**
	 * Gold needed for the instant boss kill, recomputed from enemy stat 0 every time phase 10
	 * runs.
	 */
	private int bossCost = 0;
	/**
	 * Column of pathOffsets used for the acting unit's position in phase 6; it must stay within 0
	 * to 2, the length of each row.
	 * Derived from the chosen target's battleSlot reduced below 3, or 1 when several targets are
	 * chosen.
	 */
	private byte pathColumn = 1;
	/**
	 * Reused entry that is repointed with setIndex to the highlighted item; the phase-4 confirm
	 * reads its target type from stat 2.
	 * Item data read through getStat when itemIndex is set: stat 2 picks the item behaviour and
	 * stats 3 to 6 give its area and amounts.
	 * Item entry for the selected shop row. initShop creates it once, and after that it is only
	 * re-pointed with setIndex, so handleInput can read its stats, price and name.
	 */
	private ItemEntry activeItem;
	public SceneModel groundModel;
	/**
	 * Hero slot to sprite id, 0 when empty. The id is one more than the hero's index in
	 * GameState.heroes, as placeUnit's swap shows.
	 */
	public short[] heroSlots;
	/**
	 * Replaced with a new 9-slot array at the start of every battle.
	 * Enemy grid slot to sprite id, 0 when empty. Nine entries, indexed by an enemy's battleSlot.
	 * Besides its own use, phase 6 treats it as a slot occupancy table while scattering enemies:
	 * an entry counts as taken while it is nonzero.
	 * Indexed by a unit's battleSlot and set to 0 whenever a unit is taken off the field by removal
	 * or summon swap.
	 * Maps a battle slot to the id of the unit standing there, 0 meaning empty; area selection
	 * reads slot + 3 and slot + 6 from it.
	 */
	public short[] enemySlots;
	public byte frontCount;
	/**
	 * Passed to each hero's gainExperience after victory to decide who levels up.
	 */
	private int expGain;
	/**
	 * Row index into formationSlots for normal battles, or into bossFormations for boss battles; it
	 * is -1 when a boss party's leader id is not in bossFormations.
	 */
	private byte formation;
	/**
	 * Counts the heals performed by the character-2 heal below and stops them once the count
	 * reaches that skill's power; nothing here resets it.
	 */
	private byte healCount = 0;
	/**
	 * Cycles 0, 1, 2, 0 on each ready tick of a character-19 or character-68 unit, so that unit's
	 * periodic effect fires on every third such tick.
	 */
	private byte buffCycle = 0;
	/**
	 * One flag per party slot; the four entries match the four heroes that clearBattle iterates
	 * over.
	 * One flag per hero, set after victory when gainExperience reports a level-up; the upgrade
	 * screens walk these flags in index order.
	 */
	private boolean[] levelUpFlags = new boolean[ 4 ];
	private byte pendingLevelUps = 0;
	/**
	 * Next hero index from which the level-up scan resumes; it is advanced past each shown hero.
	 */
	private byte levelUpHero = 0;
	
	/**
	 * Enables command 5 (the gold toss) in the phase-2 menu; otherwise that command only shows a
	 * message.
	 */
	// 是否为BOSS战
	public boolean bossMode = false;
	/**
	 * Chooses the escape animation in phase 9; when false, phase 9 only waits for a confirm and
	 * returns to phase 1.
	 * Set by phase 9: true when the flee succeeds, false when a boss fight blocks it.
	 */
	private boolean fled = false;
	/**
	 * Sub-step counter for the victory and flee sequences, used as the row index into
	 * cameraKeyframes for steps 0 to 3.
	 */
	private byte sequenceStep = 0;
	private int skill87Checks = 0;
	/**
	 * Decremented by the tick length in phase 1 while it is positive, so it can end a little below
	 * zero.
	 */
	private int skillCooldown = 0;
	/**
	 * Set back to 12000 by initBattle each battle, together with bossSwaps, roundStep and
	 * skillCooldown.
	 * Starts at 12000 and counts down by the tick length in phase 1; a character-73 unit's turn
	 * sets it back to 12000.
	 * isSkillUsable allows skill 106 only once this reaches 0 or less.
	 */
	private int timeLimit = 12000;
	/**
	 * Scales the attack of character-24 attackers in performSkill.
	 */
	private int bossSwaps = 0;
	/**
	 * Reused vectors filled from cameraKeyframes and handed to camera.attach at each victory
	 * or flee step.
	 */
	private Vector3 cameraFrom;
	private Vector3 cameraTo;
	/**
	 * Sum of the weights that recalcWeights hands out.
	 * Passed to roll as the range for the weighted target picks in selectTargets.
	 */
	private int weightTotal;
	/**
	 * Must exceed roundSteps before the phase-2 cursor can move again, and is reset to 0 after
	 * each move, which limits how fast a held key moves the cursor.
	 * Counts the steps of updateRoundDisplay. Once it passes roundSteps, further calls change
	 * nothing.
	 */
	private int roundStep = 0;
	/**
	 * The number of stepping calls before the final layout. The final step reads row
	 * roundOffsetX[roundSteps], so this value must stay below the row count of 3. With 2, rows 0
	 * and 1 are used for stepping and row 2 for the final layout.
	 */
	private int roundSteps = 2;
	/**
	 * Set to false when the phase-2 cursor moves up and to true when it moves down.
	 * When set, updateRoundDisplay walks the offset rows in reverse order.
	 */
	private boolean roundReversed = false;
	public boolean sharedDamage = false;
	/**
	 * While set, resolveAction restores the skin of the next target it handles and moves that
	 * unit's shadow sprite to it, then clears the flag, so this happens to one target only.
	 */
	private boolean bonusWon = false;
	
	/**
	 * Ten rows of four values; initBattle picks one row at random for non-boss battles.
	 * Each row lists four enemy grid slots; placeUnit picks one column at random for an enemy when
	 * not in boss mode.
	 */
	private static final byte[][] formationSlots =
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
	 * In boss mode placeUnit walks a row from the second column onward, so the first column is
	 * never used as a slot.
	 */
	private static final byte[][] bossFormations = 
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
	 * Indexed by a hero's battleSlot, so a hero whose battleSlot is 3 or more is never placed on
	 * the field.
	 */
	private static final float[][] positionOffsets =
	{
		{ 6.0F, 0.0F, 18.0F },
		{ -2.0F, 0.0F, 18.0F },
		{ -10.0F, 0.0F, 18.0F }
	};
/**
 * Screen x and y for heal numbers, indexed by a hero's battleSlot; the heal code only uses slots
 * below 6, matching the six rows.
 * Screen positions for damage numbers, indexed by hero slot 0–5.
 */
public static final	int[][] playerPositions =
	{
		{ 250, 80 },
		{ 272, 96 },
		{ 296, 116 },
		{ 219, 193 },
		{ 170, 201 },
		{ 110, 211 }
	};
	/**
	 * Position triples passed to setPosition in phase 6; row 0 is used for player-side units and
	 * interceptors, row 1 for other units, with pathColumn picking the column.
	 */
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
/**
 * Screen x and y for gold-toss damage numbers, indexed by enemy battleSlot, with nine rows.
 * Nine entries, also indexed by battleSlot; the revive skill always uses this table, whatever the
 * target's kind.
 */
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
	 * Indexed by the map id; each value, 0 to 3, selects the background image and the
	 * ground texture in loadBackground.
	 */
	private static final byte[] mapTheme =
	{
		1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 2, 2, 0, 3, 3, 3, 1, 1, 0, 3, 3, 2, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1
	};
	
	/**
	 * Pairs of {party id, counter}; phase 7 increments the counter of every pair whose id equals
	 * the first party member. Being static, the counts survive across battle instances.
	 */
	public static int[][] bossKills =
	{
		{ 10, 0 },
		{ 13, 0 },
		{ 16, 0 },
		{ 18, 0 },
		{ 19, 0 },
		{ 24, 0 }
	};
	
	/**
	 * Same {id, counter} layout as bossKills and updated the same way on victory.
	 */
	public static int[][] secretBossKills =
	{
		{ 53, 0 },
		{ 56, 0 },
		{ 59, 0 },
		{ 62, 0 },
		{ 64, 0 }
	};
		
	/** Highest single damage dealt to an enemy. */
	public static int highestPlayerDamage;
	/** Highest single damage taken by a party member. */
	public static int highestEnemyDamage;
	public static int monsterKills;
	/**
	 * Only indices 0 and 1 are used here: 1 is the unit leaving and 0 is the unit entering.
	 * In the skill-104 summon, entry 1 replaces the casting unit on the field and takes entry 0's
	 * shadowIndex.
	 */
	private BattleCharacter[] enemies;
	private byte enemyPanel;
	/**
	 * Four marker models shared by all instances, built by loadMarkerSprites and created inactive.
	 * Target markers; most phases hide all of them first so a stale marker from an earlier phase
	 * never stays on screen, and phase 5 shows only element 0.
	 * Marker sprites tilted to pitch 25 during player target selection and hidden when a skill
	 * animation starts.
	 * Selection markers; index 0 is the cursor, and the higher indexes mark extra area targets.
	 */
	public static SceneModel[] markerSprites;
	/**
	 * Seven shadow models shared by all instances. Enemies and heroes take them in order through
	 * nextShadow, so at most seven units can get a shadow.
	 * Indexed by a unit's shadowIndex; a shadowIndex of -1 means the unit has no shadow sprite.
	 * Indexed by a unit's shadowIndex; after each action the sprite copies the unit's model state
	 * and is resynced so it follows the model.
	 * Indexed by a unit's shadowIndex; performSkill rebinds one to the target's pose.
	 * Indexed by a unit's shadowIndex and moved to the unit's model position when bonusWon is
	 * handled.
	 */
	public static SceneModel[] shadowSprites;
	private byte nextShadow = 0;
	/**
	 * Holds the 19 effect models built by loadEffects; initBattle turns rendering off for all of
	 * them.
	 * Shared animation controller; while playing is true, phase 1 only animates it and no gauge
	 * advances.
	 */
	public static Formation battleController;
	/**
	 * Together with kind 0, decides whether the actor's skin is restored after a normal action
	 * resolves in phase 6.
	 * Holds the last result of canPerform.
	 */
	private boolean canAct = false;
	/**
	 * Each row holds X offsets for controls "st0" and up, one row per step of updateRoundDisplay.
	 * Only the first five or six entries of a row are read.
	 */
	private int[][] roundOffsetX =
	{
		{ 15, 5, 47, 58, 69, 26 },
		{ 68, 47, 57, 6, 24, 15 },
		{ 9, 9, 37, 63, 63, 37, 29, 41, 69, 69, 42, 14, 14 }
	};
	/**
	 * Y offsets that pair one-for-one with roundOffsetX, by row and column.
	 */
	private int[][] roundOffsetY =
	{
		{ -116, -87, -124, -68, -96, -63 },
		{ -85, -63, -118, -98, -121, -69 },
		{ -108, -78, -63, -78, -108, -116, -85, -130, -116, -86, -71, -86, -116 }
	};
	
	/**
	 * Six image ids that are cycled through controls "st8" to "st12" in the final round layout.
	 */
	private static short[] roundImages = { 17, 16, 15, 14, 13, 12 };

	private static final int[][] enemyDrops =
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
      * Column 0 of each row repeats ids that appear in bossKills and secretBossKills; the other
      * entries are the ids of the items that boss can drop.
      */
     public static int[][] bossDrops =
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

	private Unit selectedDrop;
	/**
	 * Item unit offered after victory; cancelling the full-inventory prompt removes it from
	 * Unit.allUnits.
	 * The newly obtained item shown in the fallequip header and compared against each ready unit.
	 */
	private Unit drop;
	/**
	 * Index into GameScreen3.itemGuideTable for an extra victory reward, or -1 for none.
	 * Index of the last GameScreen3.itemGuideUnlocks row flagged by a boss win, or -1 when no row was
	 * flagged.
	 */
	private int bonusIndex = -1;
	/**
	 * The roll from nextRandom(100) that rollRewards compares with the tier thresholds.
	 */
	private int randChance;
	/**
	 * The highest level among the enemy units, which picks the reward band.
	 */
	private int maxEnemyLevel;
	/**
	 * The reward tier: 0 means no reward, and 1 to 5 index rewardTable[rewardTier - 1].
	 */
	private int rewardTier;
	/**
	 * First holds how many reward picks to make. Inside the pick loop it is reused as the chosen
	 * row index.
	 */
	private int itemSlot;
	/**
	 * The number of enemy units. It limits the pick count and is added to monsterKills.
	 */
	private int enemyCount;
	/**
	 * Rows of {type, table index, flag} read by phase 7 when selectDrop fails; type 1 reads
	 * sceneData[1], any other type reads sceneData[0], and flag 0 selects the alternate text
	 * colour.
	 * One row per reward pick, holding {type, id, stat}. The stat is filled only for Item picks.
	 */
	private int[][] rewards;
	/**
	 * Shown as "+goldGain" on the first victory row.
	 */
	private int goldGain;
	/**
	 * When true, the first confirm on the level-up screen shows the "msgwarm" panel instead of
	 * advancing, and then clears the flag.
	 * Set when levelUp returns a message, which shows that msgwarm has pending text.
	 */
	private boolean warningPending = false;
	/**
	 * Cursor and scroll offset in the full-inventory list, which shows fallPageSize rows out of
	 * fallCount entries.
	 * Selected index into Unit.bagUnits for the fallequip list.
	 */
	private int fallCursor = 0;
	/**
	 * Index of the first ready unit shown in the three-row fallequip window.
	 */
	private int fallScroll = 0;
	private int fallPageSize = 3;
	/**
	 * Size of Unit.bagUnits recorded when fallequip opens.
	 */
	private int fallCount = 0;
	/**
	 * Selected shop row, in the range 0 to shopCount minus 1 whenever the table is non-empty.
	 */
	private int shopCursor = 0;
	/**
	 * Number of shop rows, set by initShop. Zero means the table is empty.
	 */
	private int shopCount = 0;
	/**
	 * First visible shop row. The cursor handlers keep it within shopPageSize of the selection.
	 */
	private int shopScroll = 0;
	/**
	 * Number of shop rows drawn per page, matching controls st18 onward.
	 */
	private int shopPageSize = 3;
	/**
	 * Row references copied from sceneData[1], where column 0 is the item id passed to ItemEntry.
	 */
	private short[][] shopItems;
	/**
	 * Allocates only the level array, the seven unit slots and the target vector; models, camera
	 * and uiManager are set up later by loadSharedModels and initBattle.
	 */
	public BattleConfig(GameState game)
	{
		this.game = game;
		heroSlots = new short[ 9 ];
		units = new BattleCharacter[ 7 ];
		targets = new Vector();
		
	}

	/**
	 * Undoes a battle so the next initBattle starts clean. Player units (kind 0) stay in the list
	 * and return to action state 0; every other unit is removed.
	 */
	public final void clearBattle()
	{
		sharedDamage = false;
		bonusWon = false;
		if(game.popups != null){
			game.popups.removeAllElements();
			game.popups = null;
		}
		if(GameState.heroes != null){
			for (int i = 0; i < 4; i++){
				// Assumes exactly four heroes when the array exists.
				GameState.heroes[i].removeAllEffects();
				GameState.heroes[i].removeEffect(17);
			}
		}
		if(groundModel != null)
		{
			groundModel.releaseMemory();
			groundModel = null;
		}
		if(camera != null){
			camera.releaseMemory();
			camera=null;
		}
		if(units != null)
		{
			for (int i = 0; i < unitCount; i++) {
				units[i].shadowIndex = -1;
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
					enemies[i].releaseModel();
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
		buffShown= false;
		if(uiManager!=null)
		{
			// Resets the horizontal offsets of the animated controls ba0 to ba6; initBattle does
			// the same reset.
			for (int i = 0; i < 7; i++)
			{
				((AnimatedSprite) this.uiManager.getWidget("battle").getChild("ba"+i)).offsetX=0;
				((AnimatedSprite) this.uiManager.getWidget("battle").getChild("ba"+i)).offset=0;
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
		buffShown = false;
		// A positive battleType marks a boss battle. The formation is the last bossFormations row
		// whose first entry equals the leader's id; it stays -1 when no row matches.
		if (this.game.world2.battleType > 0)
		{
			bossMode = true;
			formation = -1;
			for (int i = 0; i < bossFormations.length; i++)
			{
				if (game.world2.enemyIds[0] == bossFormations[i][0])
				{
					formation = (byte) i;
				}
			}
		}
		else
		{
			bossMode = false;
			formation = (byte) nextRandom(formationSlots.length);
		}
		this.enemySlots = null;
		this.enemySlots = new short[ 9 ];
		nextShadow = 0;
		this.enemies = null;
		this.enemyPanel = 0;
		// Each enemy gets its array index as its panelIndex, whether or not it is placed.
		this.enemies = new BattleCharacter[ game.world2.enemyIds.length ];
		for (int i = 0; i < this.enemies.length; i++)
		{
			this.enemies[i] = new BattleCharacter();
			this.enemies[i].load(game.world2.enemyIds[i], game.world2.enemyLevels[i]);
			this.enemies[i].panelIndex = this.enemyPanel;
			this.enemyPanel++;
			// in a boss battle without a known formation only the leader is placed on the field
			if (!bossMode || this.formation != -1 || i == 0)
			{
				placeUnit(this.enemies[i], this.enemies[i].battleSlot);
				this.enemies[i].refreshModel();
				// The shadow is given the model's own position object, not a copy, so the shadow
				// follows the enemy as it moves; shadowIndex records which shadow it is.
				this.shadowSprites[this.nextShadow].position = this.enemies[i].model.position;
				this.shadowSprites[this.nextShadow].visible = true;
				this.shadowSprites[this.nextShadow].updateNode();
				this.enemies[i].shadowIndex = this.nextShadow;
				this.nextShadow++;
			}

		}
		GameScreen.progressTarget = 80;
		if (GameScreen.progress < 60)
			GameScreen.progress = 60;
		// Only a three-member party can switch sharedDamage on, and only for the four exact id
		// triples below. Parties of any other size keep the value that clearBattle set.
		if(game.world2.enemyIds.length==3){
			if (game.world2.enemyIds[0] == 13 && game.world2.enemyIds[1] == 14 && game.world2.enemyIds[2] == 15)
			{
				sharedDamage = true;
			}
			else if (game.world2.enemyIds[0] == 21 && game.world2.enemyIds[1] == 22 && game.world2.enemyIds[2] == 23)
			{
				 sharedDamage = true;
			}
			else if (game.world2.enemyIds[0] == 64 && game.world2.enemyIds[1] == 65 && game.world2.enemyIds[2] == 66)
			{
				 sharedDamage = true;
			}
			else if (game.world2.enemyIds[0] == 59 && game.world2.enemyIds[1] == 60 && game.world2.enemyIds[2] == 61)
			{
				 sharedDamage = true;
			}
			else{
				sharedDamage = false;
			}
		}
		this.loadBackground();//加载战场背景
		GameScreen.progressTarget = 90;
		if (GameScreen.progress < 80)
			GameScreen.progress = 80;
		this.turnIndex = -1;
		this.setPhase((byte) 0);
		this.uiManager = UiManager.getInstance();
		this.uiManager.hideAll();
		this.uiManager.setWidgetVisible("battle", true);
		// On the st7 to st9 controls, the first child layer hides its st1, st3 and st8 to st17
		// entries.
		for (int i = 7; i < 10; i++)
		{
			LayerItem layer = this.uiManager.getWidget("battle").getChild("st" + i).getLayer(0);
			layer.setChildVisible("st1", false);
			layer.setChildVisible("st3", false);
			for (int j = 8; j < 18; j++)
			{
				layer.setChildVisible("st" + j, false);
			}
		}
		// Heroes take shadow slots after the placed enemies. Every hero except the first is turned
		// by pi around the y axis, and the model's position is set from positionOffsets for its
		// battleSlot.
		for (int i = 0; i < GameState.heroes.length; i++)
		{
			if (GameState.heroes[i].inParty && GameState.heroes[i].battleSlot < positionOffsets.length)
			{
			  if(i!=0)  GameState.heroes[i].model.group.setOrientation(3.1415927f, 0.0f, 1.0f, 0.0f);
				GameState.heroes[i].model.setFacingZ(true);
				GameState.heroes[i].model.group.setAlphaFactor(1.0F);
				GameState.heroes[i].refreshModel();
				GameState.heroes[i].model.position.set(positionOffsets[GameState.heroes[i].battleSlot]);
				GameState.heroes[i].model.updateNode();
				shadowSprites[nextShadow].position = GameState.heroes[i].model.position;
				shadowSprites[nextShadow].visible = true;
				shadowSprites[nextShadow].updateNode();
				GameState.heroes[i].shadowIndex = nextShadow;
				nextShadow++;
			}
		}
		GameScreen.progressTarget = 100;
		if (GameScreen.progress < 90)
			GameScreen.progress = 90;
				for (int i = 0; i < battleController.children.length; i++)
				{
					battleController.children[i].group.setRenderingEnable(false);
				}
		// The camera must be set up after the enemies exist, because boss mode anchors it on
		// enemies[0].
		setupCamera();
		this.game.clearEffects();
		this.recalcWeights();
		
		this.skillCooldown = 0;
		this.bossSwaps = 0;
		this.timeLimit = 12000;
		this.roundStep = 0;
		roundReversed = false;
		if(uiManager!=null)
		{
			for (int i = 0; i < 7; i++)
			{
				((AnimatedSprite) this.uiManager.getWidget("battle").getChild("ba"+i)).offsetX=0;
				((AnimatedSprite) this.uiManager.getWidget("battle").getChild("ba"+i)).offset=0;
			}
		}
		// Clears the status line. The msgwarm panel then starts with ta0, st0 and st1 visible and
		// the rest hidden, and the battle screen's st15 is hidden.
		this.setStatusText("");
		this.uiManager.getWidget("msgwarm").getChild("ta1").visible = false;
		this.uiManager.getWidget("msgwarm").getChild("ta0").visible=true;
		this.uiManager.getWidget("msgwarm").getChild("st0").visible=true;
		this.uiManager.getWidget("msgwarm").getChild("st1").visible = true;
		this.uiManager.getWidget("msgwarm").getChild("st2").visible = false;
		this.uiManager.getWidget("msgwarm").getChild("st3").visible = false;
		this.uiManager.getWidget("msgwarm").getChild("st4").visible = false;
		this.uiManager.getWidget("msgwarm").getChild("ba0").visible = false;
		this.uiManager.getWidget("battle").getChild("st15").visible=false;
		return true;
	}
	/**
	 * mapTheme[mapId] indexes both the image name array and the texture name array, so every
	 * theme value needs an entry in each. It always returns true.
	 */
	private boolean loadBackground()
	{
		byte mapId = game.world2.mapId;
		this.backgroundImage = loadImage ((byte) 1, (new String[]{"sanlin", "sanlin", "tingyuan", "xiejiao"})[mapTheme[mapId]]);
		short[] ids = {17};
		String[][] names = {{"001_128X128"}, {"001_128X128"}, {"003"}, {"004"}};
		groundModel = new SceneModel();
		groundModel.applyModel("CJ", ids, names[mapTheme[mapId]], 68);
		groundModel.position.set(0.0f, -3.0f, 10.0f);
		groundModel.scale.set(3.0f, 1.0f, 3.0f);
		groundModel.updateNode();
		return true;
	}

	/**
	 * Build order for the shared models: markers, shadows, then effects. The result of loadEffects
	 * is not checked here.
	 */
	public final void loadSharedModels()
	{
		this.loadMarkerSprites();
		this.loadShadowSprites();
		this.loadEffects();
	}
	
	private boolean loadMarkerSprites()
	{
		if (markerSprites == null)
		{
			markerSprites = new SceneModel[ 4 ];
		}
		
		short[] ids = {17};
		String[] names = {"biao_64X64"};
		for (int i = 0; i < markerSprites.length; i++)
		{
			markerSprites[ i ] = new SceneModel();
			markerSprites[ i ].applyModel("biao", ids, names, 64 );
			markerSprites[ i ].visible = false;
			markerSprites[ i ].updateNode();
		}
		return true;
	}
	
	private boolean loadShadowSprites()
	{
		// Replaces all seven shadow models on every call, even when the array already exists.
		nextShadow = 0;
		if (shadowSprites == null)
		{
			shadowSprites = new SceneModel[ 7 ];
		}
		short[] ids = {17};
		String[] names = {"yinying_16X16_RGBA"};
		for (int i = 0; i < shadowSprites.length; i++)
		{
			shadowSprites[ i ] = new SceneModel();
			shadowSprites[ i ].applyModel("ps", ids, names, 64);
			shadowSprites[ i].scale.set(0.6F, 0.6F, 0.6F);
			shadowSprites[i].group.setRenderingEnable(true);
			shadowSprites[i].visible = false;
		}
		return true;
	}

	/**
	 * Each of the 19 effect models comes from the script named resourceDirs[3] + "eff" + i. Row 0
	 * holds the model name, row 1 the Integer ids, and row 2+k the k-th texture name. The method
	 * stops and returns false at the first script that fails to load.
	 */
	private boolean loadEffects()
	{
		battleController = new Formation();
		battleController.children = new SceneModel[ 19 ];
		for (int i = 0; i < battleController.children.length; i++)
		{
			battleController.children[ i ] = new SceneModel();
			String name =resourceDirs [3]+"eff"+i;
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
		camera.anchor = this.activeUnit.model;
		camera.setMode((byte) 2);
		camera.anchorDistance = 20.0F;
		camera.heightOffset = 25;
		camera.baseTilt = 15;
		return true;
	}

	/**
	 * The controller is created only once and switched to mode 3 for boss battles or mode 1
	 * otherwise. It then gets 35 keyframes of five floats each.
	 */
	private void setupCamera()
	{
		if (this.camera == null)
		{
			if (bossMode)
			{
				this.camera = new CameraController((byte) 3);
			}
			else
			{
				camera = new CameraController((byte) 1);	
			}
		}
		else if (bossMode)
		{
			this.camera.setMode((byte) 3);
		}
		else
		{
			this.camera.setMode((byte) 1);
		}
		this.camera.tilt = 50;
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
		this.camera.start(keyframes);
		if (this.bossMode)
		{
			this.camera.anchor = this.enemies[ 0 ].model;
		}
	}

	/**
	 * Switches the camera to mode 0 between two fixed points over 30 steps, creating the
	 * controller if it does not exist yet.
	 */
	private void setupCameraPath()
	{
		if (this.camera == null)
		{
			this.camera = new CameraController((byte) 0);
		}
		else
		{
			this.camera.setMode((byte) 0);
		}
		
		cameraFrom = new Vector3(-36.2529f, 19.0f, -2.5094266f);
		cameraTo = new Vector3(-0.99994075f, 0.0f, -0.010882456f);
		this.camera.attach(cameraFrom, cameraTo);
		this.camera.tilt = 30;
	}
	
	public final void setStatusText(String text)
	{
		this.uiManager.getWidget("battle").getChild("st2").setText(text);
	}

	/**
	 * Rejects a unit when all 7 slots are full, or when a unit with the same sprite id is already
	 * listed, and shows a message in either case. Because duplicates are refused, removeUnit can
	 * stop at the first match.
	 */
	public final boolean addUnit(BattleCharacter unit)
	{
		if (this.unitCount == this.units.length)
		{
			logError(null, "场上角色不能超过7人！");
			return false;
		}
		if (findUnit(unit.getSpriteId ()) != null)
		{
			logError(null, "这个角色已经在队列中！");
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

    /**
     * Unknown phase values hit the default branch and return before phase is assigned, so the
     * recorded phase stays unchanged; phase 0 changes nothing but is still recorded.
     */
    public final void setPhase(byte phase) {
        switch (phase) {
            case 0:
                break;
            case 1:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // Advances the turn with wraparound, e.g. with unitCount 4, index 3 becomes 4,
                // which is not below 4, so it resets to 0.
                turnIndex++;
                if (turnIndex >= unitCount)
                    turnIndex = 0;
                // Hides the turn marker on the player panel at st(7 + panelIndex), the same
                // control phase 2 shows.
                if ((activeUnit != null) && (activeUnit.kind == 0)) {
                    uiManager.getWidget("battle")
                            .getChild("st"
                                    + (7 + activeUnit.panelIndex))
                            .getLayer(0).getChild("st1").visible = false;
                }
                // setPhase never assigns activeUnit, so it has to be set again before any phase
                // that reads activeUnit.kind, or those phases throw.
                activeUnit = null;
                break;
            case 2:
                // Clears every choice from the previous turn so phase 6 cannot replay a stale
                // skill or item.
                skillSlot = -1;
                itemIndex = -1;
                firstIndex = -1;
                goldTossPaid = false;
                roundStep = roundSteps;
                // Snapshot of the item count; phase 4 compares row indices against this value
                // rather than the live Vector size.
                itemCount = Hero.items
                        .size();
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // Player units (kind 0) get the command UI; other kinds only get the reset above.
                if ((activeUnit.kind == 0)) {
                    updateRoundDisplay();
                    uiManager.getWidget("battle").getChild("st15")
                            .visible = true;
                    uiManager.getWidget("battle")
                            .getChild("st"
                                    + (7 + activeUnit.panelIndex))
                            .getLayer(0).getChild("st1").visible = true;
                    uiManager.setWidgetVisible("round", true);
                    // Keeps the acting hero and heroes with battleSlot 6 or more at full opacity
                    // and dims the other heroes to 0.2; phase 6 restores all four to 1.0.
                    for (int g = 0; g < 4; g++) {
                        if ((GameState.heroes[g].characterId == activeUnit.characterId)
                                || (GameState.heroes[g].battleSlot >= 6)) {
                            GameState.heroes[g].model.group.setAlphaFactor(1.0F);
                        } else {
                            GameState.heroes[g].model.group.setAlphaFactor(0.2F);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // The cursor always starts on the first skill row, so the loop highlights row 0 by
                // showing st3 and st6 and hiding st2.
                skillSlot = 0;
                for (int i = 0; i < 4; i++) {
                    LayerItem layer = uiManager.getWidget("choiceskill")
                            .getChild("st" + (7 + i)).getLayer(0);
                    layer.getChild("st7").visible = false;
                    if (skillSlot == i) {
                        layer.getChild("st2").visible = false;
                        layer.getChild("st3").visible = true;
                        layer.getChild("st6").visible = true;
                    } else {
                        layer.getChild("st3").visible = false;
                        layer.getChild("st2").visible = true;
                        layer.getChild("st6").visible = false;
                    }
                    // A slot with skill id -1 is empty: no icon and getText(0) as its label.
                    if (activeUnit.getSkillId(i) != -1) {
                        // The label colour switches between two values depending on whether
                        // isSkillUsable accepts the skill with 100 as its third argument.
                        if (!isSkillUsable(activeUnit, i, 100)) {
                            layer.getChild("st5").textColor = 10592930;
                        } else {
                            layer.getChild("st5").textColor = 255;
                        }
                        layer.getChild("st4").setImage(activeUnit
                                .getSkillField(activeUnit.getSkillId(i), (byte) 15));
                        layer.getChild("st5").setText(activeUnit.describeSkill(activeUnit.getSkillId(i)));
                    } else {
                        layer.getChild("st4").setImage((short) -1);
                        layer.getChild("st5").setText(getText(0));
                    }
                }
                uiManager.setWidgetVisible("choiceskill", true);
                // Describes the skill in slot 0, matching the cursor position set above.
                setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                break;
            case 4:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // With items, the list opens scrolled to the top with item 0 selected; with none,
                // every row is blanked and itemIndex stays -1.
                if (Hero.items.size() > 0) {
                    itemIndex = 0;
                    firstIndex = 0;
                    if (activeItem == null) {
                        activeItem = new ItemEntry(((ItemEntry) Hero.items
                                .elementAt(itemIndex)).index);
                    } else {
                        activeItem.setIndex(((ItemEntry) Hero.items
                                .elementAt(itemIndex)).index);
                    }
                    for (int i = 0; i < 4; i++) {
                        LayerItem layer = uiManager.getWidget(
                                "choiceskill").getChild("st" + (7 + i))
                                .getLayer(0);
                        layer.getChild("st7").visible = false;
                        // Highlights the row whose offset from the top of the window equals the
                        // selected index; with both at 0 that is row 0.
                        if (itemIndex - firstIndex == i) {
                            layer.getChild("st2").visible = false;
                            layer.getChild("st3").visible = true;
                            layer.getChild("st6").visible = true;
                        } else {
                            layer.getChild("st3").visible = false;
                            layer.getChild("st2").visible = true;
                            layer.getChild("st6").visible = false;
                        }
                        // Rows past the list end are blanked, e.g. with itemCount 2 rows 2 and 3
                        // show no icon and getText(0).
                        int value = firstIndex + i;
                        if (value < itemCount) {
                            ItemEntry item = (ItemEntry) Hero.items
                                    .elementAt(value);
                            layer.getChild("st4").setImage(
                                    item.getStat((byte) 10));
                            // Colour depends on isItemUsable, given the item's stat 2.
                            if (!isItemUsable(item.getStat((byte) 2))) {
                                layer.getChild("st5").textColor = 10592930;
                            } else {
                                layer.getChild("st5").textColor = 255;
                            }
                            // Label is the item name followed by "x" and the count that
                            // GameState.itemCounts holds at the item's index.
                            layer
                                    .getChild("st5")
                                    .setText(
                                            item.getName()
                                                    + "x"
                                                    + GameState.itemCounts[item.index]);
                        } else {
                            layer.getChild("st4").setImage((short) -1);
                            layer.getChild("st5").setText(getText(0));
                        }
                    }
                    uiManager.setWidgetVisible("choiceskill", true);
                    setStatusText(activeItem.getName() + ":"
                            + activeItem.getDescription());
                } else {
                    // Every row is fully reset to its unhighlighted state so nothing from an
                    // earlier list stays visible.
                    for (int i = 0; i < 4; i++) {
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st4").setImage((short) -1);
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st5").setText(getText(0));
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st3").visible = false;
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st2").visible = true;
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st6").visible = false;
                        uiManager.getWidget("choiceskill")
                                .getChild("st" + (7 + i)).getLayer(0)
                                .getChild("st7").visible = false;
                    }
                    uiManager.setWidgetVisible("choiceskill", true);
                    setStatusText("没有道具");
                }
                break;
            case 5:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // Rebuilds candidates from scratch so targets from an earlier selection never
                // carry over.
                targets.removeAllElements();
                collectCandidates();
                if (activeUnit.kind == 0) {
                    // targetMode 1 accepts actionState only when it is a valid index; targetMode 0
                    // picks the last target in the list whose characterId equals the actor's,
                    // because the loop does not stop at the first match.
                    if ((targetMode == 1)
                            && (lastTarget < targets.size())) {
                        targetCursor = lastTarget;
                    } else if (targetMode == 0) {
                        for (byte i = 0; i < targets.size(); i++) {
                            if (((BattleCharacter) targets
                                    .elementAt(i)).characterId == activeUnit.characterId) {
                                targetCursor = i;
                            }
                        }
                    }
                    // targets must hold at least targetCursor + 1 entries here, otherwise elementAt
                    // throws.
                    Vector3 targetPosition = ((BattleCharacter) targets
                            .elementAt(targetCursor)).model.position;
                    // Places the marker above the target by adding the target's markerHeight to the
                    // y coordinate.
                    markerSprites[0].position.set(targetPosition.x, targetPosition.y
                            + ((BattleCharacter) targets
                            .elementAt(targetCursor)).markerHeight, targetPosition.z);
                    markerSprites[0].visible = true;
                    markerSprites[0].updateNode();
                    BattleCharacter t = (BattleCharacter) targets
                            .elementAt(targetCursor);
                    // Status reads as the target's name and current over base stat 0, e.g.
                    // "(35/120)", with ", " and the status text appended when getStatusText is not
                    // null.
                    String status = t.getStatusText();
                    if (status == null) {
                        setStatusText(getText(t.nameId) + "("
                                + t.getCurrentStat((byte) 0) + "/"
                                + t.getBaseStat((byte) 0) + ")");
                    } else {
                        setStatusText(getText(t.nameId) + "("
                                + t.getCurrentStat((byte) 0) + "/"
                                + t.getBaseStat((byte) 0) + ")," + status);
                    }
                }
                break;
            case 6:
                // Undoes the dimming from phase 2 before the action plays.
                for (int i = 0; i < 4; i++) {
                    GameState.heroes[i].model.group.setAlphaFactor(1.0F);
                }
                if (activeUnit.kind == 0) {
                    // With the starting pathColumn of 1 this gives {-4, 0, 8} for player units and
                    // {-4, 0, 0} for others.
                    activeUnit.setPosition(new Vector3(pathOffsets[0][pathColumn]));
                } else if (canPerform(activeUnit, skillSlot)) {
                    activeUnit.setPosition(new Vector3(
                            pathOffsets[1][pathColumn]));
                    // Interception: when a unit with the single target in mode 0 acts and unit 4
                    // exists, has actionState other than 1, is not already the target and passes
                    // isSkillUsable with skill slot 7 and a random roll below 100, unit 4 replaces
                    // the target. bonusWon records that it happened.
                    if ((targets.size() == 1)
                            && (targetMode == 0)
                            && (findUnit((short) 4) != null)
                            && ((findUnit((short) 4)).actionState != 1)
                            && (targets.firstElement() != findUnit((short) 4))
                            && isSkillUsable(findUnit((short) 4), 7,
                            nextRandom(100))) {
                        targets.removeAllElements();
                        targets.addElement(findUnit((short) 4));
                        findUnit((short) 4).setPosition(
                                new Vector3(pathOffsets[0][pathColumn]));
                        // Assigns the model's Vector3 object itself, so the shadow sprite and the
                        // unit share one position instance.
                        shadowSprites[findUnit((short) 4).shadowIndex].position
                                = (findUnit((short) 4)).model.position;
                        shadowSprites[findUnit((short) 4).shadowIndex]
                                .updateNode();
                        bonusWon = true;
                    }
                }
                if (activeUnit.shadowIndex != -1) {
                    shadowSprites[activeUnit.shadowIndex].position
                            = activeUnit.model.position;
                    shadowSprites[activeUnit.shadowIndex].updateNode();
                }
                // A chosen skill plays a skill animation; with no skill, both the item path and
                // the fallback use action state 3.
                if (skillSlot != -1) {
                    if (activeUnit.kind == 0) {
                        setupLeadCamera();
                        // During a player skill, kind-1 unit meshes and all shadow sprites are
                        // switched off.
                        for (int i = 0; i < unitCount; i++) {
                            if (units[i].kind == 1) {
                                units[i].model.group.setRenderingEnable(false);
                            }
                            if (units[i].shadowIndex != -1) {
                                shadowSprites[units[i].shadowIndex].visible = false;
                            }
                        }
                        uiManager.getWidget("battle").getChild("st0").visible = false;
                        uiManager.getWidget("battle").getChild("st1").visible = false;
                        // Skill slot 3 alone marks the shared battleController as transitioning.
                        if (skillSlot == 3) {
                            battleController.transitioning = true;
                        }
                    } else {
                        // Units with characterId 16, 62 or 69 use a remapped state for slots 0 to
                        // 2: 0 plays 6, 1 plays 4, 2 plays 7. Any other slot, and every other unit,
                        // plays 4 + slot, so slot 3 gives 7.
                        if ((activeUnit.characterId == 16)
                                || (activeUnit.characterId == 62)
                                || (activeUnit.characterId == 69)) {
                            if (skillSlot == 0) {
                                activeUnit.setActionState((byte) 6,
                                        (byte) 1, (byte) 0, true);
                            } else if (skillSlot == 2) {
                                activeUnit.setActionState((byte) 7,
                                        (byte) 1, (byte) 0, true);
                            } else if (skillSlot == 1) {
                                activeUnit.setActionState((byte) 4,
                                        (byte) 1, (byte) 0, true);
                            } else {
                                activeUnit.setActionState(
                                        (byte) (4 + skillSlot), (byte) 1,
                                        (byte) 0, true);
                            }
                        } else {
                            activeUnit.setActionState(
                                    (byte) (4 + skillSlot), (byte) 1,
                                    (byte) 0, true);
                        }
                        // Skill 89 brings enemies 1 and 2 on screen at placement -10 and shows
                        // their "ba" panels; skill 106 does the same for enemy 1 only, then
                        // scatters all enemies.
                        if (activeUnit
                                .getSkillId(skillSlot) == 89) {
                            for (int i = 1; i < 3; i++) {
                                this.placeUnit(enemies[i],
                                        (byte) -10);
                                uiManager.getWidget("battle").getChild(
                                        ("ba" + (3 + enemies[i].panelIndex)))
                                        .visible = true;
                                enemies[i].model.visible = true;
                                enemies[i].refreshModel();
                            }
                        } else if (activeUnit
                                .getSkillId(skillSlot) == 106) {
                            this.placeUnit(enemies[1], (byte) -10);
                            uiManager.getWidget("battle").getChild(
                                    ("ba" + (3 + enemies[1].panelIndex)))
                                    .visible = true;
                            enemies[1].model.visible = true;
                            // Clears the table so every slot starts free before the scatter.
                            for (int i = 0; i < enemySlots.length; i++) {
                                enemySlots[i] = 0;
                            }
                            // 为每个敌人随机分配一个未被占用的站位
                            for (int i = 0; i < enemies.length; i++) {
                                // Rolls random slots until it finds a free one, so enemies.length
                                // must not exceed enemySlots.length or the retry loop can never
                                // end.
                                do {
                                    enemies[i].battleSlot = (byte) nextRandom(enemySlots.length);
                                } while (enemySlots[enemies[i].battleSlot] != 0);
                                enemySlots[enemies[i].battleSlot] = enemies[i]
                                        .getSpriteId();
                                enemies[i].model.position
                                        .set(slotOffsets[enemies[i].battleSlot]);
                                enemies[i]
                                        .model.updateNode();
                                enemies[i].model.group.setAlphaFactor(0.5F);
                            }
                            // Hides the shadow of enemy 0 after the scatter.
                            shadowSprites[enemies[0].shadowIndex].visible = false;
                        }
                    }
                } else if (itemIndex != -1) {
                    activeUnit.setActionState((byte) 3, (byte) 1,
                            (byte) 0, true);
                } else {
                    activeUnit.setActionState((byte) 3, (byte) 1,
                            (byte) 0, true);
                }
                // Once the gold toss is paid, the shared controller plays for the actor at the
                // fixed point (-4, 0, -12).
                if (goldTossPaid) {
                    battleController.configure(activeUnit, -4.0F, 0.0F,
                            -12.0F);
                }
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                break;
            case 7:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                sequenceStep = 0;
                // Both static tables are bumped for the first party member only, once per victory.
                for (int i = 0; i < bossKills.length; i++) {
                    if ((bossKills[i][0] == (game.world2.enemyIds[0]))) {
                        bossKills[i][1]++;
                    }
                }
                for (int i = 0; i < secretBossKills.length; i++) {
                    if (secretBossKills[i][0] == (game.world2.enemyIds[0])) {
                        secretBossKills[i][1]++;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    LayerItem layer = uiManager.getWidget("gamewin")
                            .getChild("st" + (4 + i)).getLayer(0);
                    layer.getChild("st3").visible = false;
                    layer.getChild("st6").visible = false;
                    layer.getChild("st7").visible = false;
                }
                // Every party member gets countQuestKill before computeExperience runs.
                for (int i = 0; i < game.world2.enemyIds.length; i++) {
                    Hero.countQuestKill(game.world2.enemyIds[i]);
                }
                computeExperience();
                if (selectDrop()) {
                    Hero.addGold(goldGain);
                    uiManager.getWidget("gamewin").getChild("st5").getLayer(0)
                            .getChild("st4").setImage(selectedDrop.getStat((byte) 15));
                    // Colour tiers: kind 0 gets its own colour, otherwise stat 4 decides, e.g. 15
                    // falls in the first tier, 30 in the second and 45 in the last.
                    if (selectedDrop.kind == 0) {
                        uiManager.getWidget("gamewin").getChild("st5").getLayer(0)
                                .getChild("st5").textColor = 1322596;
                    } else if (selectedDrop.getStat((byte) 4) <= 20) {
                        uiManager.getWidget("gamewin").getChild("st5").getLayer(0)
                                .getChild("st5").textColor = 27655;
                    } else if (selectedDrop.getStat((byte) 4) <= 40) {
                        uiManager.getWidget("gamewin").getChild("st5").getLayer(0)
                                .getChild("st5").textColor = 148177;
                    } else {
                        uiManager.getWidget("gamewin").getChild("st5").getLayer(0)
                                .getChild("st5").textColor = 5702063;
                    }
                    uiManager.getWidget("gamewin").getChild("st5").getLayer(0).getChild("st5")
                            .setText(selectedDrop.getTitle());
                    // The second reward row shows the bonus entry's first column with image 273,
                    // or is blanked when bonusIndex is -1.
                    if (bonusIndex >= 0) {
                        uiManager.getWidget("gamewin").getChild("st6").getLayer(0)
                                .getChild("st4").setImage((short) 273);
                        uiManager.getWidget("gamewin").getChild("st6").getLayer(0).getChild("st5").textColor = 5702063;
                        uiManager.getWidget("gamewin").getChild("st6").getLayer(0).getChild("st5").setText(GameScreen3.itemGuideTable[bonusIndex][0]);
                    } else {
                        uiManager.getWidget("gamewin").getChild("st6").getLayer(0)
                                .getChild("st4").setImage((short) -1);
                        uiManager.getWidget("gamewin").getChild("st6").getLayer(0)
                                .getChild("st5").setText("");
                    }
                } else {
                    // When selectDrop fails, rollRewards runs first and then rewards fills
                    // rows st5 and st6; when rewards has fewer than two rows, the missing rows
                    // are blanked.
                    rollRewards();
                    for (int i = 0; i < 2; i++) {
                        LayerItem layer = uiManager.getWidget("gamewin")
                                .getChild("st" + (5 + i)).getLayer(0);
                        if (i < rewards.length) {
                            if (rewards[i][0] == 1) {
                                layer.getChild("st5").textColor = 1322596;
                                layer.getChild("st4").setImage(
                                        sceneData[1][rewards[i][1]][10]);
                                layer.getChild("st5").setText(
                                        getText(sceneData[1][rewards[i][1]][1]));
                            } else {
                                layer.getChild("st4").setImage(
                                        sceneData[0][rewards[i][1]][15]);
                                if (rewards[i][2] == 0) {
                                    layer.getChild("st5").textColor = 5702063;
                                } else {
                                    layer.getChild("st5").textColor = 148177;
                                }
                                layer.getChild("st5").setText(
                                        getText(sceneData[0][rewards[i][1]][1]));
                            }
                        } else {
                            layer.getChild("st4").setImage((short) -1);
                            layer.getChild("st5").setText("");
                        }
                    }
                }
                // The experience row is written on both branches, after the reward rows.
                uiManager.getWidget("gamewin").getChild("st4").getLayer(0).getChild("st4")
                        .setImage((short) 53);
                uiManager.getWidget("gamewin").getChild("st4").getLayer(0).getChild("st4")
                        .setPosition((short) 86, (short) 75);
                uiManager.getWidget("gamewin").getChild("st4").getLayer(0).getChild("st5")
                        .setText("+" + goldGain);
                // This text is built from expGain.
                uiManager.getWidget("gamewin").getChild("st7")
                        .setText("获得" + expGain + "点经验");
                break;
            case 8:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                // Switches the camera to mode 4 anchored on groundModel before the lose panel
                // appears.
                camera.setMode((byte) 4);
                camera.anchor = groundModel;
                camera.configure(30, 15, 20, 5.0F, -25.0F, 25);
                setStatusText("战斗失败");
                uiManager.getWidget("gamelose").getChild("st0")
                        .setImage((short) 112);
                uiManager.setWidgetVisible("gamelose", true);
                break;
            case 9:
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].visible = false;
                }
                sequenceStep = 0;
                // Fleeing fails only in a boss fight at a difficulty other than 3; the lose panel
                // is then shown, but fled stays false.
                if (bossMode && (game.world2.battleType != 3)) {
                    setStatusText("前面是BOSS，逃不掉啦！");
                    uiManager.getWidget("gamelose").getChild("st0")
                            .setImage((short) 79);
                    uiManager.setWidgetVisible("gamelose", true);
                    fled = false;
                } else {
                    setStatusText("灰溜溜的跑掉了！");
                    fled = true;
                }
                break;
            case 10:
                uiManager.setWidgetVisible("msggold", true);
                // bossCost starts at 0, so with no enemies it stays 0.
                bossCost = 0;
                for (int i = 0; i < (enemies).length; i++) {
                    // Integer division traced: enemies with 100 and 150 give 100 / 20 = 5 >= 0, so
                    // 6, then 150 / 20 = 7 >= 6, so 8.
                    if (((enemies[i]).getCurrentStat((byte) 0) / 20) >= bossCost) {
                        bossCost = (enemies[i]).getCurrentStat((byte) 0) / 20 + 1;
                    }
                }
                uiManager.getWidget("msggold").getChild("ta0")
                        .setText("秒杀BOSS需要投掷" + bossCost + "金币");
                uiManager.getWidget("msggold").getChild("st2").textColor = 16711680;
                uiManager.getWidget("msggold").getChild("st2")
                        .setText("" + bossCost);
                break;
            case 11:
                // initShop runs before refreshShop so the refresh reads the newly set up shop.
                initShop();
                refreshShop();
                break;
            default:
                return;
        }
        // Reached by every listed case, so phase names the last phase that ran.
        this.phase = phase;
    }

    /**
     * Sets how phase 5 preselects a target and resets the highlighted index to 0, so a leftover
     * index never points past a shorter list.
     */
    public final void setTargetMode(byte mode) {
        targetCursor = 0;
        this.targetMode = mode;
    }

    // Advances the battle state machine by one tick of the given length.
    public final void stepBattle(int delta) {
        // With active false, nothing runs on this tick, not even the end-of-tick view updates.
        if (!active) {
            return;
        }
        update();

        // Phases: 0 intro, 1 gauges fill, 2 command menu, 3 skill list, 4 item list, 5 target
        // selection, 6 action playback, 7 victory, 8 revive offer after a loss, 9 flee, 10 gold
        // toss, 11 handled by handleInput.
        switch (phase) {
            case 0:
                // The intro ends when the camera reports finished or key mask 1 is pressed;
                // setupCameraPath runs before phase 1 starts, and otherwise the prompt asks the
                // player to press 0 to skip.
                if (camera.finished || isPressed(1)) {
                    setupCameraPath();
                    setPhase((byte) 1);
                    setStatusText("");
                } else {
                    setStatusText("按0键跳过动画");
                }
                break;
            case 1:
                // While the shared controller is playing, only its animation advances, so gauges
                // freeze during effects and unit turns cannot start.
                if (battleController.playing) {
                    battleController.animate(battleController.mode);
                    break;
                }
                turnIndex = 0;
                while (turnIndex < unitCount) {
                    // accumulateAction adds this tick's time and returns true when the unit's turn
                    // arrives; that unit's gauge control is pushed right by offsetX 10, and enemy
                    // gauges are named "ba" plus 3 plus their position.
                    boolean acted = units[turnIndex].accumulateAction(delta);
                    activeUnit = units[turnIndex];
                    if (acted) {
                        if (activeUnit.kind == 0) {
                            ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + activeUnit.panelIndex)).offsetX = 10;
                        } else {
                            ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + (3 + activeUnit.panelIndex))).offsetX = 10;
                        }
                    } else {
                        // Units with panelIndex -1 or in actionState 1 keep their gauge
                        // untouched. Otherwise the step count is 100000 * level / current stat
                        // 4; for example, level 50 and stat 4 of 500 give 10000 steps, and the
                        // offset shows actionGauge.
                        if (units[turnIndex].panelIndex != -1 && units[turnIndex].actionState != 1) {
                            if (units[turnIndex].kind == 0) {
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + activeUnit.panelIndex)).offsetX = 0;
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + units[turnIndex].panelIndex)).setSteps(100000 * units[turnIndex].level / units[turnIndex].getCurrentStat((byte) 4));
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + units[turnIndex].panelIndex)).offset = units[turnIndex].actionGauge;
                            } else {
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + (3 + activeUnit.panelIndex))).offsetX = 0;
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + (3 + units[turnIndex].panelIndex))).setSteps(100000 * units[turnIndex].level / units[turnIndex].getCurrentStat((byte) 4));
                                ((AnimatedSprite) uiManager.getWidget("battle").getChild("ba" + (3 + units[turnIndex].panelIndex))).offset = units[turnIndex].actionGauge;
                            }
                        }
                    }
                    // Character-19 and character-68 units apply their first skill's fields 11 and 9
                    // as a periodic effect whenever actionReady is set.
                    if (activeUnit.actionReady && (activeUnit.characterId == 19 || activeUnit.characterId == 68)) {
                        if (buffCycle == 0) {
                            short skillId = activeUnit.getSkillId(0);
                            short power = activeUnit.getSkillField(skillId, (byte) 11);
                            short power2 = activeUnit.getSkillField(skillId, (byte) 9);
                            int nextState = 19;
                            // The effect id alternates: 20 follows a previous 19, and 19 follows
                            // anything else, so the sequence is 19, 20, 19, and so on.
                            if (activeUnit.buffEffect == 19) {
                                nextState = 20;
                            } else if (!buffShown) {
                                buffShown = true;
                            }
                            activeUnit.buffEffect = nextState;
                            activeUnit.applyEffect(nextState, power, power2);
                        }
                        // Advances buffCycle 0 to 1 to 2 and back to 0, so the effect block above
                        // runs only when the counter is 0, on every third ready tick.
                        if (buffCycle > 1) {
                            buffCycle = 0;
                        } else {
                            buffCycle++;
                        }
                    }
                    if (acted) {
                        // A unit that acts in any state other than 1 opens the command phase with
                        // the cursor reset; the break stops the scan, so later units do not
                        // accumulate time on this tick.
                        if (activeUnit.actionState != 1) {
                            commandIndex = 0;
                            setPhase((byte) 2);
                            break;
                        }
                        // Units in actionState 1 do not get a menu; reviveUnit runs for them
                        // and the special cases below follow.
                        reviveUnit(activeUnit);
                        // A character-2 unit with level of at least 47 heals the allies; the number
                        // of heals is capped by skill 79's field 11, or by 3 when equipment slot 3
                        // has base stat 12 equal to 107.
                        if (activeUnit.characterId == 2 && activeUnit.level >= 47) {
                            short power = activeUnit.getSkillField((short) 79, (byte) 11);

                            if (activeUnit.equipments[3] != null) {
                                if (activeUnit.equipments[3].getStat((byte) 12) == 107) {
                                    power = 3;
                                }
                            }

                            if(healCount < power){
                                for (int idx = 0; idx < 4; idx++) {
                                    if (game.heroes[idx].characterId != 2) {
                                        if (game.heroes[idx].battleSlot < 6) {
                                            // Each hero other than character 2 and with battleSlot
                                            // below 6 gains a percentage of its base stat 0: with
                                            // base 1200 and skill 79 field 9 of 25, the heal is
                                            // 1200 * 25 / 100 = 300.
                                            int healAmount = game.heroes[idx].getBaseStat((byte) 0) * activeUnit.getSkillField((short) 79, (byte) 9) / 100;
                                            game.heroes[idx].healHp(healAmount);
                                            game.addEffect(healAmount, playerPositions[game.heroes[idx].battleSlot][0], playerPositions[game.heroes[idx].battleSlot][1], (byte) 1);
                                        }
                                    }
                                }
                                healCount++;
                                // The status line shows the running count, for example "2nd soul
                                // guardian...".
                                setStatusText("第" + healCount + "次灵魂守护...");
                            }
                        }else if(activeUnit.characterId == 71){
                            enemySlots[activeUnit.battleSlot] = 0;
                            removeUnit(activeUnit.getSpriteId());
                            activeUnit.model.visible = false;
                            activeUnit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
                            activeUnit.healHp(activeUnit.getBaseStat((byte) 0));
                        }else if(activeUnit.characterId == 73){
                            enemySlots[activeUnit.battleSlot] = 0;
                            removeUnit(activeUnit.getSpriteId());
                            activeUnit.model.visible = false;
                            activeUnit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
                            activeUnit.healHp(activeUnit.getBaseStat((byte) 0));
                            timeLimit = 12000;
                        }
                    }
                    turnIndex++;
                }
                // Both counters are only checked for being positive before the tick length is
                // subtracted, so a final tick can take them below zero.
                if (skillCooldown > 0) {
                    skillCooldown -= delta;
                }
                if (timeLimit > 0) {
                    timeLimit -= delta;
                }

                break;
            case 2:
                // Enemy turn: one roll is drawn and passed to isSkillUsable for each slot in
                // order, so the first slot that accepts the roll is used.
                if (activeUnit.kind == 1) {
                    int roll = nextRandom(100);
                    skillSlot = 0;
                    while (skillSlot < 4) {
                        if (isSkillUsable(activeUnit, skillSlot, roll)) {
                            // Skill field 5 values 0 and 1 give turn mode 0, and values 2 and 3
                            // give mode 1; any other value leaves the turn mode as it was.
                            switch (activeUnit.getSkillField(activeUnit.getSkillId(skillSlot), (byte) 5)) {
                                case 0:
                                case 1:
                                    setTargetMode((byte) 0);
                                    break;
                                case 2:
                                case 3:
                                    setTargetMode((byte) 1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        skillSlot++;
                    }
                    // If no slot accepted the roll, skillSlot becomes -1 and turn mode 0, so the
                    // enemy makes a plain action.
                    if (skillSlot == 4) {
                        skillSlot = -1;
                        setTargetMode((byte) 0);
                    }
                    setPhase((byte) 5);
                } else if (activeUnit.kind == 0) {
                    // A player unit with effect 10 gets no menu: it uses turn mode 0 and a random
                    // pick, where picks 0 to 3 try that skill slot with a roll of 100 and fall
                    // back to -1 when it is unusable.
                    if (activeUnit.hasEffect(10)) {
                        setTargetMode((byte) 0);
                        int pick;
                        if ((pick = nextRandom(5)) < 4) {
                            if (isSkillUsable(activeUnit, pick, 100)) {
                                skillSlot = (byte) pick;
                            } else {
                                skillSlot = -1;
                            }
                        }
                        uiManager.setWidgetVisible("round", false);
                        setPhase((byte) 5);
                    } else {
                        // Menu mode: key mask 1 released hands control to handleInput through
                        // phase 11, the confirm mask 196640 runs the highlighted command, and the
                        // masks 16400 and 32832 move the cursor.
                        updateRoundDisplay();
                        if (isReleased(1)) {
                            setPhase((byte) 11);
                        } else if (isPressed(196640)) {
                            uiManager.getWidget("battle").getChild("st15").visible = false;
                            uiManager.setWidgetVisible("round", false);
                            switch (commandIndex) {
                                default:
                                    break;
                                case 0:
                                    // A plain attack uses turn mode 1, unlike the enemy's plain
                                    // action, which uses mode 0.
                                    setTargetMode((byte) 1);
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                    }
                                    setPhase((byte) 5);
                                    break;
                                case 1:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                    }
                                    setPhase((byte) 3);
                                    break;
                                case 2:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                    }
                                    setPhase((byte) 4);
                                    break;
                                case 3:
                                    // Defend applies effect 23 with value 1 and goes straight back
                                    // to phase 1, so this turn has no target selection or
                                    // playback.
                                    activeUnit.applyEffect(23, (short) 1, (short) 0);
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                    }
                                    setPhase((byte) 1);
                                    break;
                                case 4:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                    }
                                    setPhase((byte) 9);
                                    break;
                                case 5:
                                    // The gold toss is only reachable in boss battles; otherwise
                                    // the hidden panels are shown again and the menu stays open
                                    // with the message that it cannot be used in this battle.
                                    if (bossMode) {
                                        for (int idx = 0; idx < 4; idx++) {
                                            game.heroes[idx].model.group.setAlphaFactor(1.0F);
                                        }
                                        setPhase((byte) 10);
                                        break;
                                    } else {
                                        uiManager.getWidget("battle").getChild("st15").visible = true;
                                        uiManager.setWidgetVisible("round", true);
                                        setStatusText("当前战斗无法使用。");
                                        break;
                                    }
                            }
                        } else if (isPressed(16400) && roundStep > roundSteps) {
                            commandIndex--;
                            if (commandIndex < 0) {
                                commandIndex = 5;
                            }
                            roundReversed = false;
                            roundStep = 0;
                        } else if (isPressed(32832) && roundStep > roundSteps) {
                            commandIndex++;
                            if (commandIndex > 5) {
                                commandIndex = 0;
                            }
                            roundReversed = true;
                            roundStep = 0;
                        }
                    }

                    // Shows a description of the highlighted command. The phase checks skip this
                    // text on the tick when the confirm has already moved into that command's
                    // phase, which keeps the text that phase shows.
                    switch (commandIndex) {
                        default:
                            break;
                        case 0:
                            if (phase != 5) {
                                setStatusText("普通攻击");
                            }
                            break;
                        case 1:
                            if (phase != 3) {
                                setStatusText("使用技能");
                            }
                            break;
                        case 2:
                            if (phase != 4) {
                                setStatusText("使用物品");
                            }
                            break;
                        case 3:
                            setStatusText("全力防御");
                            break;
                        case 4:
                            if (phase != 9) {
                                setStatusText("逃离战场");
                            }
                            break;
                        case 5:
                            if (bossMode) {
                                // In boss mode the description says each gold coin deals 20
                                // damage, which is the multiplier phase 6 applies.
                                setStatusText("钱坤一掷:用金币对敌人造成致命伤害，每一金币造成20点伤害。");
                            } else {
                                setStatusText("当前战斗无法使用。");
                            }
                            break;
                    }
                }
                break;
            case 3:
                // Skill list: the confirm mask 196640 uses the highlighted slot, 20500 and 41280
                // move the highlight, and 786432 returns to the command menu.
                if (activeUnit.kind == 0) {
                    if (isPressed(196640)) {
                        // A roll of 100 is passed, so random chance is not part of the check here.
                        if (isSkillUsable(activeUnit, skillSlot, 100)) {
                            short skillId = activeUnit.getSkillId(skillSlot);
                            // The turn-mode mapping is reversed compared with the enemy AI: field
                            // 5 values 0 and 1 give mode 1, and values 2 and 3 give mode 0.
                            switch (activeUnit.getSkillField(skillId, (byte) 5)) {
                                case 0:
                                case 1:
                                    setTargetMode((byte) 1);
                                    break;
                                case 2:
                                case 3:
                                    setTargetMode((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            uiManager.setWidgetVisible("choiceskill", false);
                            setStatusText("");
                            setPhase((byte) 5);
                            break;
                        }

                        short skillId = activeUnit.getSkillId(skillSlot);
                        // An unusable skill gets a reason. If current stat 1 is below skill field
                        // 4 reduced by stat 8 percent, the message says there is not enough inner
                        // power; for example, cost 40 with stat 8 of 25 needs 40 * 75 / 100 = 30.
                        // Otherwise it just says the skill cannot be used.
                        if (activeUnit.getCurrentStat((byte) 1) < activeUnit.getSkillField(skillId, (byte) 4) * (100 - activeUnit.getCurrentStat((byte) 8)) / 100) {
                            setStatusText("内力不足，无法使用" + activeUnit.describeSkill(skillId) + "。");

                        } else {
                            setStatusText("不能使用" + activeUnit.describeSkill(skillId) + "。");
                        }
                    } else if (isPressed(20500)) {
                        // Steps back with wrap-around and skips slots whose skill id is -1; the
                        // loop ends only if at least one of the four slots holds a skill.
                        do {
                            skillSlot--;
                            if (skillSlot < 0) {
                                skillSlot = 3;
                            }
                        } while (activeUnit.getSkillId(skillSlot) == -1);
                        // Rows st7 to st10 each show one slot; the selected row shows st3 and st6
                        // and hides st2, and the other rows do the reverse.
                        for (int idx = 0; idx < 4; idx++) {
                            LayerItem item = uiManager.getWidget("choiceskill").getChild("st" + (7 + idx)).getLayer(0);
                            if (skillSlot == idx) {
                                item.getChild("st2").visible = false;
                                item.getChild("st3").visible = true;
                                item.getChild("st6").visible = true;
                            } else {
                                item.getChild("st3").visible = false;
                                item.getChild("st2").visible = true;
                                item.getChild("st6").visible = false;
                            }
                        }
                        setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                    } else if (isPressed(41280)) {
                        // Same wrap-and-skip walk as above, going forward.
                        do {
                            skillSlot++;
                            if (skillSlot > 3) {
                                skillSlot = 0;
                            }
                        } while (activeUnit.getSkillId(skillSlot) == -1);
                        for (int idx = 0; idx < 4; idx++) {
                            LayerItem item = uiManager.getWidget("choiceskill").getChild("st" + (7 + idx)).getLayer(0);
                            if (skillSlot == idx) {
                                item.getChild("st2").visible = false;
                                item.getChild("st3").visible = true;
                                item.getChild("st6").visible = true;
                            } else {
                                item.getChild("st3").visible = false;
                                item.getChild("st2").visible = true;
                                item.getChild("st6").visible = false;
                            }
                        }
                        setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                    } else if (isPressed(786432)) {
                        setPhase((byte) 2);
                        uiManager.setWidgetVisible("choiceskill", false);
                    }
                }
                break;
            case 4:
                if (activeUnit.kind == 0) {
                    // Each negated test makes the confirm, up (4100) and down (8448) keys count
                    // only when itemCount is above zero; with an empty list only the back key
                    // (786432) responds.
                    if (!isPressed(196640) || itemCount == 0) {
                        if (!isPressed(4100) || itemCount == 0) {
                            if (!isPressed(8448) || itemCount == 0) {
                                if (isPressed(786432)) {
                                    uiManager.setWidgetVisible("choiceskill", false);
                                    setStatusText("");
                                    setPhase((byte) 2);
                                }
                            } else {
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st3").visible = false;
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st2").visible = true;
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st6").visible = false;
                                // Moving down past the last item wraps to the first and scrolls
                                // the window back to the top.
                                if (itemIndex >= itemCount - 1) {
                                    itemIndex = 0;
                                    firstIndex = 0;
                                } else {
                                    itemIndex++;
                                    // Scrolls once the selection would fall below the fourth row:
                                    // with six items, firstIndex 0 and selection 3, moving down
                                    // gives selection 4, 4 - 0 >= 4 and 0 + 4 < 6, so firstIndex
                                    // becomes 1 and the selection sits on row 3.
                                    if (itemIndex - firstIndex >= 4 && firstIndex + 4 < itemCount) {
                                        firstIndex++;
                                    }
                                }
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st3").visible = true;
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st2").visible = false;
                                uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st6").visible = true;
                                // Redraws the four visible rows from Hero.items starting at
                                // firstIndex; rows past the end get image -1 and getText(0).
                                for (int idx = 0; idx < 4; idx++) {
                                    LayerItem item = uiManager.getWidget("choiceskill").getChild("st" + (7 + idx)).getLayer(0);
                                    if (firstIndex + idx < itemCount) {
                                        ItemEntry entry = (ItemEntry) Hero.items.elementAt(firstIndex + idx);
                                        // Items whose target type (stat 2) has no usable unit get
                                        // text color 10592930 instead of 255.
                                        if (!isItemUsable(entry.getStat((byte) 2))) {
                                            item.getChild("st5").textColor = 10592930;
                                        } else {
                                            item.getChild("st5").textColor = 255;
                                        }
                                        item.getChild("st4").setImage(entry.getStat((byte) 10));
                                        // The label is the item name followed by "x" and its count
                                        // from GameState.itemCounts at the item's index.
                                        item.getChild("st5").setText(entry.getName() + "x" + GameState.itemCounts[entry.index]);
                                    } else {
                                        item.getChild("st4").setImage((short) -1);
                                        item.getChild("st5").setText(getText(0));
                                    }
                                }
                                // Points activeItem at the selected item so that the confirm
                                // branch and the status line read that item's data.
                                activeItem.setIndex(((ItemEntry) Hero.items.elementAt(itemIndex)).index);
                                setStatusText(activeItem.getName() + ":" + activeItem.getDescription());
                            }
                        } else {
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st3").visible = false;
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st2").visible = true;
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st6").visible = false;
                            // Moving up within the list scrolls the window up when the selection
                            // goes above its first row.
                            if (itemIndex > 0) {
                                itemIndex--;
                                if (itemIndex < firstIndex && firstIndex > 0) {
                                    firstIndex--;
                                }
                            } else {
                                // Moving up from the first item wraps to the last: with six items
                                // the selection becomes 5 and firstIndex becomes 2, so the
                                // selection is on the last row.
                                itemIndex = itemCount - 1;
                                if (itemCount > 4) {
                                    firstIndex = itemCount - 4;
                                }
                            }
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st3").visible = true;
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st2").visible = false;
                            uiManager.getWidget("choiceskill").getChild("st" + (7 + itemIndex - firstIndex)).getLayer(0).getChild("st6").visible = true;
                            for (int idx = 0; idx < 4; idx++) {
                                LayerItem item = uiManager.getWidget("choiceskill").getChild("st" + (7 + idx)).getLayer(0);
                                if (firstIndex + idx < itemCount) {
                                    ItemEntry entry = (ItemEntry) Hero.items.elementAt(firstIndex + idx);
                                    if (!isItemUsable(entry.getStat((byte) 2))) {
                                        item.getChild("st5").textColor = 10592930;
                                    } else {
                                        item.getChild("st5").textColor = 255;
                                    }
                                    item.getChild("st4").setImage(entry.getStat((byte) 10));
                                    item.getChild("st5").setText(entry.getName() + "x" + GameState.itemCounts[entry.index]);
                                } else {
                                    item.getChild("st4").setImage((short) -1);
                                    item.getChild("st5").setText(getText(0));
                                }
                            }
                            activeItem.setIndex(((ItemEntry) Hero.items.elementAt(itemIndex)).index);
                            setStatusText(activeItem.getName() + ":" + activeItem.getDescription());
                        }
                    } else {
                        // An item is used only if some unit fits its target type; target types 0
                        // to 3 set turn mode 0, and other types leave the turn mode as it was
                        // before phase 5.
                        if (isItemUsable(activeItem.getStat((byte) 2))) {
                            switch (activeItem.getStat((byte) 2)) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    setTargetMode((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            uiManager.setWidgetVisible("choiceskill", false);
                            setPhase((byte) 5);
                        } else {
                            // The message says this item has no target it can be used on.
                            setStatusText("此道具无可使用对象！");
                        }
                    }
                }
                break;
            case 5:
                // Enemies and automatic player units with effect 10 pick targets through
                // selectTargets; player units under manual control go through updateTargetChoice
                // with the markers tilted to pitch 25.
                if (activeUnit.kind == 1) {
                    selectTargets();
                } else {
                    if (activeUnit.kind == 0) {
                        for (int idx = 0; idx < markerSprites.length; idx++) {
                            markerSprites[idx].rotateView(25.0F);
                        }
                        if (activeUnit.hasEffect(10)) {
                            selectTargets();
                        } else {
                            updateTargetChoice();
                        }
                    }
                }
                break;
            case 6:
                // Player skill playback: when the field's heightOffset reaches 11, the markers are
                // hidden and animation state 4 + skillSlot starts; resolution waits until
                // heightOffset is 10 or less.
                if (activeUnit.kind == 0 && skillSlot != -1) {
                    if (camera.heightOffset == 11) {
                        for (int idx = 0; idx < markerSprites.length; idx++) {
                            markerSprites[idx].visible = false;
                        }
                        activeUnit.setActionState((byte) (4 + skillSlot), (byte) 1, (byte) 0, true);
                    } else if (camera.heightOffset <= 10) {
                        // Resolution waits for the actor to return to action state 0; until then
                        // dispatchActorEvent runs on each tick.
                        if (activeUnit.actionState == 0) {
                            setupCameraPath();
                            resolveAction();
                            activeUnit.restorePosition();
                            if (activeUnit.shadowIndex != -1) {
                                shadowSprites[activeUnit.shadowIndex].position = activeUnit.model.position;
                                shadowSprites[activeUnit.shadowIndex].updateNode();
                            }
                            // Slot 3 also clears the controller's transitioning flag when its
                            // action resolves.
                            if (skillSlot == 3) {
                                battleController.transitioning = false;
                            }
                            // Turns enemy model rendering back on and shows every unit's shadow
                            // sprite before the next turn is chosen.
                            for (int idx = 0; idx < unitCount; idx++) {
                                if (units[idx] != null && units[idx].kind == 1) {
                                    units[idx].model.group.setRenderingEnable(true);
                                }
                                if (units[idx].shadowIndex != -1) {
                                    shadowSprites[units[idx].shadowIndex].visible = true;
                                }
                            }
                            uiManager.getWidget("battle").getChild("st0").visible = true;
                            uiManager.getWidget("battle").getChild("st1").visible = true;
                            chooseNextPhase();
                        } else {
                            dispatchActorEvent();
                        }
                    }
                } else if (goldTossPaid) {
                    if (!battleController.playing && activeUnit.actionState == 0) {
                        setupCameraPath();
                        for (int idx = 0; idx < unitCount; idx++) {
                            if (units[idx].kind == 1) {
                                // Each enemy takes the tossed amount times 20, so a toss of 1000
                                // deals 20000 to every enemy, matching the gold menu text; the
                                // number is shown at that enemy's enemyPositions entry.
                                units[idx].takeDamage(Integer.parseInt(uiManager.getWidget("msggold").getChild("st2").text) * 20);
                                game.addEffect(Integer.parseInt(uiManager.getWidget("msggold").getChild("st2").text) * 20, enemyPositions[units[idx].battleSlot][0], enemyPositions[units[idx].battleSlot][1], (byte) 2);
                            }
                        }
                        activeUnit.restorePosition();
                        if (activeUnit.shadowIndex != -1) {
                            shadowSprites[activeUnit.shadowIndex].position = activeUnit.model.position;
                            shadowSprites[activeUnit.shadowIndex].updateNode();
                        }
                        chooseNextPhase();
                    } else {
                        // While playback runs, idle enemies are put into action state 2, the
                        // controller animates effect 22, and the field shakes by +2 on odd frames
                        // and -2 on even frames.
                        for (int idx = 0; idx < unitCount; idx++) {
                            if (units[idx].kind == 1 && units[idx].actionState == 0) {
                                units[idx].setActionState((byte) 2, (byte) 1, (byte) 0, true);
                            }
                        }
                        battleController.animate((byte) 22);
                        if (battleController.frame % 2 == 1) {
                            camera.addTilt(2);
                        } else {
                            camera.addTilt(-2);
                        }
                    }
                } else {
                    if (activeUnit.actionState == 0) {
                        setupCameraPath();
                        resolveAction();
                        // For enemy actors the skin is restored only when canAct is set; player
                        // actors always get it.
                        if (canAct || activeUnit.kind == 0) {
                            activeUnit.restorePosition();
                            if (activeUnit.shadowIndex != -1) {
                                shadowSprites[activeUnit.shadowIndex].position = activeUnit.model.position;
                                shadowSprites[activeUnit.shadowIndex].updateNode();
                            }
                        }

                        // Skill 104 swaps the casting unit for enemies[1]: the caster's
                        // enemy slot and damage are cleared, its enemy-side gauge ("ba" plus 3 plus
                        // position) and model are hidden, and the replacement is placed, shown and
                        // given enemies[0]'s shadowIndex.
                        if (activeUnit.getSkillId(skillSlot) == 104) {
                            System.out.println("召唤2");
                            enemySlots[activeUnit.battleSlot] = 0;
                            activeUnit.damageTaken = 0;
                            removeUnit(activeUnit.getSpriteId());
                            uiManager.getWidget("battle").getChild("ba" + (3 + activeUnit.panelIndex)).visible = false;
                            activeUnit.model.visible = false;
                            placeUnit(enemies[1], (byte) 1);
                            uiManager.getWidget("battle").getChild("ba" + (3 + enemies[1].panelIndex)).visible = true;
                            enemies[1].model.visible = true;
                            enemies[1].model.group.setRenderingEnable(true);
                            enemies[1].shadowIndex = enemies[0].shadowIndex;
                        }
                        chooseNextPhase();
                    } else {
                        dispatchActorEvent();
                    }
                }
                break;
            case 7:
                // Victory steps 0 to 3 each run once per tick and move the camera to the keyframe
                // pair at that step's index; in steps 0 and 1 the heroes are pitched to 90, and in
                // step 2 each hero gets a random pose state.
                if (sequenceStep == 0) {
                    setStatusText("战斗胜利");
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].model.rotateView(90.0F);
                    }
                    cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                    cameraTo.set(cameraKeyframes[sequenceStep][1]);
                    camera.attach(cameraFrom, cameraTo);
                    sequenceStep++;
                } else if (sequenceStep == 1) {
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].model.rotateView(90.0F);
                    }
                    cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                    cameraTo.set(cameraKeyframes[sequenceStep][1]);
                    camera.attach(cameraFrom, cameraTo);
                    sequenceStep++;
                } else if (sequenceStep == 2) {
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].setActionState((byte) (nextRandom(4) + 3), (byte) 1, (byte) 0, true);
                    }
                    cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                    cameraTo.set(cameraKeyframes[sequenceStep][1]);
                    camera.attach(cameraFrom, cameraTo);
                    sequenceStep++;
                } else if (sequenceStep == 3) {
                    cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                    cameraTo.set(cameraKeyframes[sequenceStep][1]);
                    camera.attach(cameraFrom, cameraTo);
                    sequenceStep++;
                } else if (sequenceStep == 19) {
                    uiManager.setWidgetVisible("gamewin", true);
                    sequenceStep++;
                } else if (sequenceStep == 20) {
                    // Step 20 handles the win panels, checked in order: the full-inventory list
                    // "fallequip", the warning "msgwarm", then "gamewin" and "uplevel" on the
                    // confirm mask 458784.
                    if (uiManager.getWidget("fallequip").visible) {
                        // Cancel discards the dropped item, then counts which heroes level up
                        // through gainExperience and either shows the first upgrade or leaves the
                        // battle with state 13.
                        if (isPressed(262144)) {//取消
                            Unit.allUnits.removeElement(drop);
                            drop = null;
                            uiManager.setWidgetVisible("fallequip", false);
                            pendingLevelUps = 0;
                            for (int idx = 0; idx < 4; idx++) {
                                if (game.heroes[idx].gainExperience(expGain)) {
                                    levelUpFlags[idx] = true;
                                    pendingLevelUps++;
                                } else {
                                    levelUpFlags[idx] = false;
                                }
                            }
                            if (pendingLevelUps > 0) {
                                // Skips heroes that did not level up; levelUpHero is moved past the
                                // shown hero so the next confirm resumes after it. With flags
                                // {false, true, false, true}, the first hero shown is 1 and
                                // levelUpHero becomes 2, then hero 3 is shown and levelUpHero
                                // becomes 4.
                                while (!levelUpFlags[levelUpHero]) {

                                    levelUpHero++;
                                }
                                showUpgradeInfo(levelUpHero);
                                pendingLevelUps--;
                                levelUpHero++;
                                uiManager.setWidgetVisible("uplevel", true);
                            } else {
                                GameMain.getInstance().setState((byte) 13);
                            }
                        } else if (isPressed(131072)) {//确定
                            // Confirm removes the highlighted owned entry from Unit.allUnits,
                            // which makes room for the drop, and refreshes the ready list; the
                            // level-up flow then runs as in the cancel branch.
                            Unit.allUnits.removeElement(Unit.bagUnits.elementAt(fallCursor));
                            Unit.refreshBag();
                            drop = null;
                            uiManager.setWidgetVisible("fallequip", false);
                            pendingLevelUps = 0;
                            for (int idx = 0; idx < 4; idx++) {
                                if (game.heroes[idx].gainExperience(expGain)) {
                                    levelUpFlags[idx] = true;
                                    pendingLevelUps++;
                                } else {
                                    levelUpFlags[idx] = false;
                                }
                            }
                            if (pendingLevelUps > 0) {
                                while (!levelUpFlags[levelUpHero]) {

                                    levelUpHero++;
                                }
                                showUpgradeInfo(levelUpHero);
                                pendingLevelUps--;
                                levelUpHero++;
                                uiManager.setWidgetVisible("uplevel", true);
                            } else {
                                GameMain.getInstance().setState((byte) 13);
                            }
                        } else if (isPressed(4100)) {
                            // Moving up from the first entry wraps to the last; with fallCount 5
                            // and fallPageSize 3, the cursor becomes 4 and the scroll offset 2, so
                            // the last three entries are shown.
                            if (fallCursor <= 0) {
                                fallCursor = fallCount - 1;
                                if (fallCount > fallPageSize) {
                                    fallScroll = fallCount - fallPageSize;
                                }
                            } else {
                                fallCursor--;
                                if (fallCursor < fallScroll && fallScroll > 0) {
                                    fallScroll--;
                                }
                            }
                            refreshEquipList();
                        } else if (isPressed(8448)) {
                            // Moving down past the last entry wraps to the top; otherwise the list
                            // scrolls once the cursor would fall below the fallPageSize visible
                            // rows.
                            if (fallCursor >= fallCount - 1) {
                                fallCursor = 0;
                                fallScroll = 0;
                            } else {
                                fallCursor++;
                                if (fallCursor - fallScroll >= fallPageSize && fallScroll + fallPageSize < fallCount) {
                                    fallScroll++;
                                }
                            }
                            refreshEquipList();
                        }
                    } else if (uiManager.getWidget("msgwarm").visible) {
                        if (isPressed(196640)) {
                            uiManager.setWidgetVisible("msgwarm", false);
                        }
                    } else {
                        if (isPressed(458784)) {
                            // When the win panel is up, the equipment list has reached
                            // Unit.bagCapacity entries and an item dropped, the inventory prompt is
                            // shown first instead of the level-ups.
                            if (uiManager.getWidget("gamewin").visible && Unit.bagUnits.size() >= Unit.bagCapacity && drop != null) {
                                showFallEquip();
                            } else if (uiManager.getWidget("gamewin").visible) {
                                uiManager.setWidgetVisible("gamewin", false);
                                pendingLevelUps = 0;
                                for (int idx = 0; idx < 4; idx++) {
                                    if (game.heroes[idx].gainExperience(expGain)) {
                                        levelUpFlags[idx] = true;
                                        pendingLevelUps++;
                                    } else {
                                        levelUpFlags[idx] = false;
                                    }
                                }
                                if (pendingLevelUps > 0) {
                                    while (!levelUpFlags[levelUpHero]) {

                                        levelUpHero++;
                                    }
                                    showUpgradeInfo(levelUpHero);
                                    pendingLevelUps--;
                                    levelUpHero++;
                                    uiManager.setWidgetVisible("uplevel", true);
                                } else {
                                    GameMain.getInstance().setState((byte) 13);
                                }
                            } else if (uiManager.getWidget("uplevel").visible) {
                                // A pending warning takes one confirm to show msgwarm; the
                                // level-up walk continues on the next confirm after that panel is
                                // closed.
                                if (warningPending) {
                                    uiManager.setWidgetVisible("msgwarm", true);
                                    warningPending = false;
                                    break;
                                }
                                // Shows the next flagged hero while any remain and levelUpHero is
                                // below 4; otherwise it resets the walk, hides the panel and leaves
                                // with state 13.
                                if (pendingLevelUps > 0 && levelUpHero < 4) {
                                    while (!levelUpFlags[levelUpHero]) {

                                        levelUpHero++;
                                    }
                                    showUpgradeInfo(levelUpHero);
                                    pendingLevelUps--;
                                    levelUpHero++;
                                } else {
                                    levelUpHero = 0;
                                    pendingLevelUps = 0;
                                    uiManager.setWidgetVisible("uplevel", false);
                                    GameMain.getInstance().setState((byte) 13);
                                }
                            }
                        }
                    }
                } else {
                    sequenceStep++;
                }
                break;
            case 8:
                // Revive offer: while the "smspoint" panel is visible, its behavior follows
                // game.smsStatus (0 waits for confirm or cancel, 2 grants the revive on key mask
                // 393216, and any other value goes through handleSmsKey); otherwise the "msgyn"
                // yes/no panel or the "gamelose" panel takes the keys.
                if (uiManager.getWidget("smspoint").visible) {
                    switch (game.smsStatus) {
                        case 0:
                            if (isPressed(131072)) {
                                game.smsStatus = 1;
                            } else if (isPressed(262144)) {
                                uiManager.setWidgetVisible("smspoint", false);
                                GameMain.getInstance().setState((byte) 14);
                                // Returning here skips the end-of-tick view updates, SMS refresh
                                // and field update for this tick.
                                return;
                            }
                            break;
                        case 2:
                            if (isPressed(393216)) {
                                uiManager.setWidgetVisible("smspoint", false);
                                game.smsStatus = -1;
                                // Revive: every player unit gets stats 0 and 1 back to their base
                                // values, is set to state 0 and has its panel and gauge shown
                                // again, while every enemy loses half of its current stat 2;
                                // recalcWeights then runs and play resumes in phase 1.
                                for (int idx = 0; idx < unitCount; idx++) {
                                    if (units[idx].kind == 0) {
                                        units[idx].currentStats[0] = units[idx].baseStats[0];
                                        units[idx].currentStats[1] = units[idx].baseStats[1];
                                        units[idx].setActionState((byte) 0, (byte) 1, (byte) 0, true);
                                        uiManager.getWidget("battle").getChild("st" + (7 + units[idx].panelIndex)).getLayer(0).setChildVisible("st3", false);
                                        uiManager.getWidget("battle").getChild("ba" + units[idx].panelIndex).visible = true;
                                    } else {
                                        units[idx].currentStats[2] /= 2;
                                    }
                                }
                                recalcWeights();
                                setStatusText("得到了神灵的庇护，全体复活");
                                uiManager.setWidgetVisible("gamelose", false);
                                setPhase((byte) 1);
                                return;
                            }
                            break;
                        default:
                            if (isPressed(131072)) {
                                game.handleSmsKey((byte) 1);
                            } else if (isPressed(262144)) {
                                game.handleSmsKey((byte) 2);
                            } else {
                                game.handleSmsKey((byte) 0);
                            }
                            break;
                    }
                } else if (uiManager.getWidget("msgyn").visible) {
                    // Key mask 49232 toggles the highlight between options st3 and st4 on the
                    // yes/no panel.
                    if (isPressed(49232)) {
                        if (uiManager.getWidget("msgyn").getChild("st3").visible) {
                            uiManager.getWidget("msgyn").getChild("st3").visible = false;
                            uiManager.getWidget("msgyn").getChild("st4").visible = true;
                        } else {
                            uiManager.getWidget("msgyn").getChild("st3").visible = true;
                            uiManager.getWidget("msgyn").getChild("st4").visible = false;
                        }
                    } else if (isPressed(196640)) {
                        uiManager.setWidgetVisible("msgyn", false);
                        // With st3 highlighted, the paid revive offer is shown and the SMS flow
                        // starts at step 1 with one message; the other option leaves the battle
                        // with state 14.
                        if (uiManager.getWidget("msgyn").getChild("st3").visible) {
                            uiManager.getWidget("smspoint").getChild("ta0").setText("身为主角，怎么可能失败呢？！现在，您只需花费1元（1元/条，共1元，共需发送1条短信，不含通信费）就能满血满蓝原地复活，并获得神佑护体，更加强大！");
                            uiManager.getWidget("smspoint").getChild("st3").visible = false;
                            uiManager.getWidget("smspoint").getChild("st4").visible = false;
                            uiManager.getWidget("smspoint").getChild("st5").visible = false;
                            uiManager.getWidget("smspoint").getChild("st6").visible = false;
                            uiManager.setWidgetVisible("smspoint", true);
                            game.setSmsStep((byte) 1);
                            game.updateSmsCounts(1);
                        } else {
                            GameMain.getInstance().setState((byte) 14);
                            return;
                        }
                    } else if (isPressed(262144)) {
                        uiManager.setWidgetVisible("msgyn", false);
                        GameMain.getInstance().setState((byte) 14);
                        return;
                    }
                } else if (isPressed(196640)) {
                    uiManager.setWidgetVisible("gamelose", false);
                    if (game.unlocked) {
                        uiManager.setWidgetVisible("msgyn", true);
                        uiManager.getWidget("msgyn").getChild("ta0").setText("是否原地复活？");
                        uiManager.getWidget("msgyn").getChild("st3").visible = true;
                        uiManager.getWidget("msgyn").getChild("st4").visible = false;
                    } else {
                        GameMain.getInstance().setState((byte) 14);
                    }
                }
                break;
            case 9:
                // Escape sequence for heroes with battleSlot below 3: they are pitched, then put
                // into action state 8 and moved 2 units along Z on every tick from step 2 on, while
                // the camera steps through keyframes 0 to 3.
                if (fled) {
                    if (sequenceStep == 0) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].battleSlot < 3) {
                                game.heroes[idx].model.rotateView(90.0F);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                        cameraTo.set(cameraKeyframes[sequenceStep][1]);
                        camera.attach(cameraFrom, cameraTo);
                        sequenceStep++;
                    } else if (sequenceStep == 1) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].battleSlot < 3) {
                                game.heroes[idx].model.rotateView(90.0F);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                        cameraTo.set(cameraKeyframes[sequenceStep][1]);
                        camera.attach(cameraFrom, cameraTo);
                        sequenceStep++;
                    } else if (sequenceStep == 2) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].battleSlot < 3) {
                                game.heroes[idx].setActionState((byte) 8, (byte) 1, (byte) 2, true);
                                game.heroes[idx].model.moveAlongView(-2.0f);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                        cameraTo.set(cameraKeyframes[sequenceStep][1]);
                        camera.attach(cameraFrom, cameraTo);
                        sequenceStep++;
                    } else if (sequenceStep == 3) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].battleSlot < 3) {
                                game.heroes[idx].model.moveAlongView(-2.0f);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[sequenceStep][0]);
                        cameraTo.set(cameraKeyframes[sequenceStep][1]);
                        camera.attach(cameraFrom, cameraTo);
                        sequenceStep++;
                        // At step 3 the "gamelose" panel is shown with image 78, and from step 4
                        // on a confirm leaves with state 13.
                        uiManager.getWidget("gamelose").getChild("st0").setImage((short) 78);
                        uiManager.setWidgetVisible("gamelose", true);
                    } else if (sequenceStep >= 4) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].battleSlot < 3) {
                                game.heroes[idx].model.moveAlongView(-2.0f);
                            }
                        }
                        if (isPressed(196640)) {
                            GameMain.getInstance().setState((byte) 13);
                            uiManager.setWidgetVisible("gamelose", false);
                        }
                    }
                    // Shadows follow every hero's model state on each tick of the escape, because
                    // the models keep moving.
                    for (int idx = 0; idx < 4; idx++) {
                        if (game.heroes[idx].shadowIndex != -1) {
                            shadowSprites[game.heroes[idx].shadowIndex].position = game.heroes[idx].model.position;
                            shadowSprites[game.heroes[idx].shadowIndex].updateNode();
                        }
                    }
                } else if (isPressed(196640)) {
                    setPhase((byte) 1);
                    uiManager.setWidgetVisible("gamelose", false);
                }
                break;
            case 10:
                // Gold toss menu: an SMS purchase panel may be on top; otherwise confirm pays the
                // amount shown in st2, up (4100) and down (8448) step through the preset amounts,
                // and 786432 backs out.
                if (uiManager.getWidget("smspoint").visible) {
                    switch (game.smsStatus) {
                        case 0:
                            // Key mask 12548 toggles between the two purchase options st5 and st6
                            // and swaps the offer text; st6 is the two-message offer for 10000
                            // gold, and st5 is the one-message offer for 3000.
                            if (isPressed(12548)) {
                                if (uiManager.getWidget("smspoint").getChild("st5").visible) {
                                    uiManager.getWidget("smspoint").getChild("st6").visible = true;
                                    uiManager.getWidget("smspoint").getChild("st5").visible = false;
                                    uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，共需发送2条，不含通信费）就能立刻获得10000金币！");
                                } else {
                                    uiManager.getWidget("smspoint").getChild("st5").visible = true;
                                    uiManager.getWidget("smspoint").getChild("st6").visible = false;
                                    uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，共需发送1条，不含通信费）就能立刻获得3000金币！");
                                }
                            } else if (isPressed(131072)) {
                                // The message count passed to updateSmsCounts is 2 for option st6
                                // and 1 for option st5, after which smsStatus moves to 1.
                                if (uiManager.getWidget("smspoint").getChild("st6").visible) {
                                    game.updateSmsCounts(2);
                                } else {
                                    game.updateSmsCounts(1);
                                }
                                game.smsStatus = 1;
                            } else if (isPressed(262144)) {
                                uiManager.setWidgetVisible("smspoint", false);
                            }
                            break;
                        case 2:
                            // While fewer messages have been sent than the total, confirm sends
                            // again through status 1, and cancel saves the SMS data and returns to
                            // status 0; once all are sent, key mask 393216 grants 3000 or 10000
                            // gold, depending on which option is highlighted.
                            if (game.smsSent < game.smsTotal) {
                                if (isPressed(131072)) {
                                    game.smsStatus = 1;
                                } else if (isPressed(262144)) {
                                    GameState.saveSmsData();
                                    game.smsStatus = 0;
                                }
                            } else if (isPressed(393216)) {
                                if (uiManager.getWidget("smspoint").getChild("st5").visible) {
                                    Hero.addGold(3000);
                                } else {
                                    Hero.addGold(10000);
                                }
                                game.world2.saveGold((byte) 0);
                                uiManager.setWidgetVisible("smspoint", false);
                                game.smsStatus = -1;
                            }
                            break;
                        default:
                            if (isPressed(131072)) {
                                game.handleSmsKey((byte) 1);
                            } else if (isPressed(262144)) {
                                game.handleSmsKey((byte) 2);
                            } else {
                                game.handleSmsKey((byte) 0);
                            }
                            break;
                    }
                } else if (isPressed(196640)) {
                    // The cost is read back from the text of st2, so that text must hold digits,
                    // which every amount this menu writes does.
                    int cost = Integer.parseInt(uiManager.getWidget("msggold").getChild("st2").text);
                    // Gold is taken from Hero.gold only when it covers the cost; otherwise the
                    // purchase panel opens with the 3000-gold option highlighted and SMS step 2.
                    if (Hero.gold >= cost) {
                        Hero.gold -= cost;
                        goldTossPaid = true;
                        setPhase((byte) 6);
                        uiManager.setWidgetVisible("msggold", false);
                    } else {
                        uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共需发送1条，不含通信费）就能立刻获得3000金币！");
                        uiManager.getWidget("smspoint").getChild("st3").setText("3000金币");
                        uiManager.getWidget("smspoint").getChild("st4").setText("10000金币");
                        uiManager.getWidget("smspoint").getChild("st3").visible = true;
                        uiManager.getWidget("smspoint").getChild("st4").visible = true;
                        uiManager.getWidget("smspoint").getChild("st5").visible = true;
                        uiManager.getWidget("smspoint").getChild("st6").visible = false;
                        uiManager.setWidgetVisible("smspoint", true);
                        game.setSmsStep((byte) 2);
                    }
                } else if (isPressed(4100)) {
                    // Up cycles the amount bossCost, 1000, 2000, 4000, 6000 and back to bossCost,
                    // comparing the text of st2; the dialog text states 20 damage per gold coin
                    // for each amount.
                    if (uiManager.getWidget("msggold").getChild("st2").text.equals(bossCost + "")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷1000金币,对敌人全体造成20000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("1000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("1000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷2000金币,对敌人全体造成40000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("2000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("2000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷4000金币,对敌人全体造成80000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("4000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("4000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷6000金币,对敌人全体造成120000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("6000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("6000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("秒杀BOSS需要投掷" + bossCost + "金币");
                        uiManager.getWidget("msggold").getChild("st2").setText(bossCost + "");
                    }
                } else if (isPressed(8448)) {
                    // Down walks the same ring in reverse: bossCost, 6000, 4000, 2000, 1000 and
                    // back to bossCost.
                    if (uiManager.getWidget("msggold").getChild("st2").text.equals(bossCost + "")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷6000金币,对敌人全体造成120000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("6000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("1000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("秒杀BOSS需要投掷" + bossCost + "金币");
                        uiManager.getWidget("msggold").getChild("st2").setText(bossCost + "");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("2000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷1000金币,对敌人全体造成20000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("1000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("4000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷2000金币,对敌人全体造成40000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("2000");
                    } else if (uiManager.getWidget("msggold").getChild("st2").text.equals("6000")) {
                        uiManager.getWidget("msggold").getChild("ta0").setText("投掷4000金币,对敌人全体造成80000点伤害");
                        uiManager.getWidget("msggold").getChild("st2").setText("4000");
                    }
                } else if (isPressed(786432)) {
                    // Backing out clears goldTossPaid so that phase 6 does not take the gold-damage
                    // branch, and returns to the command menu.
                    goldTossPaid = false;
                    setPhase((byte) 2);
                    uiManager.setWidgetVisible("msggold", false);
                }
                break;
            case 11:
                handleInput();
                break;
        }
        // Runs after every phase except the early returns in phase 8: each unit's view advances by
        // the tick length, then the pop-up numbers and the battle field update.
        for (int idx = 0; idx < unitCount; idx++) {
            units[idx].updateView(delta);
        }
        game.updateEffects();
        camera.updateView();
    }

	/**
	 * Item type 1 asks whether any hero has fallen, type 0 whether any hero's current stat 0 is
	 * below its base, type 4 is always false, and every other value is true.
	 */
	public final boolean isItemUsable(int itemType) {
		boolean has = true;
		int i;
		if (itemType == 1) {
			for (i = 0; i < unitCount; i++) {
				if (units[i].kind == 0 && units[i].actionState == 1) {
					return true;
				}
			}
			has = false; 
		} else if (itemType == 4) {
			has = false; 
		} else if (itemType == 0) {
			for (i = 0; i < unitCount; i++) {
				if (units[i].kind == 0 && units[i].getCurrentStat((byte) 0) < units[i].getBaseStat((byte) 0)) {
					return true;
				}
			}
			has = false; 
		}
		return has;
	}

	/**
	 * A skillSlot of -1 is always allowed. Characters 19 and 68 cannot use slot 2, character 24
	 * cannot use 0 or 2, and a slot holding skill 106 is refused; the result is also stored in
	 * canAct.
	 */
	public final boolean canPerform(BattleCharacter unit, int skillSlot) {
		canAct = false;
		if (skillSlot == -1) {
			canAct = true;
		} else if ((unit.characterId == 19 || unit.characterId == 68) && skillSlot == 2) {
			canAct = false;
		} else if (unit.characterId == 24 && (skillSlot == 0 || skillSlot == 2)) {
			canAct = false;
		} else if (unit.getSkillId(skillSlot) == 106) {
			canAct = false; 
		} else {
			canAct = true;
		}
		return canAct;
	}

	/**
	 * Checks run in order: effect 6 blocks all skills, an empty slot fails, then turn limits, MP
	 * cost, and finally per-skill rules. Enemy skills expire once currentTurn reaches the value
	 * stored four slots later.
	 */
	public final boolean isSkillUsable(BattleCharacter caster, int skillSlot, int currentTurn) {
		int i;
		short skillId;
		boolean usable;
		if (caster.hasEffect(6)) {
			return false; 
		}
		if ((skillId = caster.getSkillId(skillSlot)) == -1) {
			return false; 
		}
		if (caster.kind == 1) {
			if (currentTurn >= caster.getSkillId(skillSlot + 4)) {
				return false; 
			}
		} else {
			if (caster.characterId == 4 && skillSlot == 7) {
				// Reads field 12 of skill id 7, not of the skill held in the slot.
				if (currentTurn >= caster.getSkillField((short) 7, (byte) 12)) {
					return false; 
				}
			}
		}
		// Not enough MP for the skill's cost
		if (caster.getCurrentStat((byte) 1) < caster.getSkillField(skillId, (byte) 4) * (100 - caster.getCurrentStat((byte) 8)) / 100) {
			return false; 
		}
		usable = false;
		switch (skillId) {
			case 88:
				usable = false;
				break;
			case 86:
				for (i = 0; i < unitCount; i++) {
					// Skill 86 needs a fallen unit on the caster's side.
					if (units[i].kind == caster.kind && units[i].actionState == 1) {
						usable = true;
						break;
					}
				}
				break;
			case 81:
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind == caster.kind && units[i].actionState != 1 && units[i].hasEffect(1534)) {
						usable = true;
						break;
					}
				}
				break;
			case 87:
				// Checking this skill changes skill87Checks. From 0 with no ally under effect 10:
				// usable, count becomes 1; the next three checks fail and move it to 2, 3, then
				// back to 0. So it passes once every four checks.
				usable = true;
				if (skill87Checks != 0) {
					usable = false;
				}
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind != 1 && units[i].hasEffect(10)) {
						usable = false;
						break;
					}
				}
				// With effect 10 present and skill87Checks at 0, the count stays 0 and the skill
				// stays blocked.
				if (!usable && (skill87Checks <= 0 || skill87Checks >= 3)) {
					skill87Checks = 0;
				} else {
					skill87Checks++;
				}
				break;
			case 106:
				usable = true;
				if (timeLimit > 0) {
					usable = false;
				} else {
					for (i = 0; i < unitCount; i++) {
						if (units[i].kind == 1 && units[i].characterId == 73) {
							usable = false;
							break;
						}
					}
				}
				break;
			case 89:
				usable = true;
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind == 1 && units[i].characterId == 71) {
						usable = false;
						break;
					}
				}
				break;
			case 104:
				usable = false;
				// The check itself uses up the stored damage: once it passes, damageTaken is
				// reset, so calling this method counts as using the skill.
				if (caster.damageTaken >= 20000) {
					caster.damageTaken = 0;
					usable = true;
				}
				break;
			case 84:
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind == caster.kind && units[i].actionState != 1) {
						usable = true;
					}
				}
				break;
			case 103:
				usable = false;
				// performSkill sets skillCooldown when skill 103 is used, and the skill is blocked
				// while it stays above 0.
				if (skillCooldown <= 0) {
					usable = true;
				}
				break;
			default:
				usable = true;
				break;
		}
		return usable;
	}

	/**
	 * Picks targets for the pending action from units of kind targetMode, then orders them by
	 * slot.
	 */
	public final void collectCandidates() {
		int targetCount;
		int i;
		if (skillSlot != -1) {
			short skillId = activeUnit.getSkillId(skillSlot);
			short targetType = activeUnit.getSkillField(skillId, (byte) 6);
			boolean valid = true;
			for (i = 0; i < unitCount; i++) {
				if (units[i].kind == targetMode) {
					// Skill 86 takes only fallen units; every other skill takes only living ones.
					if (units[i].actionState != 1 && skillId == 86 || units[i].actionState == 1 && skillId != 86) {
					} else {
						// Target type 2 takes every eligible unit; other types stop at three and
						// apply the front-row rule.
						if (targetType == 2) {
							targets.addElement(units[i]);
						} else {
							if (targets.size() == 3) {
								break;
							} else {
								targetCount = units[i].battleSlot;
								// A back-row unit is only reachable when every living unit in front
								// of it is gone
								if (targetCount >= 3) {
									short occupantId;
									BattleCharacter occupant;
									valid = true;
									// Walks forward one row at a time through enemySlots: slot 7
									// checks slot 4, then slot 1. valid is reset for each unit.
									while (targetCount > 2) {
										targetCount -= 3;
										if ((occupantId = enemySlots[targetCount]) != 0) {
											occupant = findUnit(occupantId);
											if (occupant.actionState != 1) {
												valid = false;
												break;
											}
										}
									}
									if (valid) {
										targets.addElement(units[i]);
									}
								} else {
									targets.addElement(units[i]);
								}
							}
						}
					}
				}
			}
		} else {
			if (itemIndex != -1) {
				for (i = 0; i < unitCount; i++) {
					// Item stat 2 picks targets: 1 means fallen units only, 0 means living units
					// whose stat 0 is below base, any other value means living units.
					if (units[i].kind == targetMode && (activeItem.getStat((byte) 2) != 1 || units[i].actionState == 1) && (activeItem.getStat((byte) 2) == 1 || units[i].actionState != 1) && (activeItem.getStat((byte) 2) != 0 || units[i].getCurrentStat((byte) 0) < units[i].getBaseStat((byte) 0))) {
						targets.addElement(units[i]);
					}
				}
			} else {
				for (i = 0; i < unitCount; i++) {
					// A plain action takes every living unit of the target side.
					if (units[i].kind == targetMode && units[i].actionState != 1) {
						targets.addElement(units[i]);
					}
				}
			}
		}
		// Sort candidates by slot
		for (byte pass = 0; pass < targets.size(); pass++) {
			for (byte j = 1; j < targets.size() - pass; j++) {
				
				if (((BattleCharacter) targets.elementAt(j - 1)).battleSlot > ((BattleCharacter) targets.elementAt(j)).battleSlot) {
					BattleCharacter tmpTarget = (BattleCharacter) targets.elementAt(j - 1);
					targets.setElementAt(targets.elementAt(j), j - 1);
					targets.setElementAt(tmpTarget, j);
				}
			}
		}
	}

	/**
	 * Expects the hero to hold a slot (battleSlot not -1); the slot is emptied and the hero becomes
	 * unplaced.
	 */
	public final void releaseSlot(byte slot) {
		heroSlots[GameState.heroes[slot].battleSlot] = 0;
		GameState.heroes[slot].battleSlot = -1;
	}

	/**
	 * Heroes move between slots, swapping with any occupant. Enemies get a fresh grid slot, their
	 * pose offset, and are added to the battle. Always returns true.
	 */
	public final boolean placeUnit(BattleCharacter unit, byte targetSlot) {
		byte newSlot;
		BattleCharacter occupant;
		if (unit.kind == 0) {
			// An unplaced hero with no chosen slot goes to the first free reserve slot: 3, then 4,
			// then 5.
			if (unit.battleSlot == -1 && targetSlot == -1) {
				if (heroSlots[3] == 0) {
					targetSlot = 3;
					unit.battleSlot = 3;
				} else if (heroSlots[4] == 0) {
					targetSlot = 4;
					unit.battleSlot = 4;
				} else if (heroSlots[5] == 0) {
					targetSlot = 5;
					unit.battleSlot = 5;
				}
			}
			// Swap with the hero already standing in the target slot
			if (heroSlots[targetSlot] != 0 && heroSlots[targetSlot] != unit.getSpriteId()) {
				// An unplaced mover first takes a free reserve slot for the occupant to take.
				if (unit.battleSlot == -1) {
					placeUnit(unit, (byte) -1);
				}
				// The occupant takes the mover's old slot; each of the two is then added to the
				// battle or removed from it depending on which side of slot 3 it lands.
				occupant = GameState.heroes[heroSlots[targetSlot] - 1];
				heroSlots[unit.battleSlot] = occupant.getSpriteId();
				heroSlots[targetSlot] = unit.getSpriteId();
				occupant.battleSlot = unit.battleSlot;
				if (occupant.battleSlot < 3) {
					addUnit(occupant);
				} else {
					removeUnit(occupant.getSpriteId());
				}
				unit.battleSlot = targetSlot;
				if (unit.battleSlot < 3) {
					addUnit(unit);
				} else {
					removeUnit(unit.getSpriteId());
				}
			} else {
				// Also covers a hero moved onto its own slot: the slot is cleared and then
				// refilled with the same id.
				if (unit.battleSlot != -1) {
					heroSlots[unit.battleSlot] = 0;
				}
				heroSlots[targetSlot] = unit.getSpriteId();
				unit.battleSlot = targetSlot;
				if (targetSlot < 3) {
					addUnit(unit);
				} else {
					removeUnit(unit.getSpriteId());
				}
			}
		} else if (unit.kind == 1) {
			if (!bossMode) {
				// Draws random columns from the formation row until an empty grid slot comes up.
				do {
					newSlot = formationSlots[formation][nextRandom(4)];
				} while (enemySlots[newSlot] != 0);
			} else if (targetSlot == -10) {
				// targetSlot -10 places the boss-mode enemy at random among slots 0–2.
				do {
					newSlot = (byte) nextRandom(3);
				} while (enemySlots[newSlot] != 0);
			} else if (formation == -1) {
				newSlot = 4;
			} else {
				int idx = 1;
				do {
					newSlot = bossFormations[formation][idx];
					idx++;
				} while (enemySlots[newSlot] != 0);
			}
			enemySlots[newSlot] = unit.getSpriteId();
			unit.battleSlot = newSlot;
			unit.model.position.set(slotOffsets[newSlot]);
			unit.model.updateNode();
			addUnit(unit);
		}
		return true;
	}

	/**
	 * Returns -1 for enemies, 1 when a reserve hero would join a full front row of three, 2 when
	 * the last front hero would leave for reserve, and 0 after placing.
	 */
	public final byte tryPlaceUnit(BattleCharacter unit, byte targetSlot) {
		int i;
		if (unit.kind == 1) {
			return -1;
		}
		// Looks for a hero already in targetSlot. An occupied slot means a swap, which is placed
		// without the front-row checks.
		for (i = 0; i < GameState.heroes.length && GameState.heroes[i].battleSlot != targetSlot; i++) {
		}
		
		if (i < GameState.heroes.length) {
			placeUnit(unit, targetSlot);
				return 0;
		} else {
			countFrontUnits();
			if (targetSlot < 3 && unit.battleSlot >= 3 && frontCount == 3) {
				return 1;
			} else {
				if (targetSlot >= 3 && unit.battleSlot < 3 && frontCount == 1) {
					return 2;
				} else {
					placeUnit(unit, targetSlot);
					return 0;
				}
			}
		}
	}

	/**
	 * Each living front hero gets an equal share of what remains of 100 after subtracting
	 * everyone's stats[7], plus its own stats[7]. Example: values 10 and 30 leave 60, shares of
	 * 30, weights 40 and 60. Integer division can lose points: three heroes at 0 get 33 each,
	 * total 99.
	 */
	public final void recalcWeights() {
		int remaining = 100;
		frontCount = 0;
		int i = 0;
		while (i < game.heroCount) {
			if (GameState.heroes[i].battleSlot < 3 && GameState.heroes[i].battleSlot >= 0 && GameState.heroes[i].actionState != 1) {
				remaining -= GameState.heroes[i].currentStats[7];
				frontCount++;
			}
			i++;
		}
		weightTotal = 0;
		for (i = 0; i < game.heroCount; i++) {
			if (GameState.heroes[i].actionState != 1 && GameState.heroes[i].battleSlot >= 0 && GameState.heroes[i].battleSlot < 3) {
				// This branch runs only for heroes the first loop counted, so frontCount is at
				// least 1 here.
				GameState.heroes[i].targetWeight = (short) (remaining / frontCount + GameState.heroes[i].currentStats[7]);
			} else {
				GameState.heroes[i].targetWeight = 0;
			}
			weightTotal += GameState.heroes[i].targetWeight;
		}
	}

	/**
	 * Counts living heroes in slots 0–2, using the same test as recalcWeights.
	 */
	private void countFrontUnits() {
		frontCount = 0;
		for (int i = 0; i < game.heroCount; i++) {
			if (GameState.heroes[i].actionState != 1 && GameState.heroes[i].battleSlot >= 0 && GameState.heroes[i].battleSlot < 3) {
				frontCount++;
			}
		}
	}

	/**
	 * Applies the active unit's attack or skill to the target, shows the number and returns the
	 * damage.
	 */
	private int performSkill(BattleCharacter target, short skillId) {
		// Against character-74 enemies a hero only sees half the attacker's base stat 2 as a
		// number; the call returns 1.
		if (enemies[0].characterId == 74 && target.kind == 0) {
			this.game.addEffect(activeUnit.getBaseStat((byte) 2) / 2, playerPositions[target.battleSlot][0], playerPositions[target.battleSlot][1], (byte) 2);
			// This method never calls takeDamage on the target; the returned value is the amount.
			return 1;
		}
		boolean critNumDisplay = false;
		if (skillId == 103) {
			// Sets the lockout that isSkillUsable checks for skill 103. The heal is half of the
			// target's base stat 0, always drawn at player positions.
			skillCooldown = activeUnit.getSkillField(skillId, (byte) 11);
			int heal = target.getBaseStat((byte) 0) * 50 / 100;
			this.game.addEffect(heal, playerPositions[target.battleSlot][0], playerPositions[target.battleSlot][1], (byte) 0);
			return heal;
		}
		
		if (target.characterId == 18 || target.characterId == 67) {
			for (int l = 0; l < unitCount; l++) {
				// Any living character-73 unit shields these targets: their shadow sprite is
				// rebuilt on the target's pose and the hit deals 1.
				if (units[l].characterId == 73 && units[l].actionState != 1) {
					target.model.group.setAlphaFactor(1.0F);
					shadowSprites[target.shadowIndex].position = target.model.position;
					shadowSprites[target.shadowIndex].updateNode();
					shadowSprites[target.shadowIndex].visible = true;
					this.game.addEffect(1, enemyPositions[target.battleSlot][0], enemyPositions[target.battleSlot][1], (byte) 0);
					return 1;
				}
			}
		}
		int attack = activeUnit.getCurrentStat((byte) 2);
		int defense = target.getCurrentStat((byte) 3);
		// Stat 5 is a crit chance in percent, compared against nextRandom(100) below.
		int critChance = activeUnit.getCurrentStat((byte) 5);
		int damageMultiplier = 100;
		if (skillId != -1) {
			damageMultiplier = activeUnit.getSkillField(skillId, (byte) 8);
			short effectType = activeUnit.getSkillField(skillId, (byte) 10);
			// Character-24 attackers keep the skill's effect only when the roll is 35 or below.
			if (activeUnit.characterId == 24 && nextRandom(100) > 35) {
				effectType = 0;
			}
			if (effectType != 0) {
				short effectDuration = activeUnit.getSkillField(skillId, (byte) 11);
				short effectPower = activeUnit.getSkillField(skillId, (byte) 9);
				if (effectType == 5) {
					if (activeUnit.kind == 0) {
						// Effect type 5 power is 30% of the attacker's stat 2 for heroes, and
						// field 9 percent of it for enemies.
						effectPower = (short) (attack * 30 / 100);
					} else {
						effectPower = (short) (attack * effectPower / 100);
					}
				}
				target.applyEffect(effectType, effectDuration, effectPower);
			}
			switch (skillId) {
				case 19:
				case 9:
					// Raises the crit chance to 100.
					critChance = 100;
					break;
				case 18:
				case 17:
				case 16: {
					// Double damage when nobody alive stands behind the target
					boolean noneBehind = true;
					int behind = target.battleSlot;
					// Checks slots behind the target: slot 0 checks 3 and 6, slot 4 checks 7, and
					// slots 6 and up check nothing, so they always take double.
					while (behind < 6) {
						behind += 3;
						if (enemySlots[behind] == 0)
							continue;
						BattleCharacter occupant = findUnit(enemySlots[behind]);
						if (occupant.actionState == 1)
							continue;
						noneBehind = false;
						break;
					}
					if (noneBehind) {
						damageMultiplier <<= 1;
					}
					// These skills never crit.
					critChance = 0;
					break;
				}
				case 29:
				case 8:
				case 7:
				case 6:
					if (target.hasEffect(5)) {
						critChance += activeUnit.getSkillField(skillId, (byte) 12);
					}
					break;
				default:
					break;
			}
		}
		// Requires a character-3 attacker, a target with effect 3, and attribute 105 on the item in
		// equipment slot 3.
		if (activeUnit.characterId == 3 && target.hasEffect(3) && activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 105) {
			critChance += 50;
		}
		if (target.hasEffect(23)) {
			damageMultiplier >>= 1;
		}
		if (activeUnit.characterId == 24) {
			// Streak bonus: +10% per streak below 3, then +20% plus 50% per streak above 2. With
			// attack 200, streak 2 gives 240, streak 3 gives 340, streak 4 gives 440.
			if (bossSwaps < 3) {
				attack += attack * bossSwaps * 10 / 100;
			} else {
				attack += attack * 20 / 100 + attack * (bossSwaps - 2) * 50 / 100;
			}
		}
		if (activeUnit.kind == 0) {
			if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 98) {
				attack += attack * 10 / 100;
			} else if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 99 && nextRandom(100) < 10) {
				// Attribute 99 has a 10% chance to zero the attack, which ends as the minimum
				// damage of 1.
				attack = 0;
			}
		}
		// Defence cuts attack by defense/(level*50). Example: attack 200, defence 50, level 2
		// gives 100; multiplier 100 and roll 10 give 100; target stat 9 at 20 leaves 80. Dividing
		// by 10000 before applying stat 9 truncates early.
		int baseDamage = (attack - attack * defense / (activeUnit.level * 50)) * damageMultiplier * (90 + nextRandom(20)) / 10000 * (100 - target.getCurrentStat((byte) 9)) / 100;
		// Attacker's passive skills
		if (activeUnit.kind == 0) {
			// Hero passives sit in skill slots 4–7 and apply only when field 6 is 1, after the
			// base formula and before the minimum of 1 and the crit.
			for (int j = 4; j < 8; j++) {
				short skillId2;
				if ((skillId2 = activeUnit.getSkillId(j)) != -1) {
					int behind;
					short type = activeUnit.getSkillField(skillId2, (byte) 6);
					short subtype = activeUnit.getSkillField(skillId2, (byte) 7);
					if (type == 1) {
						switch (subtype) {
							case 0:
								if (nextRandom(100) < activeUnit.getSkillField(skillId2, (byte) 12)) {
									short skillEffectType2 = activeUnit.getSkillField(skillId2, (byte) 10);
									short skillEffectDuration2 = activeUnit.getSkillField(skillId2, (byte) 11);
									short skillEffectPower2 = activeUnit.getSkillField(skillId2, (byte) 9);
									switch (skillId2) {
										case 56:
										case 57:
										case 58:
											if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 103) {
												// Items with attribute 103 lengthen these skills'
												// effects by 2000.
												skillEffectDuration2 += 2000;
											}
											break;
										default:
											break;
									}
									target.applyEffect(skillEffectType2, skillEffectDuration2, skillEffectPower2);
								}
								break;
							case 1:
								boolean noneBehind = true;
								behind = target.battleSlot;
								// Unlike skills 16–18, any occupant behind the target blocks the
								// bonus, fallen or not.
								while (behind < 6) {
									behind += 3;
									if (enemySlots[behind] != 0) {
										noneBehind = false;
										break;
									}
								}
								if (noneBehind) {
									baseDamage = baseDamage * (100 + activeUnit.getSkillField(skillId2, (byte) 8)) / 100;
								}
								break;
							case 2:
								// Doubles damage when the target's current stat 0 is below field
								// 12 percent of its base.
								if (target.getCurrentStat((byte) 0) < target.getBaseStat((byte) 0) * activeUnit.getSkillField(skillId2, (byte) 12) / 100) {
									baseDamage <<= 1;
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
		if (baseDamage <= 0) {
			baseDamage = 1;
		}
		int critRoll;
		if ((critRoll = nextRandom(100)) < critChance) {
			critNumDisplay = true;
			// Stat 6 is the crit multiplier in percent, so 150 gives 1.5 times damage; the flag
			// switches the number to style 2.
			baseDamage = baseDamage * activeUnit.getCurrentStat((byte) 6) / 100;
		}
		
		// Defender's passive skills
		if (target.kind == 0) {
			for (int j = 4; j < 8; j++) {
				short skillId2;
				if ((skillId2 = target.getSkillId(j)) != -1) {
					short type = target.getSkillField(skillId2, (byte) 6);
					short subtype = target.getSkillField(skillId2, (byte) 7);
					if (type == 2) {
						switch (subtype) {
							case 1: {
								int healRoll = nextRandom(100);
								short lifeThreshold = target.getSkillField(skillId2, (byte) 12);
								if (activeUnit.characterId == 2 && activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 106) {
									// The attacker's item raises the defender's heal chance by 20
									// points.
									lifeThreshold += 20;
								}
								if (healRoll < lifeThreshold) {
									int heal = baseDamage * target.getSkillField(skillId2, (byte) 8) / 100;
									target.healHp(heal);
									setStatusText("回血" + heal + "。");
								}
								break;
							}
							case 0: {
								int counters = 0;
								// A counter answers only a plain attack or a skill whose fields 7
								// and 5 are both 0.
								if (skillId == -1) {
									counters = 1;
								} else if (activeUnit.getSkillField(skillId, (byte) 7) == 0 && activeUnit.getSkillField(skillId, (byte) 5) == 0) {
									counters = 1;
								}
								if (counters != 0) {
									int counter = target.getCurrentStat((byte) 2) * target.getSkillField(skillId2, (byte) 8) / 100;
									if (activeUnit.characterId == 4 && activeUnit.equipments[3] != null && activeUnit.equipments[3].getStat((byte) 12) == 101) {
										counter = target.getCurrentStat((byte) 2) * (target.getSkillField(skillId2, (byte) 8) + 50) / 100;
									}
									// With shared damage an enemy attacker's counter goes to
									// damageAllEnemies instead of to the attacker alone.
									if (sharedDamage && activeUnit.kind == 1) {
										damageAllEnemies(counter);
									} else if (activeUnit.takeDamage(counter)) {
										setStatusText(activeUnit.getName() + "死亡。");
										if (activeUnit.kind == 0) {
											recalcWeights();
										}
									}
									this.game.addEffect(counter, enemyPositions[activeUnit.battleSlot][0], enemyPositions[activeUnit.battleSlot][1], (byte) 0);
								}
								break;
							}
							default:
								break;
						}
					}
				}
			}
		} else {
			
			// Character 19 and 68 enemies strike back with their stat 2: effect 19 hits character 3
			// or 4 attackers, effect 20 hits character 1 or 2 attackers.
			if (target.characterId == 19 || target.characterId == 68) {
				if (target.hasEffect(19)) {
					if (activeUnit.characterId == 3 || activeUnit.characterId == 4) {
						if (activeUnit.takeDamage(target.getCurrentStat((byte) 2))) {
							setStatusText(activeUnit.getName() + "死亡。");
							if (activeUnit.kind == 0) {
								recalcWeights();
							}
						}
						this.game.addEffect(target.getCurrentStat((byte) 2), playerPositions[activeUnit.battleSlot][0], playerPositions[activeUnit.battleSlot][1], (byte) 0);
					}
				} else if (target.hasEffect(20) && (activeUnit.characterId == 1 || activeUnit.characterId == 2)) {
					if (activeUnit.takeDamage(target.getCurrentStat((byte) 2))) {
						setStatusText(activeUnit.getName() + "死亡。");
						if (activeUnit.kind == 0) {
							recalcWeights();
						}
					}
					this.game.addEffect(target.getCurrentStat((byte) 2), playerPositions[activeUnit.battleSlot][0], playerPositions[activeUnit.battleSlot][1], (byte) 0);
				}
			}
		}
		if (activeUnit.hasEffect(10)) {
			// Effect 10 on the attacker divides the final damage by 3, after every bonus.
			baseDamage /= 3;
		}
		int finalDamage = baseDamage;
		if (target.kind == 0) {
			if (critNumDisplay) {
				this.game.addEffect(finalDamage, playerPositions[target.battleSlot][0], playerPositions[target.battleSlot][1], (byte) 2);
			} else {
				this.game.addEffect(finalDamage, playerPositions[target.battleSlot][0], playerPositions[target.battleSlot][1], (byte) 0);
			}
		} else if (critNumDisplay) {
			this.game.addEffect(finalDamage, enemyPositions[target.battleSlot][0], enemyPositions[target.battleSlot][1], (byte) 2);
		} else {
			this.game.addEffect(finalDamage, enemyPositions[target.battleSlot][0], enemyPositions[target.battleSlot][1], (byte) 0);
		}
		// Damage to enemies and damage to heroes keep separate records; the else branch handles a
		// hero target even when the first comparison fails.
		if (finalDamage > highestPlayerDamage && target.kind != 0) {
			highestPlayerDamage = finalDamage;
		} else {
			if (finalDamage > highestEnemyDamage && target.kind == 0) {
				highestEnemyDamage = finalDamage;
			}
		}
		return finalDamage;
	}

	/**
	 * Applies the chosen action to every unit left in targets. The three kinds of action are tried
	 * in order: skill, then item, then plain attack.
	 */
	private void resolveAction() {
		if (this.activeUnit == null) {
			return;
		}

		int taken;
		BattleCharacter unit;
		if (this.skillSlot != -1) {
			short skillId = this.activeUnit.getSkillId(this.skillSlot);
			// The MP cost in skill field 4 is skipped when the first enemy's characterId is 74.
			if (this.enemies[0].characterId != 74) {
				this.activeUnit.consumeMp(this.activeUnit.getSkillField(skillId, (byte) 4));
			}

			// Skill field 5 gives the behaviour: 0 deals damage, 1 and 2 apply an effect, 3 heals,
			// revives or removes an effect.
			switch (this.activeUnit.getSkillField(skillId, (byte) 5)) {
				case 0: {
					boolean anyDead = false;
					int totalTaken = 0;
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						taken = this.performSkill(unit, skillId);
						// With shared damage a kind-1 target does not take its own damage. Instead
						// damageAllEnemies deals the same amount to every kind-1 unit, and
						// totalTaken adds the amount once per target.
						if (this.sharedDamage && unit.kind == 1) {
							this.damageAllEnemies(taken);
							totalTaken += taken;
							if (i == this.targets.size() - 1) {
								this.setStatusText("共受到" + totalTaken + "点伤害,当前气血"
										+ unit.getCurrentStat((byte) 0));
							}
						} else if (unit.takeDamage(taken)) {
							this.setStatusText(unit.getName() + "死亡。");
							if (unit.kind == 0) {
								anyDead = true;
							}
						} else {
							this.setStatusText("受到" + taken + "点伤害,当前气血"
									+ unit.getCurrentStat((byte) 0));
						}

						if (this.bonusWon) {
							unit.restorePosition();
							shadowSprites[unit.shadowIndex].position = unit.model.position;
							shadowSprites[unit.shadowIndex].updateNode();
							this.bonusWon = false;
						}
					}

					// Weights are recalculated once after the loop, and only when a kind-0 unit
					// died.
					if (anyDead) {
						this.recalcWeights();
					}
					break;
				}
				case 1:
				case 2:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						short effectType;
						// Effect type comes from field 10, with 0 meaning no effect, its parameter
						// from field 11 and its value from field 9.
						if ((effectType = this.activeUnit.getSkillField(skillId, (byte) 10)) != 0) {
							short effectParam = this.activeUnit.getSkillField(skillId, (byte) 11);
							short val = this.activeUnit.getSkillField(skillId, (byte) 9);
							// Type 5 turns the value into a percentage of the actor's current stat
							// 2; for example, with stat 2 at 300 and a value of 20 the result is
							// 300 * 20 / 100 = 60.
							if (effectType == 5) {
								val = (short) (this.activeUnit.getCurrentStat((byte) 2) * val / 100);
							}

							// For kind-0 actors, skills 0 to 2 with equipment slot 3 whose base
							// stat 12 is 100, or skills 13 to 15 with 102, get 5000 added to the
							// effect parameter.
							if (this.activeUnit.kind == 0) {
								switch (skillId) {
									case 0:
									case 1:
									case 2:
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getStat((byte) 12)
													== 100) {
												effectParam += 5000;
											}
										}
										break;
									case 13:
									case 14:
									case 15:
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getStat((byte) 12)
													== 102) {
												effectParam += 5000;
											}
										}
										break;
									default:
										break;
								}
							}

							unit.applyEffect(effectType, effectParam, val);
						}

						if (this.bonusWon) {
							unit.restorePosition();
							shadowSprites[unit.shadowIndex].position = unit.model.position;
							shadowSprites[unit.shadowIndex].updateNode();
							this.bonusWon = false;
						}
					}
					break;
				case 3:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						// Skill 86 restores full base HP and MP after resetting the action state,
						// and skill 81 strips effect 1534; every other skill in this group heals.
						if (skillId == 86) {
							unit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
							unit.healHp(unit.getBaseStat((byte) 0));
							unit.healMp(unit.getBaseStat((byte) 1));
							this.game.addEffect(unit.getBaseStat((byte) 0),
									enemyPositions[unit.battleSlot][0],
									enemyPositions[unit.battleSlot][1], (byte) 1);
						} else if (skillId == 81) {
							unit.removeEffect(1534);
						} else {
							// The heal is a percentage of the target's base HP plus a flat amount;
							// for example, base HP 1000, field 8 of 30 and field 9 of 50 give 1000
							// * 30 / 100 + 50 = 350.
							taken = unit.getBaseStat((byte) 0) * this.activeUnit.getSkillField(skillId, (byte) 8) / 100
									+ this.activeUnit.getSkillField(skillId, (byte) 9);
							if (this.activeUnit.kind == 0) {
								switch (skillId) {
									case 26:
									case 27:
									case 28:
										// Skills 26 to 28 used by a kind-0 actor with equipment
										// stat 12 equal to 104 get 20 more percent, so the same
										// example gives 1000 * 50 / 100 + 50 = 550.
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getStat((byte) 12)
													== 104) {
												taken = unit.getBaseStat((byte) 0)
														* (this.activeUnit.getSkillField(skillId, (byte) 8) + 20)
														/ 100
														+ this.activeUnit.getSkillField(skillId, (byte) 9);
											}
										}
										break;
									default:
										break;
								}
							}

							// With shared damage, healing a kind-1 target heals every kind-1 unit
							// by the same amount.
							if (this.sharedDamage && unit.kind == 1) {
								for (int member = 0; member < this.unitCount; member++) {
									if (this.units[member].kind == 1) {
										this.units[member].healHp(taken);
									}
								}
							} else {
								unit.healHp(taken);
							}

							if (unit.kind == 0) {
								this.game.addEffect(taken,
										playerPositions[unit.battleSlot][0],
										playerPositions[unit.battleSlot][1], (byte) 1);
							} else {
								this.game.addEffect(taken,
										enemyPositions[unit.battleSlot][0],
										enemyPositions[unit.battleSlot][1], (byte) 1);
							}

							// passive skills in slots 4 to 7 may add an effect to the healed unit
							for (int passiveSlot = 4; passiveSlot < 8; passiveSlot++) {
								short passiveSkill;
								if ((passiveSkill = this.activeUnit.getSkillId(passiveSlot)) != -1) {
									short passiveSide = this.activeUnit.getSkillField(passiveSkill, (byte) 6);
									short passiveArea = this.activeUnit.getSkillField(passiveSkill, (byte) 7);
									// Only passives whose field 6 is 3 and field 7 is 0 fire, each
									// after a roll against its field 12.
									if (passiveSide == 3) {
										switch (passiveArea) {
											case 0:
												if (this.nextRandom(100)
														< this.activeUnit.getSkillField(passiveSkill, (byte) 12)) {
													unit.applyEffect(
															this.activeUnit.getSkillField(passiveSkill, (byte) 10),
															this.activeUnit.getSkillField(passiveSkill, (byte) 11),
															this.activeUnit.getSkillField(passiveSkill, (byte) 9));
												}
												break;
											default:
												break;
										}
									}
								}
							}
						}
					}
					break;
				default:
					break;
			}
			return;
		}

		// Item path: the activeItem stat 2 picks the behaviour, and one item is used up at the
		// end.
		if (this.itemIndex != -1) {
			switch (this.activeItem.getStat((byte) 2)) {
				// Stat 4 picks HP (0) or MP (1); the amount is stat 5 percent of the base value
				// plus stat 6, and any other stat 4 does nothing.
				case 0:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						if (this.activeItem.getStat((byte) 4) == 0) {
							taken = unit.getBaseStat((byte) 0) * this.activeItem.getStat((byte) 5) / 100
									+ this.activeItem.getStat((byte) 6);
							unit.healHp(taken);
							if (unit.kind == 0) {
								this.game.addEffect(taken,
										playerPositions[unit.battleSlot][0],
										playerPositions[unit.battleSlot][1], (byte) 1);
							} else {
								this.game.addEffect(taken,
										enemyPositions[unit.battleSlot][0],
										enemyPositions[unit.battleSlot][1], (byte) 1);
							}
						} else if (this.activeItem.getStat((byte) 4) == 1) {
							unit.healMp(unit.getBaseStat((byte) 1) * this.activeItem.getStat((byte) 5) / 100
									+ this.activeItem.getStat((byte) 6));
						}
					}
					break;
				// Revives each target with stat 5 percent of its base HP and MP. For kind-0 units
				// it also switches off the "st3" child of the matching "st" control and shows the
				// "ba" widget of its battle position.
				case 1:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						unit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
						unit.healHp(unit.getBaseStat((byte) 0) * this.activeItem.getStat((byte) 5) / 100);
						unit.healMp(unit.getBaseStat((byte) 1) * this.activeItem.getStat((byte) 5) / 100);
						if (unit.kind == 0) {
							this.uiManager.getWidget("battle").getChild("st" + (7 + unit.panelIndex)).getLayer(0).setChildVisible("st3", false);
							this.uiManager.getWidget("battle").getChild("ba" + unit.panelIndex).visible = true;
						}
					}
					break;
				// A stat 4 of 0 removes effect 1534; any other value is itself the effect removed.
				case 2:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						if (this.activeItem.getStat((byte) 4) == 0) {
							unit.removeEffect(1534);
						} else {
							unit.removeEffect(this.activeItem.getStat((byte) 4));
						}
					}
					break;
				case 3:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						unit.applyEffect(this.activeItem.getStat((byte) 4),
								this.activeItem.getStat((byte) 6),
								this.activeItem.getStat((byte) 5));
					}
					break;
				default:
					break;
			}
			// one item used up; drop it from the list when none are left
			GameState.itemCounts[this.activeItem.index]--;
			// The count is clamped at zero before the list entry is removed, so it never stays
			// negative.
			if (GameState.itemCounts[this.activeItem.index] <= 0) {
				GameState.itemCounts[this.activeItem.index] = 0;
				Hero.items.removeElementAt(this.itemIndex);
				return;
			}
		} else {
			// Plain attack: only the first target is hit, and performSkill gets -1 as the skill
			// id.
			unit = (BattleCharacter) this.targets.firstElement();
			taken = this.performSkill(unit, (short) (-1));
			if (this.sharedDamage && unit.kind == 1) {
				this.damageAllEnemies(taken);
				this.setStatusText("共受到" + taken + "点伤害,当前气血" + unit.getCurrentStat((byte) 0));
			} else {
				// A kind-0 death triggers recalcWeights; the damage line is then written as the
				// status text whether or not the unit died.
				if (unit.takeDamage(taken)) {
					this.setStatusText(unit.getName() + "死亡");
					if (unit.kind == 0) {
						this.recalcWeights();
					}
				}
				this.setStatusText("受到" + taken + "点伤害,当前气血" + unit.getCurrentStat((byte) 0));
			}

			if (this.bonusWon) {
				unit.restorePosition();
				shadowSprites[unit.shadowIndex].position = unit.model.position;
				shadowSprites[unit.shadowIndex].updateNode();
				this.bonusWon = false;
			}
		}
	}

	/**
	 * Narrows targets without input. If the list ends up empty, the skill is dropped and control
	 * goes back to phase 5; otherwise the chosen target sets pathColumn and control goes to phase
	 * 6.
	 */
	private void selectTargets() {
		int pick;
		BattleCharacter candidate;
		if (this.skillSlot == -1) {
			// weighted random pick of one target
			pick = this.nextRandom(this.weightTotal);
			int weightSum = 0;
			this.targetCursor = 0;
			// Scans the cumulative targetWeight weights and keeps the first candidate whose running
			// sum exceeds the roll. For example, weights 10, 30 and 60 with a roll of 35 give sums
			// 10 and then 40, so the second unit is kept. If no sum exceeds the roll, the full
			// list stays.
			while (this.targetCursor < this.targets.size()) {
				candidate = (BattleCharacter) this.targets.elementAt(this.targetCursor);
				weightSum += candidate.targetWeight;
				if (pick < weightSum) {
					this.targets.removeAllElements();
					this.targets.addElement(candidate);
					break;
				}
				this.targetCursor++;
			}
		} else {
			short skillId = this.activeUnit.getSkillId(this.skillSlot);
			short targetArea = this.activeUnit.getSkillField(skillId, (byte) 7);
			// In mode 0, only single-target skills (area 0) get the weighted pick; area skills
			// keep all candidates.
			if (this.targetMode == 0) {
				if (targetArea == 0) {
					pick = this.nextRandom(this.weightTotal);
					int weightSum = 0;
					this.targetCursor = 0;
					while (this.targetCursor < this.targets.size()) {
						candidate = (BattleCharacter) this.targets.elementAt(this.targetCursor);
						weightSum += candidate.targetWeight;
						if (pick < weightSum) {
							this.targets.removeAllElements();
							this.targets.addElement(candidate);
							break;
						}
						this.targetCursor++;
					}
				}
			} else {
				// Per-skill rules for other modes; when 81 or 86 finds no match, the full list is
				// left in place.
				switch (skillId) {
					case 81:
						this.targetCursor = 0;
						while (this.targetCursor < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.targetCursor)).hasEffect(1534)) {
								this.targets.removeAllElements();
								this.targets.addElement(candidate);
								break;
							}
							this.targetCursor++;
						}
						break;
					// Picks a random position among the candidates whose sprite id differs from
					// the actor's, counting only those candidates.
					case 84: {
						pick = this.nextRandom(this.targets.size() - 1);
						int count = 0;
						this.targetCursor = 0;
						while (this.targetCursor < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.targetCursor)).getSpriteId() != this.activeUnit.getSpriteId()) {
								if (pick == count) {
									this.targets.removeAllElements();
									this.targets.addElement(candidate);
									break;
								}
								count++;
							}
							this.targetCursor++;
						}
						break;
					}
					case 86:
						this.targetCursor = 0;
						while (this.targetCursor < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.targetCursor)).actionState == 1) {
								this.targets.removeAllElements();
								this.targets.addElement(candidate);
								break;
							}
							this.targetCursor++;
						}
						break;
					// Skill 88 always targets the actor itself.
					case 88:
						this.targets.removeAllElements();
						this.targets.addElement(this.activeUnit);
						break;
					default:
						break;
				}
			}
		}

		if (this.targets.size() > 0) {
			if (this.targets.size() == 1) {
				// The battleSlot is reduced by repeated subtraction of 3, so for example 7 becomes
				// 4 and then 1.
				this.pathColumn = ((BattleCharacter) this.targets.firstElement()).battleSlot;

				while (this.pathColumn > 2) {
					this.pathColumn = (byte) (this.pathColumn - 3);
				}
			} else {
				this.pathColumn = 1;
			}

			this.setPhase((byte) 6);
			return;
		}
		// No target left: the skill choice is cleared before returning to phase 5.
		this.skillSlot = -1;
		this.setTargetMode((byte) 0);
		this.setPhase((byte) 5);
	}

	/**
	 * Runs the target choice for one frame from key input. The back key returns to the menu phase
	 * for a skill (3), an item (4) or a plain attack (2).
	 */
	private void updateTargetChoice() {
		if (this.isPressed(786432)) {
			if (this.skillSlot != -1) {
				this.setPhase((byte) 3);
				return;
			}
			if (this.itemIndex != -1) {
				this.setPhase((byte) 4);
				return;
			}
			this.setPhase((byte) 2);
			return;
		}

		if (this.skillSlot != -1) {
			short skillId = this.activeUnit.getSkillId(this.skillSlot);
			short targetSide = this.activeUnit.getSkillField(skillId, (byte) 6);
			short targetArea;
			// Area skills (field 7 equal to 1) on side 1 select a column, so the chosen slot is
			// extended by slots + 3 and + 6. Area skills on other sides take every candidate at
			// once.
			if ((targetArea = this.activeUnit.getSkillField(skillId, (byte) 7)) == 1) {
				if (targetSide == 1) {
					this.handleSelectionInput();
					// Runs after handleSelectionInput has confirmed, which left only the first
					// unit in targets.
					if (this.phase == 6) {
						BattleCharacter first = (BattleCharacter) this.targets.firstElement();
						byte slot = first.battleSlot;
						int marked = 0;
						// also take the units found at slot + 3 and slot + 6
						while (slot < 6) {
							// Slot 0 gives slots 3 and 6, slot 4 gives slot 7 only, and slot 7
							// adds nothing. Empty slots and units whose action state is 1 are
							// skipped.
							slot += 3;
							short unitId;
							BattleCharacter next;
							if ((unitId = this.enemySlots[slot]) != 0 && (next = this.findUnit(unitId)) != null && next.actionState != 1) {
								this.targets.addElement(next);
								marked++;
								markerSprites[marked].position.set(next.model.position.x, next.model.position.y + next.markerHeight, next.model.position.z);
								markerSprites[marked].visible = true;
								markerSprites[marked].updateNode();
							}
						}

						// Markers after the last one used are hidden so that no marker from an
						// earlier frame stays on screen.
						for (int i = marked + 1; i < markerSprites.length; i++) {
							markerSprites[i].visible = false;
						}
					} else {
						// Preview before confirming: marker 0 is at the cursor's slot, and markers
						// 1 and 2 show the units that the column would add.
						BattleCharacter selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
						byte selectedState = selected.actionState;
						byte slot = selected.battleSlot;
						markerSprites[0].position.set(slotOffsets[slot][0], slotOffsets[slot][1] + selected.markerHeight, slotOffsets[slot][2]);
						markerSprites[0].visible = true;
						markerSprites[0].updateNode();
						if (slot < 6 && this.enemySlots[slot + 3] != 0) {
							for (int i = 0; i < this.unitCount; i++) {
								if (this.units[i].getSpriteId() == this.enemySlots[slot + 3] && this.units[i].actionState != 1) {
									markerSprites[1].position.set(slotOffsets[slot + 3][0], slotOffsets[slot + 3][1] + this.units[i].markerHeight, slotOffsets[slot + 3][2]);
									markerSprites[1].visible = true;
									markerSprites[1].updateNode();
								}
							}
						} else {
							markerSprites[1].visible = false;
						}

						// The slot + 6 marker appears only from the front row (slot below 3), and
						// only when the cursor unit's action state is not 1.
						if (slot < 3 && this.enemySlots[slot + 6] != 0 && selectedState != 1) {
							for (int i = 0; i < this.unitCount; i++) {
								if (this.units[i].getSpriteId() == this.enemySlots[slot + 6] && this.units[i].actionState != 1) {
									markerSprites[2].position.set(slotOffsets[slot + 6][0], slotOffsets[slot + 6][1] + this.units[i].markerHeight, slotOffsets[slot + 6][2]);
									markerSprites[2].visible = true;
									markerSprites[2].updateNode();
								}
							}
						} else {
							markerSprites[2].visible = false;
						}

						markerSprites[3].visible = false;
					}
				} else {
					// Every candidate gets a marker, up to the number of markers; the confirm key
					// keeps them all and sets pathColumn to 1.
					for (int i = 0; i < markerSprites.length; i++) {
						if (i < this.targets.size()) {
							Vector3 position = ((BattleCharacter) this.targets.elementAt(i)).model.position;
							markerSprites[i].position.set(position.x, position.y + ((BattleCharacter) this.targets.elementAt(i)).markerHeight, position.z);
							markerSprites[i].visible = true;
							markerSprites[i].updateNode();
						} else {
							markerSprites[i].visible = false;
						}
					}

					if (this.isPressed(196640)) {
						this.pathColumn = 1;
						this.setPhase((byte) 6);
					}
				}
			} else {
				this.handleSelectionInput();
			}
			return;
		}

		if (this.itemIndex != -1) {
			// Items whose stat 3 is 1 act on all candidates; other items pick one target like a
			// plain attack.
			if (this.activeItem.getStat((byte) 3) != 1) {
				this.handleSelectionInput();
				return;
			}
			for (int i = 0; i < markerSprites.length; i++) {
				if (i < this.targets.size()) {
					Vector3 position = ((BattleCharacter) this.targets.elementAt(i)).model.position;
					markerSprites[i].position.set(position.x, position.y + ((BattleCharacter) this.targets.elementAt(i)).markerHeight, position.z);
					markerSprites[i].visible = true;
					markerSprites[i].updateNode();
				} else {
					markerSprites[i].visible = false;
				}
			}

			if (this.isPressed(196640)) {
				this.pathColumn = 1;
				this.setPhase((byte) 6);
				return;
			}
		} else {
			this.handleSelectionInput();
		}
	}

	/**
	 * Reads one key mask per call: confirm, or move the cursor forward or back with wrap-around.
	 * After a move it puts marker 0 on the new unit and shows that unit's HP.
	 */
	public final void handleSelectionInput() {
		BattleCharacter selected;
		String status;
		// Confirm keeps only the unit under the cursor and moves to phase 6.
		if (this.isPressed(196640)) {
			selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
			this.targets.removeAllElements();
			this.targets.addElement(selected);
			this.pathColumn = selected.battleSlot;

			while (this.pathColumn > 2) {
				this.pathColumn = (byte) (this.pathColumn - 3);
			}

			if (this.targetMode == 1 && this.activeUnit.kind == 0) {
				this.lastTarget = this.targetCursor;
			}

			this.setPhase((byte) 6);
		} else if (this.isPressed(16400)) {
			++this.targetCursor;
			if (this.targetCursor >= this.targets.size()) {
				this.targetCursor = 0;
			}

			selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
			markerSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.markerHeight, selected.model.position.z);
			markerSprites[0].visible = true;
			markerSprites[0].updateNode();

			for (int i = 1; i < markerSprites.length; ++i) {
				markerSprites[i].visible = false;
			}

			// Shows the name with current and base HP, followed by the unit's own status text when
			// it has one.
			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(32832)) {
			--this.targetCursor;
			if (this.targetCursor < 0) {
				this.targetCursor = (byte) (this.targets.size() - 1);
			}

			selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
			markerSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.markerHeight, selected.model.position.z);
			markerSprites[0].visible = true;
			markerSprites[0].updateNode();

			for (int i = 1; i < markerSprites.length; ++i) {
				markerSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(4100)) {
			++this.targetCursor;
			if (this.targetCursor >= this.targets.size()) {
				this.targetCursor = 0;
			}

			selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
			markerSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.markerHeight, selected.model.position.z);
			markerSprites[0].visible = true;
			markerSprites[0].updateNode();

			for (int i = 1; i < markerSprites.length; ++i) {
				markerSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(8448)) {
			--this.targetCursor;
			if (this.targetCursor < 0) {
				this.targetCursor = (byte) (this.targets.size() - 1);
			}

			selected = (BattleCharacter) this.targets.elementAt(this.targetCursor);
			markerSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.markerHeight, selected.model.position.z);
			markerSprites[0].visible = true;
			markerSprites[0].updateNode();

			for (int i = 1; i < markerSprites.length; ++i) {
				markerSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.getText(selected.nameId) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		}
	}

	/**
	 * Deals the same damage to every kind-1 unit and returns true if at least one died. An earlier
	 * death does not stop the loop, so every kind-1 unit is hit.
	 */
	public final boolean damageAllEnemies(int damage) {
		boolean defeated = false;

		for (int i = 0; i < this.unitCount; ++i) {
			if (this.units[i].kind == 1 && this.units[i].takeDamage(damage)) {
				defeated = true;
			}
		}

		return defeated;
	}

	/**
	 * Fills the uplevel widget with a before/after view of heroes[index]: the current level and
	 * five stats, then levelUp(expGain), then the new level and stats. The two columns
	 * differ only because levelUp runs between the two snapshots, so moving that call would
	 * make them identical.
	 */
	private void showUpgradeInfo(int index) {
		// Cleared here and set again only when levelUp returns a message, which tells the
		// caller whether msgwarm now holds text to show.
		warningPending = false;
		uiManager.getWidget("uplevel").getChild("st3").setImage(
				(short) (63 - index));
		uiManager.getWidget("uplevel").getChild("st4").setImage(
				(short) (41 - index));
		uiManager.getWidget("uplevel").getChild("st4").setSrcOffset(9, 0);
		uiManager.getWidget("uplevel").getChild("st6").setImage(
				(short) (228 + index));
		// level and stats before advancing
		String levelText = null;
		// Levels are zero-padded to two characters for the char-image font, so level 7 is drawn as
		// 07 and level 12 as 12.
		if (GameState.heroes[index].level < 10) {
			levelText = "0" + GameState.heroes[index].level;
		} else {
			levelText = "" + GameState.heroes[index].level;
		}
		uiManager.getWidget("uplevel").getChild("st8").setDigits(
				(short) 213, levelText, 7, 11);

		// Stats are read in the order 0, 1, 4, 2, 3 into st18 to st22, and the after column uses
		// the same order on st28 to st32.
		uiManager.getWidget("uplevel").getChild("st18").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 0));
		uiManager.getWidget("uplevel").getChild("st19").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 1));
		uiManager.getWidget("uplevel").getChild("st20").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 4));
		uiManager.getWidget("uplevel").getChild("st21").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 2));
		uiManager.getWidget("uplevel").getChild("st22").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 3));
		// A non-null result is a message that goes into msgwarm's text area, and null leaves
		// msgwarm untouched.
		String str = GameState.heroes[index].levelUp(expGain);
		if (str != null) {
			uiManager.getWidget("msgwarm").getChild("ta0").setText(str);
			warningPending = true;

		}

		// Stores what getStat returns after the advance into the stats array for stats 0 and 1, so
		// later direct reads of the array see the new values.
		GameState.heroes[index].currentStats[0] = GameState.heroes[index].getBaseStat((byte) 0);
		GameState.heroes[index].currentStats[1] = GameState.heroes[index].getBaseStat((byte) 1);

		// level and stats after advancing
		if (GameState.heroes[index].level < 10) {
			levelText = "0" + GameState.heroes[index].level;
		} else {
			levelText = "" + GameState.heroes[index].level;
		}
		// st11 is the after counterpart of st8 and uses the same font image and padding.
		uiManager.getWidget("uplevel").getChild("st11").setDigits(
				(short) 213, levelText, 7, 11);

		uiManager.getWidget("uplevel").getChild("st28").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 0));
		uiManager.getWidget("uplevel").getChild("st29").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 1));
		uiManager.getWidget("uplevel").getChild("st30").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 4));
		uiManager.getWidget("uplevel").getChild("st31").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 2));
		uiManager.getWidget("uplevel").getChild("st32").setText(""
				+ GameState.heroes[index].getBaseStat((byte) 3));

	}

	/**
	 * Swaps the enemy in slot 1 out for the one in slot 0. It clears the outgoing unit's enemy
	 * slot, removes its sprite, hides its widget, resets its action state and heals it, then places
	 * slot 0 at position 4, shows it, drives the shared Formation for it, and counts one more boss
	 * swap.
	 */
	public final void swapBoss() {
		enemySlots[enemies[1].battleSlot] = 0;
		// The widget name is built as "ba" plus 3 plus panelIndex, so a unit at position 1
		// maps to ba4.
		removeUnit(enemies[1].getSpriteId());
		uiManager.getWidget("battle").getChild(
				"ba" + (3 + enemies[1].panelIndex)).visible = false;
		enemies[1].model.visible = false;
		enemies[1].setActionState((byte) 0, (byte) 1, (byte) 0, true);
		enemies[1].healHp(15000);
		placeUnit(enemies[0], (byte) 4);
		uiManager.getWidget("battle").getChild(
				"ba" + (3 + enemies[0].panelIndex)).visible = true;
		enemies[0].model.visible = true;
		// configure must come before animate so that the shared static controller animates the
		// unit just placed and not the one that left.
		battleController.configure(enemies[0]);

		battleController.animate((byte) 18);

		bossSwaps++;
	}

	/**
	 * Opens fallequip in place of gamewin. It resets the list cursor and scroll, records the
	 * ready-unit count, draws the drop in the header row and draws three list rows from
	 * Unit.bagUnits. The row loop reads entries 0 to 2, so at least three ready units are
	 * expected.
	 */
	public final void showFallEquip() {

		fallCursor = 0;
		fallScroll = 0;
		fallPageSize = 3;
		fallCount = Unit.bagUnits.size();
				
		uiManager.setWidgetVisible("fallequip", true);

		uiManager.getWidget("fallequip").getChild("st3").textColor = 0x404791;
		uiManager.getWidget("fallequip").getChild("st5").textColor = 0x404791;
		uiManager.setWidgetVisible("gamewin", false);
		uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st3").visible = false;
		uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st6").visible = false;
		uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st7").visible = false;

		uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0)
				.getChild("st4").setImage(drop.getStat((byte) 15));
		// Header name color: kind 0 gets one fixed color, and any other kind is banded by stat 4
		// into at most 20, 21 to 40, and above 40. For example, a stat 4 of 35 falls in the middle
		// band.
		if (drop.kind == 0) {
			uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0)
					.getChild("st5").textColor = 0x142E64;
		} else {
			if (drop.getStat((byte) 4) <= 20) {
				uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st5").textColor = 0x6C07;
			} else if (drop.getStat((byte) 4) <= 40) {
				uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st5").textColor = 0x242D1;

			} else {
				uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0).getChild("st5").textColor = 0x5701AF;
			}
		}
		uiManager.getWidget("fallequip").getChild("st4").getLayer((byte) 0)
				.getChild("st5").setText(drop.getTitle());
		// A row is highlighted when fallCursor minus fallScroll equals its index. Both start at 0
		// here, so row 0 is highlighted, and the status line compares the drop with the first
		// ready unit.
		for (int i = 0; i < 3; i++) {
			LayerItem page = uiManager.getWidget("fallequip")
					.getChild("st" + (6 + i)).getLayer((byte) 0);

			if (fallCursor - fallScroll == i) {
				page.getChild("st2").visible = false;
				page.getChild("st3").visible = true;
				page.getChild("st6").visible = true;
				setStatusText("新获装备" + drop.getStatText() + "；更换装备"
						+ ((Unit) Unit.bagUnits.elementAt(fallCursor + i)).getStatText());
			} else {
				page.getChild("st2").visible = true;
				page.getChild("st3").visible = false;
				page.getChild("st6").visible = false;
			}
			page.getChild("st7").visible = false;

			page.getChild("st4").setImage(
					((Unit) Unit.bagUnits.elementAt(fallCursor + i)).getStat(
							(byte) 15));
			// For kind 0, a stat 3 of 3 picks between two colors by whether stat 5 is zero, and
			// any other stat 3 gets the default color. Other kinds reuse the stat 4 bands from the
			// header.
			if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).kind == 0) {
				if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat((byte) 3) == 3) {
					if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat(
							(byte) 5) == 0) {
						page.getChild("st5").textColor = 0x5701AF;

					} else {
						page.getChild("st5").textColor = 0x242D1;

					}

				} else {
					page.getChild("st5").textColor = 0x142E64;

				}
			} else {
				if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat((byte) 4) <= 20) {
					page.getChild("st5").textColor = 0x6C07;
				} else if (((Unit) Unit.bagUnits.elementAt(fallScroll + i))
						.getStat((byte) 4) <= 40) {
					page.getChild("st5").textColor = 0x242D1;

				} else {
					page.getChild("st5").textColor = 0x5701AF;

				}
			}
			page.getChild("st5").setText(((Unit) Unit.bagUnits.elementAt(fallCursor + i)).getTitle());

		}

	}

	/**
	 * Redraws the three fallequip rows for the current scroll window after the cursor moves, with
	 * the same highlight and color rules as showFallEquip. Each row is read from fallScroll plus
	 * i, and the status line compares the drop with the entry at fallCursor.
	 */
	private void refreshEquipList() {
		for (int i = 0; i < 3; i++) {
			LayerItem page = uiManager.getWidget("fallequip")
					.getChild("st" + (6 + i)).getLayer((byte) 0);

			if (fallCursor - fallScroll == i) {
				page.getChild("st2").visible = false;
				page.getChild("st3").visible = true;
				page.getChild("st6").visible = true;
				setStatusText("新获装备" + drop.getStatText() + "；更换装备"
						+ ((Unit) Unit.bagUnits.elementAt(fallCursor)).getStatText());
			} else {
				page.getChild("st2").visible = true;
				page.getChild("st3").visible = false;
				page.getChild("st6").visible = false;
			}
			page.getChild("st7").visible = false;

			page.getChild("st4").setImage(
					((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat(
							(byte) 15));
			if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).kind == 0) {
				if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat((byte) 3) == 3) {
					if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat(
							(byte) 5) == 0) {
						page.getChild("st5").textColor = 0x5701AF;

					} else {
						page.getChild("st5").textColor = 0x242D1;

					}
				} else {
					page.getChild("st5").textColor = 0x142E64;

				}
			} else {
				if (((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getStat((byte) 4) <= 20) {
					page.getChild("st5").textColor = 0x6C07;
				} else if (((Unit) Unit.bagUnits.elementAt(fallScroll + i))
						.getStat((byte) 4) <= 40) {
					page.getChild("st5").textColor = 0x242D1;

				} else {
					page.getChild("st5").textColor = 0x5701AF;

				}
			}
			page.getChild("st5").setText(((Unit) Unit.bagUnits.elementAt(fallScroll + i)).getTitle());

		}

	}

	/**
	 * Resets the shop to the first row with no scroll, copies the row references of sceneData[1]
	 * into shopItems, and points activeItem at the first row's id. Assigning the rows shares the
	 * inner arrays rather than cloning them.
	 */
	public final void initShop() {
		shopCursor = 0;
		shopScroll = 0;
		shopItems = new short[sceneData[1].length][];

		for (int i = 0; i < shopItems.length; i++) {
			shopItems[i] = sceneData[1][i];
		}
		// Reuses the existing ItemEntry on later calls instead of allocating a new one.
		// shopItems[0] is read here, so an empty table would throw.
		if (activeItem == null) {
			activeItem = new ItemEntry(shopItems[shopCursor][0]);
		} else {
			activeItem.setIndex(shopItems[shopCursor][0]);
		}

		// Shows controls st2 to st6 of msgbuess, which the shop flow reads.
		for (int i = 2; i < 7; i++) {
			uiManager.getWidget("msgbuess").getChild("st" + i).visible = true;
		}

		// The row count also sets the step count of the ba0 scroll sprite, whose offset then
		// follows the selected row.
		shopCount = shopItems.length;
		uiManager.getWidget("shop").getChild("ba0").orientation = 0;
		((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0"))
				.setSteps(shopCount);
		((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = shopCursor;

	}

	/**
	 * Redraws shopPageSize shop rows starting at shopScroll and highlights row shopCursor minus
	 * shopScroll. It then fills the description, the icon and the gold, and opens the shop with
	 * its first-open layout if it is hidden.
	 */
	public final void refreshShop() {
		uiManager.getWidget("shop").getChild("st21").visible = false;
		uiManager.getWidget("shop").getChild("st22").visible = false;
		uiManager.getWidget("shop").getChild("st11").visible = true;
		uiManager.getWidget("shop").getChild("st12").visible = false;
		{
			// Each row shows an icon from column 10, a name from column 1, a price of column 9
			// times 2, and the owned count over the cap in column 7. For example, with shopScroll
			// 2 and shopCursor 3, rows 2, 3 and 4 are drawn and the second one is highlighted.
			for (int i = 0; i < shopPageSize; i++) {
				LayerItem page = uiManager.getWidget("shop").getChild(
						"st" + (18 + i)).getLayer((byte) 0);

				if (shopCursor - shopScroll == i) {
					page.getChild("st2").visible = false;
					page.getChild("st3").visible = true;
					page.getChild("st8").visible = true;
				} else {
					page.getChild("st2").visible = true;
					page.getChild("st3").visible = false;
					page.getChild("st8").visible = false;
				}
				if (shopCursor - shopScroll == i) {
					page.getChild("st5").textColor = 0xFFFFFF;
					page.getChild("st6").textColor = 0xFFFFFF;
					page.getChild("st7").textColor = 0xFFFFFF;
				} else {
					page.getChild("st5").textColor = 0x142E64;
					page.getChild("st6").textColor = 0x142E64;
					page.getChild("st7").textColor = 0x142E64;
				}
				page.getChild("st4").setImage(
						sceneData[1][shopScroll + i][10]);
				page.getChild("st5").setText(
						getText(sceneData[1][shopScroll + i][1]));
				page
						.getChild("st6")
						.setText(
								"" + sceneData[1][shopScroll + i][9] * 2);
				// itemCounts is indexed by table row here, and handleInput increments it by
				// activeItem.index.
				page.getChild("st7").setText(
						GameState.itemCounts[shopScroll+i]+"/"+sceneData[1][shopScroll
								+ i][7]);
			}
		}
		uiManager.getWidget("shop").getChild("st24").setText(activeItem
				.getDescription());
		uiManager.getWidget("shop").getChild("st17").setImage((short) 252);
		uiManager.getWidget("shop").getChild("st9").setDigits(
				(short) 218, "" + Hero.gold, 7, 8);

		// Only when the shop goes from hidden to visible does the header get the 85-wide image
		// with these controls hidden. The back key in handleInput restores width 62 and shows them
		// again.
		if (!uiManager.getWidget("shop").visible) {
			uiManager.getWidget("shop").getChild("st1").setImage((short) 285);
			uiManager.getWidget("shop").getChild("st1").setWidth((short) 85);
			uiManager.getWidget("shop").getChild("st12").visible = false;
			uiManager.getWidget("shop").getChild("st14").visible = false;
			uiManager.getWidget("shop").getChild("st7").visible = false;
			uiManager.getWidget("shop").getChild("st8").visible = false;
			uiManager.getWidget("shop").getChild("st5").visible = false;
			uiManager.getWidget("shop").getChild("st6").visible = false;
			uiManager.setWidgetVisible("shop", true);
		}
		// Keeps the scroll sprite offset non-negative, for example when an empty table left
		// shopCursor at -1.
		if (shopCursor < 0) {
			shopCursor = 0;
		}

		((AnimatedSprite) uiManager.getWidget("shop").getChild("ba0")).offset = shopCursor;
	}

	/**
	 * Reads keys through the inherited isPressed check, and each handled key returns at once, so
	 * each call acts on at most one key.
	 */
	public final void handleInput() {
		if (uiManager.getWidget("smspoint").visible) {
			// smsStatus 0 is the choice step and 2 is the step after sending. Any other value
			// hands the key to game.handleSmsKey as 1, 2, or 0 when neither key is pressed.
			switch (game.smsStatus) {
			case 0:

				// Toggles between the two offers by swapping st5 and st6 and rewriting the text.
				// Whichever of the two is visible is the choice that is read later on confirm and
				// on crediting.
				if (this.isPressed(12548) == true) {
					if (uiManager.getWidget("smspoint").getChild("st5").visible) {
						uiManager.getWidget("smspoint")
								.getChild("st6").visible = true;
						uiManager.getWidget("smspoint")
								.getChild("st5").visible = false;
						uiManager.getWidget("smspoint").getChild("ta0")
								.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，共需发送2条，不含通信费）就能立刻获得10000金币！");
					} else {
						uiManager.getWidget("smspoint")
								.getChild("st5").visible = true;
						uiManager.getWidget("smspoint")
								.getChild("st6").visible = false;
						uiManager.getWidget("smspoint").getChild("ta0")
								.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，共需发送1条，不含通信费）就能立刻获得3000金币！");
					}
					return;
				}
				// Confirm asks for two messages when st6 is shown and one otherwise, then moves to
				// status 1.
				if (this.isPressed(131072)) {

					if (uiManager.getWidget("smspoint")
							.getChild("st6").visible) {
						game.updateSmsCounts(2);
					} else {
						game.updateSmsCounts(1);
					}
					game.smsStatus = 1;
					return;
				}
				if (this.isPressed(262144)) {
					uiManager.setWidgetVisible("smspoint", false);

					return;
				}
				break;
			case 2:
				// While fewer than smsTotal messages are sent, confirm resumes status 1 and cancel
				// saves progress and returns to 0.
				if (game.smsSent < game.smsTotal) {
					if (this.isPressed(131072)) {
						game.smsStatus = 1;
						return;
					}
					if (this.isPressed(262144)) {

						{
							GameState.saveSmsData();
							game.smsStatus = 0;
							return;
						}
					}

				} else {
					// Once all messages are sent, this adds 3000 to the gold for the st5 choice
					// or 10000 otherwise, closes the popup, sets status -1 and redraws the shop so
					// the new gold shows.
					if (this.isPressed(393216)) {

						{
							if (uiManager.getWidget("smspoint")
									.getChild("st5").visible) {
								Hero.addGold(3000);
							} else {
								Hero.addGold(10000);
							}
							game.world2.saveGold((byte) 0);
							uiManager.setWidgetVisible("smspoint", false);
							game.smsStatus = -1;
							refreshShop();
							return;
						}
					}
				}
				break;

			default:
				if (this.isPressed(131072)) {
					game.handleSmsKey((byte)1);

					return;
				}
				if (this.isPressed(262144)) {
					game.handleSmsKey((byte)2);

					return;
				}
				
				game.handleSmsKey((byte)0);
				break;
			}

			return;
		} else if (uiManager.getWidget("msgyn").visible) {

			// Toggles the yes/no highlight between st3 and st4.
			if (this.isPressed(49232)) {
				if (uiManager.getWidget("msgyn").getChild("st3").visible) {
					uiManager.getWidget("msgyn").getChild("st4").visible = true;
					uiManager.getWidget("msgyn").getChild("st3").visible = false;
				} else {
					uiManager.getWidget("msgyn").getChild("st3").visible = true;
					uiManager.getWidget("msgyn").getChild("st4").visible = false;
				}
				return;

			}
			// Confirming while st3 is highlighted swaps msgyn for a freshly reset smspoint popup
			// with the st5 offer preselected.
			if (this.isPressed(196608)
					&& uiManager.getWidget("msgyn").getChild("st3").visible) {
				uiManager.setWidgetVisible("msgyn", false);
				uiManager.getWidget("smspoint").getChild("ta0")
						.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共需发送1条，不含通信费）就能立刻获得3000金币！");
				uiManager.getWidget("smspoint").getChild("st3")
						.setText("3000金币");
				uiManager.getWidget("smspoint").getChild("st4")
						.setText("10000金币");
				uiManager.getWidget("smspoint").getChild("st3").visible = true;
				uiManager.getWidget("smspoint").getChild("st4").visible = true;
				uiManager.getWidget("smspoint").getChild("st5").visible = true;
				uiManager.getWidget("smspoint").getChild("st6").visible = false;
				uiManager.setWidgetVisible("smspoint", true);
				game.setSmsStep((byte) 2);
				return;
			}
			// Any other handled key here just closes msgyn and leaves the shop unchanged.
			if (this.isPressed(458752)) {

				uiManager.setWidgetVisible("msgyn", false);
				
				return;
			}
		} else if (uiManager.getWidget("msgwarm").visible) {

			// Dismissing a message redraws the shop so that any gold or count change shows.
			if (this.isPressed(458784)) {
				uiManager.setWidgetVisible("msgwarm", false);
				refreshShop();
				return;
			}
		} else {
			
			
			// Moves the selection back one row and wraps. From row 0 it jumps to the last row and
			// shows the last page: with 8 rows and shopPageSize 3, shopCursor becomes 7 and
			// shopScroll becomes 5.
			if (this.isPressed(4100)) {
				if (shopCursor <= 0) {
					shopCursor = shopCount - 1;
					shopScroll = shopCount - shopPageSize;
				} else {
					shopCursor--;
					// Scrolls only when the selection leaves the top of the visible window.
					if (shopCursor < shopScroll && shopScroll > 0) {
						shopScroll--;
					}
				}
				
				// Skipped on an empty table, where shopCursor would be -1.
				if(shopCount!=0){
					activeItem.setIndex((shopItems[shopCursor][0]));
					
				}
				refreshShop();
				
				return;

			}
			// Moves the selection forward one row and wraps to the top after the last row. With 8
			// rows, shopScroll 0 and shopCursor 2, shopCursor becomes 3, and since 3 minus 0
			// reaches 3 and 0 plus 3 is under 8, shopScroll becomes 1.
			if(this.isPressed(8448)) {
				if (shopCursor >= shopCount-1) {
					shopCursor = 0;
					shopScroll = 0;
				} else {
					shopCursor++;
					if (shopCursor - shopScroll >= shopPageSize
							&& shopScroll + shopPageSize < shopCount) {
						shopScroll++;
					}
				}
				if(shopCount!=0){
					activeItem.setIndex((shopItems[shopCursor][0]));
					
				}
				refreshShop();
				return;

			}
			// Resets msgwarm to a plain message layout, then checks the owned count against the
			// cap in stat 7 before checking the cost of stat 9 times 2 against Hero.gold.
			if (this.isPressed(196640)) {
				uiManager.getWidget("msgwarm").getChild("ta0").visible = true;
				uiManager.getWidget("msgwarm").getChild("st0").visible = true;
				uiManager.getWidget("msgwarm").getChild("ta0").text = null;
				uiManager.getWidget("msgwarm").getChild("ta1").visible = false;

				uiManager.getWidget("msgwarm").getChild("st2").visible = false;
				uiManager.getWidget("msgwarm").getChild("st3").visible = false;
				uiManager.getWidget("msgwarm").getChild("st4").visible = false;
				uiManager.getWidget("msgwarm").getChild("ba0").visible = false;
				if (GameState.itemCounts[activeItem.index] >= activeItem.getStat((byte) 7)) {
					uiManager.getWidget("msgwarm").getChild("ta0")
							.setText("已达到上限");
					uiManager.setWidgetVisible("msgwarm", true);
				} else {
					if (activeItem.getStat((byte) 9) * 2 <= Hero.gold) {
						// When getOwnedCount is 0, the purchase also adds a new ItemEntry to
						// Hero.items. In both cases the owned count rises by one and the gold
						// drops by the doubled cost.
						if (activeItem.getOwnedCount() == 0) {
							GameState.itemCounts[activeItem.index]++;
							Hero.items.addElement(new ItemEntry(
									activeItem.index));
						} else {
							GameState.itemCounts[activeItem.index]++;
						}
						Hero.gold -= activeItem
								.getStat((byte) 9) * 2;
						uiManager.getWidget("msgwarm").getChild("ta0")
								.setText("获得" + activeItem.getName());
						uiManager.setWidgetVisible("msgwarm", true);
					} else {

						// Offers buying more gold through msgyn only when GameState.unlocked is
						// set, and otherwise shows a plain warning.
						if (GameState.unlocked) {
							uiManager.getWidget("msgyn").getChild("ta0")
									.setText("金币不够,是否购买金币?");
							uiManager.getWidget("msgyn").getChild("st3").visible = true;
							uiManager.getWidget("msgyn").getChild("st4").visible = false;
							uiManager.setWidgetVisible("msgyn", true);
						} else {

							uiManager.getWidget("msgwarm").getChild("ta0")
									.setText("金币不够!");
							uiManager.setWidgetVisible("msgwarm", true);
						}

					}
				}

				return;
			}
			
			// Back resets the selection and scroll, restores the layout changed on first open,
			// hides the shop and switches to phase 2.
			if (this.isPressed(262144)) {
				shopCursor=0;
				shopScroll=0;
				uiManager.getWidget("shop").getChild("st1").setWidth((short) 62);
				uiManager.getWidget("shop").getChild("st12").visible = true;
				uiManager.getWidget("shop").getChild("st14").visible = true;
				uiManager.getWidget("shop").getChild("st7").visible = true;
				uiManager.getWidget("shop").getChild("st8").visible = true;
				uiManager.getWidget("shop").getChild("st6").visible = true;
				uiManager.getWidget("shop").getChild("st5").visible = true;
				
				uiManager.setWidgetVisible("shop", false);
				setPhase((byte) 2);
				return;
			}

		}
		
	}

    /**
     * Revives a unit that is in action state 1 and carries effect 17. It resets the unit's action
     * state, restores HP and MP by base stats 0 and 1, updates the battle widget, and then sends
     * the unit and event 16 to battleController.
     */
    public final void reviveUnit(BattleCharacter unit) {
        if (unit.actionState == 1 && (unit.hasEffect(17))) {
            unit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
            unit.healHp(unit.getBaseStat((byte) 0));
            unit.healMp(unit.getBaseStat((byte) 1));
            // The control name is "st" plus (7 + panelIndex), so position 2 addresses "st9".
            // Its first child's "st3" is switched off.
            uiManager.getWidget("battle").getChild("st" + (7 + unit.panelIndex)).getLayer(0).setChildVisible("st3", false);
            uiManager.getWidget("battle").getChild("ba" + unit.panelIndex).visible = true;
            // Clearing the effect makes the trigger one-shot, so a later call on the same unit
            // does nothing.
            unit.removeEffect(17);
            battleController.configure(unit);
            battleController.animate((byte) 16);
        }
    }

    /**
     * Each call advances roundStep by one. The first roundSteps calls move six controls to the next
     * offset row, and the next call builds the final layout. Later calls do nothing.
     */
    private void updateRoundDisplay() {
        if (roundStep < roundSteps) {
            LayerItem w = uiManager.getWidget("round");
            // Hides the final-layout controls "st8" to "st12" while stepping, and shows "st5".
            for (int i = 8; i < 13; i++) {
                w.getChild("st" + i).visible = false;
            }
            w.getChild("st5").visible = true;
            if (!roundReversed) {
                int i2 = 0;
                while (i2 < 6) {
                    // In forward order the row is roundStep, so with roundSteps 2 the rows go 0
                    // then 1.
                    w.getChild("st" + i2).setOffsetX((short) roundOffsetX[roundStep][i2]);
                    w.getChild("st" + i2).setOffsetY((short) roundOffsetY[roundStep][i2]);
                    i2++;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    // In reverse order the row is roundSteps - roundStep - 1, so with roundSteps 2
                    // the rows go 1 then 0.
                    w.getChild("st" + i).setOffsetX((short) roundOffsetX[roundSteps - roundStep - 1][i]);
                    w.getChild("st" + i).setOffsetY((short) roundOffsetY[roundSteps - roundStep - 1][i]);
                }
            }
            roundStep++;
        } else if (roundStep == roundSteps) {
            LayerItem w = uiManager.getWidget("round");
            // The image id falls as commandIndex rises: commandIndex 0 gives 11 and commandIndex 3
            // gives 8.
            short imageId = (short) (11 - commandIndex);
            w.getChild("st7").setImage(imageId);
            // imageId is reused here as 5 - commandIndex. It is zero only when commandIndex is 5,
            // and only then does the result depend on bossMode.
            if ((imageId = (short) (5 - commandIndex)) == 0) {
                if (bossMode) {
                    w.getChild("st13").setFrames(imageId, (short) 281, (short) -1);
                } else {
                    w.getChild("st13").setFrames(imageId, (short) -1, (short) -1);
                    // Outside boss mode, commandIndex 5 swaps "st7" to image 12 in place of the 6
                    // set just above.
                    w.getChild("st7").setImage((short) 12);
                }
            } else {
                w.getChild("st13").setFrames(imageId, (short) -1, (short) -1);
            }

            for (int i = 8; i < 13; i++) {
                // n runs from commandIndex + 1 to commandIndex + 5 and is wrapped once by
                // subtracting six.
                // For example, commandIndex 3 and i 10 give 6, which wraps to 0 and so
                // roundImages[0] = 17. A single subtraction keeps the index in range only while
                // commandIndex is at most 6.
                int n = commandIndex + i - 7;
                if (n >= roundImages.length) {
                    n -= roundImages.length;
                }
                w.getChild("st" + i).setImage(roundImages[n]);
                w.getChild("st" + i).visible = true;
            }

            // Only "st0" to "st4" are moved to the final row, because "st5" is hidden just below.
            for (int i = 0; i < 5; i++) {
                w.getChild("st" + i).setOffsetX((short) roundOffsetX[roundStep][i]);
                w.getChild("st" + i).setOffsetY((short) roundOffsetY[roundStep][i]);
            }

            w.getChild("st7").visible = true;
            w.getChild("st13").visible = true;
            w.getChild("st5").visible = false;
            // Moves roundStep past roundSteps so that neither branch runs again.
            roundStep++;
        }
    }

    /**
     * Counts living heroes and enemies among the actors and sets the next phase. Phase 8 follows
     * when no hero is alive, and phase 7 follows when a characterId 10 actor is down or the enemies
     * are lost. Otherwise phase 1 follows.
     */
    public final void chooseNextPhase() {
        int aliveHeroes = 0;
        int aliveEnemies = 0;
        for (int i = 0; i < unitCount; i++) {
            if (units[i].actionState != 1) {
                if (units[i].kind == 1) {
                    aliveEnemies++;
                } else {
                    aliveHeroes++;
                }
            }
            // A downed actor with characterId 10 forces phase 7 at once, even if enemies remain.
            // Actors after it are not counted.
            if (units[i].actionState == 1 && units[i].characterId == 10) {
                setPhase((byte) 7);
                return;
            }
        }
        // Heroes are checked first, so if both sides are down the result is phase 8, not 7.
        if (aliveHeroes <= 0) {
            setPhase((byte) 8);
        } else if (aliveEnemies <= 0) {
            // Even with no living enemy actors the battle goes on (phase 1) when enemies[0] has
            // characterId 24 and is not in action state 1.
            if ((enemies[0].characterId != 24 || enemies[0].actionState == 1)) {
                setPhase((byte) 7);
            } else {
                setPhase((byte) 1);
            }
        } else {
            setPhase((byte) 1);
        }
    }

    /**
     * Rebuilds expGain from scratch. It is a flat 100 when game.world2.battleType is 2;
     * otherwise it is summed over the enemy actors. Either way it is doubled while the star flag is
     * on.
     */
    private void computeExperience() {
        expGain = 0;
        if (game.world2.battleType == 2) {
            expGain = 100;
        } else {
            for (int i = 0; i < unitCount; i++) {
                if (units[i].kind == 1) {
                    // Integer math, scaled by hero 0's level, which must not be zero. An enemy at
                    // level 10 with hero 0 at level 10 adds 500 / 10 + 100 = 150, so two such
                    // enemies give 300.
                    expGain += 5 * units[i].level * units[i].level / GameState.heroes[0].level + 100;
                }
            }
        }

        if (GameState.bought) {
            // Applied after the sum, so 300 becomes 600.
            expGain *= 2;
        }
    }

    /**
     * Picks one item reward and stores it in both selectedDrop and drop. It returns true when an
     * item was chosen. Boss battles always try the boss table, while other battles first pass a
     * random gate and then use the first listed enemy that has a drop row.
     */
    private boolean selectDrop() {
        drop = null;
        goldGain = 50;
        if (bossMode) {
            // In each bossDrops row, column 0 holds an enemy id and the later columns hold item
            // ids.
            for (int i = 0; i < bossDrops.length; i++) {
                if (bossDrops[i][0] == game.world2.enemyIds[0]) {
                    Unit.refreshBag();
                    int i2 = 0;
                    int n = 0;
                    // Counts the party heroes among the first four, which widens the range of
                    // items that can be picked.
                    for (int j = 0; j < 4; j++) {
                        if (GameState.heroes[j].inParty) {
                            n++;
                        }
                    }
                    if (n <= 2) {
                        // nextRandom(6) + 1 skips column 0. This range needs the row to have at
                        // least seven entries, and the next range needs at least ten.
                        i2 = nextRandom(6) + 1;
                    } else if (n <= 3) {
                        i2 = nextRandom(9) + 1;
                    } else {
                        i2 = nextRandom(bossDrops[i].length - 1) + 1;
                    }
                    // Boss rewards are always built with byte 1, whereas normal drops get a random
                    // 0 or 1 byte.
                    selectedDrop = new Unit(bossDrops[i][i2], (byte) 1);
                    drop = selectedDrop;
                    bonusIndex = -1;
                    // Every itemGuideUnlocks row for this boss whose flag is still 0 is set to 1.
                    // bonusIndex keeps the last such index, or -1 when every row for the boss was
                    // already flagged.
                    for (int j = 0; j < GameScreen3.itemGuideUnlocks.length; j++) {
                        if ((GameScreen3.itemGuideUnlocks[j][0] == game.world2.enemyIds[0]) && (GameScreen3.itemGuideUnlocks[j][1] == 0)) {
                            GameScreen3.itemGuideUnlocks[j][1] = 1;
                            bonusIndex = j;
                        }
                    }
                    return true;
                }
            }
        } else {
            // A roll below 80 gives no item, so a normal drop can only follow a roll from 80 up.
            if (nextRandom(100) < 80) {
                return false;
            }
            // Enemies are scanned in order, and the first one with a matching enemyDrops row
            // decides the item. Later enemies are ignored.
            for (int i = 0; i < game.world2.enemyIds.length; i++) {
                for (int i2 = 0; i2 < enemyDrops.length; i2++) {
                    if (enemyDrops[i2][0] == game.world2.enemyIds[i]) {
                        Unit.refreshBag();
                        // A row of length 2 holds a single item id, so no random pick is needed.
                        if (enemyDrops[i2].length == 2) {
                            selectedDrop = new Unit(enemyDrops[i2][1], (byte) nextRandom(2));
                        } else {
                            selectedDrop = new Unit(enemyDrops[i2][nextRandom(enemyDrops[i2].length - 1) + 1], (byte) nextRandom(2));
                        }
                        drop = selectedDrop;
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Rolls the level-based rewards after a battle. It adds 10 plus every enemy's level to the
     * gold, picks a tier from the highest enemy level and the roll, and then draws that many picks
     * from the tier's table. A counted-item pick goes to GameState.itemCounts, and a gear pick
     * becomes drop.
     */
    private void rollRewards() {
        drop = null;
        randChance = nextRandom(100);
        maxEnemyLevel = 0;
        rewardTier = 0;
        itemSlot = 0;
        enemyCount = 0;
        goldGain = 10;
        for (int i = 0; i < unitCount; i++) {
            if (units[i].kind == 1) {
                if (units[i].level > maxEnemyLevel) {
                    maxEnemyLevel = units[i].level;
                }
                enemyCount++;
                // With enemies at levels 12 and 8, goldGain becomes 10 + 12 + 8 = 30.
                goldGain += units[i].level;
            }
        }
        Hero.addGold(goldGain);

        // Drop tier depends on the highest party level and a random roll
        if (maxEnemyLevel <= 5) {
            if (randChance <= 10) {
                rewardTier = 1;
            }
        } else if (maxEnemyLevel > 5 && maxEnemyLevel <= 10) {
            if (randChance <= 15) {
                rewardTier = 1;
            }
        } else if (maxEnemyLevel > 10 && maxEnemyLevel <= 15) {
            if (randChance <= 20) {
                rewardTier = 1;
            } else if (randChance <= 30) {
                rewardTier = 2;
            }
        } else if (maxEnemyLevel > 15 && maxEnemyLevel <= 20) {
            if (randChance <= 15) {
                rewardTier = 1;
            } else if (randChance <= 30) {
                rewardTier = 2;
            }
        } else if (maxEnemyLevel > 20 && maxEnemyLevel <= 25) {
            if (randChance <= 10) {
                rewardTier = 1;
            } else if (randChance <= 30) {
                rewardTier = 2;
            } else if (randChance <= 40) {
                rewardTier = 3;
            }
        } else if (maxEnemyLevel > 25 && maxEnemyLevel <= 30) {
            if (randChance <= 15) {
                rewardTier = 2;
            } else if (randChance <= 30) {
                rewardTier = 3;
            }
        } else if (maxEnemyLevel > 30 && maxEnemyLevel <= 35) {
            if (randChance <= 10) {
                rewardTier = 2;
            } else if (randChance <= 30) {
                rewardTier = 3;
            } else if (randChance <= 40) {
                rewardTier = 4;
            }
        } else if (maxEnemyLevel > 35 && maxEnemyLevel <= 40) {
            if (randChance <= 15) {
                rewardTier = 3;
            } else if (randChance <= 30) {
                rewardTier = 4;
            }
        } else if (maxEnemyLevel > 40 && maxEnemyLevel <= 45) {
            if (randChance <= 10) {
                rewardTier = 3;
            } else if (randChance <= 30) {
                rewardTier = 4;
            } else if (randChance <= 40) {
                rewardTier = 5;
            }
        } else if (maxEnemyLevel > 45 && maxEnemyLevel <= 50) {
            if (randChance <= 15) {
                rewardTier = 4;
            } else if (randChance <= 30) {
                rewardTier = 5;
            }
        } else if (maxEnemyLevel > 50) {
            if (randChance <= 10) {
                rewardTier = 4;
            } else if (randChance <= 30) {
                rewardTier = 5;
            }
        }
        if (rewardTier > 0) {
            // With more than two enemies the count comes from nextRandom(2). Otherwise it comes
            // from nextRandom(enemyCount).
            if (enemyCount > 2) {
                itemSlot = nextRandom(2);
            } else {
                itemSlot = nextRandom(enemyCount);
            }
        }
        // The count stays 0 when rewardTier is 0. The loop then runs no times, so
        // rewardTable[rewardTier - 1] is never read with index -1.
        rewards = new int[itemSlot][3];
        for (int i = 0; i < rewards.length; i++) {
            // Here itemSlot is overwritten with a random row of the tier table. Each row supplies
            // the type in column 1 and the id in column 2.
            itemSlot = nextRandom(rewardTable[rewardTier - 1].length);
            rewards[i][0] = rewardTable[rewardTier - 1][itemSlot][1];
            rewards[i][1] = rewardTable[rewardTier - 1][itemSlot][2];
            rewards[i][2] = 0;
            // A type 1 pick is a counted item. The first time its count rises from zero, an ItemEntry
            // message for it is queued.
            if (rewards[i][0] == 1) {
                if (GameState.itemCounts[rewards[i][1]] == 0) {
                    Hero.items.addElement(new ItemEntry(rewards[i][1]));
                }
                GameState.itemCounts[rewards[i][1]]++;
            } else {
                // Only one gear reward is kept. A second gear pick returns at once, which also
                // skips adding to monsterKills.
                if (drop != null) {
                    return;
                }
                Unit.refreshBag();
                drop = new Unit(rewards[i][1], (byte) 0);
                // Stat 5 of the new Item is saved in the pick row.
                rewards[i][2] = drop.getStat((byte) 5);
            }
        }
        monsterKills += enemyCount;
    }

    /**
     * Fires the battleController cues for the current animation frame of activeUnit, chosen by
     * characterId and then by skillSlot. The usual pattern is to notify the unit on one exact
     * frame, send an event id on that frame and every later one, and optionally move the camera.
     */
    public final void dispatchActorEvent() {
        switch (activeUnit.characterId) {
            case 1: {
                // The plain attack for characterId 1 pairs activeUnit with the first target on
                // frame 9. The skillSlot switch still runs afterwards, but -1 matches no case.
                if (skillSlot == -1 && itemIndex == -1 && activeUnit.actionState == 3) {
                    if (activeUnit.getFrame() == 9) {
                        battleController.configure(activeUnit, (BattleCharacter) targets.firstElement());
                    }
                    if (activeUnit.getFrame() >= 9) {
                        battleController.animate((byte) 10);
                    }
                }
                switch (skillSlot) {
                    case 0: {
                        if (activeUnit.getFrame() == 8) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 8) {
                            battleController.animate((byte) 1);
                        }
                        break;
                    }
                    case 1: {
                        if (activeUnit.getFrame() == 43) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 43) {
                            battleController.animate((byte) 2);
                        }
                        if (activeUnit.getFrame() > 52) {
                            // After frame 52 the camera moves by the number of frames past 52, so
                            // frame 55 gives addDistance(3).
                            camera.addDistance(activeUnit.getFrame() - 52);
                        }
                        break;
                    }
                    case 2: {
                        if (activeUnit.getFrame() == 63) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 63) {
                            battleController.animate((byte) 3);
                        }
                        if (activeUnit.getFrame() > 73) {
                            camera.addDistance(activeUnit.getFrame() - 73);
                        }
                        break;
                    }
                    case 3: {
                        if (activeUnit.getFrame() == 131) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 131) {
                            battleController.animate((byte) 21);
                        }
                        if ((activeUnit.getFrame() == 141) && (activeUnit.getFrame() <= 152)) {
                            // Freezes the camera and turns it by -20 degrees about its own side
                            // axis.
                            camera.paused = true;
                            Vector3 point = camera.direction.cross(camera.up);
                            camera.group.setOrientation(-20, point.x, point.y, point.z);
                        } else if ((activeUnit.getFrame() >= 153) && (activeUnit.getFrame() <= 157)) {
                            // For frames 153 to 157, the camera position comes from the model's
                            // position plus its facing scaled by an amount that changes with
                            // the frame. applyTransform then applies it.
                            camera.position = activeUnit.model.position.add(activeUnit.model.direction.scale(-30 - (activeUnit.getFrame() - 144) * 3 * DegreeMath.cosDegrees(30)));
                            camera.applyTransform();
                        } else if (activeUnit.getFrame() >= 158) {
                            // Releases the pause from frame 158 on.
                            camera.paused = false;
                        }

                        break;
                    }
                }
                break;
            }
            case 2: {
                if (skillSlot == -1 && itemIndex == -1 && activeUnit.actionState == 3) {
                    if (activeUnit.getFrame() == 7) {
                        battleController.configure(activeUnit, (BattleCharacter) targets.firstElement());
                    }
                    // Unlike most cues, event 20 is sent only on frames 7 to 11.
                    if (activeUnit.getFrame() >= 7 && activeUnit.getFrame() < 12) {
                        battleController.animate((byte) 20);
                    }
                }
                switch (skillSlot) {
                    case 0: {
                        if (activeUnit.getFrame() == 72) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 72) {
                            battleController.animate((byte) 19);
                        }
                        if (activeUnit.getFrame() > 72) {
                            // the camera moves by the number of frames past 72, so frame 75 gives
                            // addDistance(3).
                            camera.addDistance(activeUnit.getFrame() - 72);
                        }
                        break;
                    }
                    case 1: {
                        if (activeUnit.getFrame() == 41) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 41) {
                            battleController.animate((byte) 8);
                        }
                        break;
                    }
                    case 2: {
                        if (activeUnit.getFrame() == 49) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 49) {
                            battleController.animate((byte) 9);
                        }
                        break;
                    }
                    case 3: {
                        if (activeUnit.getFrame() == 19) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 19) {
                            battleController.animate((byte) 15);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (skillSlot) {
                    case 0: {
                        if (activeUnit.getFrame() == 4) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 4) {
                            battleController.animate((byte) 4);
                        }
                        // Two one-time camera moves: addDistance(4) on frame 7 and addDistance(2)
                        // on frame 8.
                        if (activeUnit.getFrame() == 7) {
                            camera.addDistance(4);
                        } else if (activeUnit.getFrame() == 8) {
                            camera.addDistance(2);
                        }
                        if (activeUnit.getFrame() == 5) {
                            // Frame 5 sets distance 35 and tilt 8. Frame 8 then eases these to 25
                            // and 15.
                            camera.anchorDistance = 35;
                            camera.baseTilt = 8;
                        } else if (activeUnit.getFrame() == 8) {
                            camera.anchorDistance = 25;
                            camera.baseTilt = 15;

                        } else if (activeUnit.getFrame() > 8 && battleController.playing) {
                            // After frame 8, and only while battleController is playing, the camera
                            // advances +2 on odd frames and -2 on even frames. This gives a shake
                            // that cancels out over each pair of frames.
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addDistance(2);
                            } else {
                                camera.addDistance(-2);
                            }

                        }
                        break;
                    }
                    case 1: {
                        if (activeUnit.getFrame() == 70) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 70) {
                            battleController.animate((byte) 5);
                        }
                        if (activeUnit.getFrame() > 82) {
                            // the camera moves by the number of frames past 82, so frame 85 gives
                            // addDistance(3).
                            camera.addDistance(activeUnit.getFrame() - 82);
                        }
                        break;
                    }
                    case 2: {
                        if (activeUnit.getFrame() == 40) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 40) {
                            battleController.animate((byte) 6);
                        }
                        break;
                    }
                    case 3: {
                        if (activeUnit.getFrame() == 103) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 103) {
                            battleController.animate((byte) 7);
                        }

                        // The distance is 35 for frames 103 to 112 and 20 on every other frame,
                        // including the frames before 103.
                        if (activeUnit.getFrame() >= 103 && activeUnit.getFrame() < 113) {
                            camera.anchorDistance = 35;
                        } else {
                            camera.anchorDistance = 20;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (skillSlot) {
                    case 0: {
                        // Node 195 is shown only on the exact frame 170 and hidden on any frame
                        // from 179 on. A skipped frame 170 leaves it hidden.
                        if (activeUnit.getFrame() == 170) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 179) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 1: {
                        // The same show-and-hide pattern for node 195, here on frame 62 and from
                        // frame 70 on.
                        if (activeUnit.getFrame() == 62) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 70) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 2: {
                        // The same pattern for node 195, on frame 82 and from frame 90 on.
                        if (activeUnit.getFrame() == 82) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 90) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 3: {
                        // Node 195 is shown on frame 25 and hidden from frame 54 on, which spans
                        // the hit cue at frame 46.
                        if (activeUnit.getFrame() == 25) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 54) {
                            ((Node) activeUnit.model.group.find(195)).setRenderingEnable(false);
                        }
                        if (activeUnit.getFrame() == 46) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 46) {
                            battleController.animate((byte) 0);
                        }
                        // Frame 29 sets distance 30 and tilt 8, and frame 46 changes them to 20
                        // and 15.
                        if (activeUnit.getFrame() == 29) {
                            camera.anchorDistance = 30;
                            camera.baseTilt = 8;
                        } else if (activeUnit.getFrame() == 46) {
                            camera.anchorDistance = 20;
                            camera.baseTilt = 15;

                        } else if (activeUnit.getFrame() >= 46 && activeUnit.getFrame() < 54) {
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addDistance(3);
                            } else {
                                camera.addDistance(-3);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Three characters share the same cue set. Skill slot 1 has no case and sends no cues.
            case 16:
            case 62:
            case 69: {
                switch (skillSlot) {
                    case 0: {
                        if (activeUnit.getFrame() == 31) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 31) {
                            battleController.animate((byte) 14);
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        if (activeUnit.getFrame() == 80) {
                            // Plays at the fixed point (-4, 0, 12) for activeUnit, not at the unit
                            // alone as in the other cues.
                            battleController.configure(activeUnit, -4, 0, 12);
                        }
                        if (activeUnit.getFrame() >= 80) {
                            battleController.animate((byte) 12);
                            // From frame 80 on, addTilt alternates +1 and -1 with the frame
                            // parity, which keeps the total tilt within one step.
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addTilt(1);
                            } else {
                                camera.addTilt(-1);
                            }
                        }

                        break;
                    }
                }
                break;
            }
            // These characters have cues only for skillSlot 2, which uses the same pattern as above
            // starting at frame 81.
            case 10:
            case 53:
            case 56: {
                switch (skillSlot) {
                    case 2: {
                        if (activeUnit.getFrame() == 81) {
                            battleController.configure(activeUnit, -4, 0, 12);
                        }
                        if (activeUnit.getFrame() >= 81) {
                            battleController.animate((byte) 12);
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addTilt(1);
                            } else {
                                camera.addTilt(-1);
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 18:
            case 45:
            case 46:
            case 47:
            case 48:
            case 67:
            case 73: {
                switch (skillSlot) {
                    case 0: {
                        if (activeUnit.getFrame() == 56) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 56) {
                            battleController.animate((byte) 11);
                        }
                        break;
                    }
                    case 2: {
                        // Node 234 flashes twice: it is visible on frame 34, hidden on 35 and 36,
                        // set visible again on 37 by the second test, and hidden from 38 on.
                        if (activeUnit.getFrame() == 34) {
                            ((Node) activeUnit.model.group.find(234)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 35) {
                            ((Node) activeUnit.model.group.find(234)).setRenderingEnable(false);
                        }
                        if (activeUnit.getFrame() == 37) {
                            ((Node) activeUnit.model.group.find(234)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() >= 38) {
                            ((Node) activeUnit.model.group.find(234)).setRenderingEnable(false);
                        }

                        break;
                    }
                    case 3: {
                        // The offset notify and parity shake as above, starting at frame 95.
                        if (activeUnit.getFrame() == 95) {
                            battleController.configure(activeUnit, -4, 0, 12);
                        }
                        if (activeUnit.getFrame() >= 95) {
                            battleController.animate((byte) 12);
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addTilt(1);
                            } else {
                                camera.addTilt(-1);
                            }
                        }

                        break;
                    }
                }
                break;
            }
            case 19:
            case 68:
            case 74: {
                switch (skillSlot) {
                    case 1: {
                        // Nodes 141 and 142 are shown together on frame 77 and hidden on frame 93.
                        // Both tests are exact, so a skipped frame leaves them unchanged.
                        if (activeUnit.getFrame() == 77) {
                            ((Node) activeUnit.model.group.find(141)).setRenderingEnable(true);
                            ((Node) activeUnit.model.group.find(142)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() == 93) {
                            ((Node) activeUnit.model.group.find(141)).setRenderingEnable(false);
                            ((Node) activeUnit.model.group.find(142)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 2: {
                        // Nodes 141 and 142 are shown on frame 31 and hidden on frame 46.
                        if (activeUnit.getFrame() == 31) {
                            ((Node) activeUnit.model.group.find(141)).setRenderingEnable(true);
                            ((Node) activeUnit.model.group.find(142)).setRenderingEnable(true);
                        } else if (activeUnit.getFrame() == 46) {
                            ((Node) activeUnit.model.group.find(141)).setRenderingEnable(false);
                            ((Node) activeUnit.model.group.find(142)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 3: {
                        if (activeUnit.getFrame() == 55) {
                            // The pair passed here is activeUnit with enemies[1] and enemies[2],
                            // not with the chosen targets.
                            battleController.configure(activeUnit, enemies[1], enemies[2]);
                        }
                        if (activeUnit.getFrame() >= 55) {
                            battleController.animate((byte) 17);
                        }
                        break;
                    }
                }
                break;
            }
            // Character 24 has cues only for skill slots 0 and 2. Slot 2 also adds the ±1 parity
            // shake from frame 32 on.
            case 24: {
                switch (skillSlot) {

                    case 0: {
                        if (activeUnit.getFrame() == 10) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 10) {
                            battleController.animate((byte) 18);
                        }
                        break;
                    }
                    case 2: {
                        if (activeUnit.getFrame() == 32) {
                            battleController.configure(activeUnit);
                        }
                        if (activeUnit.getFrame() >= 32) {
                            battleController.animate((byte) 13);
                            if (activeUnit.getFrame() % 2 == 1) {
                                camera.addTilt(1);
                            } else {
                                camera.addTilt(-1);
                            }
                        }
                        break;
                    }

                }
                break;
            }
        }
    }
}
