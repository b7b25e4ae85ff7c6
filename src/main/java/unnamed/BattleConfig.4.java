/*
 * Runs the battle rules for a party against enemies: it decides which actions and skills a unit
 * may use, gathers and orders legal targets, places heroes and enemies into slots, splits turn
 * weights among heroes, and resolves one attack or skill against one target. Heroes (kind 0) use
 * six slots recorded in levels; slots 0–2 are added to the battle and 3–5 are removed from it.
 * Enemies (kind 1) use a nine-slot grid recorded in cooldowns, where slot s+3 stands behind slot
 * s. Both arrays hold a unit's sprite id, with 0 meaning empty. collectCandidates and performSkill
 * read activeUnit, skillSlot, actionIndex, activeSkill and targetMode, so these must be set before
 * either is called.
 */
package unnamed;

import java.util.Vector;

public final class BattleConfig extends ScreenBase implements Tickable{

	private SceneManager scene;

	public GameScreen2 game;

	public boolean running = false;

	/**
	 * Every combatant on both sides; only the first unitCount entries are scanned. kind 0 is a
	 * hero and kind 1 an enemy, and actionState 1 marks a fallen unit.
	 */
	public BattleCharacter[] units;

	public byte unitCount = 0;

	private byte selectedIndex;

	public byte cursor;

	/**
	 * The acting unit: the attacker in performSkill and the skill owner in collectCandidates.
	 */
	private BattleCharacter activeUnit;

	/**
	 * Receives the output of collectCandidates, which appends to it without clearing it first.
	 */
	private Vector targets;

	/**
	 * The kind (0 or 1) whose units collectCandidates may pick.
	 */
	private byte targetMode;

	/**
	 * Slot of the chosen skill, or -1 when the action is not a skill.
	 */
	private byte skillSlot;

	/**
	 * -1 when no item is used; otherwise collectCandidates filters targets by activeSkill.
	 */
	private int actionIndex;

	private byte menuIndex;

	private BattleItem activeSkill;

	/**
	 * Hero slot to sprite id, 0 when empty. The id is one more than the hero's index in
	 * GameScreen2.heroes, as placeUnit's swap shows.
	 */
	public short[] levels;

	/**
	 * Enemy grid slot to sprite id, 0 when empty. Nine entries, indexed by an enemy's variant.
	 */
	public short[] cooldowns;

	public byte frontCount;

	/**
	 * Row of formationOffsets for normal battles. In boss mode it is a row of skillTable, or -1,
	 * which puts the enemy in slot 4.
	 */
	private byte formation;

	public boolean bossMode = false;

	private byte phase = 0;

	private int comboCount = 0;

	private int chargeCount = 0;

	/**
	 * isSkillUsable allows skill 106 only once this reaches 0 or less.
	 */
	private int timeLimit = 12000;

	/**
	 * Scales the attack of stage-24 attackers in performSkill.
	 */
	private int streak = 0;

	/**
	 * Sum of the weights that recalcWeights hands out.
	 */
	private int turnTotal;

	public boolean autoBattle = false;

	/**
	 * Each row lists four enemy grid slots; placeUnit picks one column at random for an enemy when
	 * not in boss mode.
	 */
	private static final byte[][] formationOffsets = {
		{0, 1, 2, 7},
		{0, 1, 2, 6},
		{0, 2, 4, 6},
		{0, 2, 4, 8},
		{0, 2, 6, 8},
		{1, 3, 5, 7},
		{1, 2, 6, 8},
		{0, 1, 5, 6},
		{0, 1, 8, 6},
		{0, 1, 8, 7}
	};

	/**
	 * In boss mode placeUnit walks a row from the second column onward, so the first column is
	 * never used as a slot.
	 */
	private static final byte[][] skillTable = {
		{10, 7, 0, 2},
		{53, 7, 0, 2},
		{56, 7, 0, 2},
		{59, 1, 7, 4},
		{13, 1, 7, 4},
		{64, 1, 7, 4},
		{16, 1, 7},
		{62, 1, 7},
		{21, 0, 6, 8},
	};

	/**
	 * Screen positions for damage numbers, indexed by hero slot 0–5.
	 */
	public static final int[][] playerPositions = {
					{250, 80 }, {272, 96 }, {296, 116 }, {219, 193 }, {170, 201 }, {110, 211 }};

	/**
	 * Screen positions indexed by enemy grid slot 0–8.
	 */
	public static final int[][] enemyPositions = {
					{178, 96 }, {168, 104 }, {182, 144 }, {118, 104 }, {130, 106 }, {136, 140 }, {82, 94 }, {82, 102 }, {60, 130 }};

	/** Highest single damage dealt to an enemy. */
	public static int highestPlayerDamage;

	/** Highest single damage taken by a party member. */
	public static int highestEnemyDamage;

	private BattleCharacter[] enemies;

	/**
	 * Indexed by a unit's targetId; performSkill rebinds one to the target's pose.
	 */
	public static SpriteModel[] shadowSprites;

	/**
	 * Holds the last result of canPerform.
	 */
	private boolean canAct = false;

	private int tick;

	
	/**
	 * Slot 1 asks whether any hero has fallen, slot 0 whether any hero's current stat 0 is below
	 * its base, slot 4 is always false, and every other value is true.
	 */
	public final boolean hasUsableUnit(int slot) {
		boolean has = true;
		int i;
		if (slot == 1) {
			for (i = 0; i < unitCount; i++) {
				if (units[i].kind == 0 && units[i].actionState == 1) {
					return true;
				}
			}
			has = false; 
		} else if (slot == 4) {
			has = false; 
		} else if (slot == 0) {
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
	 * An actionIndex of -1 is always allowed. Stages 19 and 68 cannot use action 2, stage 24
	 * cannot use 0 or 2, and a slot holding skill 106 is refused; the result is also stored in
	 * canAct.
	 */
	public final boolean canPerform(BattleCharacter unit, int actionIndex) {
		canAct = false;
		if (actionIndex == -1) {
			canAct = true;
		} else if ((unit.stageId == 19 || unit.stageId == 68) && actionIndex == 2) {
			canAct = false;
		} else if (unit.stageId == 24 && (actionIndex == 0 || actionIndex == 2)) {
			canAct = false;
		} else if (unit.getSkillId(actionIndex) == 106) {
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
			if (caster.stageId == 4 && skillSlot == 7) {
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
				// Checking this skill changes comboCount. From 0 with no ally under effect 10:
				// usable, count becomes 1; the next three checks fail and move it to 2, 3, then
				// back to 0. So it passes once every four checks.
				usable = true;
				if (comboCount != 0) {
					usable = false;
				}
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind != 1 && units[i].hasEffect(10)) {
						usable = false;
						break;
					}
				}
				// With effect 10 present and comboCount at 0, the count stays 0 and the skill
				// stays blocked.
				if (!usable && (comboCount <= 0 || comboCount >= 3)) {
					comboCount = 0;
				} else {
					comboCount++;
				}
				break;
			case 106:
				usable = true;
				if (timeLimit > 0) {
					usable = false;
				} else {
					for (i = 0; i < unitCount; i++) {
						if (units[i].kind == 1 && units[i].stageId == 73) {
							usable = false;
							break;
						}
					}
				}
				break;
			case 89:
				usable = true;
				for (i = 0; i < unitCount; i++) {
					if (units[i].kind == 1 && units[i].stageId == 71) {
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
				// performSkill sets chargeCount when skill 103 is used, and the skill is blocked
				// while it stays above 0.
				if (chargeCount <= 0) {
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
								targetCount = units[i].variant;
								// A back-row unit is only reachable when every living unit in front of it is gone
								if (targetCount >= 3) {
									short occupantId;
									BattleCharacter occupant;
									valid = true;
									// Walks forward one row at a time through cooldowns: slot 7
									// checks slot 4, then slot 1. valid is reset for each unit.
									while (targetCount > 2) {
										targetCount -= 3;
										if ((occupantId = cooldowns[targetCount]) != 0) {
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
			if (actionIndex != -1) {
				for (i = 0; i < unitCount; i++) {
					// Item stat 2 picks targets: 1 means fallen units only, 0 means living units
					// whose stat 0 is below base, any other value means living units.
					if (units[i].kind == targetMode && (activeSkill.getStat((byte) 2) != 1 || units[i].actionState == 1) && (activeSkill.getStat((byte) 2) == 1 || units[i].actionState != 1) && (activeSkill.getStat((byte) 2) != 0 || units[i].getCurrentStat((byte) 0) < units[i].getBaseStat((byte) 0))) {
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
				
				if (((BattleCharacter) targets.elementAt(j - 1)).variant > ((BattleCharacter) targets.elementAt(j)).variant) {
					BattleCharacter tmpTarget = (BattleCharacter) targets.elementAt(j - 1);
					targets.setElementAt(targets.elementAt(j), j - 1);
					targets.setElementAt(tmpTarget, j);
				}
			}
		}
	}

	/**
	 * Expects the hero to hold a slot (variant not -1); the slot is emptied and the hero becomes
	 * unplaced.
	 */
	public final void releaseSlot(byte slot) {
		levels[GameScreen2.heroes[slot].variant] = 0;
		GameScreen2.heroes[slot].variant = -1;
	}

	
	/**
	 * Heroes move between slots, swapping with any occupant. Enemies get a fresh grid slot, their
	 * pose offset, and are added to the battle. Always returns true.
	 */
	public final boolean placeUnit(BattleCharacter unit, byte targetSlot) {
		byte newSlot;
		BattleCharacter tmp;
		if (unit.kind == 0) {
			// An unplaced hero with no chosen slot goes to the first free reserve slot: 3, then 4,
			// then 5.
			if (unit.variant == -1 && targetSlot == -1) {
				if (levels[3] == 0) {
					targetSlot = 3;
					unit.variant = 3;
				} else if (levels[4] == 0) {
					targetSlot = 4;
					unit.variant = 4;
				} else if (levels[5] == 0) {
					targetSlot = 5;
					unit.variant = 5;
				}
			}
			// Swap with the hero already standing in the target slot
			if (levels[targetSlot] != 0 && levels[targetSlot] != unit.getSpriteId()) {
				// The occupant takes the mover's old slot; each of the two is then added to the
				// battle or removed from it depending on which side of slot 3 it lands.
				tmp = GameScreen2.heroes[levels[targetSlot] - 1];
				levels[unit.variant] = tmp.getSpriteId();
				levels[targetSlot] = unit.getSpriteId();
				tmp.variant = unit.variant;
				if (tmp.variant < 3) {
					addUnit(tmp);
				} else {
					removeUnit(tmp.getSpriteId());
				}
				unit.variant = targetSlot;
				if (unit.variant < 3) {
					addUnit(unit);
				} else {
					removeUnit(unit.getSpriteId());
				}
			} else {
				// Also covers a hero moved onto its own slot: the slot is cleared and then
				// refilled with the same id.
				if (unit.variant != -1) {
					levels[unit.variant] = 0;
				}
				levels[targetSlot] = unit.getSpriteId();
				unit.variant = targetSlot;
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
					newSlot = formationOffsets[formation][randomInt(4)];
				} while (cooldowns[newSlot] != 0);
			} else if (targetSlot == -10) {
				// targetSlot -10 places the boss-mode enemy at random among slots 0–2.
				do {
					newSlot = (byte) randomInt(3);
				} while (cooldowns[newSlot] != 0);
			} else if (formation == -1) {
				newSlot = 4;
			} else {
				int idx = 1;
				do {
					newSlot = skillTable[formation][idx];
					idx++;
				} while (cooldowns[newSlot] != 0);
			}
			cooldowns[newSlot] = unit.getSpriteId();
			unit.variant = newSlot;
			unit.model.pose.setOffset(slotOffsets[newSlot]);
			unit.model.refresh();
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
		for (i = 0; i < GameScreen2.heroes.length && GameScreen2.heroes[i].variant != targetSlot; i++) {
		}
		
		if (i < GameScreen2.heroes.length) {
			placeUnit(unit, targetSlot);
				return 0;
		} else {
			countFrontUnits();
			if (targetSlot < 3 && unit.variant >= 3 && frontCount == 3) {
				return 1;
			} else {
				if (targetSlot >= 3 && unit.variant < 3 && frontCount == 1) {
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
			if (GameScreen2.heroes[i].variant < 3 && GameScreen2.heroes[i].variant >= 0 && GameScreen2.heroes[i].actionState != 1) {
				remaining -= GameScreen2.heroes[i].stats[7];
				frontCount++;
			}
			i++;
		}
		turnTotal = 0;
		for (i = 0; i < game.heroCount; i++) {
			if (GameScreen2.heroes[i].actionState != 1 && GameScreen2.heroes[i].variant >= 0 && GameScreen2.heroes[i].variant < 3) {
				// This branch runs only for heroes the first loop counted, so frontCount is at
				// least 1 here.
				GameScreen2.heroes[i].actionIndex = (short) (remaining / frontCount + GameScreen2.heroes[i].stats[7]);
			} else {
				GameScreen2.heroes[i].actionIndex = 0;
			}
			turnTotal += GameScreen2.heroes[i].actionIndex;
		}
	}

	/**
	 * Counts living heroes in slots 0–2, using the same test as recalcWeights.
	 */
	private void countFrontUnits() {
		frontCount = 0;
		for (int i = 0; i < game.heroCount; i++) {
			if (GameScreen2.heroes[i].actionState != 1 && GameScreen2.heroes[i].variant >= 0 && GameScreen2.heroes[i].variant < 3) {
				frontCount++;
			}
		}
	}

	/**
	 * Applies the active unit's attack or skill to the target, shows the number and returns the damage.
	 */
	private int performSkill(BattleCharacter target, short skillId) {
		// Against stage-74 enemies a hero only sees half the attacker's base stat 2 as a number;
		// the call returns 1.
		if (enemies[0].stageId == 74 && target.kind == 0) {
			this.game.showNumber(activeUnit.getBaseStat((byte) 2) / 2, playerPositions[target.variant][0], playerPositions[target.variant][1], (byte) 2);
			// This method never calls takeDamage on the target; the returned value is the amount.
			return 1;
		}
		boolean critNumDisplay = false;
		if (skillId == 103) {
			// Sets the lockout that isSkillUsable checks for skill 103. The heal is half of the
			// target's base stat 0, always drawn at player positions.
			chargeCount = activeUnit.getSkillField(skillId, (byte) 11);
			int heal = target.getBaseStat((byte) 0) * 50 / 100;
			this.game.showNumber(heal, playerPositions[target.variant][0], playerPositions[target.variant][1], (byte) 0);
			return heal;
		}
		
		if (target.stageId == 18 || target.stageId == 67) {
			for (int l = 0; l < unitCount; l++) {
				// Any living stage-73 unit shields these targets: their shadow sprite is rebuilt
				// on the target's pose and the hit deals 1.
				if (units[l].stageId == 73 && units[l].actionState != 1) {
					target.model.appearance.setAlphaFactor(1.0F);
					shadowSprites[target.targetId].pose = target.model.pose;
					shadowSprites[target.targetId].rebuild();
					shadowSprites[target.targetId].loaded = true;
					this.game.showNumber(1, enemyPositions[target.variant][0], enemyPositions[target.variant][1], (byte) 0);
					return 1;
				}
			}
		}
		int valInt = activeUnit.getCurrentStat((byte) 2);
		int valDef = target.getCurrentStat((byte) 3);
		// Stat 5 is a crit chance in percent, compared against randomInt(100) below.
		int valBrave = activeUnit.getCurrentStat((byte) 5);
		int damageMultiplier = 100;
		if (skillId != -1) {
			damageMultiplier = activeUnit.getSkillField(skillId, (byte) 8);
			short effectType = activeUnit.getSkillField(skillId, (byte) 10);
			// Stage-24 attackers keep the skill's effect only when the roll is 35 or below.
			if (activeUnit.stageId == 24 && randomInt(100) > 35) {
				effectType = 0;
			}
			if (effectType != 0) {
				short effectDuration = activeUnit.getSkillField(skillId, (byte) 11);
				short effectPower = activeUnit.getSkillField(skillId, (byte) 9);
				if (effectType == 5) {
					if (activeUnit.kind == 0) {
						// Effect type 5 power is 30% of the attacker's stat 2 for heroes, and
						// field 9 percent of it for enemies.
						effectPower = (short) (valInt * 30 / 100);
					} else {
						effectPower = (short) (valInt * effectPower / 100);
					}
				}
				target.applyEffect(effectType, effectDuration, effectPower);
			}
			switch (skillId) {
				case 19:
				case 9:
					// Raises the crit chance to 100.
					valBrave = 100;
					break;
				case 18:
				case 17:
				case 16: {
					// Double damage when nobody alive stands behind the target
					boolean checkOk = true;
					int l = target.variant;
					// Checks slots behind the target: slot 0 checks 3 and 6, slot 4 checks 7, and
					// slots 6 and up check nothing, so they always take double.
					while (l < 6) {
						l += 3;
						if (cooldowns[l] == 0)
							continue;
						BattleCharacter cdCheck = findUnit(cooldowns[l]);
						if (cdCheck.actionState == 1)
							continue;
						checkOk = false;
						break;
					}
					if (checkOk) {
						damageMultiplier <<= 1;
					}
					// These skills never crit.
					valBrave = 0;
					break;
				}
				case 29:
				case 8:
				case 7:
				case 6:
					if (target.hasEffect(5)) {
						valBrave += activeUnit.getSkillField(skillId, (byte) 12);
					}
					break;
				default:
					break;
			}
		}
		// Requires a stage-3 attacker, a target with effect 3, and attribute 105 on the item in
		// equipment slot 3.
		if (activeUnit.stageId == 3 && target.hasEffect(3) && activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 105) {
			valBrave += 50;
		}
		if (target.hasEffect(23)) {
			damageMultiplier >>= 1;
		}
		if (activeUnit.stageId == 24) {
			// Streak bonus: +10% per streak below 3, then +20% plus 50% per streak above 2. With
			// attack 200, streak 2 gives 240, streak 3 gives 340, streak 4 gives 440.
			if (streak < 3) {
				valInt += valInt * streak * 10 / 100;
			} else {
				valInt += valInt * 20 / 100 + valInt * (streak - 2) * 50 / 100;
			}
		}
		if (activeUnit.kind == 0) {
			if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 98) {
				valInt += valInt * 10 / 100;
			} else if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 99 && randomInt(100) < 10) {
				// Attribute 99 has a 10% chance to zero the attack, which ends as the minimum
				// damage of 1.
				valInt = 0;
			}
		}
		// Defence cuts attack by valDef/(quality*50). Example: attack 200, defence 50, quality 2
		// gives 100; multiplier 100 and roll 10 give 100; target stat 9 at 20 leaves 80. Dividing
		// by 10000 before applying stat 9 truncates early.
		int baseDamage = (valInt - valInt * valDef / (activeUnit.quality * 50)) * damageMultiplier * (90 + randomInt(20)) / 10000 * (100 - target.getCurrentStat((byte) 9)) / 100;
		// Attacker's passive skills
		if (activeUnit.kind == 0) {
			// Hero passives sit in skill slots 4–7 and apply only when field 6 is 1, after the
			// base formula and before the minimum of 1 and the crit.
			for (int j = 4; j < 8; j++) {
				short skillId2;
				if ((skillId2 = activeUnit.getSkillId(j)) != -1) {
					int tmpI;
					short type = activeUnit.getSkillField(skillId2, (byte) 6);
					short subtype = activeUnit.getSkillField(skillId2, (byte) 7);
					if (type == 1) {
						switch (subtype) {
							case 0:
								if (randomInt(100) < activeUnit.getSkillField(skillId2, (byte) 12)) {
									short skillEffectType2 = activeUnit.getSkillField(skillId2, (byte) 10);
									short skillEffectDuration2 = activeUnit.getSkillField(skillId2, (byte) 11);
									short skillEffectPower2 = activeUnit.getSkillField(skillId2, (byte) 9);
									switch (skillId2) {
										case 56:
										case 57:
										case 58:
											if (activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 103) {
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
								boolean checkBack = true;
								tmpI = target.variant;
								// Unlike skills 16–18, any occupant behind the target blocks the
								// bonus, fallen or not.
								while (tmpI < 6) {
									tmpI += 3;
									if (cooldowns[tmpI] != 0) {
										checkBack = false;
										break;
									}
								}
								if (checkBack) {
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
		if ((critRoll = randomInt(100)) < valBrave) {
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
								int healRoll = randomInt(100);
								short lifeThreshold = target.getSkillField(skillId2, (byte) 12);
								if (activeUnit.stageId == 2 && activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 106) {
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
								int tmp = 0;
								// A counter answers only a plain attack or a skill whose fields 7
								// and 5 are both 0.
								if (skillId == -1) {
									tmp = 1;
								} else if (activeUnit.getSkillField(skillId, (byte) 7) == 0 && activeUnit.getSkillField(skillId, (byte) 5) == 0) {
									tmp = 1;
								}
								if (tmp != 0) {
									int counter = target.getCurrentStat((byte) 2) * target.getSkillField(skillId2, (byte) 8) / 100;
									if (activeUnit.stageId == 4 && activeUnit.equipments[3] != null && activeUnit.equipments[3].getAttribute((byte) 12) == 101) {
										counter = target.getCurrentStat((byte) 2) * (target.getSkillField(skillId2, (byte) 8) + 50) / 100;
									}
									// In auto battle an enemy attacker is passed to
									// applyCounterDamage instead of taking the damage here.
									if (autoBattle && activeUnit.kind == 1) {
										applyCounterDamage(counter);
									} else if (activeUnit.takeDamage(counter)) {
										setStatusText(activeUnit.getName() + "死亡。");
										if (activeUnit.kind == 0) {
											recalcWeights();
										}
									}
									this.game.showNumber(counter, enemyPositions[activeUnit.variant][0], enemyPositions[activeUnit.variant][1], (byte) 0);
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
			
			// Stage 19 and 68 enemies strike back with their stat 2: effect 19 hits stage 3 or 4
			// attackers, effect 20 hits stage 1 or 2 attackers.
			if (target.stageId == 19 || target.stageId == 68) {
				if (target.hasEffect(19)) {
					if (activeUnit.stageId == 3 || activeUnit.stageId == 4) {
						if (activeUnit.takeDamage(target.getCurrentStat((byte) 2))) {
							setStatusText(activeUnit.getName() + "死亡。");
							if (activeUnit.kind == 0) {
								recalcWeights();
							}
						}
						this.game.showNumber(target.getCurrentStat((byte) 2), playerPositions[activeUnit.variant][0], playerPositions[activeUnit.variant][1], (byte) 0);
					}
				} else if (target.hasEffect(20) && (activeUnit.stageId == 1 || activeUnit.stageId == 2)) {
					if (activeUnit.takeDamage(target.getCurrentStat((byte) 2))) {
						setStatusText(activeUnit.getName() + "死亡。");
						if (activeUnit.kind == 0) {
							recalcWeights();
						}
					}
					this.game.showNumber(target.getCurrentStat((byte) 2), playerPositions[activeUnit.variant][0], playerPositions[activeUnit.variant][1], (byte) 0);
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
				this.game.showNumber(finalDamage, playerPositions[target.variant][0], playerPositions[target.variant][1], (byte) 2);
			} else {
				this.game.showNumber(finalDamage, playerPositions[target.variant][0], playerPositions[target.variant][1], (byte) 0);
			}
		} else if (critNumDisplay) {
			this.game.showNumber(finalDamage, enemyPositions[target.variant][0], enemyPositions[target.variant][1], (byte) 2);
		} else {
			this.game.showNumber(finalDamage, enemyPositions[target.variant][0], enemyPositions[target.variant][1], (byte) 0);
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

}
