/*
 * Models one battle combatant: its stats, timed status effects, turn gauge and 3D animation. load
 * builds an enemy (kind 1) from table 4 and calls loadModel for its model and animation tables.
 * Status effects are bits in activeEffects, with a duration and value per effect id. applyEffect
 * changes current stats and removeEffect undoes the change using the stored value.
 * accumulateAction drives time: tickEffects runs first, then applyTurnEffects once the gauge
 * fills. updateView steps the animation through advanceFrame, and for kind 0 it also mirrors HP,
 * MP and status icons into the "battle" UI panel "st"+(7+panelIndex).
 */
package unnamed;

import javax.microedition.m3g.Node;

/**
 * Kind 0 draws effects at playerPositions and kind 1 at enemyPositions, both indexed by
 * battleSlot.
 */
public class BattleCharacter extends GameUtil implements GameTables {
	public SceneModel model;
	/**
	 * For kind 1 this minus 10 is the row in table 4 and in enemyModelIds.
	 */
	public short characterId;
	public byte kind;
	public byte battleSlot;
	/**
	 * Set to -1 by loadModel. The status panel is only touched while it is 0 or more.
	 */
	public byte panelIndex;
	public byte level;
	public short nameId;
	/**
	 * Ten stats per array. Heals cap at baseStats, effects add to or subtract from currentStats,
	 * and maxStats is only filled here.
	 */
	public int[] baseStats;
	public int[] currentStats;
	public int[] maxStats;
	/**
	 * Bit n is set while effect n is active. Ids run from 0 to 24, matching the 25-entry duration
	 * and value arrays.
	 */
	public int activeEffects;
	/**
	 * Tick counters for the time-based damage of effects 1 and 5 on kind 1. Each counter fires
	 * above 5000.
	 */
	public short[] effectAccumulators;
	public short[] effectDurations;
	/**
	 * Per-effect amount: damage per tick for 1 and 5, a slow-down percent for 8, or the exact stat
	 * change to undo on removal.
	 */
	public short[] effectValues;
	/**
	 * Grows by ticks in accumulateAction until it reaches 100000*level/current stat 4.
	 */
	public int actionGauge;
	/**
	 * Effect ids shown in the four status icon slots. -1 marks an empty slot.
	 */
	private byte[] iconEffects;
	private Vector3 savedPosition;
	private int animSpeed;
	/**
	 * Each row holds a start frame in column 0 and an end frame in column 1.
	 */
	private short[][] frameTable;
	/**
	 * Indexed by actionState. Each row lists frameTable rows that are played in order.
	 */
	private short[][] sequenceTable;
	private byte sequenceIndex;
	/**
	 * Nonzero states block an unforced setActionState. takeDamage uses 2 for a hit and 1 for
	 * death.
	 */
	public byte actionState;
	/**
	 * Chosen when a sequence list ends: 0 returns to state 0, 1 holds the last frame, 2 restarts
	 * the list.
	 */
	private byte loopMode;
	public int targetWeight;
	public int damageTaken = 0;
	private int iconCount = 0;
	public int shadowIndex = -1;
	public int markerHeight;
	/**
	 * For kind 0, applyEffect reads entry 3 and compares its stat 12 to the effect id.
	 */
	public Unit[] equipments = null;
	public UiManager uiManager;
	/**
	 * Character ids for which effects 3 and 6 are only displayed, never applied.
	 */
	private static int[] bossIds = {10, 13, 16, 18, 19, 20, 21, 22, 23, 24, 53, 56, 59, 62, 64, 65, 66, 67, 68, 69, 73, 74};
	public int buffEffect;
	public boolean actionReady;

	public BattleCharacter() {
		this.baseStats = new int[10];
		this.maxStats = new int[10];
		this.currentStats = new int[10];
		this.effectDurations = new short[25];
		this.effectValues = new short[25];
		this.effectAccumulators = new short[2];
		this.iconEffects = new byte[]{-1, -1, -1, -1};
		// The field is still null during construction, so the shared UiManager instance is always
		// taken here.
		if (this.uiManager == null) {
			this.uiManager = UiManager.getInstance();
		}
	}

	public final void releaseModel() {
		this.model.releaseMemory();
	}

	public boolean load(short characterId, byte level) {
		this.characterId = characterId;
		// Enemy character ids start at 10 and index the rows of table 4. Stats are
		// slope*level+offset, so slope 5, offset 20 and level 3 give 35.
		int index = this.characterId - 10;
		// Must be set before loadModel, which picks the model name and the hidden nodes by kind.
		this.kind = 1;
		// On failure, characterId and kind stay set but stats and level are left as they were.
		if (!this.loadModel()) {
			return false;
		}
		// loadModel reads the battleSlot from the model data. A value of -1 means it is chosen at
		// random in 0..8.
		while (this.battleSlot == -1) {
			this.battleSlot = (byte) this.nextRandom(9);
		}
		this.level = level;
		this.nameId = sceneData[4][index][1];
		this.baseStats[0] = sceneData[4][index][2] * this.level + sceneData[4][index][3];
		this.baseStats[1] = 0;
		this.baseStats[2] = sceneData[4][index][4] * this.level + sceneData[4][index][5];
		this.baseStats[3] = sceneData[4][index][6] * this.level + sceneData[4][index][7];
		this.baseStats[4] = sceneData[4][index][8] * this.level + sceneData[4][index][9];
		this.baseStats[5] = sceneData[4][index][10];
		this.baseStats[6] = 150;
		this.baseStats[7] = 0;
		this.baseStats[8] = 0;
		this.baseStats[9] = 0;
		// Current and max stats start equal to base. Later effects change only currentStats.
		this.currentStats[0] = this.getBaseStat((byte) 0);
		this.currentStats[1] = this.getBaseStat((byte) 1);
		this.currentStats[2] = this.getBaseStat((byte) 2);
		this.currentStats[3] = this.getBaseStat((byte) 3);
		this.currentStats[4] = this.getBaseStat((byte) 4);
		this.currentStats[5] = this.getBaseStat((byte) 5);
		this.currentStats[6] = this.getBaseStat((byte) 6);
		this.currentStats[7] = this.getBaseStat((byte) 7);
		this.currentStats[8] = this.getBaseStat((byte) 8);
		this.currentStats[9] = this.getBaseStat((byte) 9);
		this.maxStats[0] = this.getBaseStat((byte) 0);
		this.maxStats[1] = this.getBaseStat((byte) 1);
		this.maxStats[2] = this.getBaseStat((byte) 2);
		this.maxStats[3] = this.getBaseStat((byte) 3);
		this.maxStats[4] = this.getBaseStat((byte) 4);
		this.maxStats[5] = this.getBaseStat((byte) 5);
		this.maxStats[6] = this.getBaseStat((byte) 6);
		this.maxStats[7] = this.getBaseStat((byte) 7);
		this.maxStats[8] = this.getBaseStat((byte) 8);
		this.maxStats[9] = this.getBaseStat((byte) 9);
		this.actionGauge = 0;
		// Default height. Each matching row of modelMarkerHeights overwrites it, so the last match
		// wins.
		this.markerHeight = 11;
		int k;
		for (k = 0; k < modelMarkerHeights.length; ++k) {
			if (enemyModelIds[this.characterId - 10] == modelMarkerHeights[k][0]) {
				this.markerHeight = modelMarkerHeights[k][1];
			}
		}
		// Runs after loadModel resets the scale to 1.0. Enlarged ids get 1.3 scale and a height of
		// 15, overriding the table value.
		for (k = 0; k < enlargedEnemyIds.length; ++k) {
			if (this.characterId == enlargedEnemyIds[k]) {
				this.model.scale.set(1.3F, 1.3F, 1.3F);
				this.markerHeight = 15;
			}
		}
		return true;
	}

	/**
	 * Loads two resources with the same base name under resourceDirs[3]: "cwa" gives model name,
	 * speed, slot and node lists, and "3d" gives the animation tables. Returns false if either
	 * load fails, and then builds no model.
	 */
	public final boolean loadModel() {
		String name;
		if (kind == 0) {
			name = "r" + characterId;
		} else {
			name = "r" + enemyModelIds[characterId - 10];
		}
		ScriptData scriptData = ScriptData.getInstance();
		boolean loadOk = scriptData.load(resourceDirs[3] + name, "cwa");
		boolean result;
		if (loadOk) {
			// The rows are taken before reset and before the second load, because both reuse the
			// one ScriptData instance.
			Object[][] rows = scriptData.copyTable();
			scriptData.reset();
			loadOk = scriptData.load(resourceDirs[3] + name, "3d");
			if (loadOk) {
				this.frameTable = scriptData.table3d[0];
				this.sequenceTable = scriptData.table3d[1];
				scriptData.reset();
				// Row 0 holds model name, animSpeed and battleSlot. Row 1 holds a list of shorts,
				// and rows 2 onward give one name for each of those shorts.
				String modelName = (String) rows[0][0];
				this.animSpeed = (Integer) rows[0][1];
				this.battleSlot = ((Integer) rows[0][2]).byteValue();
				this.panelIndex = (byte)(-1);
				short[] shorts = new short[rows[1].length];
				for (int i = 0; i < rows[1].length; ++i) {
					shorts[i] = ((Integer) rows[1][i]).shortValue();
				}
				String[] names = new String[shorts.length];
				for (int i = 0; i < shorts.length; ++i) {
					names[i] = (String) rows[2 + i][0];
				}
				if (this.kind != 0) {
					this.model = new SceneModel();
				} else {
					this.model = new SceneModel(this.characterId);
				}
				this.model.applyModel(modelName, shorts, names, 64);
				// Turns the model 180 degrees about the Y axis.
				this.model.group.setOrientation(180.0F, 0.0F, 1.0F, 0.0F);
				if (this.kind == 1) {
					// For enemy models 18 and 19, the M3G nodes with these user ids are found and
					// hidden.
					if (enemyModelIds[characterId - 10] == 18) {
						((Node) this.model.group.find(234)).setRenderingEnable(false);
					} else if (enemyModelIds[this.characterId - 10] == 19) {
						((Node) this.model.group.find(141)).setRenderingEnable(false);
						((Node) this.model.group.find(142)).setRenderingEnable(false);
					}
				}
				this.model.scale.set(1.0F, 1.0F, 1.0F);
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	public final short getSpriteId() {
		return this.model.serialNumber;
	}

	public final void refreshModel() {
		this.model.applyTransform();
	}

	public final String getName() {
		return getText(this.nameId);
	}

	public final int getBaseStat(byte index) {
		return this.baseStats[index];
	}

	public final int getCurrentStat(byte index) {
		return this.currentStats[index];
	}

	public final int getMaxStat(byte index) {
		return this.maxStats[index];
	}

	/**
	 * Valid indexes 0..7 read columns 11..18 of this character's table 4 row. Any other index
	 * gives -1. Only meaningful for ids of 10 and up.
	 */
	public short getSkillId(int index) {
		if (index < 8 && index >= 0) {
			return sceneData[4][this.characterId - 10][11 + index];
		}
		return -1;
	}

	/**
	 * Reads column field of row skillId in table 2, the skill table.
	 */
	public final short getSkillField(short skillId, byte field) {
		return sceneData[2][skillId][field];
	}

	public final String describeSkill(short skillId) {
		// Fields 1 and 2 are passed as a text id and the integer filled into it.
		return formatTextInt(this.getSkillField(skillId, (byte) 1), this.getSkillField(skillId, (byte) 2));
	}

	/**
	 * Field 14 is both the text id and the formula selector. Field 4 is the cost: 0 appends the
	 * passive suffix, anything else appends the cost.
	 */
	public final String describeSkillEffect(short skillId) {
		short effectType = this.getSkillField(skillId, (byte) 14);
		switch (effectType) {
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 235:
			case 236:
			case 237:
			case 240:
			case 241:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					// For example, field 8 of 150, base stat 2 of 40 and field 9 of 10 give
					// 150*40/100+10 = 70.
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 2) / 100 + this.getSkillField(skillId, (byte) 9))
							+ "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 2) / 100 + this.getSkillField(skillId, (byte) 9))
						+ "消耗#b" + this.getSkillField(skillId, (byte) 4) + "#f点内力。";
			case 234:
			case 251:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					// Field 11 is divided by 1000 in integer math, so 2500 shows as 2.
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 11) / 1000) + "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 11) / 1000) + "消耗#b"
						+ this.getSkillField(skillId, (byte) 4) + "#f点内力。";
			case 238:
				// Two numbers fill the text: the stat-scaled field 8 and field 11 in thousands.
				int[] values = {this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 2) / 100, this.getSkillField(skillId, (byte) 11) / 1000};
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInts(effectType, values) + "被动技能。";
				}
				return formatTextInts(effectType, values) + "消耗#b" + this.getSkillField(skillId, (byte) 4)
						+ "#f点内力。";
			case 239:
			case 257:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 0) / 100 + this.getSkillField(skillId, (byte) 9))
							+ "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 0) / 100 + this.getSkillField(skillId, (byte) 9))
						+ "消耗#b" + this.getSkillField(skillId, (byte) 4) + "#f点内力。";
			case 242:
			case 243:
			case 245:
			case 246:
			case 247:
			case 259:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8)) + "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8)) + "消耗" + this.getSkillField(skillId, (byte) 4)
						+ "点内力。";
			case 249:
				// Shown as a fraction, so 125 becomes 1.25.
				float ratio = this.getSkillField(skillId, (byte) 8) / 100.0F;
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextFloat(effectType, ratio) + "被动技能。";
				}
				return formatTextFloat(effectType, ratio) + "消耗" + this.getSkillField(skillId, (byte) 4) + "点内力。";
			case 250:
			case 254:
			case 258:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 9)) + "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 9)) + "消耗" + this.getSkillField(skillId, (byte) 4)
						+ "点内力。";
			case 253:
				values = new int[]{this.getSkillField(skillId, (byte) 12), this.getSkillField(skillId, (byte) 9)};
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInts(effectType, values) + "被动技能。";
				}
				return formatTextInts(effectType, values) + "消耗" + this.getSkillField(skillId, (byte) 4) + "点内力。";
			case 255:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 2) / 100)
							+ "被动技能。";
				}
				return formatTextInt(effectType, this.getSkillField(skillId, (byte) 8) * this.getBaseStat((byte) 2) / 100) + "消耗"
						+ this.getSkillField(skillId, (byte) 4) + "点内力。";
			default:
				if (this.getSkillField(skillId, (byte) 4) == 0) {
					return getText(effectType) + "被动技能。";
				}
				return getText(effectType) + "消耗" + this.getSkillField(skillId, (byte) 4)
						+ "点内力。";
		}
	}

	/**
	 * Shows the effect, then for ids other than 0 stores and applies it. For kind 0, equipments
	 * must be set, because entry 3 is read first.
	 */
	public final void applyEffect(int effect, short duration, short value) {
		if (this.kind == 0) {
			// Equipment whose stat 12 equals this effect id blocks it. The effect is only shown,
			// with style 3.
			if (this.equipments[3] != null && this.equipments[3].getStat((byte) 12) == effect) {
				((GameState) GameMain.getInstance().currentScreen).battle.game
						.addEffect(effect, BattleConfig.playerPositions[this.battleSlot][0], BattleConfig.playerPositions[this.battleSlot][1], (byte) 3);
				return;
			}
			// Equipment stat 12 of 25 blocks effects 2, 3, 6, 9 and 10 in the same way.
			if (this.equipments[3] != null && this.equipments[3].getStat((byte) 12) == 25)
				if (effect == 3 || effect == 2 || effect == 10 || effect == 9 || effect == 6) {
					((GameState) GameMain.getInstance().currentScreen).battle.game
							.addEffect(effect, BattleConfig.playerPositions[this.battleSlot][0], BattleConfig.playerPositions[this.battleSlot][1], (byte) 3);
					return;
				}
		} else {
			// For the listed character ids, effects 3 and 6 are only shown, with style 4, and never
			// applied.
			if (effect == 6 || effect == 3) {
				for (int k = 0; k < bossIds.length; ++k) {
					if (this.characterId == bossIds[k]) {
						((GameState) GameMain.getInstance().currentScreen).battle.game
								.addEffect(effect, BattleConfig.enemyPositions[this.battleSlot][0], BattleConfig.enemyPositions[this.battleSlot][1], (byte) 4);
						return;
					}
				}
			}
			((GameState) GameMain.getInstance().currentScreen).battle.game
					.addEffect(effect, BattleConfig.enemyPositions[this.battleSlot][0], BattleConfig.enemyPositions[this.battleSlot][1], (byte) 5);
		}
		if (effect != 0) {
			// Without a positive duration, nothing is stored and no bit is set, except for 17. The
			// stat switch below still runs, so effect 9 with duration 0 still pushes the gauge
			// back.
			if (duration > 0 || effect == 17) {
				this.activeEffects |= 1 << effect;
				this.effectDurations[effect] = duration;
				this.effectValues[effect] = value;
			}
			// Enemy damage-over-time restarts its 5000-tick count when applied again.
			if (this.kind == 1) {
				if (effect == 1) {
					this.effectAccumulators[0] = 0;
				} else if (effect == 5) {
					this.effectAccumulators[1] = 0;
				}
			}
			switch (effect) {
				case 1:
					// The stored value is per-tick damage as a percent of base stat 0. Base 500
					// and value 10 give 50.
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 0) * value / 100);
					break;
				case 7:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 3) * value / 100);
					this.currentStats[3] -= this.effectValues[effect];
					break;
				case 9:
					// Effect 9 pushes back the action gauge by value percent of one full turn.
					// With level 2, current stat 4 of 50 and value 50, the threshold is 4000 and
					// 2000 is subtracted. The gauge can go negative, and a current stat 4 of 0
					// would divide by zero.
					this.actionGauge -= 100000 * this.level / this.getCurrentStat((byte) 4) * value / 100;
					break;
				case 11:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 2) * value / 100);
					this.currentStats[2] += this.effectValues[effect];
					break;
				case 12:
					// Adds the stored value, which is only the raw value when the effect was
					// stored above.
					this.currentStats[5] += this.effectValues[effect];
					break;
				case 13:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 3) * value / 100);
					this.currentStats[3] += this.effectValues[effect];
					break;
				case 14:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 0) * value / 100);
					this.currentStats[0] += this.effectValues[effect];
					break;
				case 15:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 4) * value / 100);
					this.currentStats[4] += this.effectValues[effect];
					break;
				case 16:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 1) * value / 100);
					this.currentStats[1] += this.effectValues[effect];
					break;
				case 24:
					this.effectValues[effect] = (short) (this.getBaseStat((byte) 3) * value / 100);
					this.currentStats[3] += this.effectValues[effect];
					break;
				default:
					break;
			}
			// An effect already showing an icon does not get a second one.
			for (int k = 0; k < 4; ++k) {
				if (effect == this.iconEffects[k]) {
					return;
				}
			}
			if (this.panelIndex >= 0 && this.kind == 0 && effect >= 1 && effect <= 10 && effect != 9 && this.iconCount < this.iconEffects.length) {
				LayerItem statusPanel = this.uiManager.getWidget("battle").getChild("st" + (7 + this.panelIndex)).getLayer(0);
				statusPanel.setChildVisible("st" + (10 + this.iconCount), true);
				statusPanel.setChildVisible("st" + (14 + this.iconCount), true);
				// Icons sit 11 pixels apart in the source image, so effect 4 uses x offset 33.
				statusPanel.getChild("st" + (14 + this.iconCount)).setSrcOffset((effect - 1) * 11, 0);
				this.iconEffects[this.iconCount] = (byte) effect;
				++this.iconCount;
			}
		}
	}

	/**
	 * Clears the bit and duration and reverses any stat change by the stored value. For kind 0
	 * with a panel it also hides the effect's icons. 1534 takes the group branch.
	 */
	public final void removeEffect(int effect) {
		// 1534 is a bit mask covering a group of status effects, not a single effect id
		if (effect != 0 && effect != 1534) {
			this.effectDurations[effect] = 0;
			this.activeEffects &= ~(1 << effect);
			switch (effect) {
				case 7:
					this.currentStats[3] += this.effectValues[effect];
					break;
				case 11:
					this.currentStats[2] -= this.effectValues[effect];
					break;
				case 12:
					this.currentStats[5] -= this.effectValues[effect];
					break;
				case 13:
					this.currentStats[3] -= this.effectValues[effect];
					break;
				case 14:
					this.currentStats[0] -= this.effectValues[effect];
					break;
				case 15:
					this.currentStats[4] -= this.effectValues[effect];
					break;
				case 16:
					this.currentStats[1] -= this.effectValues[effect];
					break;
				case 24:
					this.currentStats[3] -= this.effectValues[effect];
					break;
				default:
					break;
			}
			this.effectValues[effect] = 0;
			if (this.panelIndex >= 0 && this.kind == 0) {
				LayerItem statusPanel = this.uiManager.getWidget("battle").getChild("st" + (7 + this.panelIndex)).getLayer(0);
				// Emptied slots are not packed together, but iconCount goes down. A later
				// applyEffect writes at index iconCount and can overwrite a slot that is still in
				// use.
				for (int k = 0; k < this.iconEffects.length; ++k) {
					if (this.iconEffects[k] == effect) {
						this.iconEffects[k] = -1;
						statusPanel.setChildVisible("st" + (10 + k), false);
						statusPanel.setChildVisible("st" + (14 + k), false);
						--this.iconCount;
						if (this.iconCount < 0) {
							this.iconCount = 0;
						}
					}
				}
				return;
			}
		} else if (effect == 1534) {
			// Among ids 1..10, only 7 changes a stat, so it goes through the single path first to
			// give back stat 3 before the mask clears its bit.
			if (this.hasEffect(7)) {
				this.removeEffect(7);
			}
			this.activeEffects &= ~(effect);
			for (int k = 1; k <= 10; ++k) {
				if (k != 5 && k != 9) {
					this.effectDurations[k] = 0;
				}
			}
			if (this.panelIndex >= 0 && this.kind == 0) {
				LayerItem statusPanel = this.uiManager.getWidget("battle").getChild("st" + (7 + this.panelIndex)).getLayer(0);
				for (int k = 0; k < this.iconEffects.length; ++k) {
					this.iconEffects[k] = -1;
					statusPanel.setChildVisible("st" + (10 + k), false);
					statusPanel.setChildVisible("st" + (14 + k), false);
				}
			}
			this.iconCount = 0;
		}
	}

	public final void removeAllEffects() {
		// Ids 1 to 24 are removed except 17, which stays until removed by id.
		for (int i = 1; i < 25; ++i) {
			if (i != 17) {
				this.removeEffect(i);
			}
		}
	}

	public final boolean hasEffect(int effect) {
		// A normal id tests its single bit. 1534 is tested as a mask and is true if any of its
		// bits is set.
		if (effect != 1534) {
			if ((this.activeEffects & 1 << effect) != 0) {
				return true;
			}
		} else if ((this.activeEffects & effect) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Tags follow a fixed order. The result is null rather than empty when no listed effect is
	 * active.
	 */
	public final String getStatusText() {
		String text = "";
		if (this.hasEffect(5)) {
			text = text + "#r[流血]#f";
		}
		if (this.hasEffect(6)) {
			text = text + "#r[失语]#f";
		}
		if (this.hasEffect(1)) {
			text = text + "#r[中毒]#f";
		}
		if (this.hasEffect(2)) {
			text = text + "#r[麻痹]#f";
		}
		if (this.hasEffect(3)) {
			text = text + "#r[瘫痪]#f";
		}
		if (this.hasEffect(4)) {
			text = text + "#r[流血]#f";
		}
		if (text.equals("")) {
			text = null;
		}
		return text;
	}

	/**
	 * Returns false and changes nothing when force is 0 and the current state is nonzero. With
	 * reset, the animation jumps to the start of the state's first sequence. Without it, the
	 * current frame is kept.
	 */
	public final boolean setActionState(byte actionState, byte force, byte loopMode, boolean reset) {
		if (force == 0 && this.actionState > 0) {
			return false;
		}
		this.actionState = actionState;
		this.loopMode = loopMode;
		if (reset) {
			this.sequenceIndex = 0;
			// model.animationFrame holds the current frame number. A reset jumps to the first frame
			// of the first sequence for the new state.
			this.model.animationFrame = this.frameTable[this.sequenceTable[this.actionState][this.sequenceIndex]][0];
		}
		// Character 72 entering state 1 makes the battle swap the boss.
		if (this.characterId == 72 && actionState == 1) {
			((GameState) GameMain.getInstance().currentScreen).battle.swapBoss();
		}
		return true;
	}

	/**
	 * Must be paired with restorePosition. A second call before restoring overwrites the saved
	 * copy with the temporary position.
	 */
	public final void setPosition(Vector3 skin) {
		this.savedPosition = this.model.position.copy();
		this.model.position = skin;
		this.model.updateNode();
	}

	public final void restorePosition() {
		this.model.position = null;
		this.model.position = this.savedPosition;
		this.savedPosition = null;
		this.model.updateNode();
	}

	/**
	 * Ignored in state 1. The gain is capped at base stat 1, not at maxStats.
	 */
	public final void healMp(int amount) {
		if (this.actionState == 1) {
			return;
		}
		if (GameState.inBattle) {
			((GameState) GameMain.getInstance().currentScreen).battle.setStatusText(this.getName() + "回内力" + amount);
		}
		this.currentStats[1] += amount;
		if (this.currentStats[1] > this.getBaseStat((byte) 1)) {
			this.currentStats[1] = this.getBaseStat((byte) 1);
		}
	}

	public final boolean consumeMp(int amount) {
		// Stat 8 is a percent discount: a cost of 40 with stat 8 at 25 takes 30. If the result
		// would go below 0, MP is left unchanged and false is returned.
		if (this.currentStats[1] - amount * (100 - this.getCurrentStat((byte) 8)) / 100 < 0) {
			return false;
		}
		this.currentStats[1] -= amount * (100 - this.getCurrentStat((byte) 8)) / 100;
		return true;
	}

	/**
	 * Ignored in state 1. The heal is capped at base stat 0.
	 */
	public final void healHp(int amount) {
		if (this.actionState == 1) {
			return;
		}
		if (GameState.inBattle) {
			((GameState) GameMain.getInstance().currentScreen).battle.setStatusText(this.getName() + "回气血" + amount);
		}
		this.currentStats[0] += amount;
		if (this.currentStats[0] > this.getBaseStat((byte) 0)) {
			this.currentStats[0] = this.getBaseStat((byte) 0);
		}
	}

	public final boolean takeDamage(int damage) {
		boolean result = false;
		((GameState) GameMain.getInstance().currentScreen).battle.setStatusText(this.getName() + "掉血" + damage);
		// Forced hit state 2, even if another state is running.
		this.setActionState((byte) 2, (byte) 1, (byte) 0, true);
		if (damage <= 0) {
			damage = 1;
		}
		this.damageTaken += damage;
		this.currentStats[0] -= damage;
		// Returns true on reaching 0 HP. Effects are then cleared, HP is set to 0, and the
		// character is forced into state 1 with loop mode 1, so it holds the last frame.
		if (this.currentStats[0] <= 0) {
			result = true;
			this.removeAllEffects();
			this.currentStats[0] = 0;
			this.setActionState((byte) 1, (byte) 1, (byte) 1, true);
			if (this.kind == 0) {
				this.uiManager.getWidget("battle").getChild("st" + (7 + this.panelIndex)).getLayer(0).setChildVisible("st3", true);
				this.uiManager.getWidget("battle").getChild("ba" + this.panelIndex).visible = false;
			} else {
				this.uiManager.getWidget("battle").getChild("ba" + (3 + this.panelIndex)).visible = false;
			}
		}
		return result;
	}

	/**
	 * Per-turn handling, called when the gauge fills. Effects 3, 6 and 8, and for kind 1 also 1
	 * and 5, are counted in ticks by tickEffects instead. 17 never counts down. Every other active
	 * id loses one turn and is removed at 0.
	 */
	public final void applyTurnEffects() {
		for (int slot = 1; slot < 25; ++slot) {
			if (slot != 3 && slot != 6 && slot != 8 && slot != 17 && (this.kind != 1 || slot != 1 && slot != 5)) {
				if (this.hasEffect(slot)) {
					if (slot == 1 || slot == 5) {
						if (((GameState) GameMain.getInstance().currentScreen).battle.sharedDamage && this.kind == 1) {
							// With shared damage, kind 1 damage goes to every enemy through
							// damageAllEnemies and not to this character alone.
							if (((GameState) GameMain.getInstance().currentScreen).battle.damageAllEnemies(this.effectValues[slot])) {
								((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
							}
						} else if (this.takeDamage(this.effectValues[slot])) {
							((GameState) GameMain.getInstance().currentScreen).battle.recalcWeights();
							((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
						}
						// Shows the damage number at the character's position with style 0.
						if (this.kind == 0) {
							((GameState) GameMain.getInstance().currentScreen).battle.game
									.addEffect(this.effectValues[slot], BattleConfig.playerPositions[this.battleSlot][0], BattleConfig.playerPositions[this.battleSlot][1], (byte) 0);
						} else {
							((GameState) GameMain.getInstance().currentScreen).battle.game
									.addEffect(this.effectValues[slot], BattleConfig.enemyPositions[this.battleSlot][0], BattleConfig.enemyPositions[this.battleSlot][1], (byte) 0);
						}
					}
					--this.effectDurations[slot];
					if (this.effectDurations[slot] <= 0) {
						this.removeEffect(slot);
					}
				}
			}
		}
	}

	/**
	 * Durations of 3, 6 and 8 count ticks, and when one expires the gauge restarts from 0. For
	 * kind 1, effects 1 and 5 also deal their damage each time the accumulator passes 5000. With
	 * 1000 ticks per call, that is every sixth call.
	 */
	public final void tickEffects(int ticks) {
		if (this.hasEffect(3)) {
			this.effectDurations[3] -= ticks;
			if (this.effectDurations[3] <= 0) {
				this.removeEffect(3);
				this.actionGauge = 0;
			}
		}
		if (this.hasEffect(6)) {
			this.effectDurations[6] -= ticks;
			if (this.effectDurations[6] <= 0) {
				this.removeEffect(6);
				this.actionGauge = 0;
			}
		}
		if (this.hasEffect(8)) {
			this.effectDurations[8] -= ticks;
			if (this.effectDurations[8] <= 0) {
				this.removeEffect(8);
				this.actionGauge = 0;
			}
		}
		if (this.kind == 1) {
			if (this.hasEffect(1)) {
				this.effectDurations[1] -= ticks;
				this.effectAccumulators[0] += ticks;
				if (this.effectAccumulators[0] > 5000) {
					this.effectAccumulators[0] = 0;
					if (((GameState) GameMain.getInstance().currentScreen).battle.sharedDamage) {
						if (((GameState) GameMain.getInstance().currentScreen).battle.damageAllEnemies(this.effectValues[1])) {
							((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
						}
					} else if (this.takeDamage(this.effectValues[1])) {
						((GameState) GameMain.getInstance().currentScreen).battle.recalcWeights();
						((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
					}
					((GameState) GameMain.getInstance().currentScreen).battle.game
							.addEffect(this.effectValues[1], BattleConfig.enemyPositions[this.battleSlot][0], BattleConfig.enemyPositions[this.battleSlot][1], (byte) 0);
				}
				if (this.effectDurations[1] <= 0) {
					this.removeEffect(1);
					this.actionGauge = 0;
				}
			}
			if (this.hasEffect(5)) {
				this.effectDurations[5] -= ticks;
				this.effectAccumulators[1] += ticks;
				if (this.effectAccumulators[1] > 5000) {
					this.effectAccumulators[1] = 0;
					if (((GameState) GameMain.getInstance().currentScreen).battle.sharedDamage) {
						if (((GameState) GameMain.getInstance().currentScreen).battle.damageAllEnemies(this.effectValues[5])) {
							((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
						}
					} else if (this.takeDamage(this.effectValues[5])) {
						((GameState) GameMain.getInstance().currentScreen).battle.recalcWeights();
						((GameState) GameMain.getInstance().currentScreen).battle.chooseNextPhase();
					}
					((GameState) GameMain.getInstance().currentScreen).battle.game
							.addEffect(this.effectValues[5], BattleConfig.enemyPositions[this.battleSlot][0], BattleConfig.enemyPositions[this.battleSlot][1], (byte) 0);
				}
				if (this.effectDurations[5] <= 0) {
					this.removeEffect(5);
					this.actionGauge = 0;
				}
			}
		}
	}

	/**
	 * Returns true when this character may act. Effect 3 stops the gauge entirely.
	 */
	public final boolean accumulateAction(int ticks) {
		this.tickEffects(ticks);
		if (this.hasEffect(3)) {
			return false;
		}
		if (this.hasEffect(8)) {
			// Effect 8 slows the gauge by its value in percent: 200 ticks at 25 become 150.
			ticks = ticks * (100 - this.effectValues[8]) / 100;
		}
		this.actionGauge += ticks;
		this.actionReady = false;
		// The threshold is 100000*level/current stat 4. With level 3 and stat 4 at 60, it is
		// 5000 ticks. Turn effects are applied even if effect 2 then stops the action.
		if (this.actionGauge >= 100000 * this.level / this.getCurrentStat((byte) 4)) {
			this.applyTurnEffects();
			this.actionGauge = 0;
			this.actionReady = true;
			if (!this.hasEffect(2)) {
				return true;
			}
			// Under effect 2 the turn is used up (gauge 0, actionReady true) but the result is
			// false.
			return false;
		}
		return false;
	}

	/**
	 * Steps the animation on every call. For kind 0 the panel is read through panelIndex, and HP
	 * and MP bars are sized to base stats.
	 */
	public final void updateView(int delta) {
		this.advanceFrame();
		if (this.kind == 0) {
			LayerItem statusPanel = this.uiManager.getWidget("battle").getChild("st" + (7 + this.panelIndex)).getLayer(0);
			((ProgressBar) statusPanel.getChild("gu0")).max = this.getBaseStat((byte) 0);
			((ProgressBar) statusPanel.getChild("gu0")).setValue(this.getCurrentStat((byte) 0));
			((ProgressBar) statusPanel.getChild("gu1")).max = this.getBaseStat((byte) 1);
			((ProgressBar) statusPanel.getChild("gu1")).setValue(this.getCurrentStat((byte) 1));
			// The first frame with effect 17 shows st8 and st9. Later frames animate the panel
			// with delta.
			if (this.hasEffect(17)) {
				if (!statusPanel.getChild("st8").visible) {
					statusPanel.setChildVisible("st8", true);
					statusPanel.setChildVisible("st9", true);
				} else {
					statusPanel.update(delta);
				}
			} else {
				statusPanel.setChildVisible("st8", false);
				statusPanel.setChildVisible("st9", false);
			}
		}
	}

	/**
	 * Uses the frame before incrementing it. When the frame passes the end of the current range,
	 * it moves to the next sequence's start frame. After the last sequence, loopMode decides what
	 * happens.
	 */
	private void advanceFrame() {
		// The animation time is frame*animSpeed/1024. At animSpeed 2048, frame 5 gives 10.
		this.model.animationTime = this.model.animationFrame * this.animSpeed >> 10;
		this.model.animationFrame = this.model.animationFrame + 1;
		short seq = this.sequenceTable[this.actionState][this.sequenceIndex];
		if (this.model.animationFrame > this.frameTable[seq][1]) {
			++this.sequenceIndex;
			if (this.sequenceIndex >= this.sequenceTable[this.actionState].length) {
				if (this.loopMode == 0) {
					this.setActionState((byte) 0, (byte) 1, (byte) 0, true);
					return;
				}
				if (this.loopMode == 1) {
					// Steps back to the last valid sequence and frame, so the animation stays on
					// its final frame.
					--this.sequenceIndex;
					--this.model.animationFrame;
					return;
				}
				if (this.loopMode == 2) {
					this.sequenceIndex = 0;
					this.model.animationFrame = this.frameTable[this.sequenceTable[this.actionState][this.sequenceIndex]][0];
					return;
				}
			} else {
				short next = this.sequenceTable[this.actionState][this.sequenceIndex];
				this.model.animationFrame = this.frameTable[next][0];
			}
		}
	}

	public final int getFrame() {
		return this.model.animationFrame;
	}
}
