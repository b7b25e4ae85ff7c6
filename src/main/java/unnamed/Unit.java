/*
 * Models items whose stats come from a row of GameUtil.sceneData[0]. A row-based unit either
 * copies base stats (kind 0, three of them divided by 4) or rolls each stat within a band, then
 * updates the static accessory and group counters. Column 3 of the row picks which stat pair the
 * text methods show. getDetailText compares that pair with a Hero and adds marked differences plus
 * the required level.
 */
package unnamed;

import java.util.Vector;

/**
 * Item instance built from a row of sceneData[0]; every constructed unit is appended to allUnits,
 * and bagUnits is derived from it by refreshBag.
 */
public final class Unit extends GameUtil implements GameTables {
   public static int bagCapacity = 99;
   public static Vector allUnits = new Vector();
   /**
    * Advanced once per constructed unit and never reset, not even by clearAll.
    */
   private static int serial = 0;
   /**
    * 0 means the unit is not equipped and belongs in the bag, as refreshBag filters it.
    */
   public byte equippedSlot;
   public short row;
   public short attack;
   public short crit;
   public short defense;
   public short blood;
   public short agility;
   public short innerPower;
   /**
    * 0 copies base stats from the row; any other value rolls them, and only 1 updates the blue and
    * purple counters.
    */
   public byte kind;
   public static Vector bagUnits = new Vector();
   public static int accessoryCount = 0;
   public static int blueCount = 0;
   public static int purpleCount = 0;
   /**
    * Row ids whose creation with kind 1 bumps blueCount; the counting loop compares every entry,
    * so a duplicate id here would count twice.
    */
   public static int[] blueIds = new int[]{
   4, 5, 6, 7, 16, 17, 18, 19, 28, 29, 30, 31, 40, 41, 42, 43, 52, 53, 54, 55, 64, 65, 66, 67, 76, 77, 78, 79,
   88, 89, 90, 91, 100, 101, 102, 103, 112, 113, 114, 115, 124, 125, 126, 127, 136, 137, 138, 139};
   /**
    * Row ids counted into purpleCount the same way; an id listed in both tables would raise both
    * counters.
    */
   public static int[] purpleIds = new int[]{
   21, 22, 23, 32, 33, 34, 35, 44, 45, 46, 47, 56, 57, 58, 59, 68, 69, 70, 71, 80, 81, 82, 83, 92, 93, 94, 95,
   104, 105, 106, 107, 116, 117, 118, 119, 128, 129, 130, 131, 140, 141, 142, 143};
   /**
    * Scratch values rewritten by every getDetailText call; they carry nothing between calls.
    */
   private String firstText;
   private String secondText;
   private String levelText;
   private int firstDiff;
   private int secondDiff;

   /**
    * Empties both lists but leaves accessoryCount, blueCount, purpleCount and serial unchanged.
    */
   public static final void clearAll() {
      if (allUnits != null) {
         allUnits.removeAllElements();
      }

      if (bagUnits != null) {
         bagUnits.removeAllElements();
      }

   }

   /**
    * Builds a unit from explicit stats in the order attack, crit, defense, blood, agility,
    * innerPower; stats needs at least six entries. Unlike the row constructor, this one never
    * touches accessoryCount or the group counters.
    */
   public Unit(int id, byte kind, short[] stats, byte equippedSlot) {
      this.row = (short)id;
      // Only the shared serial counter advances; the computed value is not stored.
      this.makeSerial(this.row);
      this.kind = kind;
      this.attack = stats[0];
      this.crit = stats[1];
      this.defense = stats[2];
      this.blood = stats[3];
      this.agility = stats[4];
      this.innerPower = stats[5];
      this.equippedSlot = equippedSlot;
      allUnits.addElement(this);
   }

   /**
    * Reads columns 6 to 11 of the row as attack, crit, defense, blood, agility and innerPower.
    */
   public Unit(int row, byte kind) {
      this.row = (short)row;
      this.makeSerial(this.row);
      this.kind = kind;
      if (kind == 0) {
         this.attack = GameUtil.sceneData[0][this.row][6];
         // Crit, blood and innerPower are quartered with integer division, so a column value of 42
         // gives 10.
         this.crit = (short)(GameUtil.sceneData[0][this.row][7] / 4);
         this.defense = GameUtil.sceneData[0][this.row][8];
         this.blood = (short)(GameUtil.sceneData[0][this.row][9] / 4);
         this.agility = GameUtil.sceneData[0][this.row][10];
         this.innerPower = (short)(GameUtil.sceneData[0][this.row][11] / 4);
      } else {
         // base stats randomized within a few percent
         this.attack = (short)(GameUtil.sceneData[0][this.row][6] * (90 + nextRandom(20)) / 100);
         // The product is computed in int before the cast; a draw of 5 on a base of 200 gives 200
         // * 95 / 100 = 190.
         this.crit = (short)(GameUtil.sceneData[0][this.row][7] * (90 + nextRandom(20)) / 100);
         // Defense, agility and innerPower use a narrower band starting at 95 instead of 90.
         this.defense = (short)(GameUtil.sceneData[0][this.row][8] * (95 + nextRandom(10)) / 100);
         this.blood = (short)(GameUtil.sceneData[0][this.row][9] * (90 + nextRandom(20)) / 100);
         this.agility = (short)(GameUtil.sceneData[0][this.row][10] * (95 + nextRandom(10)) / 100);
         this.innerPower = (short)(GameUtil.sceneData[0][this.row][11] * (95 + nextRandom(10)) / 100);
      }

      allUnits.addElement(this);
      // Rows from 144 up count as accessories, whatever the kind.
      if (this.row >= 144) {
         ++accessoryCount;
      }

      if (kind == 1) {
         int i;
         for(i = 0; i < blueIds.length; ++i) {
            if (this.row == blueIds[i]) {
               ++blueCount;
            }
         }

         for(i = 0; i < purpleIds.length; ++i) {
            if (this.row == purpleIds[i]) {
               ++purpleCount;
            }
         }
      }

   }

   private int makeSerial(int id) {
      ++serial;
      // For example, id 12 with serial 3 gives 1200003.
      return id * 100000 + serial;
   }

   /**
    * Rebuilds bagUnits from scratch, keeping allUnits order, with only unequipped (equippedSlot 0) units; call it
    * again after allUnits changes or indexes go stale.
    */
   public static final void refreshBag() {
      bagUnits.removeAllElements();

      for(int i = 0; i < allUnits.size(); ++i) {
         if (((Unit)allUnits.elementAt(i)).equippedSlot == 0) {
            bagUnits.addElement(allUnits.elementAt(i));
         }
      }

   }

   /**
    * Removal from allUnits must happen first, while index still points at the same element in
    * bagUnits.
    */
   public static final void removeFromBag(int index) {
      allUnits.removeElement(bagUnits.elementAt(index));
      bagUnits.removeElementAt(index);
   }

   public final String getTitle() {
      // Concatenates the texts indexed by columns 1 and 2 of the row.
      return this.getText(GameUtil.sceneData[0][this.row][1]) + this.getText(GameUtil.sceneData[0][this.row][2]);
   }

   public final String getStatText() {
      int[] values;
      // Column 3 picks the pair: 0 attack and crit, 1 defense and blood, 2 agility and innerPower,
      // 3 plain text. Column 13 supplies the format text, and any other type gives an empty
      // string.
      switch(GameUtil.sceneData[0][this.row][3]) {
      case 0:
         values = new int[]{this.attack, this.crit};
         return this.formatTextInts(GameUtil.sceneData[0][this.row][13], values);
      case 1:
         values = new int[]{this.defense, this.blood};
         return this.formatTextInts(GameUtil.sceneData[0][this.row][13], values);
      case 2:
         values = new int[]{this.agility, this.innerPower};
         return this.formatTextInts(GameUtil.sceneData[0][this.row][13], values);
      case 3:
         return this.getText(GameUtil.sceneData[0][this.row][13]);
      default:
         return "";
      }
   }

   /**
    * Each difference is the item stat plus the hero's max for the matching index minus its base.
    * Attack 30 with max 120 and base 100 gives +50, written "#g+50#f". A zero difference adds
    * nothing, and a negative one takes the "#r" prefix.
    */
   public final String getDetailText(Hero hero) {
      switch(GameUtil.sceneData[0][this.row][3]) {
      case 0:
         // Hero stat indices used: attack 2, crit 5, defense 3, blood 0, agility 4, innerPower 1.
         this.firstDiff = this.attack + hero.getMaxStat((byte)2) - hero.getBaseStat((byte)2);
         this.secondDiff = this.crit + hero.getMaxStat((byte)5) - hero.getBaseStat((byte)5);
         if (this.firstDiff > 0) {
            this.firstText = "#g+" + this.firstDiff + "#f";
         } else if (this.firstDiff == 0) {
            this.firstText = "";
         } else {
            this.firstText = "#r" + this.firstDiff + "#f";
         }

         if (this.secondDiff > 0) {
            this.secondText = "#g+" + this.secondDiff + "#f";
         } else if (this.secondDiff == 0) {
            this.secondText = "";
         } else {
            this.secondText = "#r" + this.secondDiff + "#f";
         }

         // Column 4 of the row is the required level. Above the hero's level it takes the "#r"
         // prefix, otherwise "#f".
         if (this.getStat((byte)4) > hero.level) {
            this.levelText = "#r" + this.getStat((byte)4);
         } else {
            this.levelText = "#f" + this.getStat((byte)4);
         }

         // The escaped backslashes put a literal backslash between the three parts of the text.
         return "攻击：" + this.attack + this.firstText + "\\暴击：" + this.crit + this.secondText + "\\需求等级：" + this.levelText;
      case 1:
         this.firstDiff = this.defense + hero.getMaxStat((byte)3) - hero.getBaseStat((byte)3);
         this.secondDiff = this.blood + hero.getMaxStat((byte)0) - hero.getBaseStat((byte)0);
         if (this.firstDiff > 0) {
            this.firstText = "#g+" + this.firstDiff + "#f";
         } else if (this.firstDiff == 0) {
            this.firstText = "";
         } else {
            this.firstText = "#r" + this.firstDiff + "#f";
         }

         if (this.secondDiff > 0) {
            this.secondText = "#g+" + this.secondDiff + "#f";
         } else if (this.secondDiff == 0) {
            this.secondText = "";
         } else {
            this.secondText = "#r" + this.secondDiff + "#f";
         }

         if (this.getStat((byte)4) > hero.level) {
            this.levelText = "#r" + this.getStat((byte)4);
         } else {
            this.levelText = "#f" + this.getStat((byte)4);
         }

         return "防御：" + this.defense + this.firstText + "\\气血：" + this.blood + this.secondText + "\\需求等级：" + this.levelText;
      case 2:
         this.firstDiff = this.agility + hero.getMaxStat((byte)4) - hero.getBaseStat((byte)4);
         this.secondDiff = this.innerPower + hero.getMaxStat((byte)1) - hero.getBaseStat((byte)1);
         if (this.firstDiff > 0) {
            // Only this pair wraps its differences in parentheses.
            this.firstText = "(#g+" + this.firstDiff + "#f)";
         } else if (this.firstDiff == 0) {
            this.firstText = "";
         } else {
            this.firstText = "(#r" + this.firstDiff + "#f)";
         }

         if (this.secondDiff > 0) {
            this.secondText = "(#g+" + this.secondDiff + "#f)";
         } else if (this.secondDiff == 0) {
            this.secondText = "";
         } else {
            this.secondText = "(#r" + this.secondDiff + "#f)";
         }

         if (this.getStat((byte)4) > hero.level) {
            this.levelText = "#r" + this.getStat((byte)4);
         } else {
            this.levelText = "#f" + this.getStat((byte)4);
         }

         return "身法：" + this.agility + this.firstText + "\\内力：" + this.innerPower + this.secondText + "\\需求等级：" + this.levelText;
      case 3:
         return this.getText(GameUtil.sceneData[0][this.row][13]);
      default:
         return "";
      }
   }

   public final short getStat(byte index) {
      // Returns any column of the row; callers here use column 4 as the required level.
      return GameUtil.sceneData[0][this.row][index];
   }
}
