/*
 * Models a party member whose stats come from row characterId-1 of sceneData[3], scaled by level
 * and raised by equipment bonuses and passive skill effects. load, resetStats and levelUp each
 * rebuild baseStats and maxStats from that row and then add bonuses back. equip adjusts baseStats
 * step by step and clamps currentStats to the result. Eight skill slots are filled and upgraded by
 * learnSkills using the skill table in sceneData[2], and skills whose field 5 is 4 are applied at
 * once through applySkillEffect. Static fields hold inventory, gold and quest state shared by
 * every hero.
 */
package unnamed;

import java.util.Vector;

public final class Hero extends BattleCharacter {
  /**
   * Shared by all heroes: the first constructor creates it, and reset on any hero empties it.
   */
  public static Vector items = null;

  public static int gold = 0;
  /**
   * The highest gold value reached; addGold raises it but never lowers it.
   */
  public static int maxGold = 0;
  /**
   * Filled by compactSkills with the non-empty slots in slot order; null until then.
   */
  public short[] learnedSkills;
  public static boolean questActive = false;
  /**
   * Created with 10 entries by the first successful load; countQuestKill reads entries 5, 6 and 7.
   */
  public static int[] questRules;
  public static int questProgress;
  public static int questsDone;
  public static int questMapId;
  public static int questNpc;
  public int experience;
  public int nextLevelExp;
  /**
   * Eight skill ids, where -1 marks an empty slot.
   */
  private short[] skills;
  /**
   * While true, gainExperience reports that a level is due instead of calling levelUp.
   */
  public boolean inParty = false;

  /**
   * Gold and items are static, so this clears them for every hero. maxGold, quest state, level and
   * equipment are left unchanged.
   */
  public final void reset() {
    if(items != null) items.removeAllElements();
    gold = 0;
    this.learnedSkills = null;
    this.experience = 0;
    this.nextLevelExp = 0;
    for(int i = 0; i < 8; ++i) {
      this.skills[i] = -1;
    }

    this.inParty = false;
  }

  public Hero() {
    if(items == null) {
      items = new Vector();
    }

    // Slots 0 to 3; equip accepts an item only in the slot its stat 3 names.
    this.equipments = new Unit[4];
    this.skills = new short[8];
    for(int i = 0; i < 8; ++i) {
      this.skills[i] = -1;
    }

    this.experience = 0;
    this.targetWeight = 0;
  }

  /**
   * Returns false when the model fails to load, leaving level and stats untouched. Each stat is
   * slope * level + offset from this character's row, e.g. slope 12 and offset 30 at level 5 give
   * 90.
   */
  public final boolean load(short characterId, byte level) {
    this.characterId = characterId;
    int index = this.characterId - 1;
    this.kind = 0;
    if(!this.loadModel()) {
      return false;
    } else {
      this.level = level;
      this.nameId = sceneData[3][index][1];
      this.baseStats[0] = sceneData[3][index][2] * this.level + sceneData[3][index][3];
      this.baseStats[1] = sceneData[3][index][4] * this.level + sceneData[3][index][5];
      this.baseStats[2] = sceneData[3][index][6] * this.level + sceneData[3][index][7];
      this.baseStats[3] = sceneData[3][index][8] * this.level + sceneData[3][index][9];
      this.baseStats[4] = sceneData[3][index][10] * this.level + sceneData[3][index][11];
      // Stat 5 is not scaled by level, stat 6 starts at 150, and stats 7 to 9 stay 0 until a
      // passive skill sets them.
      this.baseStats[5] = sceneData[3][index][12];
      this.baseStats[6] = 150;
      this.baseStats[7] = 0;
      this.baseStats[8] = 0;
      this.baseStats[9] = 0;
      // maxStats is set before any skills are learned, so among passive effects only effect 2,
      // which writes maxStats itself, shows up here.
      this.maxStats[0] = this.getBaseStat((byte)0);
      this.maxStats[1] = this.getBaseStat((byte)1);
      this.maxStats[2] = this.getBaseStat((byte)2);
      this.maxStats[3] = this.getBaseStat((byte)3);
      this.maxStats[4] = this.getBaseStat((byte)4);
      this.maxStats[5] = this.getBaseStat((byte)5);
      this.maxStats[6] = this.getBaseStat((byte)6);
      this.maxStats[7] = this.getBaseStat((byte)7);
      this.maxStats[8] = this.getBaseStat((byte)8);
      this.maxStats[9] = this.getBaseStat((byte)9);

      // Each pass can advance a slot by one tier, so 8 passes let a high level reach the upper
      // tiers.
      for(int i = 0; i < 8; ++i) {
        this.learnSkills();
      }

      this.actionGauge = 0;
      // One level costs level * 150 experience, e.g. 1500 at level 10.
      this.nextLevelExp = this.level * 150;
      this.markerHeight = 12;
      if(questRules == null) {
        questRules = new int[10];
        questActive = false;
      }

      return true;
    }
  }

  /**
   * Unlike load, this clears all skill slots first, so skills are relearned for the new level,
   * and current stats are reset to full.
   */
  public final boolean resetStats(byte level) {
    // Needs characterId from an earlier load; the model is not reloaded here.
    short index = (short)(this.characterId - 1);
    this.kind = 0;
    this.level = level;
    this.nameId = sceneData[3][index][1];
    this.baseStats[0] = sceneData[3][index][2] * this.level + sceneData[3][index][3];
    this.baseStats[1] = sceneData[3][index][4] * this.level + sceneData[3][index][5];
    this.baseStats[2] = sceneData[3][index][6] * this.level + sceneData[3][index][7];
    this.baseStats[3] = sceneData[3][index][8] * this.level + sceneData[3][index][9];
    this.baseStats[4] = sceneData[3][index][10] * this.level + sceneData[3][index][11];
    this.baseStats[5] = sceneData[3][index][12];
    this.baseStats[6] = 150;
    this.baseStats[7] = 0;
    this.baseStats[8] = 0;
    this.baseStats[9] = 0;
    this.maxStats[0] = this.getBaseStat((byte)0);
    this.maxStats[1] = this.getBaseStat((byte)1);
    this.maxStats[2] = this.getBaseStat((byte)2);
    this.maxStats[3] = this.getBaseStat((byte)3);
    this.maxStats[4] = this.getBaseStat((byte)4);
    this.maxStats[5] = this.getBaseStat((byte)5);
    this.maxStats[6] = this.getBaseStat((byte)6);
    this.maxStats[7] = this.getBaseStat((byte)7);
    this.maxStats[8] = this.getBaseStat((byte)8);
    this.maxStats[9] = this.getBaseStat((byte)9);

    int i;
    // Stats are rebuilt from the table, so equipment bonuses are added back as in levelUp.
    for(i = 0; i < this.equipments.length; ++i) {
      if(this.equipments[i] != null) {
        this.baseStats[2] += this.equipments[i].attack;
        this.baseStats[5] += this.equipments[i].crit;
        this.baseStats[3] += this.equipments[i].defense;
        this.baseStats[0] += this.equipments[i].blood;
        this.baseStats[4] += this.equipments[i].agility;
        this.baseStats[1] += this.equipments[i].innerPower;
      }
    }

    // Slots are cleared so that learnSkills starts again from each slot's base skill at the new
    // level.
    for(i = 0; i < 8; ++i) {
      this.skills[i] = -1;
    }

    for(i = 0; i < 8; ++i) {
      this.learnSkills();
    }

    this.actionGauge = 0;
    this.nextLevelExp = level * 150;
    this.restoreStats();
    return true;
  }

  /**
   * Refills every current stat from getBaseStat, which also heals stats 0 and 1 to full.
   */
  public final void restoreStats() {
    this.currentStats[0] = this.getBaseStat((byte)0);
    this.currentStats[1] = this.getBaseStat((byte)1);
    this.currentStats[2] = this.getBaseStat((byte)2);
    this.currentStats[3] = this.getBaseStat((byte)3);
    this.currentStats[4] = this.getBaseStat((byte)4);
    this.currentStats[5] = this.getBaseStat((byte)5);
    this.currentStats[6] = this.getBaseStat((byte)6);
    this.currentStats[7] = this.getBaseStat((byte)7);
    this.currentStats[8] = this.getBaseStat((byte)8);
    this.currentStats[9] = this.getBaseStat((byte)9);
  }

  /**
   * A null item empties the slot and returns true. Otherwise it returns false when the item's stat
   * 3 does not match the slot. The old item's bonuses are removed before the new ones are added,
   * so swapping items never counts a bonus twice.
   */
  public final boolean equip(Unit item, short slot) {
    if(item == null) {
      if(this.equipments[slot] == null) {
        return true;
      }

      Unit removed = this.equipments[slot];
      // Zero marks the item as no longer equipped.
      removed.equippedSlot = 0;
      this.baseStats[2] -= removed.attack;
      this.baseStats[5] -= removed.crit;
      this.baseStats[3] -= removed.defense;
      this.baseStats[0] -= removed.blood;
      this.baseStats[4] -= removed.agility;
      this.baseStats[1] -= removed.innerPower;
      this.equipments[slot] = null;
    } else {
      if(slot != item.getStat((byte)3)) {
        return false;
      }

      if(this.equipments[slot] != null) {
        this.equipments[slot].equippedSlot = 0;
        this.baseStats[2] -= this.equipments[slot].attack;
        this.baseStats[5] -= this.equipments[slot].crit;
        this.baseStats[3] -= this.equipments[slot].defense;
        this.baseStats[0] -= this.equipments[slot].blood;
        this.baseStats[4] -= this.equipments[slot].agility;
        this.baseStats[1] -= this.equipments[slot].innerPower;
        this.equipments[slot] = null;
      }

      this.equipments[slot] = item;
      // Stores a slot number that is unique per hero, e.g. character 2, slot 1 gives 6; 0 means not
      // equipped.
      item.equippedSlot = (byte)(this.characterId * 4 - 3 + slot);
      this.baseStats[2] += this.equipments[slot].attack;
      this.baseStats[5] += this.equipments[slot].crit;
      this.baseStats[3] += this.equipments[slot].defense;
      this.baseStats[0] += this.equipments[slot].blood;
      this.baseStats[4] += this.equipments[slot].agility;
      this.baseStats[1] += this.equipments[slot].innerPower;
    }

    // Stats 0 and 1, which receive the blood and innerPower bonuses, are only lowered to the new
    // cap and never raised. All the other stats take the new value outright.
    if(this.currentStats[0] > this.getBaseStat((byte)0)) {
      this.currentStats[0] = this.getBaseStat((byte)0);
    }

    if(this.currentStats[1] > this.getBaseStat((byte)1)) {
      this.currentStats[1] = this.getBaseStat((byte)1);
    }

    this.currentStats[2] = this.getBaseStat((byte)2);
    this.currentStats[3] = this.getBaseStat((byte)3);
    this.currentStats[4] = this.getBaseStat((byte)4);
    this.currentStats[5] = this.getBaseStat((byte)5);
    this.currentStats[6] = this.getBaseStat((byte)6);
    this.currentStats[7] = this.getBaseStat((byte)7);
    this.currentStats[8] = this.getBaseStat((byte)8);
    this.currentStats[9] = this.getBaseStat((byte)9);
    return true;
  }

  public final Unit getEquipment(int index) {
    return this.equipments[index];
  }

  /**
   * Only category 0 has any effect. Effects 0, 1, 3 and 4 overwrite stat 7, 6, 8 or 9 with field
   * 8. Effect 2 adds field 8 to both baseStats[5] and maxStats[5], so each call stacks. Other
   * categories and effects do nothing.
   */
  public final void applySkillEffect(short skillId) {
    short category = this.getSkillField(skillId, (byte)6);
    short effect = this.getSkillField(skillId, (byte)7);
    if(category == 0) {
      switch(effect) {
      case 0:
        this.baseStats[7] = this.getSkillField(skillId, (byte)8);
        break;
      case 1:
        this.baseStats[6] = this.getSkillField(skillId, (byte)8);
        return;
      case 2:
        this.baseStats[5] += this.getSkillField(skillId, (byte)8);
        this.maxStats[5] += this.getSkillField(skillId, (byte)8);
        return;
      case 3:
        this.baseStats[8] = this.getSkillField(skillId, (byte)8);
        return;
      case 4:
        this.baseStats[9] = this.getSkillField(skillId, (byte)8);
        return;
      }
    }

  }

  /**
   * Moves each slot at most one step per call and returns the message for the last slot changed,
   * or null if none changed. Consecutive skill ids form a slot's tiers, and a field 2 value of 3
   * marks the last tier.
   */
  public final String learnSkills() {
    String message = null;

    for(int slot = 0; slot < 8; ++slot) {
      short skillId;
      if(this.skills[slot] == -1) {
        // Slot i always draws its first skill from column 14 + i of this hero's row.
        skillId = sceneData[3][this.characterId - 1][14 + slot];
        short requiredLevel = sceneData[2][skillId][3];
        // A skill unlocks once level reaches the required level held in field 3 of its entry.
        if(this.level >= requiredLevel) {
          this.skills[slot] = skillId;
          // The message is a fixed prefix followed by the hero's name and the skill description.
          message = getName() + "\u4e60\u5f97\u6280\u80fd:\\    " + this.describeSkill(this.skills[slot]);
          // A skill whose field 5 is 4 is passive, so its effect is applied as soon as it is
          // learned.
          if(this.getSkillField(this.skills[slot], (byte)5) == 4) {
            this.applySkillEffect(this.skills[slot]);
          }
        }
      } else {
        // slots 3 and 7 are never upgraded
        if(slot == 3 || slot == 7) {
          continue;
        }

        skillId = this.skills[slot];
        // Upgrades to id + 1 when the current tier is not the last one and the level reaches the
        // next entry's required level.
        if(sceneData[2][skillId][2] != 3 && this.level >= sceneData[2][skillId + 1][3]) {
          this.skills[slot] = (short)(skillId + 1);
          message = getName() + "\u4e60\u5f97\u6280\u80fd:\\    " + this.describeSkill(this.skills[slot]);
          if(this.getSkillField(this.skills[slot], (byte)5) == 4) {
            this.applySkillEffect(this.skills[slot]);
          }
        }
      }
    }

    return message;
  }

  public final short getSkillId(int slot) {
    // Out-of-range slots return -1, the same value as an empty slot.
    return slot < 8 && slot >= 0 ? this.skills[slot] : -1;
  }

  /**
   * For example, slots {5, -1, 9, -1, ...} give learnedSkills {5, 9} and return 2.
   */
  public final byte compactSkills() {
    byte count = 0;

    int slot;
    for(slot = 0; slot < 8; ++slot) {
      if(this.skills[slot] != -1) {
        ++count;
      }
    }

    this.learnedSkills = new short[count];
    count = 0;

    for(slot = 0; slot < 8; ++slot) {
      if(this.skills[slot] != -1) {
        this.learnedSkills[count++] = this.skills[slot];
      }
    }

    return (byte)this.learnedSkills.length;
  }

  /**
   * From level 50 on, progress is frozen by zeroing input and raising the threshold. Returns
   * true only when a level is due but inParty defers it.
   */
  public final boolean gainExperience(int amount) {
    if(this.level >= 50) {
      amount = 0;
      this.experience = 0;
      this.nextLevelExp = 9999;
    }

    // For example, experience 100, threshold 150 and amount 80 reach the threshold, so levelUp(80)
    // leaves experience at 30.
    if(this.experience + amount >= this.nextLevelExp) {
      if(this.inParty) {
        return true;
      }

      // Only one level is gained per call, even if the amount would cover several; the rest is
      // kept in experience.
      this.levelUp(amount);
    } else {
      this.experience += amount;
    }

    return false;
  }

  public final String levelUp(int amount) {
    // Experience above the threshold carries over into the new level.
    this.experience = this.experience + amount - this.nextLevelExp;
    ++this.level;
    this.nextLevelExp = this.level * 150;
    int index = this.characterId - 1;
    this.baseStats[0] = sceneData[3][index][2] * this.level + sceneData[3][index][3];
    this.baseStats[1] = sceneData[3][index][4] * this.level + sceneData[3][index][5];
    this.baseStats[2] = sceneData[3][index][6] * this.level + sceneData[3][index][7];
    this.baseStats[3] = sceneData[3][index][8] * this.level + sceneData[3][index][9];
    this.baseStats[4] = sceneData[3][index][10] * this.level + sceneData[3][index][11];
    this.baseStats[5] = sceneData[3][index][12];
    this.baseStats[6] = 150;
    this.baseStats[7] = 0;
    this.baseStats[8] = 0;
    this.baseStats[9] = 0;
    this.maxStats[0] = this.getBaseStat((byte)0);
    this.maxStats[1] = this.getBaseStat((byte)1);
    this.maxStats[2] = this.getBaseStat((byte)2);
    this.maxStats[3] = this.getBaseStat((byte)3);
    this.maxStats[4] = this.getBaseStat((byte)4);
    this.maxStats[5] = this.getBaseStat((byte)5);
    this.maxStats[6] = this.getBaseStat((byte)6);
    this.maxStats[7] = this.getBaseStat((byte)7);
    this.maxStats[8] = this.getBaseStat((byte)8);
    this.maxStats[9] = this.getBaseStat((byte)9);

    int i;
    for(i = 0; i < this.equipments.length; ++i) {
      if(this.equipments[i] != null) {
        this.baseStats[2] += this.equipments[i].attack;
        this.baseStats[5] += this.equipments[i].crit;
        this.baseStats[3] += this.equipments[i].defense;
        this.baseStats[0] += this.equipments[i].blood;
        this.baseStats[4] += this.equipments[i].agility;
        this.baseStats[1] += this.equipments[i].innerPower;
      }
    }

    // Passive skills already learned are applied again, tier by tier as load applies them, since
    // the stats above were rebuilt without them.
    for(i = 0; i < 8; ++i) {
      // Walks each slot from its base skill id up to its current id, so every passive tier already
      // learned is applied again.
      for(short id = sceneData[3][index][14 + i]; this.skills[i] != -1 && id <= this.skills[i]; ++id) {
        if(this.getSkillField(id, (byte)5) == 4) {
          this.applySkillEffect(id);
        }
      }
    }

    String lastMessage = null;

    // Up to eight passes let several tiers unlock after one level; only the last non-null message
    // is returned.
    for(i = 0; i < 8; ++i) {
      String message;
      if((message = this.learnSkills()) != null) {
        lastMessage = message;
      }
    }

    return lastMessage;
  }

  public static final void countQuestKill(int value) {
    // Only counts while a quest is active, up to the limit in rule 7, and only for values
    // matching rule 6.
    if(questActive && questRules[5] <= 1 && value == questRules[6] && questProgress < questRules[7]) {
      ++questProgress;
    }

  }

  /**
   * Negative points subtract from gold, and the result is not held at 0.
   */
  public static final void addGold(int points) {
    // Gold is capped at 99999, and maxGold follows it.
    if(gold + points >= 99999) {
      gold = 99999;
    } else {
      gold += points;
    }

    if(gold > maxGold) {
      maxGold = gold;
    }

  }
}
