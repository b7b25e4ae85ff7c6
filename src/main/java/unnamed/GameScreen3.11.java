package unnamed;

public final class GameScreen3 extends ScreenBase implements Tickable {

	public boolean hasChanged = false;

	public byte mapId;

	private byte mode;

	public int selectedIndex = -1;

	public int currentIndex;

	private int facing = 1;

	private int baseZ;

	private int baseY;

	private static final int[] defaultPos = { 45, 25 };

	public byte currentMenu = -1;

	public int[][] itemTable = new int[][] {
			new int[] { 13, 0, 0, 3 },
			new int[] { 10, 0, 0, 4 },
			new int[] { 36, 0, 0, 1 },
			new int[] { 1, 1, 0, 1 },
			new int[] { 46, 1, 0, 2 },
			new int[] { 47, 1, 0, 2 },
			new int[] { 48, 1, 0, 2 },
			new int[] { 49, 1, 0, 2 },
			new int[] { 50, 1, 0, 1 },
	};

	private int cellWidth = 8;

	private int cellHeight = 8;

	private boolean interactPending = false;

	private ItemSlot selectedItem;

	private int selectedIndex2 = 0;

	private int slotCount = 3;

	private int quantity = 1;

	private GameState battle;

	public CameraRig camera;

	public Actor player;

	public Actor[] npcs;

	public Actor[] npcs2;

	public static byte eventBusy = 0;

	public static int delayFrames = 10;

	private int attackCooldown = 0;

	private UiManager uiManager;

	public boolean autoSpeak = false;

	public boolean cameraLocked = false;

	public boolean cameraFollowing = false;

	public int fightState = 0;

	public short[] enemyIds;

	public byte[] enemyLevels;

	private byte cutsceneState = 0;

	private Actor targetNpc;

	private byte subState = 0;

	private byte subIndex = 0;

	public static byte gameState = 0;

	public static int lastEventId = -1;

	private int slideFrames = 0;

	public byte[][] cells;

	public byte[][] attributeData;

	private EventEntity[] effects;

	private int frameCounter2;

	private boolean targetMatched = false;

	public boolean blackscreenOn = false;

	private byte loginCount = 0;

	private static int[] eventData;

	/**
	 * Runs one pass over the event queue. Each event is handled by its command code. State 5 means
	 * a multi-frame command is still running, and 6 means a condition check failed. An event that
	 * reaches state 3 or 4 is removed in place, so idx only advances past events that stay in the
	 * queue.
	 */
	private void processEvents() {
		int idx = 0;
		while (idx < battle.events.size()) {
			EventEntity evt = (EventEntity) battle.events.elementAt(idx);
			EventCommand cmd = evt.getCommand();
			switch (cmd.code) {
			case 0: { // move party position
				if (evt.state != 5) {
					// Walk distance in pixels counted from the centre of the first cell. For
					// example, 3 cells with a tile size of 16 gives 2*16 + 16/2 = 40. The walk
					// stops once the player's per-frame speed has driven this below zero.
					frameCounter2 = (cmd.args[1] - 1) * MapConstants.tileSize + MapConstants.tileSize / 2;
					player.turnTo(cmd.args[0]);
					player.setPosition(cellHeight, baseY, baseZ);
					evt.state = 5;
					break;
				}

				if (player.actionState == 0) {
					player.setAction((byte) 1, (byte) 1, (byte) 2, true);
				} else if (player.actionState == 1) {
					// Only counts down while the walk action is active. The first frame after the
					// turn only starts the action.
					frameCounter2 -= player.speed;
					if (frameCounter2 < 0) {
						player.setAction((byte) 0, (byte) 1, (byte) 2, true);
						evt.state = 1;
						player.setPosition(cellWidth, baseY, baseZ);
					}
				}
				break;
			}
			case 1: { // set party position
				player.placeAt((short) cmd.args[0], (short) cmd.args[1], baseY, baseZ);
				break;
			}
			case 9: {
				npcs[cmd.args[0] - 1].setFlipped();
				if (npcs[cmd.args[0] - 1].kind == 4) {
					npcs[cmd.args[0] - 1].resetLayout();
				}
				// On map 50, NPC 1 also has its meshes shown and is rotated half a turn about the
				// vertical axis.
				if (mapId == 50 && cmd.args[0] - 1 == 0) {
					npcs[cmd.args[0] - 1].model.showMeshes();
					npcs[cmd.args[0] - 1].model.group.setOrientation((float) Math.PI, 0f, 1f, 0f);
				}
				// Records the NPC's flag in the per-map cell table. Case 60 clears the same entry.
				cells[mapId][cmd.args[0] - 1] = 1;
				break;
			}
			case 10: {
				uiManager.getNode("blackscreen").child("ta0").child("");
				uiManager.getNode("blackscreen").child("st1").color = 0x142e64;
				uiManager.getNode("blackscreen").child("st2").child("");
				uiManager.setVisible("blackscreen", true);
				blackscreenOn = true;
				break;
			}
			case 11: {
				blackscreenOn = false;
				uiManager.setVisible("blackscreen", false);
				break;
			}
			case 13: {
				if (evt.state != 5) {
					String data = cmd.text;
					// positions of the 'a' separators in the text
					int[] index = new int[2];
					int idx2 = 0;
					for (int i = 0; i < data.length(); i++) {
						if (data.charAt(i) == 'a') {
							index[idx2] = i;
							idx2++;
						}
					}
					if (idx2 == 0) {
						uiManager.setVisible("blackscreen", true);
						uiManager.getNode("blackscreen").child("ta0").color = 0xffffff;
						uiManager.getNode("blackscreen").child("ta0").child(data);
						uiManager.getNode("blackscreen").child("st1").color = 0xffffff;
						uiManager.getNode("blackscreen").child("st2").child("");
					} else {
						uiManager.setVisible("blackscreen", true);
						uiManager.getNode("blackscreen").child("ta0").color = 0xffffff;
						uiManager.getNode("blackscreen").child("ta0").child(data.substring(index[1] + 1));
						uiManager.getNode("blackscreen").child("st1").color = 0xffffff;
						uiManager.getNode("blackscreen").child("st2").color = 0xffffff;
						uiManager.getNode("blackscreen").child("st2").child(data.substring(index[0] + 1, index[1]));
					}
					evt.state = 5;
				} else {
					// Waits for input flag 1 and for any frame delay (case 69) to finish before
					// closing the screen.
					if (!checkFlag(1) || eventBusy != 0) {
						break;
					}
					if (!blackscreenOn) {
						uiManager.setVisible("blackscreen", false);
					}
					uiManager.getNode("world").child("st2").setOffset((short) 2, (short) -32);
					cutsceneState = 0;
					evt.state = 1;
				}
				break;
			}
			case 15: { // load a map
				// On leaving map 107, hero 0 is stripped and the first three entries of Item.items
				// are dropped. Stats are reset and fixed gear is equipped. Primary and secondary
				// are read only after equipping, so they reflect the new gear.
				if (mapId == 107) {

					GameState.heroes[0].equip(null, (short) 0);
					GameState.heroes[0].equip(null, (short) 1);
					GameState.heroes[0].equip(null, (short) 2);
					GameState.heroes[0].equip(null, (short) 3);

					for (int j = 0; j < 3; j++) {
						Item.items.removeElementAt(0);
					}

					GameState.heroes[0].resetStats((byte) 5);

					GameState.heroes[0].equip(new Item(0, (byte) 0), (short) 0);
					GameState.heroes[0].equip(new Item(12, (byte) 0), (short) 1);
					GameState.heroes[0].equip(new Item(24, (byte) 0), (short) 2);

					GameState.heroes[0].setPrimary(GameState.heroes[0].getStat((byte) 0));
					GameState.heroes[0].setSecondary(GameState.heroes[0].getStat((byte) 1));
				}

				// mode keeps the map being left. The pickup rules below mark cells of that old
				// map, not the new one.
				mode = mapId;
				mapId = cmd.args[0];
				currentIndex = selectedIndex;
				selectedIndex = -2;
				setPosition((short) cmd.args[1], (short) cmd.args[2]);
				for (int j = 0; j < pickupRules.length; j++) {
					if (pickupRules[j][0] == mode) {
						// A rule whose column 3 is not -1 applies only when that event on the old
						// map has reached state 3.
						if (pickupRules[j][3] != -1) {
							if (battle.states[mode][pickupRules[j][3]] != 3) {
								continue;
							}
						}
						cells[mode][pickupRules[j][1]] = 1;
					}
				}

				// Entering map 106 discards all stored state for maps 103, 104 and 105.
				if (mapId == 106) {
					for (int i = 0; i < 3; i++) {
						battle.states[103 + i] = null;
						attributeData[103 + i] = null;
						cells[103 + i] = null;
					}
				}

				SoundDispatcher.getInstance().play((byte) 12);
				break;
			}
			case 16: { // slide camera
				if (evt.state != 5) {
					if (cmd.args[0] == 0) {
						slideTo(player.posX, player.posY, cmd.args[1]);
					} else {
						slideTo(npcs[cmd.args[0] - 1].posX, npcs[cmd.args[0] - 1].posY,
								cmd.args[1]);
					}
					evt.state = 5;
				} else {
					// Counts down the frame count that slideTo set for the camera slide.
					slideFrames--;
					if (slideFrames <= 0) {
						evt.state = 1;
						lastEventId = -1;
					}
				}
				break;
			}
			case 17: {

				if (evt.state != 5) {

					uiManager.setVisible("msgquest", true);
					uiManager.setVisible("world", false);

					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st0")).visible = true;
					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st1")).visible = true;
					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st2")).visible = true;
					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st3")).visible = false;
					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st6")).visible = false;
					((LabelNode) uiManager.getNode("msgquest").child("st3").get(0).child("st7")).visible = false;
					uiManager.getNode("msgquest").child("ta0")
							.child(questTable[eventData[0]][0] + ":\\" + questTable[eventData[0]][1]);

					if (eventData[8] == 0) {
						uiManager.getNode("msgquest").child("st3").get(0).child("st4").setFrame((short) 0x35);
						uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x142e64;
						uiManager.getNode("msgquest").child("st3").get(0).child("st5").child("+" + eventData[9]);
					} else if (eventData[8] > 0 && eventData[8] < 4) {
						if (eventData[9] <= 25) {
							uiManager.getNode("msgquest").child("st3").get(0).child("st4")
									.setFrame(itemData[1][eventData[9]][10]);
							uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x142e64;
							uiManager
									.getNode("msgquest").child("st3").get(0).child("st5").child(
											getText(itemData[1][eventData[9]][1]) + (eventData[8] - 0) + "\u4E2A");
						} else {
							uiManager.getNode("msgquest").child("st3").get(0).child("st4")
									.setFrame(itemData[0][118 + eventData[9]][10]);
							// Ids above 25 index the first table at an offset of 118. For example,
							// id 30 reads row 148.
							if (itemData[0][118 + eventData[9]][5] == 0) {
								uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x5701AF;
							} else {
								uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x0242D1;
							}
							uiManager.getNode("msgquest").child("st3").get(0).child("st5")
									.child(getText(itemData[0][118 + eventData[9]][1]));
						}
					} else if (eventData[8] == 4) {
						uiManager.getNode("msgquest").child("st3").get(0).child("st4").setFrame((short) 0xEB);
						uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x142e64;
						uiManager.getNode("msgquest").child("st3").get(0).child("st5").child("+" + eventData[9]);

					} else if (eventData[8] == 5) {

						int pc = eventData[9];
						if (eventData[9] < 0) {
							// The id arrives as a signed byte, so negative values are mapped back
							// to 0 to 255. For example, -1 becomes 255.
							pc = 0x100 + eventData[9];
						}

						uiManager.getNode("msgquest").child("st3").get(0).child("st4")
								.setFrame(itemData[0][pc][15]);
						if (itemData[0][pc][4] <= 20) {
							uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x006C07;
						} else if (itemData[0][pc][4] <= 40) {
							uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x0242D1;
						} else {
							uiManager.getNode("msgquest").child("st3").get(0).child("st5").color = 0x5701AF;
						}
						uiManager.getNode("msgquest").child("st3").get(0).child("st5")
								.child(getText(itemData[0][pc][1]) + getText(itemData[0][pc][2]));
					}

					evt.state = 5;
				} else {
					if (gameState == 5) {
						byte input = processInput();
						if (input == 1) {
							evt.state = 1;
							uiManager.setVisible("msgquest", false);
							uiManager.setVisible("world", true);
							PartyData.bonusCount = 0;
							PartyData.locked = true;
							evt.skippable = true;
							// Marks the previous quest target as state 4, both live and in the
							// saved table. This must happen before bonusRules is overwritten,
							// because it reads the old bonusRules[0].
							if (mapId == encounterTable[PartyData.bonusRules[0]][0]) {
								effects[encounterTable[PartyData.bonusRules[0]][2]].state = 4;
							}

							battle.states[encounterTable[PartyData.bonusRules[0]][0]][encounterTable[PartyData.bonusRules[0]][2]] = 4;

							for (int i = 0; i < 10; i++) {
								PartyData.bonusRules[i] = eventData[i];
							}

							rebuildMarkers();

							setState((byte) 0, null);
							targetNpc = null;
						} else if (input == 2) {
							eventData = null;
							evt.state = 1;
							uiManager.setVisible("msgquest", false);
							uiManager.setVisible("world", true);
							evt.skippable = false;
							targetNpc = null;
							setState((byte) 0, null);
						}

					} else if (((VisibilityNode) uiManager.getNode("msgquest")).visible) {

						// Flag 131072 accepts the quest and flag 262144 declines it. While a quest
						// is locked, accepting first asks in a yes/no prompt whether to replace
						// it.
						if (checkFlag(131072)) {
							if (PartyData.locked) {
								uiManager.setVisible("msgquest", false);
								setState((byte) 5, "您现在有未完成任务，是否替换为当前任务？");
							} else {
								for (int i = 0; i < 10; i++) {
									PartyData.bonusRules[i] = eventData[i];
								}
								evt.state = 1;
								uiManager.setVisible("msgquest", false);
								uiManager.setVisible("world", true);
								PartyData.bonusCount = 0;
								PartyData.locked = true;
								rebuildMarkers();
								evt.skippable = true;
							}
							targetNpc = null;
						} else if (checkFlag(262144)) {
							eventData = null;
							evt.state = 1;
							uiManager.setVisible("msgquest", false);
							uiManager.setVisible("world", true);
							evt.skippable = false;
							targetNpc = null;
						}
					}

				}
				break;
			}
			case 18: { // set NPC position
				npcs[cmd.args[0] - 1].setSpritePosition((short) cmd.args[1], (short) cmd.args[2]);
				break;
			}
			case 20: { // show text box
				if (evt.state != 5) {

					if (!((VisibilityNode) uiManager.getNode("speak")).visible) {
						uiManager.setVisible("speak", true);
					}
					if (cmd.args[0] == 0) {
						uiManager.getNode("speak").child("st2").color = 0xffffff;
						uiManager.getNode("speak").child("st2").child("采薇");
						((LabelNode) uiManager.getNode("speak").child("st2")).visible = true;
						uiManager.getNode("speak").child("st3").setFrame((short) 41);
					} else {
						if (npcs[cmd.args[0] - 1].type <= 3) {
							uiManager.getNode("speak").child("st2").color = 0xffffff;
							uiManager.getNode("speak").child("st2").child(npcs[cmd.args[0] - 1].label);
							((LabelNode) uiManager.getNode("speak").child("st2")).visible = true;
							uiManager.getNode("speak").child("st3")
									.setFrame((short) (41 - npcs[cmd.args[0] - 1].type));

						} else {
							uiManager.getNode("speak").child("st2").color = 0xffffff;
							uiManager.getNode("speak").child("st2").child(npcs[cmd.args[0] - 1].label);
							((LabelNode) uiManager.getNode("speak").child("st2")).visible = true;
							uiManager.getNode("speak").child("st3").setFrame((short) -1);
						}
					}

					((DialogBox) uiManager.getNode("speak").child("ta0")).startReveal(cmd.text);

					((LabelNode) uiManager.getNode("speak").child("st4")).visible = false;

					evt.state = 5;
				} else {
					if (((DialogBox) uiManager.getNode("speak").child("ta0")).isRevealDone()) {
						((LabelNode) uiManager.getNode("speak").child("st4")).visible = true;
					}

					// Flag 65568 is the confirm input. A press during the reveal only completes
					// the text. Later presses either page or close the box.
					if (!checkFlag(65568) || eventBusy != 0) {
						break;
					}
					if (((DialogBox) uiManager.getNode("speak").child("ta0")).isRevealDone()) {

						// Pages while lines remain below the visible window. For example, 7 lines,
						// top line 0 and 3 visible lines jumps to line 3. The box closes only when
						// the last page is shown.
						if (((DialogBox) uiManager.getNode("speak").child("ta0"))
								.lineCount > ((DialogBox) uiManager.getNode("speak").child("ta0")).topLine
										+ ((DialogBox) uiManager.getNode("speak").child("ta0")).getVisibleLineCount()) {
							((DialogBox) uiManager.getNode("speak").child("ta0")).jumpToLine(
									((DialogBox) uiManager.getNode("speak").child("ta0")).topLine
											+ ((DialogBox) uiManager.getNode("speak").child("ta0")).getVisibleLineCount());

							((LabelNode) uiManager.getNode("speak").child("st4")).visible = false;
							break;
						}
						((DialogBox) uiManager.getNode("speak").child("ta0")).setTextStatic("");
						uiManager.getNode("speak").child("st3").setFrame((short) -1);
						uiManager.getNode("speak").child("st2").child("");
						evt.state = 1;
						// With autoSpeak on, the box stays open between consecutive lines.
						if (!autoSpeak) {
							uiManager.setVisible("speak", false);
						}
					} else {
						((DialogBox) uiManager.getNode("speak").child("ta0")).finishReveal();
						((LabelNode) uiManager.getNode("speak").child("st4")).visible = true;
					}

				}
				break;
			}
			case 23: { // join party
				if (evt.state != 5) {
					if (GameState.heroes != null && GameState.heroes.length != 0) {
						battle.battleManager.addMember(GameState.heroes[cmd.args[0]], (byte) -1);
						GameState.heroes[cmd.args[0]].finished = true;
						GameState.heroes[cmd.args[0]].advanceLevel(cmd.args[1]);
						// The cached values are refreshed after advanceLevel so they match the new
						// level.
						GameState.heroes[cmd.args[0]].cachedValues[0] = GameState.heroes[cmd.args[0]].getStat((byte) 0);
						GameState.heroes[cmd.args[0]].cachedValues[1] = GameState.heroes[cmd.args[0]].getStat((byte) 1);

						// Default gear is given only when equipment slot 0 is empty, so a hero who
						// rejoins keeps their current gear. Hero 3's items are created but not
						// equipped.
						if (cmd.args[0] == 3 && GameState.heroes[3].equipments[0] == null) {
							new Item(108, (byte) 0);
							new Item(120, (byte) 0);
							new Item(132, (byte) 0);
							attributeCounts[3][7] = 1;
						} else if (cmd.args[0] == 1 && GameState.heroes[1].equipments[0] == null) {
							GameState.heroes[1].equip(new Item(38, (byte) 0), (short) 0);
							GameState.heroes[1].equip(new Item(50, (byte) 0), (short) 1);
							GameState.heroes[1].equip(new Item(62, (byte) 0), (short) 2);
							GameState.heroes[1].setPrimary(GameState.heroes[1].getStat((byte) 0));
							GameState.heroes[1].setSecondary(GameState.heroes[1].getStat((byte) 1));
							attributeCounts[1][7] = 1;
						} else if (cmd.args[0] == 2 && GameState.heroes[2].equipments[0] == null) {
							GameState.heroes[2].equip(new Item(73, (byte) 0), (short) 0);
							GameState.heroes[2].equip(new Item(85, (byte) 0), (short) 1);
							GameState.heroes[2].equip(new Item(97, (byte) 0), (short) 2);
							GameState.heroes[2].setPrimary(GameState.heroes[2].getStat((byte) 0));
							GameState.heroes[2].setSecondary(GameState.heroes[2].getStat((byte) 1));
							attributeCounts[2][7] = 1;
						}

						battle.battleManager.refreshParty();
					}
					setState((byte) 2, getText(GameState.heroes[cmd.args[0]].nameId) + "加入队伍");
					evt.state = 5;
				} else {
					byte input = processInput();
					if (input == 1) {
						evt.state = 1;
						// After the join or leave message is confirmed, the state change and
						// pending interaction take over from this event.
						changeState((byte) 15);
						interactPending = true;
					}

				}
				break;
			}
			case 24: { // leave party
				if (evt.state != 5) {
					if (GameState.heroes != null && GameState.heroes.length != 0) {
						// The slot is set to the member's index plus one before the member is
						// removed.
						battle.battleManager.setSlot((short) (byte) (cmd.args[0] + 1));
						battle.battleManager.removeMember(cmd.args[0]);

						GameState.heroes[cmd.args[0]].finished = false;

						battle.battleManager.refreshParty();
					}
					setState((byte) 2, getText(GameState.heroes[cmd.args[0]].nameId) + "离开队伍");
					evt.state = 5;
				} else {
					byte input = processInput();
					if (input == 1) {
						evt.state = 1;
						changeState((byte) 15);
						interactPending = true;
					}

				}
				break;
			}
			case 27: {
				// These camera commands are skipped entirely while SoundDispatcher.disabled is
				// set.
				if (!SoundDispatcher.disabled) {
					frameActor(baseY, defaultPos[1], defaultPos[0] - defaultPos[1], player);
					cameraLocked = true;
					cameraFollowing = true;
					GameState.renderer.setColorClearEnable(true);
				}
				break;
			}
			case 28: {
				if (!SoundDispatcher.disabled) {
					focusOn(camera);
					// Restores baseY to the first default value that case 27 framed from.
					baseY = defaultPos[0];
					cameraLocked = false;
					cameraFollowing = false;
					GameState.renderer.setColorClearEnable(false);
				}

				break;
			}
			case 33: {
				if (evt.state != 5) {

					currentMenu = cmd.args[0];
					setState((byte) 2, dialogueLines[currentMenu]);
					evt.state = 5;
				} else {
					byte menuResult = processInput();
					if (menuResult == 1) {
						evt.state = 1;
					}

				}
				break;
			}
			case 39: { // turn party
				player.turnTo(cmd.args[0]);
				// Keeps facing in step with the sequence chosen by turnTo.
				facing = player.sequenceIndex;
				break;
			}
			case 42: {
				attributeData[mapId][cmd.args[0]] = 1;
				npcs2[cmd.args[0]].flipped = true;
				break;
			}
			case 60: {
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
					// eventBusy blocks the confirm handling in cases 13 and 20 until the delay
					// ends.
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

				// State 2 means the NPC being talked to has the same type as the given NPC.
				// Otherwise the event stops in state 6.
				if (targetNpc != null
						&& targetNpc.type == (npcs[cmd.args[0] - 1].type)) {
					evt.state = 2;
					targetMatched = true;
				} else {
					evt.state = 6;
				}
				break;
			}
			case -90: {
				if (evt.state != 5) {
					if (!((VisibilityNode) uiManager.getNode("speak")).visible) {
						uiManager.setVisible("speak", true);
					}
					uiManager.getNode("speak").child("st2").color = 0xffffff;
					uiManager.getNode("speak").child("st2").child("");
					((LabelNode) uiManager.getNode("speak").child("st2")).visible = false;
					uiManager.getNode("speak").child("st3").setFrame((short) -1);
					((DialogBox) uiManager.getNode("speak").child("ta0")).setTextStatic(cmd.text);
					evt.state = 5;
				} else {
					// Same paging rule as case 20, but the text is shown at once without a reveal.
					if (checkFlag(65568)) {
						if (((DialogBox) uiManager.getNode("speak").child("ta0"))
								.lineCount > ((DialogBox) uiManager.getNode("speak").child("ta0")).topLine
										+ ((DialogBox) uiManager.getNode("speak").child("ta0")).getVisibleLineCount()) {
							((DialogBox) uiManager.getNode("speak").child("ta0")).setTopLine(
									((DialogBox) uiManager.getNode("speak").child("ta0")).topLine
											+ ((DialogBox) uiManager.getNode("speak").child("ta0")).getVisibleLineCount());
						} else {
							evt.state = 1;

							if (!autoSpeak) {
								uiManager.getNode("speak").child("st2").color = 0xffffff;
								((LabelNode) uiManager.getNode("speak").child("st2")).visible = true;
								uiManager.setVisible("speak", false);
							}

						}
					}
				}

				break;
			}
			case -72: {

				((DialogBox) uiManager.getNode("speak").child("ta0")).setTextStatic("");
				uiManager.getNode("speak").child("st3").setFrame((short) -1);
				uiManager.getNode("speak").child("st2").color = 0xffffff;
				uiManager.getNode("speak").child("st2").child("");
				uiManager.setVisible("speak", false);
				autoSpeak = false;

				break;
			}
			case -71: {
				uiManager.setVisible("speak", true);
				uiManager.getNode("speak").child("st2").color = 0xffffff;
				((LabelNode) uiManager.getNode("speak").child("st2")).visible = true;
				autoSpeak = true;

				break;
			}
			case -70: { // walk an NPC a given number of cells
				if (evt.state != 5) {
					frameCounter2 = (cmd.args[2] - 1) * MapConstants.tileSize + MapConstants.tileSize / 2;
					npcs[cmd.args[0] - 1].turnTo(cmd.args[1]);
					evt.state = 5;
				} else {
					if (npcs[cmd.args[0] - 1].actionState == 0) {
						npcs[cmd.args[0] - 1].setAction((byte) 1, (byte) 1, (byte) 2, true);
					} else if (npcs[cmd.args[0] - 1].actionState == 1) {
						frameCounter2 -= npcs[cmd.args[0] - 1].speed;
						if (frameCounter2 < 0) {
							npcs[cmd.args[0] - 1].setAction((byte) 0, (byte) 1, (byte) 2, true);
							evt.state = 1;

						}
					}
				}

				break;
			}
			case -68: { // save prompt
				if (evt.state != 5) {
					// This event's slot is marked as 3 before the prompt, so the save records it
					// as done. The flow runs through prompt (5), saving (7), result (2), and then
					// idle (0).
					battle.states[mapId][evt.index] = 3;
					evt.state = 5;

					setState((byte) 5, "是否保存进度");
				} else {
					if (gameState == 5) {
						byte menuChoice = processInput();
						if (menuChoice == 1) {
							setState((byte) 7, "正在保存...\\请不要关闭电源");
						}
					} else if (gameState == 7) {
						boolean saveResult = save((byte) 0);
						// On a failed save, the state stays at 7 and the save is retried the next
						// frame.
						if (saveResult) {
							setState((byte) 0, null);
							setState((byte) 2, "记录保存成功！");
						}
					} else if (gameState == 2) {
						byte menuChoice = processInput();
						if (menuChoice == 1) {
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

				attackCooldown = cmd.args[0];
				break;
			}
			case -64: {
				System.out.println("正版验证事件");
				// Saves only the first time this event runs in a session.
				if (loginCount == 0) {
					save((byte) 0);
				}
				loginCount++;
				if (!GameState.licensed) {
					changeState((byte) 30);
				} else {
					effects[4].state = 3;
					effects[5].state = 3;

					battle.states[mapId][4] = 3;
					battle.states[mapId][5] = 3;
				}
				break;
			}

			case -63: {
				npcs[cmd.args[0] - 1].turnTo(cmd.args[1]);
				break;
			}
			case -62: {
				if (!GameState.licensed) {
					SoundDispatcher.getInstance().play((byte) 7);
				}
				break;
			}
			case -61: { // player inside the given cell rectangle
				// Bounds are inclusive on all four sides.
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
				fightState = 1;

				short monsterType = (short) cmd.args[0];
				byte monsterLevel = cmd.args[1];
				int pairMatch = -1;

				// Types from 0x47 upward at level 5 always get this fixed group of three.
				if (monsterType >= 0x47 && monsterLevel == 5) {
					enemyIds = new short[] { 74, 71, 71 };
					enemyLevels = new byte[] { 35, 32, 32 };
				} else {
					// If several rows share the type, the last one wins. A row of length 4 or less
					// yields two enemies, and a longer row yields three.
					for (int i = 0; i < pairs.length; i++) {
						if (pairs[i][0] == monsterType) {
							pairMatch = i;
						}
					}
					if (pairMatch != -1 && pairs[pairMatch].length > 2) {
						if (pairs[pairMatch].length <= 4) {
							enemyIds = new short[] { pairs[pairMatch][0],
									pairs[pairMatch][2], };
							enemyLevels = new byte[] { (byte) pairs[pairMatch][1],
									(byte) pairs[pairMatch][3] };
						} else {
							enemyIds = new short[] { pairs[pairMatch][0],
									pairs[pairMatch][2], pairs[pairMatch][4], };
							enemyLevels = new byte[] { (byte) pairs[pairMatch][1],
									(byte) pairs[pairMatch][3], (byte) pairs[pairMatch][5] };
						}
					} else {
						// When no row matches, or the matching row has only two entries, the fight
						// is against the single given monster.
						enemyIds = new short[] { (short) cmd.args[0], };
						enemyLevels = new byte[] { cmd.args[1] };
					}
				}

				SoundDispatcher.getInstance().play((byte) 11);
				break;
			}

			case -30: { // receive an item
				byte itemId = cmd.args[0];
				byte amount = cmd.args[1];
				if (evt.state != 5) {
					// Ids up to 25 are stackable items counted in itemCounts. Higher ids are
					// accessories.
					if (itemId <= 25) {
						setState((byte) 2, "获得道具#r" + getText(itemData[1][itemId][1]) + " " + amount + "#f个！");
					} else if (itemData[0][118 + itemId][5] == 0) {
						setState((byte) 2, "获得饰品#z" + getText(itemData[0][118 + itemId][1])
								+ getText(itemData[0][118 + itemId][2]) + "#f");
					} else {
						setState((byte) 2, "获得饰品#l" + getText(itemData[0][118 + itemId][1])
								+ getText(itemData[0][118 + itemId][2]) + "#f");
					}
					// Receiving item 40 discards the state of maps 103 to 105.
					if (itemId == 40) {
						for (int i = 0; i < 3; i++) {
							battle.states[103 + i] = null;
							attributeData[103 + i] = null;
							cells[103 + i] = null;
						}
					}
					evt.state = 5;
					break;
				}
				// The item is only granted when the message is confirmed, not when it is shown.
				if (gameState == 2 && processInput() == 1) {
					if (itemId <= 25) {
						// A slot entry is added only when the count goes up from zero, so stacks
						// never get duplicate entries.
						if (GameState.itemCounts[itemId] == 0) {
							PartyData.items.addElement(new ItemSlot(itemId));
						}
						GameState.itemCounts[itemId] += amount;
					} else {
						new Item(118 + itemId, (byte) 0);
					}
					evt.state = 1;
				}
				break;
			}

			case -20: {
				battle.states[cmd.args[0]][cmd.args[1]] = 3;
				// The id in args[1] indexes both the state table and the live effects of the
				// current map.
				effects[cmd.args[1]].state = 3;
				break;
			}

			case -16: { // ending
				if (evt.state != 5) {
					GameState.flagEnd = true;
					battle.endTask = createNode((byte) 5, "end");
					evt.state = 5;
				} else {
					if (gameState == 2) {
						byte menuChoice = processInput();
						if (menuChoice == 1) {
							evt.state = 1;
						}
					} else if (checkFlag(1)) {
						GameState.flagEnd = false;
						battle.endTask = null;
						SaveData.checkpoint = SaveData.lastSave;
						setState((byte) 2, "故事在这里就告一段落了。您现在可以通过采薇家门前的传送门，反复挑战首领，获取强力装备。");
					}
				}
				break;
			}

			case -10: { // set NPC name
				npcs[cmd.args[0] - 1].label = cmd.text;

				break;
			}

			}
			// Events that are still running (5) or whose check failed (6) are not stepped.
			// Everything else moves on to its next command this same frame.
			if (evt.state != 5 && evt.state != 6) {
				evt.step();
			}

			// events in state 3 or 4 leave the queue and their state is recorded
			if (evt.state == 3 || evt.state == 4) {
				battle.events.removeElement(evt);
				// The state table for this map may be null, since entering map 106 and receiving
				// item 40 both discard maps 103 to 105. In that case the final state is simply not
				// recorded.
				if (battle.states[evt.map] != null) {
					battle.states[evt.map][evt.index] = evt.state;
				}

			} else {
				idx++;
			}
		}

	}

}
