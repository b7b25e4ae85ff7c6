/*
 * Chooses the targets of a battle action and then applies that action. The action is a skill when
 * skillSlot is set, an item when actionIndex is set, and a plain attack otherwise. Candidates are
 * placed in the targets Vector first. selectTargets narrows them automatically, while updateFrame
 * and handleSelectionInput narrow them from key presses and place the biaoSprites markers. Both
 * paths end by setting phase 6. resolveAction then reads the same activeUnit, skillSlot,
 * actionIndex and targets to heal, damage or change each remaining unit. roundState is shared as
 * the selection cursor and as the scan index.
 */
package unnamed;

import java.util.Vector;

public final class BattleConfig extends InputController implements GameTables {

	private UiManager scene;
	public GameScreen2 game;
	public boolean loaded = false;
	public BattleCharacter[] units;
	public byte unitCount = 0;
	public byte phase;
	/**
	 * Unit whose action is being chosen or resolved; resolveAction does nothing while it is null,
	 * but the selection methods read it without a check.
	 */
	private BattleCharacter activeUnit;
	/**
	 * Candidate units; every selection path shrinks this to the final targets before phase 6, and
	 * resolveAction walks whatever remains.
	 */
	private Vector targets;
	/**
	 * Picks the selection branch: 0 uses weighted or area picks in selectTargets, any other value
	 * uses the per-skill rules there, and 1 also lets a kind-0 actor remember its cursor.
	 */
	private byte targetMode;
	/**
	 * Index into targets: the cursor moved by the arrow keys, and also the loop index reused by
	 * the scans in selectTargets.
	 */
	private byte roundState;
	/**
	 * Set to the confirmed cursor position in handleSelectionInput when targetMode is 1 and the
	 * actor is kind 0.
	 */
	private byte actionState;
	private boolean buyMode;
	/**
	 * Skill slot of activeUnit being used, or -1; it takes precedence over actionIndex everywhere
	 * below.
	 */
	private byte skillSlot;
	/**
	 * Position of the used item in Hero.messages, or -1 for no item; resolveAction removes that
	 * entry when the item count reaches zero.
	 */
	private int actionIndex;
	private byte cursor;
	/**
	 * Derived from the chosen target's variant reduced below 3, or 1 when several targets are
	 * chosen.
	 */
	private byte frameIndex = 1;
	/**
	 * Item data read through getStat when actionIndex is set: stat 2 picks the item behaviour and
	 * stats 3 to 6 give its area and amounts.
	 */
	private ItemEntry activeSkill;
	/**
	 * Maps a battle slot to the id of the unit standing there, 0 meaning empty; area selection
	 * reads slot + 3 and slot + 6 from it.
	 */
	public short[] cooldowns;
	private byte stage = 0;
	private int timeLimit = 12000;
	private int elapsed = 0;
	/**
	 * Passed to roll as the range for the weighted target picks in selectTargets.
	 */
	private int lastTick;
	private int combo = 0;
	public boolean autoBattle = false;
	/**
	 * While set, resolveAction restores the skin of the next target it handles and moves that
	 * unit's shadow sprite to it, then clears the flag, so this happens to one target only.
	 */
	private boolean bonusWon = false;
	/**
	 * Screen coordinates indexed by a unit's variant, used to place the numbers shown by
	 * game.showNumber; six entries.
	 */
	public static final int[][] playerPositions = new int[][]{
		{250, 80}, {272, 96}, {296, 116}, {219, 193}, {170, 201}, {110, 211}
	};
	/**
	 * Nine entries, also indexed by variant; the revive skill always uses this table, whatever the
	 * target's kind.
	 */
	public static final int[][] enemyPositions = new int[][]{
		{178, 96}, {168, 104}, {182, 144}, {118, 104}, {130, 106}, {136, 140}, {82, 94}, {82, 102}, {60, 130}
	};
	private BattleCharacter[] enemies;
	/**
	 * Selection markers; index 0 is the cursor, and the higher indexes mark extra area targets.
	 */
	public static SceneModel[] biaoSprites;
	/**
	 * Indexed by a unit's targetId and moved to the unit's model position when bonusWon is
	 * handled.
	 */
	public static SceneModel[] shadowSprites;
	private int gridX;
	private int offsetX;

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
			short sKill = this.activeUnit.getSkillId(this.skillSlot);
			// The MP cost in skill field 4 is skipped when the first enemy's stageId is 74.
			if (this.enemies[0].stageId != 74) {
				this.activeUnit.consumeMp(this.activeUnit.getSkillField(sKill, (byte) 4));
			}

			// Skill field 5 gives the behaviour: 0 deals damage, 1 and 2 apply an effect, 3 heals,
			// revives or removes an effect.
			switch (this.activeUnit.getSkillField(sKill, (byte) 5)) {
				case 0: {
					boolean anyDead = false;
					int totalTaken = 0;
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						taken = this.performSkill(unit, sKill);
						// In auto battle a kind-1 target does not take its own damage. Instead
						// anyAllyDefeated deals the same amount to every kind-1 unit, and
						// totalTaken adds the amount once per target.
						if (this.autoBattle && unit.kind == 1) {
							this.anyAllyDefeated(taken);
							totalTaken += taken;
							if (i >= this.targets.size()) {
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
							unit.restoreSkin();
							shadowSprites[unit.targetId].position = unit.model.position;
							shadowSprites[unit.targetId].refresh();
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
						if ((effectType = this.activeUnit.getSkillField(sKill, (byte) 10)) != 0) {
							short effectParam = this.activeUnit.getSkillField(sKill, (byte) 11);
							short val = this.activeUnit.getSkillField(sKill, (byte) 9);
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
								switch (sKill) {
									case 0:
									case 1:
									case 2:
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getBaseStat((byte) 12)
													== 100) {
												effectParam += 5000;
											}
										}
										break;
									case 13:
									case 14:
									case 15:
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getBaseStat((byte) 12)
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
							unit.restoreSkin();
							shadowSprites[unit.targetId].position = unit.model.position;
							shadowSprites[unit.targetId].refresh();
							this.bonusWon = false;
						}
					}
					break;
				case 3:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						// Skill 86 restores full base HP and MP after resetting the action state,
						// and skill 81 strips effect 1534; every other skill in this group heals.
						if (sKill == 86) {
							unit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
							unit.healHp(unit.getBaseStat((byte) 0));
							unit.healMp(unit.getBaseStat((byte) 1));
							this.game.showNumber(unit.getBaseStat((byte) 0),
									enemyPositions[unit.variant][0],
									enemyPositions[unit.variant][1], (byte) 1);
						} else if (sKill == 81) {
							unit.removeEffect(1534);
						} else {
							// The heal is a percentage of the target's base HP plus a flat amount;
							// for example, base HP 1000, field 8 of 30 and field 9 of 50 give 1000
							// * 30 / 100 + 50 = 350.
							taken = unit.getBaseStat((byte) 0) * this.activeUnit.getSkillField(sKill, (byte) 8) / 100
									+ this.activeUnit.getSkillField(sKill, (byte) 9);
							if (this.activeUnit.kind == 0) {
								switch (sKill) {
									case 26:
									case 27:
									case 28:
										// Skills 26 to 28 used by a kind-0 actor with equipment
										// stat 12 equal to 104 get 20 more percent, so the same
										// example gives 1000 * 50 / 100 + 50 = 550.
										if (this.activeUnit.equipments[3] != null) {
											if (this.activeUnit.equipments[3].getBaseStat((byte) 12)
													== 104) {
												taken = unit.getBaseStat((byte) 0)
														* (this.activeUnit.getSkillField(sKill, (byte) 8) + 20)
														/ 100
														+ this.activeUnit.getSkillField(sKill, (byte) 9);
											}
										}
										break;
									default:
										break;
								}
							}

							// In auto battle, healing a kind-1 target heals every kind-1 unit by
							// the same amount.
							if (this.autoBattle && unit.kind == 1) {
								for (int member = 0; member < this.unitCount; member++) {
									if (this.units[member].kind == 1) {
										this.units[member].healHp(taken);
									}
								}
							} else {
								unit.healHp(taken);
							}

							if (unit.kind == 0) {
								this.game.showNumber(taken,
										playerPositions[unit.variant][0],
										playerPositions[unit.variant][1], (byte) 1);
							} else {
								this.game.showNumber(taken,
										enemyPositions[unit.variant][0],
										enemyPositions[unit.variant][1], (byte) 1);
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
												if (this.roll(100)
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

		// Item path: the activeSkill stat 2 picks the behaviour, and one item is used up at the
		// end.
		if (this.actionIndex != -1) {
			switch (this.activeSkill.getStat((byte) 2)) {
				// Stat 4 picks HP (0) or MP (1); the amount is stat 5 percent of the base value
				// plus stat 6, and any other stat 4 does nothing.
				case 0:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						if (this.activeSkill.getStat((byte) 4) == 0) {
							taken = unit.getBaseStat((byte) 0) * this.activeSkill.getStat((byte) 5) / 100
									+ this.activeSkill.getStat((byte) 6);
							unit.healHp(taken);
							if (unit.kind == 0) {
								this.game.showNumber(taken,
										playerPositions[unit.variant][0],
										playerPositions[unit.variant][1], (byte) 1);
							} else {
								this.game.showNumber(taken,
										enemyPositions[unit.variant][0],
										enemyPositions[unit.variant][1], (byte) 1);
							}
						} else if (this.activeSkill.getStat((byte) 4) == 1) {
							unit.healMp(unit.getBaseStat((byte) 1) * this.activeSkill.getStat((byte) 5) / 100
									+ this.activeSkill.getStat((byte) 6));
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
						unit.healHp(unit.getBaseStat((byte) 0) * this.activeSkill.getStat((byte) 5) / 100);
						unit.healMp(unit.getBaseStat((byte) 1) * this.activeSkill.getStat((byte) 5) / 100);
						if (unit.kind == 0) {
							this.scene.getWidget("battle").getControl("st" + (7 + unit.battlePosition)).getChild(0).setActive("st3", false);
							((Widget) this.scene.getWidget("battle").getControl("ba" + unit.battlePosition)).visible = true;
						}
					}
					break;
				// A stat 4 of 0 removes effect 1534; any other value is itself the effect removed.
				case 2:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						if (this.activeSkill.getStat((byte) 4) == 0) {
							unit.removeEffect(1534);
						} else {
							unit.removeEffect(this.activeSkill.getStat((byte) 4));
						}
					}
					break;
				case 3:
					for (int i = 0; i < this.targets.size(); i++) {
						unit = (BattleCharacter) this.targets.elementAt(i);
						unit.applyEffect(this.activeSkill.getStat((byte) 4),
								this.activeSkill.getStat((byte) 6),
								this.activeSkill.getStat((byte) 5));
					}
					break;
				default:
					break;
			}
			// one item used up; drop it from the list when none are left
			GameScreen2.tileCounts[this.activeSkill.index]--;
			// The count is clamped at zero before the list entry is removed, so it never stays
			// negative.
			if (GameScreen2.tileCounts[this.activeSkill.index] <= 0) {
				GameScreen2.tileCounts[this.activeSkill.index] = 0;
				Hero.messages.removeElementAt(this.actionIndex);
				return;
			}
		} else {
			// Plain attack: only the first target is hit, and performSkill gets -1 as the skill
			// id.
			unit = (BattleCharacter) this.targets.firstElement();
			taken = this.performSkill(unit, (short) (-1));
			if (this.autoBattle && unit.kind == 1) {
				this.anyAllyDefeated(taken);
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
				unit.restoreSkin();
				shadowSprites[unit.targetId].position = unit.model.position;
				shadowSprites[unit.targetId].refresh();
				this.bonusWon = false;
			}
		}
	}

	/**
	 * Narrows targets without input. If the list ends up empty, the skill is dropped and control
	 * goes back to phase 5; otherwise the chosen target sets frameIndex and control goes to phase
	 * 6.
	 */
	private void selectTargets() {
		int pick;
		BattleCharacter candidate;
		if (this.skillSlot == -1) {
			// weighted random pick of one target
			pick = this.roll(this.lastTick);
			int weightSum = 0;
			this.roundState = 0;
			// Scans the cumulative pendingExp weights and keeps the first candidate whose running
			// sum exceeds the roll. For example, weights 10, 30 and 60 with a roll of 35 give sums
			// 10 and then 40, so the second unit is kept. If no sum exceeds the roll, the full
			// list stays.
			while (this.roundState < this.targets.size()) {
				candidate = (BattleCharacter) this.targets.elementAt(this.roundState);
				weightSum += candidate.pendingExp;
				if (pick < weightSum) {
					this.targets.removeAllElements();
					this.targets.addElement(candidate);
					break;
				}
				this.roundState++;
			}
		} else {
			short sKill = this.activeUnit.getSkillId(this.skillSlot);
			short targetArea = this.activeUnit.getSkillField(sKill, (byte) 7);
			// In mode 0, only single-target skills (area 0) get the weighted pick; area skills
			// keep all candidates.
			if (this.targetMode == 0) {
				if (targetArea == 0) {
					pick = this.roll(this.lastTick);
					int weightSum = 0;
					this.roundState = 0;
					while (this.roundState < this.targets.size()) {
						candidate = (BattleCharacter) this.targets.elementAt(this.roundState);
						weightSum += candidate.pendingExp;
						if (pick < weightSum) {
							this.targets.removeAllElements();
							this.targets.addElement(candidate);
							break;
						}
						this.roundState++;
					}
				}
			} else {
				// Per-skill rules for other modes; when 81 or 86 finds no match, the full list is
				// left in place.
				switch (sKill) {
					case 81:
						this.roundState = 0;
						while (this.roundState < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.roundState)).hasEffect(1534)) {
								this.targets.removeAllElements();
								this.targets.addElement(candidate);
								break;
							}
							this.roundState++;
						}
						break;
					// Picks a random position among the candidates whose sprite id differs from
					// the actor's, counting only those candidates.
					case 84: {
						pick = this.roll(this.targets.size() - 1);
						int count = 0;
						this.roundState = 0;
						while (this.roundState < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.roundState)).getSpriteId() != this.activeUnit.getSpriteId()) {
								if (pick == count) {
									this.targets.removeAllElements();
									this.targets.addElement(candidate);
									break;
								}
								count++;
							}
							this.roundState++;
						}
						break;
					}
					case 86:
						this.roundState = 0;
						while (this.roundState < this.targets.size()) {
							if ((candidate = (BattleCharacter) this.targets.elementAt(this.roundState)).actionState == 1) {
								this.targets.removeAllElements();
								this.targets.addElement(candidate);
								break;
							}
							this.roundState++;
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
				// The variant is reduced by repeated subtraction of 3, so for example 7 becomes 4
				// and then 1.
				this.frameIndex = ((BattleCharacter) this.targets.firstElement()).variant;

				while (this.frameIndex > 2) {
					this.frameIndex = (byte) (this.frameIndex - 3);
				}
			} else {
				this.frameIndex = 1;
			}

			this.setPhase((byte) 6);
			return;
		}
		// No target left: the skill choice is cleared before returning to phase 5.
		this.skillSlot = -1;
		this.setTurnMode((byte) 0);
		this.setPhase((byte) 5);
	}

	/**
	 * Runs the target choice for one frame from key input. The back key returns to the menu phase
	 * for a skill (3), an item (4) or a plain attack (2).
	 */
	private void updateFrame() {
		if (this.isPressed(786432)) {
			if (this.skillSlot != -1) {
				this.setPhase((byte) 3);
				return;
			}
			if (this.actionIndex != -1) {
				this.setPhase((byte) 4);
				return;
			}
			this.setPhase((byte) 2);
			return;
		}

		if (this.skillSlot != -1) {
			short sKill = this.activeUnit.getSkillId(this.skillSlot);
			short targetSide = this.activeUnit.getSkillField(sKill, (byte) 6);
			short targetArea;
			// Area skills (field 7 equal to 1) on side 1 select a column, so the chosen slot is
			// extended by slots + 3 and + 6. Area skills on other sides take every candidate at
			// once.
			if ((targetArea = this.activeUnit.getSkillField(sKill, (byte) 7)) == 1) {
				if (targetSide == 1) {
					this.handleSelectionInput();
					// Runs after handleSelectionInput has confirmed, which left only the first
					// unit in targets.
					if (this.phase == 6) {
						BattleCharacter first = (BattleCharacter) this.targets.firstElement();
						byte slot = first.variant;
						int marked = 0;
						// also take the units found at slot + 3 and slot + 6
						while (slot < 6) {
							// Slot 0 gives slots 3 and 6, slot 4 gives slot 7 only, and slot 7
							// adds nothing. Empty slots and units whose action state is 1 are
							// skipped.
							slot += 3;
							short unitId;
							BattleCharacter next;
							if ((unitId = this.cooldowns[slot]) != 0 && (next = this.findUnit(unitId)) != null && next.actionState != 1) {
								this.targets.addElement(next);
								marked++;
								biaoSprites[marked].position.set(next.model.position.x, next.model.position.y + next.range, next.model.position.z);
								biaoSprites[marked].visible = true;
								biaoSprites[marked].refresh();
							}
						}

						// Markers after the last one used are hidden so that no marker from an
						// earlier frame stays on screen.
						for (int i = marked + 1; i < biaoSprites.length; i++) {
							biaoSprites[i].visible = false;
						}
					} else {
						// Preview before confirming: marker 0 is at the cursor's slot, and markers
						// 1 and 2 show the units that the column would add.
						BattleCharacter selected = (BattleCharacter) this.targets.elementAt(this.roundState);
						byte selectedState = selected.actionState;
						byte slot = selected.variant;
						biaoSprites[0].position.set(slotOffsets[slot][0], slotOffsets[slot][1] + selected.range, slotOffsets[slot][2]);
						biaoSprites[0].visible = true;
						biaoSprites[0].refresh();
						if (slot < 6 && this.cooldowns[slot + 3] != 0) {
							for (int i = 0; i < this.unitCount; i++) {
								if (this.units[i].getSpriteId() == this.cooldowns[slot + 3] && this.units[i].actionState != 1) {
									biaoSprites[1].position.set(slotOffsets[slot + 3][0], slotOffsets[slot + 3][1] + this.units[i].range, slotOffsets[slot + 3][2]);
									biaoSprites[1].visible = true;
									biaoSprites[1].refresh();
								}
							}
						} else {
							biaoSprites[1].visible = false;
						}

						// The slot + 6 marker appears only from the front row (slot below 3), and
						// only when the cursor unit's action state is not 1.
						if (slot < 3 && this.cooldowns[slot + 6] != 0 && selectedState != 1) {
							for (int i = 0; i < this.unitCount; i++) {
								if (this.units[i].getSpriteId() == this.cooldowns[slot + 6] && this.units[i].actionState != 1) {
									biaoSprites[2].position.set(slotOffsets[slot + 6][0], slotOffsets[slot + 6][1] + this.units[i].range, slotOffsets[slot + 6][2]);
									biaoSprites[2].visible = true;
									biaoSprites[2].refresh();
								}
							}
						} else {
							biaoSprites[2].visible = false;
						}

						biaoSprites[3].visible = false;
					}
				} else {
					// Every candidate gets a marker, up to the number of markers; the confirm key
					// keeps them all and sets frameIndex to 1.
					for (int i = 0; i < biaoSprites.length; i++) {
						if (i < this.targets.size()) {
							Vec3 position = ((BattleCharacter) this.targets.elementAt(i)).model.position;
							biaoSprites[i].position.set(position.x, position.y + ((BattleCharacter) this.targets.elementAt(i)).range, position.z);
							biaoSprites[i].visible = true;
							biaoSprites[i].refresh();
						} else {
							biaoSprites[i].visible = false;
						}
					}

					if (this.isPressed(196640)) {
						this.frameIndex = 1;
						this.setPhase((byte) 6);
					}
				}
			} else {
				this.handleSelectionInput();
			}
			return;
		}

		if (this.actionIndex != -1) {
			// Items whose stat 3 is 1 act on all candidates; other items pick one target like a
			// plain attack.
			if (this.activeSkill.getStat((byte) 3) != 1) {
				this.handleSelectionInput();
				return;
			}
			for (int i = 0; i < biaoSprites.length; i++) {
				if (i < this.targets.size()) {
					Vec3 position = ((BattleCharacter) this.targets.elementAt(i)).model.position;
					biaoSprites[i].position.set(position.x, position.y + ((BattleCharacter) this.targets.elementAt(i)).range, position.z);
					biaoSprites[i].visible = true;
					biaoSprites[i].refresh();
				} else {
					biaoSprites[i].visible = false;
				}
			}

			if (this.isPressed(196640)) {
				this.frameIndex = 1;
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
			selected = (BattleCharacter) this.targets.elementAt(this.roundState);
			this.targets.removeAllElements();
			this.targets.addElement(selected);
			this.frameIndex = selected.variant;

			while (this.frameIndex > 2) {
				this.frameIndex = (byte) (this.frameIndex - 3);
			}

			if (this.targetMode == 1 && this.activeUnit.kind == 0) {
				this.actionState = this.roundState;
			}

			this.setPhase((byte) 6);
		} else if (this.isPressed(16400)) {
			++this.roundState;
			if (this.roundState >= this.targets.size()) {
				this.roundState = 0;
			}

			selected = (BattleCharacter) this.targets.elementAt(this.roundState);
			biaoSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.range, selected.model.position.z);
			biaoSprites[0].visible = true;
			biaoSprites[0].refresh();

			for (int i = 1; i < biaoSprites.length; ++i) {
				biaoSprites[i].visible = false;
			}

			// Shows the name with current and base HP, followed by the unit's own status text when
			// it has one.
			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(32832)) {
			--this.roundState;
			if (this.roundState < 0) {
				this.roundState = (byte) (this.targets.size() - 1);
			}

			selected = (BattleCharacter) this.targets.elementAt(this.roundState);
			biaoSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.range, selected.model.position.z);
			biaoSprites[0].visible = true;
			biaoSprites[0].refresh();

			for (int i = 1; i < biaoSprites.length; ++i) {
				biaoSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(4100)) {
			++this.roundState;
			if (this.roundState >= this.targets.size()) {
				this.roundState = 0;
			}

			selected = (BattleCharacter) this.targets.elementAt(this.roundState);
			biaoSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.range, selected.model.position.z);
			biaoSprites[0].visible = true;
			biaoSprites[0].refresh();

			for (int i = 1; i < biaoSprites.length; ++i) {
				biaoSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		} else if (this.isPressed(8448)) {
			--this.roundState;
			if (this.roundState < 0) {
				this.roundState = (byte) (this.targets.size() - 1);
			}

			selected = (BattleCharacter) this.targets.elementAt(this.roundState);
			biaoSprites[0].position.set(selected.model.position.x, selected.model.position.y + selected.range, selected.model.position.z);
			biaoSprites[0].visible = true;
			biaoSprites[0].refresh();

			for (int i = 1; i < biaoSprites.length; ++i) {
				biaoSprites[i].visible = false;
			}

			if ((status = selected.getStatusText()) == null) {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")");
			} else {
				this.setStatusText(this.unitName(selected.baseValue) + "(" + selected.getCurrentStat((byte) 0) + "/" + selected.getBaseStat((byte) 0) + ")," + status);
			}
		}
	}

	/**
	 * Deals the same damage to every kind-1 unit and returns true if at least one died. An earlier
	 * death does not stop the loop, so every kind-1 unit is hit.
	 */
	public final boolean anyAllyDefeated(int damage) {
		boolean defeated = false;

		for (int i = 0; i < this.unitCount; ++i) {
			if (this.units[i].kind == 1 && this.units[i].takeDamage(damage)) {
				defeated = true;
			}
		}

		return defeated;
	}
}
