/*
 * Fills the UI manager's widgets for a hero level-up comparison, a battle hand-off between two
 * enemy slots, a dropped-equipment list and a scrolling shop, and it routes key presses to
 * whichever popup is showing. The shop runs on four int fields: healTotal is the selected row,
 * lastHealing is the first visible row, lastDamage is the row count and minUnits is the page size.
 * initShop must run before refreshShop or handleInput, because both of them read shopItems and
 * activeSkill. handleInput checks the smspoint popup first, then msgyn, then msgwarm, and only
 * then the shop, so a visible popup takes every key.
 */
package unnamed;

/**
 * Reads keys through the inherited isPressed check, and each handled key returns at once, so each
 * call acts on at most one key.
 */
public final class BattleConfig extends InputController implements GameTables {

	private UiManager scene;
	public GameScreen2	game;

	public boolean loaded = false;

	public BattleCharacter[] units;	
	private int itemCount;
	private byte cursor;
	/**
	 * Item entry for the selected shop row. initShop creates it once, and after that it is only
	 * re-pointed with setIndex, so handleInput can read its stats, price and name.
	 */
	private ItemEntry activeSkill;

	/**
	 * Fills the uplevel widget with a before/after view of heroes[index]: the current level and
	 * five stats, then advanceLevel(itemCount), then the new level and stats. The two columns
	 * differ only because advanceLevel runs between the two snapshots, so moving that call would
	 * make them identical.
	 */
	private void showUpgradeInfo(int index) {
		// Cleared here and set again only when advanceLevel returns a message, which tells the
		// caller whether msgwarm now holds text to show.
		isDirty = false;
		scene.getWidget("uplevel").getControl("st3").setImage(
				(short) (63 - index));
		scene.getWidget("uplevel").getControl("st4").setImage(
				(short) (41 - index));
		scene.getWidget("uplevel").getControl("st4").setSize(9, 0);
		scene.getWidget("uplevel").getControl("st6").setImage(
				(short) (228 + index));
		// level and stats before advancing
		String nakazki = null;
		// Levels are zero-padded to two characters for the char-image font, so level 7 is drawn as
		// 07 and level 12 as 12.
		if (GameScreen2.heroes[index].level < 10) {
			nakazki = "0" + GameScreen2.heroes[index].level;
		} else {
			nakazki = "" + GameScreen2.heroes[index].level;
		}
		scene.getWidget("uplevel").getControl("st8").setCharImage(
				(short) 213, nakazki, 7, 11);

		// Stats are read in the order 0, 1, 4, 2, 3 into st18 to st22, and the after column uses
		// the same order on st28 to st32.
		scene.getWidget("uplevel").getControl("st18").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 0));
		scene.getWidget("uplevel").getControl("st19").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 1));
		scene.getWidget("uplevel").getControl("st20").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 4));
		scene.getWidget("uplevel").getControl("st21").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 2));
		scene.getWidget("uplevel").getControl("st22").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 3));
		// A non-null result is a message that goes into msgwarm's text area, and null leaves
		// msgwarm untouched.
		String str = GameScreen2.heroes[index].advanceLevel(itemCount);
		if (str != null) {
			scene.getWidget("msgwarm").getControl("ta0").setText(str);
			isDirty = true;

		}

		// Stores what getStat returns after the advance into the stats array for stats 0 and 1, so
		// later direct reads of the array see the new values.
		GameScreen2.heroes[index].stats[0] = GameScreen2.heroes[index].getStat((byte) 0);
		GameScreen2.heroes[index].stats[1] = GameScreen2.heroes[index].getStat((byte) 1);

		// level and stats after advancing
		if (GameScreen2.heroes[index].level < 10) {
			nakazki = "0" + GameScreen2.heroes[index].level;
		} else {
			nakazki = "" + GameScreen2.heroes[index].level;
		}
		// st11 is the after counterpart of st8 and uses the same font image and padding.
		scene.getWidget("uplevel").getControl("st11").setCharImage(
				(short) 213, nakazki, 7, 11);

		scene.getWidget("uplevel").getControl("st28").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 0));
		scene.getWidget("uplevel").getControl("st29").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 1));
		scene.getWidget("uplevel").getControl("st30").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 4));
		scene.getWidget("uplevel").getControl("st31").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 2));
		scene.getWidget("uplevel").getControl("st32").setText(""
				+ GameScreen2.heroes[index].getStat((byte) 3));

	}

	/**
	 * Swaps the enemy in slot 1 out for the one in slot 0. It clears the outgoing unit's cooldown,
	 * removes its sprite, hides its widget, resets its action state and heals it, then places slot
	 * 0 at position 4, shows it, drives the shared Formation for it, and counts one more elapsed
	 * swap.
	 */
	public final void finishBattleRound() {
		cooldowns[enemies[1].variant] = 0;
		// The widget name is built as "ba" plus 3 plus battlePosition, so a unit at position 1
		// maps to ba4.
		removeUnit(enemies[1].getSpriteId());
		((Widget) scene.getWidget("battle").getControl(
				"ba" + (3 + enemies[1].battlePosition))).visible = false;
		enemies[1].model.loaded = false;
		enemies[1].setActionState((byte) 0, (byte) 1, (byte) 0, true);
		enemies[1].healHp(15000);
		placeUnit(enemies[0], (byte) 4);
		((Widget) scene.getWidget("battle").getControl(
				"ba" + (3 + enemies[0].battlePosition))).visible = true;
		enemies[0].model.loaded = true;
		// configure must come before animate so that the shared static controller animates the
		// unit just placed and not the one that left.
		battleController.configure(enemies[0]);

		battleController.animate((byte) 18);

		elapsed++;
	}

	private int timeLimit = 12000;
	private byte stage = 0;
	private int elapsed = 0;
	public static int[][] animTable = { 
		{ 53, 0 }, { 56, 0 }, { 59, 0 },
			{ 62, 0 }, { 64, 0 } };
	/**
	 * Only indices 0 and 1 are used here: 1 is the unit leaving and 0 is the unit entering.
	 */
	private BattleCharacter[] enemies;
	/**
	 * Indexed by an enemy's variant, and reset to 0 when that enemy leaves the field.
	 */
	public short[] cooldowns;
	public static Formation battleController;
	/**
	 * The newly obtained item shown in the fallequip header and compared against each ready unit.
	 */
	private Unit drop;
	private int cityId;

	private int gridX;
	
	private int offsetX;
	private int offsetY;

	/**
	 * Set when advanceLevel returns a message, which shows that msgwarm has pending text.
	 */
	private boolean isDirty = false;

	/**
	 * Opens fallequip in place of gamewin. It resets the list cursor and scroll, records the
	 * ready-unit count, draws the drop in the header row and draws three list rows from
	 * Unit.readyUnits. The row loop reads entries 0 to 2, so at least three ready units are
	 * expected.
	 */
	public final void showFallEquip() {

		fallCursor = 0;
		fallScroll = 0;
		maxActions = 3;
		fallCount = Unit.readyUnits.size();
				
		scene.setWidgetVisible("fallequip", true);

		scene.getWidget("fallequip").getControl("st3").textColor = 0x404791;
		scene.getWidget("fallequip").getControl("st5").textColor = 0x404791;
		scene.setWidgetVisible("gamewin", false);
		((Widget) scene.getWidget("fallequip").getControl("st4").getChild(
				(byte) 0).getControl("st3")).visible = false;
		((Widget) scene.getWidget("fallequip").getControl("st4").getChild(
				(byte) 0).getControl("st6")).visible = false;
		((Widget) scene.getWidget("fallequip").getControl("st4").getChild(
				(byte) 0).getControl("st7")).visible = false;

		scene.getWidget("fallequip").getControl("st4").getChild((byte) 0)
				.getControl("st4").setImage(drop.getStat((byte) 15));
		// Header name color: kind 0 gets one fixed color, and any other kind is banded by stat 4
		// into at most 20, 21 to 40, and above 40. For example, a stat 4 of 35 falls in the middle
		// band.
		if (drop.kind == 0) {
			scene.getWidget("fallequip").getControl("st4").getChild((byte) 0)
					.getControl("st5").textColor = 0x142E64;
		} else {
			if (drop.getStat((byte) 4) <= 20) {
				scene.getWidget("fallequip").getControl("st4").getChild(
						(byte) 0).getControl("st5").textColor = 0x6C07;
			} else if (drop.getStat((byte) 4) <= 40) {
				scene.getWidget("fallequip").getControl("st4").getChild(
						(byte) 0).getControl("st5").textColor = 0x242D1;

			} else {
				scene.getWidget("fallequip").getControl("st4").getChild(
						(byte) 0).getControl("st5").textColor = 0x5701AF;
			}
		}
		scene.getWidget("fallequip").getControl("st4").getChild((byte) 0)
				.getControl("st5").setText(drop.getTitle());
		// A row is highlighted when fallCursor minus fallScroll equals its index. Both start at 0
		// here, so row 0 is highlighted, and the status line compares the drop with the first
		// ready unit.
		for (int i = 0; i < 3; i++) {
			LayerItem page = scene.getWidget("fallequip")
					.getControl("st" + (6 + i)).getChild((byte) 0);

			if (fallCursor - fallScroll == i) {
				((Widget) page.getControl("st2")).visible = false;
				((Widget) page.getControl("st3")).visible = true;
				((Widget) page.getControl("st6")).visible = true;
				setStatusText("新获装备" + drop.getDamageText() + "；更换装备"
						+ ((Unit) Unit.readyUnits.elementAt(fallCursor + i)).getDamageText());
			} else {
				((Widget) page.getControl("st2")).visible = true;
				((Widget) page.getControl("st3")).visible = false;
				((Widget) page.getControl("st6")).visible = false;
			}
			((Widget) page.getControl("st7")).visible = false;

			page.getControl("st4").setImage(
					((Unit) Unit.readyUnits.elementAt(fallCursor + i)).getStat(
							(byte) 15));
			// For kind 0, a stat 3 of 3 picks between two colors by whether stat 5 is zero, and
			// any other stat 3 gets the default color. Other kinds reuse the stat 4 bands from the
			// header.
			if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).kind == 0) {
				if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat((byte) 3) == 3) {
					if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat(
							(byte) 5) == 0) {
						page.getControl("st5").textColor = 0x5701AF;

					} else {
						page.getControl("st5").textColor = 0x242D1;

					}

				} else {
					page.getControl("st5").textColor = 0x142E64;

				}
			} else {
				if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat((byte) 4) <= 20) {
					page.getControl("st5").textColor = 0x6C07;
				} else if (((Unit) Unit.readyUnits.elementAt(fallScroll + i))
						.getStat((byte) 4) <= 40) {
					page.getControl("st5").textColor = 0x242D1;

				} else {
					page.getControl("st5").textColor = 0x5701AF;

				}
			}
			page.getControl("st5").setText(((Unit) Unit.readyUnits.elementAt(fallCursor + i)).getTitle());

		}

	}

	/**
	 * Redraws the three fallequip rows for the current scroll window after the cursor moves, with
	 * the same highlight and color rules as showFallEquip. Each row is read from fallScroll plus
	 * i, and the status line compares the drop with the entry at fallCursor.
	 */
	private void refreshEquipList() {
		for (int i = 0; i < 3; i++) {
			LayerItem page = scene.getWidget("fallequip")
					.getControl("st" + (6 + i)).getChild((byte) 0);

			if (fallCursor - fallScroll == i) {
				((Widget) page.getControl("st2")).visible = false;
				((Widget) page.getControl("st3")).visible = true;
				((Widget) page.getControl("st6")).visible = true;
				setStatusText("新获装备" + drop.getDamageText() + "；更换装备"
						+ ((Unit) Unit.readyUnits.elementAt(fallCursor)).getDamageText());
			} else {
				((Widget) page.getControl("st2")).visible = true;
				((Widget) page.getControl("st3")).visible = false;
				((Widget) page.getControl("st6")).visible = false;
			}
			((Widget) page.getControl("st7")).visible = false;

			page.getControl("st4").setImage(
					((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat(
							(byte) 15));
			if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).kind == 0) {
				if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat((byte) 3) == 3) {
					if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat(
							(byte) 5) == 0) {
						page.getControl("st5").textColor = 0x5701AF;

					} else {
						page.getControl("st5").textColor = 0x242D1;

					}
				} else {
					page.getControl("st5").textColor = 0x142E64;

				}
			} else {
				if (((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getStat((byte) 4) <= 20) {
					page.getControl("st5").textColor = 0x6C07;
				} else if (((Unit) Unit.readyUnits.elementAt(fallScroll + i))
						.getStat((byte) 4) <= 40) {
					page.getControl("st5").textColor = 0x242D1;

				} else {
					page.getControl("st5").textColor = 0x5701AF;

				}
			}
			page.getControl("st5").setText(((Unit) Unit.readyUnits.elementAt(fallScroll + i)).getTitle());

		}

	}

	/**
	 * Resets the shop to the first row with no scroll, copies the row references of shopData[1]
	 * into shopItems, and points activeSkill at the first row's id. Assigning the rows shares the
	 * inner arrays rather than cloning them.
	 */
	public final void initShop() {
		healTotal = 0;
		lastHealing = 0;
		shopItems = new short[shopData[1].length][];

		for (int i = 0; i < shopItems.length; i++) {
			shopItems[i] = shopData[1][i];
		}
		// Reuses the existing ItemEntry on later calls instead of allocating a new one.
		// shopItems[0] is read here, so an empty table would throw.
		if (activeSkill == null) {
			activeSkill = new ItemEntry(shopItems[healTotal][0]);
		} else {
			activeSkill.setIndex(shopItems[healTotal][0]);
		}

		// Shows controls st2 to st6 of msgbuess, which the shop flow reads.
		for (int i = 2; i < 7; i++) {
			((Widget) scene.getWidget("msgbuess").getControl("st" + i)).visible = true;
		}

		// The row count also sets the step count of the ba0 scroll sprite, whose offset then
		// follows the selected row.
		lastDamage = shopItems.length;
		scene.getWidget("shop").getControl("ba0").scrollMode = 0;
		((AnimatedSprite) scene.getWidget("shop").getControl("ba0"))
				.setSteps(lastDamage);
		((AnimatedSprite) scene.getWidget("shop").getControl("ba0")).offset = healTotal;

	}

	/**
	 * Redraws minUnits shop rows starting at lastHealing and highlights row healTotal minus
	 * lastHealing. It then fills the description, the icon and the score, and opens the shop with
	 * its first-open layout if it is hidden.
	 */
	public final void refreshShop() {
		((Widget) scene.getWidget("shop").getControl("st21")).visible = false;
		((Widget) scene.getWidget("shop").getControl("st22")).visible = false;
		((Widget) scene.getWidget("shop").getControl("st11")).visible = true;
		((Widget) scene.getWidget("shop").getControl("st12")).visible = false;
		{
			// Each row shows an icon from column 10, a name from column 1, a price of column 9
			// times 2, and the owned count over the cap in column 7. For example, with lastHealing
			// 2 and healTotal 3, rows 2, 3 and 4 are drawn and the second one is highlighted.
			for (int i = 0; i < minUnits; i++) {
				LayerItem page = scene.getWidget("shop").getControl(
						"st" + (18 + i)).getChild((byte) 0);

				if (healTotal - lastHealing == i) {
					((Widget) page.getControl("st2")).visible = false;
					((Widget) page.getControl("st3")).visible = true;
					((Widget) page.getControl("st8")).visible = true;
				} else {
					((Widget) page.getControl("st2")).visible = true;
					((Widget) page.getControl("st3")).visible = false;
					((Widget) page.getControl("st8")).visible = false;
				}
				if (healTotal - lastHealing == i) {
					page.getControl("st5").textColor = 0xFFFFFF;
					page.getControl("st6").textColor = 0xFFFFFF;
					page.getControl("st7").textColor = 0xFFFFFF;
				} else {
					page.getControl("st5").textColor = 0x142E64;
					page.getControl("st6").textColor = 0x142E64;
					page.getControl("st7").textColor = 0x142E64;
				}
				page.getControl("st4").setImage(
						shopData[1][lastHealing + i][10]);
				page.getControl("st5").setText(
						getItemName(shopData[1][lastHealing + i][1]));
				page
						.getControl("st6")
						.setText(
								"" + shopData[1][lastHealing + i][9] * 2);
				// tileCounts is indexed by table row here, and handleInput increments it by
				// activeSkill.index.
				page.getControl("st7").setText(
						GameScreen2.tileCounts[lastHealing+i]+"/"+shopData[1][lastHealing
								+ i][7]);
			}
		}
		scene.getWidget("shop").getControl("st24").setText(activeSkill
				.getDescription());
		scene.getWidget("shop").getControl("st17").setImage((short) 252);
		scene.getWidget("shop").getControl("st9").setCharImage(
				(short) 218, "" + Hero.score, 7, 8);

		// Only when the shop goes from hidden to visible does the header get the 85-wide image
		// with these controls hidden. The back key in handleInput restores width 62 and shows them
		// again.
		if (!((LayerItem) scene.getWidget("shop")).visible) {
			scene.getWidget("shop").getControl("st1").setImage((short) 285);
			scene.getWidget("shop").getControl("st1").setWidth((short) 85);
			((Widget) scene.getWidget("shop").getControl("st12")).visible = false;
			((Widget) scene.getWidget("shop").getControl("st14")).visible = false;
			((Widget) scene.getWidget("shop").getControl("st7")).visible = false;
			((Widget) scene.getWidget("shop").getControl("st8")).visible = false;
			((Widget) scene.getWidget("shop").getControl("st5")).visible = false;
			((Widget) scene.getWidget("shop").getControl("st6")).visible = false;
			scene.setWidgetVisible("shop", true);
		}
		// Keeps the scroll sprite offset non-negative, for example when an empty table left
		// healTotal at -1.
		if (healTotal < 0) {
			healTotal = 0;
		}

		((AnimatedSprite) scene.getWidget("shop").getControl("ba0")).offset = healTotal;
	}

	public final void handleInput() {
		if (((LayerItem) scene.getWidget("smspoint")).visible) {
			// smsStatus 0 is the choice step and 2 is the step after sending. Any other value
			// hands the key to game.handleSmsKey as 1, 2, or 0 when neither key is pressed.
			switch (game.smsStatus) {
			case 0:

				// Toggles between the two offers by swapping st5 and st6 and rewriting the text.
				// Whichever of the two is visible is the choice that is read later on confirm and
				// on crediting.
				if (this.isPressed(12548) == true) {
					if (((Widget) scene.getWidget("smspoint").getControl("st5")).visible) {
						((Widget) scene.getWidget("smspoint")
								.getControl("st6")).visible = true;
						((Widget) scene.getWidget("smspoint")
								.getControl("st5")).visible = false;
						scene.getWidget("smspoint").getControl("ta0")
								.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，共需发送2条，不含通信费）就能立刻获得10000金币！");
					} else {
						((Widget) scene.getWidget("smspoint")
								.getControl("st5")).visible = true;
						((Widget) scene.getWidget("smspoint")
								.getControl("st6")).visible = false;
						scene.getWidget("smspoint").getControl("ta0")
								.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，共需发送1条，不含通信费）就能立刻获得3000金币！");
					}
					return;
				}
				// Confirm asks for two messages when st6 is shown and one otherwise, then moves to
				// status 1.
				if (this.isPressed(131072)) {

					if (((Widget) scene.getWidget("smspoint")
							.getControl("st6")).visible) {
						game.updateSmsCounts(2);
					} else {
						game.updateSmsCounts(1);
					}
					game.smsStatus = 1;
					return;
				}
				if (this.isPressed(262144)) {
					scene.setWidgetVisible("smspoint", false);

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
							GameScreen2.saveSmsData();
							game.smsStatus = 0;
							return;
						}
					}

				} else {
					// Once all messages are sent, this adds 3000 to the score for the st5 choice
					// or 10000 otherwise, closes the popup, sets status -1 and redraws the shop so
					// the new score shows.
					if (this.isPressed(393216)) {

						{
							if (((Widget) scene.getWidget("smspoint")
									.getControl("st5")).visible) {
								Hero.addScore(3000);
							} else {
								Hero.addScore(10000);
							}
							game.world2.setState((byte) 0);
							scene.setWidgetVisible("smspoint", false);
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
		} else if (((LayerItem) scene.getWidget("msgyn")).visible) {

			// Toggles the yes/no highlight between st3 and st4.
			if (this.isPressed(49232)) {
				if (((Widget) scene.getWidget("msgyn").getControl("st3")).visible) {
					((Widget) scene.getWidget("msgyn").getControl("st4")).visible = true;
					((Widget) scene.getWidget("msgyn").getControl("st3")).visible = false;
				} else {
					((Widget) scene.getWidget("msgyn").getControl("st3")).visible = true;
					((Widget) scene.getWidget("msgyn").getControl("st4")).visible = false;
				}
				return;

			}
			// Confirming while st3 is highlighted swaps msgyn for a freshly reset smspoint popup
			// with the st5 offer preselected.
			if (this.isPressed(196608)
					&& ((Widget) scene.getWidget("msgyn").getControl("st3")).visible) {
				scene.setWidgetVisible("msgyn", false);
				scene.getWidget("smspoint").getControl("ta0")
						.setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共需发送1条，不含通信费）就能立刻获得3000金币！");
				scene.getWidget("smspoint").getControl("st3")
						.setText("3000金币");
				scene.getWidget("smspoint").getControl("st4")
						.setText("10000金币");
				((Widget) scene.getWidget("smspoint").getControl("st3")).visible = true;
				((Widget) scene.getWidget("smspoint").getControl("st4")).visible = true;
				((Widget) scene.getWidget("smspoint").getControl("st5")).visible = true;
				((Widget) scene.getWidget("smspoint").getControl("st6")).visible = false;
				scene.setWidgetVisible("smspoint", true);
				game.setSmsStep((byte) 2);
				return;
			}
			// Any other handled key here just closes msgyn and leaves the shop unchanged.
			if (this.isPressed(458752)) {

				scene.setWidgetVisible("msgyn", false);
				
				return;
			}
		} else if (((LayerItem) scene.getWidget("msgwarm")).visible) {

			// Dismissing a message redraws the shop so that any score or count change shows.
			if (this.isPressed(458784)) {
				scene.setWidgetVisible("msgwarm", false);
				refreshShop();
				return;
			}
		} else {
			
			
			// Moves the selection back one row and wraps. From row 0 it jumps to the last row and
			// shows the last page: with 8 rows and minUnits 3, healTotal becomes 7 and lastHealing
			// becomes 5.
			if (this.isPressed(4100)) {
				if (healTotal <= 0) {
					healTotal = lastDamage - 1;
					lastHealing = lastDamage - minUnits;
				} else {
					healTotal--;
					// Scrolls only when the selection leaves the top of the visible window.
					if (healTotal < lastHealing && lastHealing > 0) {
						lastHealing--;
					}
				}
				
				// Skipped on an empty table, where healTotal would be -1.
				if(lastDamage!=0){
					activeSkill.setIndex((shopItems[healTotal][0]));
					
				}
				refreshShop();
				
				return;

			}
			// Moves the selection forward one row and wraps to the top after the last row. With 8
			// rows, lastHealing 0 and healTotal 2, healTotal becomes 3, and since 3 minus 0
			// reaches 3 and 0 plus 3 is under 8, lastHealing becomes 1.
			if(this.isPressed(8448)) {
				if (healTotal >= lastDamage-1) {
					healTotal = 0;
					lastHealing = 0;
				} else {
					healTotal++;
					if (healTotal - lastHealing >= minUnits
							&& lastHealing + minUnits < lastDamage) {
						lastHealing++;
					}
				}
				if(lastDamage!=0){
					activeSkill.setIndex((shopItems[healTotal][0]));
					
				}
				refreshShop();
				return;

			}
			// Resets msgwarm to a plain message layout, then checks the owned count against the
			// cap in stat 7 before checking the cost of stat 9 times 2 against Hero.score.
			if (this.isPressed(196640)) {
				((Widget) scene.getWidget("msgwarm").getControl("ta0")).visible = true;
				((Widget) scene.getWidget("msgwarm").getControl("st0")).visible = true;
				scene.getWidget("msgwarm").getControl("ta0").text = null;
				((Widget) scene.getWidget("msgwarm").getControl("ta1")).visible = false;

				((Widget) scene.getWidget("msgwarm").getControl("st2")).visible = false;
				((Widget) scene.getWidget("msgwarm").getControl("st3")).visible = false;
				((Widget) scene.getWidget("msgwarm").getControl("st4")).visible = false;
				((Widget) scene.getWidget("msgwarm").getControl("ba0")).visible = false;
				if (GameScreen2.tileCounts[activeSkill.index] >= activeSkill.getStat((byte) 7)) {
					scene.getWidget("msgwarm").getControl("ta0")
							.setText("已达到上限");
					scene.setWidgetVisible("msgwarm", true);
				} else {
					if (activeSkill.getStat((byte) 9) * 2 <= Hero.score) {
						// When getPrice is 0, the purchase also adds a new ItemEntry to
						// Hero.messages. In both cases the owned count rises by one and the score
						// drops by the doubled cost.
						if (activeSkill.getPrice() == 0) {
							GameScreen2.tileCounts[activeSkill.index]++;
							Hero.messages.addElement(new ItemEntry(
									activeSkill.index));
						} else {
							GameScreen2.tileCounts[activeSkill.index]++;
						}
						Hero.score -= activeSkill
								.getStat((byte) 9) * 2;
						scene.getWidget("msgwarm").getControl("ta0")
								.setText("获得" + activeSkill.getName());
						scene.setWidgetVisible("msgwarm", true);
					} else {

						// Offers buying more score through msgyn only when GameScreen2.unlocked is
						// set, and otherwise shows a plain warning.
						if (GameScreen2.unlocked) {
							scene.getWidget("msgyn").getControl("ta0")
									.setText("金币不够,是否购买金币?");
							((Widget) scene.getWidget("msgyn").getControl("st3")).visible = true;
							((Widget) scene.getWidget("msgyn").getControl("st4")).visible = false;
							scene.setWidgetVisible("msgyn", true);
						} else {

							scene.getWidget("msgwarm").getControl("ta0")
									.setText("金币不够!");
							scene.setWidgetVisible("msgwarm", true);
						}

					}
				}

				return;
			}
			
			// Back resets the selection and scroll, restores the layout changed on first open,
			// hides the shop and switches to phase 2.
			if (this.isPressed(262144)) {
				healTotal=0;
				lastHealing=0;
				scene.getWidget("shop").getControl("st1").setWidth((short) 62);
				((Widget) scene.getWidget("shop").getControl("st12")).visible = true;
				((Widget) scene.getWidget("shop").getControl("st14")).visible = true;
				((Widget) scene.getWidget("shop").getControl("st7")).visible = true;
				((Widget) scene.getWidget("shop").getControl("st8")).visible = true;
				((Widget) scene.getWidget("shop").getControl("st6")).visible = true;
				((Widget) scene.getWidget("shop").getControl("st5")).visible = true;
				
				scene.setWidgetVisible("shop", false);
				setPhase((byte) 2);
				return;
			}

		}
		
	}

	/**
	 * Selected index into Unit.readyUnits for the fallequip list.
	 */
	private int fallCursor = 0;
	/**
	 * Index of the first ready unit shown in the three-row fallequip window.
	 */
	private int fallScroll = 0;
	private int maxActions = 3;
	
	/**
	 * Size of Unit.readyUnits recorded when fallequip opens.
	 */
	private int fallCount=0;
	/**
	 * Number of shop rows, set by initShop. Zero means the table is empty.
	 */
	private int lastDamage =0;
	/**
	 * Selected shop row, in the range 0 to lastDamage minus 1 whenever the table is non-empty.
	 */
	private int healTotal=0;
	/**
	 * First visible shop row. The cursor handlers keep it within minUnits of the selection.
	 */
	private int lastHealing=0;
	/**
	 * Number of shop rows drawn per page, matching controls st18 onward.
	 */
	private int minUnits=3;
	/**
	 * Row references copied from shopData[1], where column 0 is the item id passed to ItemEntry.
	 */
	private short[][] shopItems;

}
