package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;

public final class GameScreen3 extends ScreenBase implements Tickable {
	public boolean eventsPaused = false;
	public byte mapId;
	private int originY;
	private int originX;
	private static final int[] DELAY_TABLE = {30};
	private int[] cornerHits = {0, 0, 0, 0};
	private int frameIndex = 0;
	private int frameCount = 3;
	private int frameStep = 1;
	private GameScreen2 blueNodes;
	public OrbitCamera camera;
	public OrbitCamera BG;
	private PerspectiveView perspective = null;
	private TileMap map;
	public Creature player;
	public Creature[] npcs;
	public Creature[] objects;
	public Creature[] chests;
	public Image2D backdrop;
	public boolean viewerMode = false;
	public byte[] sceneData;
	private Creature activeEvent;
	private byte cursorRow = 0;
	private byte cursorCol = 0;
	private int targetIndex;
	private String[] hintTexts;
	public byte[][] states;
	public byte[][] effectData3;
	public byte[][] effectData2;
	private GameEvent[] mapEvents;
	public static Vector markers;
	private boolean inTransition = false;
	private static int[] eventParams;

	public final void checkCorners(Creature creature) {
		moveCreature(creature);
		// Hits are cleared before the layer loop so that a hit on any layer counts for that
		// corner. Index 0 is bottom-left, 1 bottom-right, 2 top-left and 3 top-right, relative to
		// posY, posY - height.
		cornerHits[0] = cornerHits[1] = cornerHits[2] = cornerHits[3] = 0;
		for (int layer = 0; layer < map.layers; layer++) {
			testCorner(0, layer, creature.posX - creature.width, creature.posY);
			testCorner(1, layer, creature.posX + creature.width, creature.posY);
			testCorner(2, layer, creature.posX - creature.width, creature.posY - creature.height);
			testCorner(3, layer, creature.posX + creature.width, creature.posY - creature.height);
		}
		// Move modes 0 and 2 only halt on a blocked side. Every other mode tries to turn into a
		// free perpendicular direction instead.
		if (creature.moveMode != 2 && creature.moveMode != 0) {
			// a blocked corner lets the creature slide sideways when the way is free
			if (creature.facing == 3) {
				if (cornerHits[1] == 1 || cornerHits[3] == 1) {
					creature.snapToGrid();
					// Both tile layers 0 and 1 must be empty in the two cells the turn enters, and
					// canMove must also agree. Up is tried before down, and right before left, so
					// that bias decides ties.
					if (map.getTile(0, creature.posX, creature.posY - TileMap.tileHeight) == 0 && map.getTile(0, creature.posX + TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& map.getTile(1, creature.posX, creature.posY - TileMap.tileHeight) == 0 && map.getTile(1, creature.posX + TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& canMove(0, creature)) {
						creature.setDirection(0);
						return;
					}
					if (map.getTile(0, creature.posX, creature.posY + TileMap.tileStep) == 0 && map.getTile(0, creature.posX + TileMap.tileHeight, creature.posY + TileMap.tileStep) == 0
							&& map.getTile(1, creature.posX, creature.posY + TileMap.tileStep) == 0 && map.getTile(1, creature.posX + TileMap.tileHeight, creature.posY + TileMap.tileStep) == 0
							&& canMove(1, creature)) {
						creature.setDirection(1);
						return;
					}
				}
			} else if (creature.facing == 2) {
				if (cornerHits[0] == 1 || cornerHits[2] == 1) {
					creature.snapToGrid();
					if (map.getTile(0, creature.posX, creature.posY - TileMap.tileHeight) == 0 && map.getTile(0, creature.posX - TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& map.getTile(1, creature.posX, creature.posY - TileMap.tileHeight) == 0 && map.getTile(1, creature.posX - TileMap.tileHeight, creature.posY - TileMap.tileHeight) == 0
							&& canMove(0, creature)) {
						creature.setDirection(0);
						return;
					}
					if (map.getTile(0, creature.posX, creature.posY + TileMap.tileStep) == 0 && map.getTile(0, creature.posX - TileMap.tileHeight, creature.posY + TileMap.tileStep) == 0
							&& map.getTile(1, creature.posX, creature.posY + TileMap.tileStep) == 0 && map.getTile(1, creature.posX - TileMap.tileHeight, creature.posY + TileMap.tileStep) == 0
							&& canMove(1, creature)) {
						creature.setDirection(1);
						return;
					}
				}
			} else if (creature.facing == 0) {
				if (cornerHits[2] == 1 || cornerHits[3] == 1) {
					creature.snapToGrid();
					if (map.getTile(0, creature.posX + TileMap.tileStep, creature.posY) == 0 && map.getTile(0, creature.posX + TileMap.tileStep, creature.posY - TileMap.tileHeight) == 0
							&& map.getTile(1, creature.posX + TileMap.tileStep, creature.posY) == 0 && map.getTile(1, creature.posX + TileMap.tileStep, creature.posY - TileMap.tileHeight) == 0
							&& canMove(3, creature)) {
						creature.setDirection(3);
						return;
					}
					if (map.getTile(0, creature.posX - TileMap.tileStep, creature.posY) == 0 && map.getTile(0, creature.posX - TileMap.tileStep, creature.posY - TileMap.tileHeight) == 0
							&& map.getTile(1, creature.posX - TileMap.tileStep, creature.posY) == 0 && map.getTile(1, creature.posX - TileMap.tileStep, creature.posY - TileMap.tileHeight) == 0
							&& canMove(2, creature)) {
						creature.setDirection(2);
						return;
					}
				}
			} else if (creature.facing == 1 && (cornerHits[1] == 1 || cornerHits[0] == 1)) {
				creature.snapToGrid();
				if (map.getTile(0, creature.posX + TileMap.tileStep, creature.posY) == 0 && map.getTile(0, creature.posX + TileMap.tileStep, creature.posY + TileMap.tileHeight) == 0
						&& map.getTile(1, creature.posX + TileMap.tileStep, creature.posY) == 0 && map.getTile(1, creature.posX + TileMap.tileStep, creature.posY + TileMap.tileHeight) == 0
						&& canMove(3, creature)) {
					creature.setDirection(3);
					return;
				}
				if (map.getTile(0, creature.posX - TileMap.tileStep, creature.posY) == 0 && map.getTile(0, creature.posX - TileMap.tileStep, creature.posY + TileMap.tileHeight) == 0
						&& map.getTile(1, creature.posX - TileMap.tileStep, creature.posY) == 0 && map.getTile(1, creature.posX - TileMap.tileStep, creature.posY + TileMap.tileHeight) == 0
						&& canMove(2, creature)) {
					creature.setDirection(2);
				}
			}
			// With no free turn the creature is left snapped to the grid but still facing the
			// wall. It does not halt.
			return;
		}
		if (creature.facing == 3 && (cornerHits[1] == 1 || cornerHits[3] == 1)) {
			creature.halt();
			return;
		}
		if (creature.facing == 2 && (cornerHits[0] == 1 || cornerHits[2] == 1)) {
			creature.halt();
			return;
		}
		if (creature.facing == 0 && (cornerHits[2] == 1 || cornerHits[3] == 1)) {
			creature.halt();
			return;
		}
		if (creature.facing == 1 && (cornerHits[1] == 1 || cornerHits[0] == 1)) {
			creature.halt();
		}
	}

	public final boolean canMove(int direction, Creature creature) {
		int x = creature.posX;
		int y = creature.posY;
		switch (direction) {
			case 0:
				y -= creature.forward;
				break;
			case 1:
				y += creature.forward;
				break;
			case 2:
				x -= creature.forward;
				break;
			case 3:
				x += creature.forward;
				break;
			default:
				break;
		}
		// The bounds test is strict, so a box touching the map edge is refused. Only layer 0's
		// column and row counts set the limits.
		if (x - creature.width > 0 && x + creature.width < map.columns[0] * TileMap.tileWidth && y - creature.height > 0 && y < map.rows[0] * TileMap.tileHeight) {
			for (int layer = 0; layer < map.layers; layer++) {
				if (map.getTile(layer, x - creature.width, y) == 1 || map.getTile(layer, x + creature.width, y) == 1
						|| map.getTile(layer, x - creature.width, y - creature.height) == 1 || map.getTile(layer, x + creature.width, y - creature.height) == 1) {
					return false;
				}
			}
			if (npcs != null) {
				for (int i = 0; i < npcs.length; i++) {
					// The blocking test uses the player's position and player.height as
					// half-width, not the creature being moved. An NPC creature is therefore
					// blocked by what overlaps the player.
					if (npcs[i].flipped
							&& (npcs[i].type == 0 || npcs[i].type == 4 || npcs[i].type == 3 && npcs[i].modelId == 16)
							&& overlaps(player.posX, player.posY, player.height, player.height, npcs[i].posX, npcs[i].posY, npcs[i].width, npcs[i].height)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public final Creature findNpcAt(int x, int y) {
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				// Type 3 NPCs only count as a target when modelId is not 0. The hit box widens the
				// caller's point to three times the player's width on each side.
				if (npcs[i].flipped && (npcs[i].type != 3 || npcs[i].type == 3 && npcs[i].modelId != 0)
						&& intersects(x, y, player.width * 3, player.height, npcs[i].posX, npcs[i].posY, npcs[i].width, npcs[i].height)) {
					// targetIndex keeps the first match in array order, so overlapping NPCs
					// resolve to the lowest index.
					targetIndex = i;
					return npcs[i];
				}
			}
		}
		return null;
	}

	public final Creature findChestAt(int x, int y) {
		if (chests != null) {
			for (int i = 0; i < chests.length; i++) {
				if (chests[i].flipped && intersects(x, y, player.height * 2, player.height * 2, chests[i].posX, chests[i].posY + chests[i].height, chests[i].width,
						chests[i].height * 2)) {
					// Touching a chest marks it with 2 in the saved row. unload then resets node
					// 24's transform for chests whose openState is 2.
					effectData3[mapId][i] = 2;
					return chests[i];
				}
			}
		}
		return null;
	}

	/**
	 * The vertical test mixes extents. y1 reaches up to y1 + height1, while y2 is treated as a
	 * centre with half-height height2.
	 */
	public final boolean overlaps(int x1, int y1, int halfWidth1, int height1, int x2, int y2, int halfWidth2, int height2) {
		if (x1 + halfWidth1 >= x2 - halfWidth2 && x1 - halfWidth1 <= x2 + halfWidth2 && y1 <= y2 + height2 && y1 + height1 >= y2 - height2) {
			return true;
		}
		return false;
	}

	public final boolean intersects(int x1, int y1, int halfWidth1, int halfHeight1, int x2, int y2, int halfWidth2, int halfHeight2) {
		if (x1 + halfWidth1 >= x2 - halfWidth2 && x1 - halfWidth1 <= x2 + halfWidth2 && y1 - halfHeight1 <= y2 + halfHeight2 && y1 + halfHeight1 >= y2 - halfHeight2) {
			return true;
		}
		return false;
	}

	/**
	 * The distance test is strict: a point exactly radius away is outside.
	 */
	public final boolean isWithin(float x1, float y1, float x2, float y2, float radius) {
		if (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) < radius) {
			return true;
		}
		return false;
	}

	public final void loadObjects(DataInputStream stream) {
		try {
			byte npcCount;
			// A count of 0 sets the array to null rather than empty, so every user null-checks
			// before iterating. The counts are signed bytes, and a negative count throws
			// NegativeArraySizeException, which the IOException handler does not catch.
			if ((npcCount = stream.readByte()) == 0) {
				npcs = null;
			} else {
				npcs = new Creature[npcCount];
				for (int i = 0; i < npcCount; i++) {
					npcs[i] = new Creature();
					stream.skip(1L);
					byte cellX = stream.readByte();
					byte cellY = stream.readByte();
					byte kind = stream.readByte();
					stream.skip(1L);
					byte state = stream.readByte();
					// A saved per-map state replaces the state read from the stream, so NPC
					// visibility survives leaving and re-entering the map.
					if (states[mapId] != null) {
						state = states[mapId][i];
					}
					char[] chars = new char[stream.readByte()];
					for (int j = 0; j < chars.length; j++) {
						chars[j] = stream.readChar();
					}
					String modelName = new String(chars);
					char[] chars2 = new char[stream.readByte()];
					for (int j = 0; j < chars2.length; j++) {
						chars2[j] = stream.readChar();
					}
					String label = new String(chars2);
					npcs[i].init(kind, state, modelName, label, (short) cellX, (short) cellY, 8, 8, originX, originY, 1);
					npcs[i].setAction((byte) 0, (byte) 1, (byte) 2, true);
				}
				// The first visit records each NPC's flipped flag as 1 or 0. That row is then used
				// in place of the file's state on later loads.
				if (states[mapId] == null) {
					states[mapId] = new byte[npcCount];
					for (int i = 0; i < npcCount; i++) {
						if (npcs[i].flipped) {
							states[mapId][i] = 1;
						} else {
							states[mapId][i] = 0;
						}
					}
				}
			}
			byte chestCount;
			if ((chestCount = stream.readByte()) == 0) {
				chests = null;
			} else {
				chests = new Creature[chestCount];
				for (int i = 0; i < chestCount; i++) {
					chests[i] = new Creature();
					int[] values = new int[stream.readByte()];
					for (int j = 0; j < values.length; j++) {
						values[j] = stream.readByte();
					}
					// For chests the saved byte overwrites values[2], which must exist. Every
					// chest record therefore needs at least three values once a saved row exists.
					if (effectData3[mapId] != null) {
						values[2] = effectData3[mapId][i];
					}
					chests[i].initChest(values, originX, originY);
				}
				if (effectData3[mapId] == null) {
					effectData3[mapId] = new byte[chestCount];
					for (int i = 0; i < chestCount; i++) {
						if (chests[i].flipped) {
							effectData3[mapId][i] = 1;
						} else {
							effectData3[mapId][i] = 0;
						}
					}
				}
			}
			byte objectCount;
			if ((objectCount = stream.readByte()) == 0) {
				objects = null;
			} else {
				objects = new Creature[objectCount];
				for (int i = 0; i < objectCount; i++) {
					objects[i] = new Creature();
					int[] values = new int[stream.readByte()];
					for (int j = 0; j < values.length; j++) {
						values[j] = stream.readByte();
					}
					objects[i].initObject(values, originX, originY);
					// Objects can only be switched on from saved data. A saved 0 leaves whatever
					// initObject set.
					if (effectData2[mapId] != null && effectData2[mapId][i] == 1) {
						objects[i].flipped = true;
					}
				}
				if (effectData2[mapId] == null) {
					effectData2[mapId] = new byte[objectCount];
					for (int i = 0; i < objectCount; i++) {
						if (objects[i].flipped) {
							effectData2[mapId][i] = 1;
						} else {
							effectData2[mapId][i] = 0;
						}
					}
				}
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	public final void unload() {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				// Objects of kind 1 are only dropped, not released, presumably because their
				// resources are shared elsewhere.
				if (objects[i].kind != 1) {
					objects[i].release();
				}
				objects[i] = null;
			}
			objects = null;
		}
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				npcs[i].stopAnimation();
				// Type 4 NPCs are neither released nor nulled. The array is dropped anyway, so the
				// caller must keep any reference it needs.
				if (npcs[i].type != 4) {
					npcs[i].release();
					npcs[i] = null;
				}
			}
			npcs = null;
		}
		if (chests != null) {
			for (int i = 0; i < chests.length; i++) {
				if (chests[i].openState == 2) {
					// restore the transform of node 24 of an opened chest
					((Node) chests[i].model.root.find(24)).setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
					((Node) chests[i].model.root.find(24)).setTranslation(0.0F, 0.0F, 0.0F);
				}
				chests[i].release();
				chests[i] = null;
			}
			chests = null;
		}
		if (player != null) {
			player.stopAnimation();
		}
		if (map != null) {
			map.release();
			map = null;
		}
		if (backdrop != null) {
			backdrop = null;
		}
		// The perspective view is taken out of the scene graph before the cameras. Its reference
		// is cleared only after them.
		if (perspective != null) {
			SceneGraph.remove(perspective);
		}
		if (camera != null) {
			SceneGraph.remove(camera);
			camera.dispose();
			camera = null;
		}
		if (BG != null) {
			SceneGraph.remove(BG);
			BG.dispose();
			BG = null;
		}
		perspective = null;
		// System.gc runs after all references are cleared so the released models can be collected
		// before the next map loads.
		System.gc();
	}

	public final void completeSideQuest() {
		// bonusRules[8] picks the reward kind and bonusRules[9] its amount or item id. Kind 4 and
		// unknown kinds grant nothing but still complete the quest below.
		switch (Hero.bonusRules[8]) {
			case 0:
				showMessage((byte) 2,
						new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
						.append(Hero.bonusRules[9]).append("#f\u91d1\u5e01").toString());
				Hero.addGold(Hero.bonusRules[9]);
				break;
			case 1:
				grantItem(Hero.bonusRules[9], 1);
				break;
			case 2:
				grantItem(Hero.bonusRules[9], 2);
				break;
			case 3:
				grantItem(Hero.bonusRules[9], 3);
				break;
			case 5:
				new ItemDrop(Hero.bonusRules[9], (byte) 1);
				showMessage((byte) 2,
						new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
						.append(getText(itemData[0][Hero.bonusRules[9]][1])).append(getText(itemData[0][Hero.bonusRules[9]][2])).append("#f").toString());
				break;
			default:
				break;
		}
		// Progress 3 marks the quest done in the saved data. The live event copy is updated only
		// if the quest's map is the one loaded.
		blueNodes.effectProgress[Hero.lastTick][Hero.flags] = 3;
		if (Hero.lastTick == mapId) {
			mapEvents[Hero.flags].status = blueNodes.effectProgress[mapId][Hero.flags];
		}
		Hero.locked = false;
		Hero.completedQuests++;
		rebuildMarkers();
	}

	private void grantItem(int itemId, int amount) {
		// Ids up to 25 are stackable counts in the inventory. Larger ids become separate drops
		// offset by 118.
		if (itemId <= 25) {
			if (GameScreen2.itemCounts[itemId] == 0) {
				Hero.inventory.addElement(new ItemSlot(itemId));
			}
			GameScreen2.itemCounts[itemId] += amount;
			showMessage((byte) 2,
					new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
					.append(getText(itemData[1][itemId][1])).append(amount).append("#f\u4e2a").toString());
			return;
		}
		for (int i = 0; i < amount; i++) {
			new ItemDrop(118 + itemId, (byte) 0);
		}
		showMessage((byte) 2,
				new StringBuffer().append("\u5b8c\u6210\u5206\u652f\u4efb\u52a1,\u83b7\u5f97:#r\\")
				.append(getText(itemData[0][itemId][1])).append(getText(itemData[0][itemId][2])).append("#f").toString());
	}

	public final boolean hasActiveTask() {
		for (int i = 0; i < blueNodes.events.size(); i++) {
			GameEvent event;
			// Statuses 2 and 6 are the only ones treated as finished. Any other queued event
			// counts as active.
			if ((event = (GameEvent) blueNodes.events.elementAt(i)).status != 2 && event.status != 6) {
				return true;
			}
		}
		return false;
	}

	private boolean loadEvents() {
		InputStream resourceAsStream;
		// A map with no event file is not an error. Events are cleared, markers emptied, and true
		// is returned.
		if ((resourceAsStream = getClass()
				.getResourceAsStream(new StringBuffer().append(resourcePaths[2]).append(hintTexts[mapId]).append(".ev").toString())) == null) {
			mapEvents = null;
			if (markers == null) {
				markers = new Vector<>();
			}
			markers.removeAllElements();
			return true;
		}
		DataInputStream stream = new DataInputStream(resourceAsStream);
		try {
			byte count = stream.readByte();
			mapEvents = new GameEvent[count];
			// only events of type 21 are kept from the previous map
			for (int i = 0; i < blueNodes.events.size(); i++) {
				if (((GameEvent) blueNodes.events.elementAt(i)).getEventData().type != 21) {
					blueNodes.events.removeElementAt(i);
					i--;
				}
			}
			// The progress row is created once per map and sized by this file's event count. Later
			// loads reuse it, so the count must not grow between loads.
			if (blueNodes.effectProgress[mapId] == null) {
				blueNodes.effectProgress[mapId] = new byte[count];
			}
			for (byte index = 0; index < count; index++) {
				// The block size is two bytes, big-endian, read with read(). At end of stream each
				// read returns -1 rather than throwing, so the size comes from the OR of those
				// values.
				short size = (short) (stream.read() << 8 | stream.read());
				mapEvents[index] = new GameEvent();
				mapEvents[index].load(mapId, index, stream, size);
				// A saved progress byte overrides the status the event loaded with. Progress for a
				// new map starts at all zeros.
				mapEvents[index].status = blueNodes.effectProgress[mapId][index];
				System.out.println(new StringBuffer().append(mapEvents[index].label).append("|").append(blueNodes.effectProgress[mapId][index])
						.toString());
			}
			rebuildMarkers();
			stream.close();
			resourceAsStream.close();
			return true;
		} catch (Exception e) {
			logError(e, new StringBuffer().append(resourcePaths[2]).append(hintTexts[mapId]).append(".ev").toString());
			e.printStackTrace();
			return false;
		}
	}

	private void rebuildMarkers() {
		if (markers == null) {
			markers = new Vector<>();
		}
		markers.removeAllElements();
		for (int i = 0; i < eventNpcTable.length; i++) {
			// A marker shows for an NPC whose event is open (status 0 or 4) and not locked by the
			// current quest. The event also needs either enough hero value (mode 0) or a finished
			// prerequisite quest (mode 2).
			if (eventNpcTable[i][0] == mapId && (!Hero.locked || Hero.bonusRules[0] != mapEvents[eventNpcTable[i][2]].getEventData().params[0])
					&& (mapEvents[eventNpcTable[i][2]].status == 0 || mapEvents[eventNpcTable[i][2]].status == 4) && (mapEvents[eventNpcTable[i][2]].getEventData().params[2] == 0
					&& GameScreen2.heroes[0].value >= mapEvents[eventNpcTable[i][2]].getEventData().params[3] || mapEvents[eventNpcTable[i][2]].getEventData().params[2] == 2
					&& blueNodes.effectProgress != null && blueNodes.effectProgress[mapEvents[eventNpcTable[i][2]].getEventData().params[3]] != null
					&& blueNodes.effectProgress[mapEvents[eventNpcTable[i][2]].getEventData().params[3]][mapEvents[eventNpcTable[i][2]].getEventData().params[4]] == 3)) {
				int[] position = {npcs[eventNpcTable[i][1]].posX, npcs[eventNpcTable[i][1]].posY};
				markers.addElement(position);
			}
		}
	}

	public final int getMapWidth() {
		return map.width;
	}

	public final int getMapHeight() {
		return map.height;
	}

	private void updateEvents() {
		if (mapEvents != null && !eventsPaused) {
			checkEvents();
			applyEvents();
			return;
		}
	}

	private void checkEvents() {
		for (int i = 0; i < mapEvents.length; i++) {
			// Only statuses 0 and 4 are checked. A triggered event is queued and set to 1, so it
			// fires once until reset.
			if (mapEvents[i].status == 0 || mapEvents[i].status == 4) {
				EventData data = mapEvents[i].getEventData();
				int triggered = 0;
				switch (data.type) {
					case -80:
						// Type -80 fires once quest params[1] on map params[0] reaches progress 3
						// or 4.
						if (blueNodes.effectProgress[data.params[0]] == null
								|| blueNodes.effectProgress[data.params[0]][data.params[1]] != 3 && blueNodes.effectProgress[data.params[0]][data.params[1]] != 4) {
							break;
						}
						triggered = 1;
						break;
					case -61:
						// Type -61 fires when the player's cell is inside an inclusive rectangle,
						// and the player is stopped.
						if (player.cellX >= data.params[0] && player.cellY >= data.params[1] && player.cellX <= data.params[2] && player.cellY <= data.params[3]) {
							triggered = 1;
							player.setAction((byte) 0, (byte) 1, (byte) 2, true);
						}
						break;
					case 21:
						// Type 21 fires only while talking to the NPC whose model matches NPC
						// params[1] - 1, which is 1-based. params[1] of 0 disables it.
						if (activeEvent != null && data.params[1] > 0 && activeEvent.modelId == npcs[data.params[1] - 1].modelId
								&& (!Hero.locked || Hero.bonusRules[0] != data.params[0])) {
							if (data.params[2] == 0 && GameScreen2.heroes[0].value >= data.params[3]) {
								triggered = 1;
								inTransition = true;
								eventParams = new int[10];
								for (int j = 0; j < 10; j++) {
									// Byte params are signed, so a negative params[9] is read back
									// as unsigned: -56 becomes 256 - 56 = 200. Only index 9 gets
									// this treatment; the others keep their sign.
									if (j == 9 && data.params[j] < 0) {
										eventParams[j] = 256 + data.params[j];
									} else {
										eventParams[j] = data.params[j];
									}
								}
								// When params[8] is 0 the unsigned value is scaled by ten, so 200
								// becomes 2000 in eventParams[9].
								if (data.params[8] == 0) {
									eventParams[9] *= 10;
								}
								Hero.lastTick = mapId;
								Hero.flags = i;
								player.setAction((byte) 0, (byte) 1, (byte) 2, true);
								break;
							}
							if (data.params[2] == 2 && blueNodes.effectProgress != null && blueNodes.effectProgress[data.params[3]] != null
									&& blueNodes.effectProgress[data.params[3]][data.params[4]] == 3) {
								triggered = 1;
								inTransition = true;
								eventParams = new int[10];
								for (int j = 0; j < 10; j++) {
									if (j == 9 && data.params[j] < 0) {
										eventParams[j] = 256 + data.params[j];
									} else {
										eventParams[j] = data.params[j];
									}
								}
								if (data.params[8] == 0) {
									eventParams[9] *= 10;
								}
								Hero.lastTick = mapId;
								Hero.flags = i;
								player.setAction((byte) 0, (byte) 1, (byte) 2, true);
							}
						}
						break;
					// Any other event type is queued at once.
					default:
						triggered = 1;
						break;
				}
				if (triggered != 0) {
					blueNodes.events.addElement(mapEvents[i]);
					mapEvents[i].status = 1;
				}
			}
		}
	}
}
