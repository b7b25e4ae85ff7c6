/*
 * Runs part of a battle screen. It checks which side still has living actors and picks the next
 * phase, and it steps a round-counter widget through offset layouts. After a win it works out a
 * party power total and random item rewards, and it fires battle-timer cues at set animation
 * frames of the acting unit. The methods share the actor array, the current action (mover,
 * ability, itemChoice, targets), the round counters (combo, command) and the reward fields (drop,
 * pendingAttack, subAttacks). dispatchActorEvent must be called on every frame while mover
 * animates, because most cues fire once on an exact frame and then repeat on each later frame.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.m3g.Node;

public final class World2 extends ScreenBase implements Tickable {
    /**
     * Supplies the named widgets "battle" and "round". Their controls are looked up by names built
     * from a prefix plus an index.
     */
    private SceneManager mgr;

    public PlayerInfo player;

    /**
     * Only the first actorCount entries are scanned. An actor with kind 1 counts on the ally side
     * and any other kind counts as an enemy.
     */
    public Progress[] actors;
    public byte actorCount = 0;
    public BattleArena arena;
    /**
     * The unit whose current animation frame drives dispatchActorEvent. Its stageId picks the
     * branch of cues.
     */
    private Progress mover;
    /**
     * The first element is passed as the second unit to notifyPair during a plain attack.
     */
    private Vector targets;
    /**
     * Selects a cue set from 0 to 3 in dispatchActorEvent. A value of -1, together with itemChoice
     * at -1, marks the plain-attack path for stageIds 1 and 2.
     */
    private byte ability;
    private int itemChoice;
    /**
     * Used by the final round-display step. It picks image 11 - command for "st7" and sets where
     * the frameIds rotation starts.
     */
    private byte command;
    private int basePower;
    public boolean bossMode = false;
    private boolean ended = false;
    private byte mode2 = 0;
    private int turnTime = 12000;
    private int turnReserve = 0;
    private int lastTickTime;
    /**
     * Counts the steps of updateRoundDisplay. Once it passes bossMonster, further calls change
     * nothing.
     */
    private int combo = 0;
    /**
     * The number of stepping calls before the final layout. The final step reads row
     * attackList[bossMonster], so this value must stay below the row count of 3. With 2, rows 0
     * and 1 are used for stepping and row 2 for the final layout.
     */
    private int bossMonster = 2;
    /**
     * When set, updateRoundDisplay walks the offset rows in reverse order.
     */
    private boolean finished = false;
    public static int totalBattles;
    private Progress[] allies;
    public static BattleTimer battleController;
    /**
     * Each row holds X offsets for controls "st0" and up, one row per step of updateRoundDisplay.
     * Only the first five or six entries of a row are read.
     */
    private int[][] attackList = {{15, 5, 47, 58, 69, 26}, {68, 47, 57, 6, 24, 15},
            {9, 9, 37, 63, 63, 37, 29, 41, 69, 69, 42, 14, 14}};
    /**
     * Y offsets that pair one-for-one with attackList, by row and column.
     */
    private int[][] defenseList = {{-116, -87, -124, -68, -96, -63}, {-85, -63, -118, -98, -121, -69},
            {-108, -78, -63, -78, -108, -116, -85, -130, -116, -86, -71, -86, -116}};
    /**
     * Six image ids that are cycled through controls "st8" to "st12" in the final round layout.
     */
    private static short[] frameIds = {17, 16, 15, 14, 13, 12};
    private Item pendingAttack;
    private Item drop;
    /**
     * Index of the last MainGame.itemTable2 row flagged by a boss win, or -1 when no row was
     * flagged.
     */
    private int bonusItem = -1;
    /**
     * The roll from randomInt(100) that spawnEnemies compares with the tier thresholds.
     */
    private int randChance;
    /**
     * The highest level among the ally actors, which picks the reward band.
     */
    private int drop2;
    /**
     * The reward tier: 0 means no reward, and 1 to 5 index dropTables[drop3 - 1].
     */
    private int drop3;
    /**
     * First holds how many reward picks to make. Inside the pick loop it is reused as the chosen
     * row index.
     */
    private int itemSlot;
    /**
     * The number of ally actors. It limits the pick count and is added to totalBattles.
     */
    private int attackCount;
    /**
     * One row per reward pick, holding {type, id, stat}. The stat is filled only for Item picks.
     */
    private int[][] subAttacks;
    private int expGain;

    /**
     * Revives a unit that is in action state 1 and carries effect 17. It resets the unit's action
     * state, restores HP and MP by base stats 0 and 1, updates the battle widget, and then sends
     * the unit and event 16 to the battle timer.
     */
    public final void handleSkillUse(Progress unit) {
        if (unit.actionState == 1 && (unit.hasEffect(17))) {
            unit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
            unit.healHp(unit.getBaseStat((byte) 0));
            unit.healMp(unit.getBaseStat((byte) 1));
            // The control name is "st" plus (7 + battlePosition), so position 2 addresses "st9".
            // Its first child's "st3" is switched off.
            mgr.getWidget("battle").getControl(new StringBuffer().append("st").append(7 + unit.battlePosition).toString()).getChild(0).setActive("st3", false);
            ((Label) mgr.getWidget("battle").getControl(new StringBuffer().append("ba").append(unit.battlePosition).toString())).visible = true;
            // Clearing the effect makes the trigger one-shot, so a later call on the same unit
            // does nothing.
            unit.removeEffect(17);
            battleController.notifyUnit(unit);
            battleController.notifyEvent((byte) 16);
        }
    }

    /**
     * Each call advances combo by one. The first bossMonster calls move six controls to the next
     * offset row, and the next call builds the final layout. Later calls do nothing.
     */
    private void updateRoundDisplay() {
        if (combo < bossMonster) {
            VisibilityNode w = mgr.getWidget("round");
            // Hides the final-layout controls "st8" to "st12" while stepping, and shows "st5".
            for (int i = 8; i < 13; i++) {
                ((Label) w.getControl(new StringBuffer().append("st").append(i).toString())).visible = false;
            }
            ((Label) w.getControl("st5")).visible = true;
            if (!finished) {
                int i2 = 0;
                while (i2 < 6) {
                    // In forward order the row is combo, so with bossMonster 2 the rows go 0 then
                    // 1.
                    w.getControl(new StringBuffer().append("st").append(i2).toString()).setOffsetX((short) attackList[combo][i2]);
                    w.getControl(new StringBuffer().append("st").append(i2).toString()).setOffsetY((short) defenseList[combo][i2]);
                    i2++;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    // In reverse order the row is bossMonster - combo - 1, so with bossMonster 2
                    // the rows go 1 then 0.
                    w.getControl(new StringBuffer().append("st").append(i).toString()).setOffsetX((short) attackList[bossMonster - combo - 1][i]);
                    w.getControl(new StringBuffer().append("st").append(i).toString()).setOffsetY((short) defenseList[bossMonster - combo - 1][i]);
                }
            }
            combo++;
        } else if (combo == bossMonster) {
            VisibilityNode w = mgr.getWidget("round");
            // The image id falls as command rises: command 0 gives 11 and command 3 gives 8.
            short showRange = (short) (11 - command);
            w.getControl("st7").setImage(showRange);
            // showRange is reused here as 5 - command. It is zero only when command is 5, and only
            // then does the result depend on bossMode.
            if ((showRange = (short) (5 - command)) == 0) {
                if (bossMode) {
                    w.getControl("st13").setFrames(showRange, (short) 281, (short) -1);
                } else {
                    w.getControl("st13").setFrames(showRange, (short) -1, (short) -1);
                    // Outside boss mode, command 5 swaps "st7" to image 12 in place of the 6 set
                    // just above.
                    w.getControl("st7").setImage((short) 12);
                }
            } else {
                w.getControl("st13").setFrames(showRange, (short) -1, (short) -1);
            }

            for (int i = 8; i < 13; i++) {
                // n runs from command + 1 to command + 5 and is wrapped once by subtracting six.
                // For example, command 3 and i 10 give 6, which wraps to 0 and so frameIds[0] =
                // 17. A single subtraction keeps the index in range only while command is at most
                // 6.
                int n = command + i - 7;
                if (n >= frameIds.length) {
                    n -= frameIds.length;
                }
                w.getControl(new StringBuffer().append("st").append(i).toString()).setImage(frameIds[n]);
                ((Label) w.getControl(new StringBuffer().append("st").append(i).toString())).visible = true;
            }

            // Only "st0" to "st4" are moved to the final row, because "st5" is hidden just below.
            for (int i = 0; i < 5; i++) {
                w.getControl(new StringBuffer().append("st").append(i).toString()).setOffsetX((short) attackList[combo][i]);
                w.getControl(new StringBuffer().append("st").append(i).toString()).setOffsetY((short) defenseList[combo][i]);
            }

            ((Label) w.getControl("st7")).visible = true;
            ((Label) w.getControl("st13")).visible = true;
            ((Label) w.getControl("st5")).visible = false;
            // Moves combo past bossMonster so that neither branch runs again.
            combo++;
        }
    }

    /**
     * Counts living allies and enemies among the actors and sets the next phase. Phase 8 follows
     * when no enemy is alive, and phase 7 follows when a stageId 10 actor is down or the allies
     * are lost. Otherwise phase 1 follows.
     */
    public final void updatePhase() {
        int aliveEnemies = 0;
        int aliveAllies = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].actionState != 1) {
                if (actors[i].kind == 1) {
                    aliveAllies++;
                } else {
                    aliveEnemies++;
                }
            }
            // A downed actor with stageId 10 forces phase 7 at once, even if enemies remain.
            // Actors after it are not counted.
            if (actors[i].actionState == 1 && actors[i].stageId == 10) {
                setPhase((byte) 7);
                return;
            }
        }
        // Enemies are checked first, so if both sides are down the result is phase 8, not 7.
        if (aliveEnemies <= 0) {
            setPhase((byte) 8);
        } else if (aliveAllies <= 0) {
            // Even with no living ally actors the battle goes on (phase 1) when allies[0] has
            // stageId 24 and is not in action state 1.
            if ((allies[0].stageId != 24 || allies[0].actionState == 1)) {
                setPhase((byte) 7);
            } else {
                setPhase((byte) 1);
            }
        } else {
            setPhase((byte) 1);
        }
    }

    /**
     * Rebuilds basePower from scratch. It is a flat 100 when player.world2.firstIndex is 2;
     * otherwise it is summed over the ally actors. Either way it is doubled while the star flag is
     * on.
     */
    private void computePower() {
        basePower = 0;
        if (player.world2.firstIndex == 2) {
            basePower = 100;
        } else {
            for (int i = 0; i < actorCount; i++) {
                if (actors[i].kind == 1) {
                    // Integer math, scaled by hero 0's level, which must not be zero. An ally at
                    // level 10 with hero 0 at level 10 adds 500 / 10 + 100 = 150, so two such
                    // allies give 300.
                    basePower += 5 * actors[i].level * actors[i].level / PlayerInfo.heroes[0].level + 100;
                }
            }
        }

        if (PlayerInfo.starActive) {
            // Applied after the sum, so 300 becomes 600.
            basePower *= 2;
        }
    }

    /**
     * Picks one item reward and stores it in both pendingAttack and drop. It returns true when an
     * item was chosen. Boss battles always try the boss table, while other battles first pass a
     * random gate and then use the first listed enemy that has a drop row.
     */
    private boolean selectAttack() {
        drop = null;
        expGain = 50;
        if (bossMode) {
            // In each bossDrops row, column 0 holds an enemy id and the later columns hold item
            // ids.
            for (int i = 0; i < bossDrops.length; i++) {
                if (bossDrops[i][0] == player.world2.enemyIds[0]) {
                    Item.prepare();
                    int i2 = 0;
                    int n = 0;
                    // Counts the finished heroes among the first four, which widens the range of
                    // items that can be picked.
                    for (int j = 0; j < 4; j++) {
                        if (PlayerInfo.heroes[j].finished) {
                            n++;
                        }
                    }
                    if (n <= 2) {
                        // randomInt(6) + 1 skips column 0. This range needs the row to have at
                        // least seven entries, and the next range needs at least ten.
                        i2 = randomInt(6) + 1;
                    } else if (n <= 3) {
                        i2 = randomInt(9) + 1;
                    } else {
                        i2 = randomInt(bossDrops[i].length - 1) + 1;
                    }
                    // Boss rewards are always built with byte 1, whereas normal drops get a random
                    // 0 or 1 byte.
                    pendingAttack = new Item(bossDrops[i][i2], (byte) 1);
                    drop = pendingAttack;
                    bonusItem = -1;
                    // Every itemTable2 row for this boss whose flag is still 0 is set to 1.
                    // bonusItem keeps the last such index, or -1 when every row for the boss was
                    // already flagged.
                    for (int j = 0; j < MainGame.itemTable2.length; j++) {
                        if ((MainGame.itemTable2[j][0] == player.world2.enemyIds[0]) && (MainGame.itemTable2[j][1] == 0)) {
                            MainGame.itemTable2[j][1] = 1;
                            bonusItem = j;
                        }
                    }
                    return true;
                }
            }
        } else {
            // A roll below 80 gives no item, so a normal drop can only follow a roll from 80 up.
            if (randomInt(100) < 80) {
                return false;
            }
            // Enemies are scanned in order, and the first one with a matching enemyDrops row
            // decides the item. Later enemies are ignored.
            for (int i = 0; i < player.world2.enemyIds.length; i++) {
                for (int i2 = 0; i2 < enemyDrops.length; i2++) {
                    if (enemyDrops[i2][0] == player.world2.enemyIds[i]) {
                        Item.prepare();
                        // A row of length 2 holds a single item id, so no random pick is needed.
                        if (enemyDrops[i2].length == 2) {
                            pendingAttack = new Item(enemyDrops[i2][1], (byte) randomInt(2));
                        } else {
                            pendingAttack = new Item(enemyDrops[i2][randomInt(enemyDrops[i2].length - 1) + 1], (byte) randomInt(2));
                        }
                        drop = pendingAttack;
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Rolls the level-based rewards after a battle. It adds 10 plus every ally's level to the
     * score, picks a tier from the highest ally level and the roll, and then draws that many picks
     * from the tier's table. A tile pick is counted in PlayerInfo.tileCounts, and an item pick
     * becomes drop.
     */
    private void spawnEnemies() {
        drop = null;
        randChance = randomInt(100);
        drop2 = 0;
        drop3 = 0;
        itemSlot = 0;
        attackCount = 0;
        expGain = 10;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 1) {
                if (actors[i].level > drop2) {
                    drop2 = actors[i].level;
                }
                attackCount++;
                // With allies at levels 12 and 8, expGain becomes 10 + 12 + 8 = 30.
                expGain += actors[i].level;
            }
        }
        BattleResult.addScore(expGain);

        // Drop tier depends on the highest party level and a random roll
        if (drop2 <= 5) {
            if (randChance <= 10) {
                drop3 = 1;
            }
        } else if (drop2 > 5 && drop2 <= 10) {
            if (randChance <= 15) {
                drop3 = 1;
            }
        } else if (drop2 > 10 && drop2 <= 15) {
            if (randChance <= 20) {
                drop3 = 1;
            } else if (randChance <= 30) {
                drop3 = 2;
            }
        } else if (drop2 > 15 && drop2 <= 20) {
            if (randChance <= 15) {
                drop3 = 1;
            } else if (randChance <= 30) {
                drop3 = 2;
            }
        } else if (drop2 > 20 && drop2 <= 25) {
            if (randChance <= 10) {
                drop3 = 1;
            } else if (randChance <= 30) {
                drop3 = 2;
            } else if (randChance <= 40) {
                drop3 = 3;
            }
        } else if (drop2 > 25 && drop2 <= 30) {
            if (randChance <= 15) {
                drop3 = 2;
            } else if (randChance <= 30) {
                drop3 = 3;
            }
        } else if (drop2 > 30 && drop2 <= 35) {
            if (randChance <= 10) {
                drop3 = 2;
            } else if (randChance <= 30) {
                drop3 = 3;
            } else if (randChance <= 40) {
                drop3 = 4;
            }
        } else if (drop2 > 35 && drop2 <= 40) {
            if (randChance <= 15) {
                drop3 = 3;
            } else if (randChance <= 30) {
                drop3 = 4;
            }
        } else if (drop2 > 40 && drop2 <= 45) {
            if (randChance <= 10) {
                drop3 = 3;
            } else if (randChance <= 30) {
                drop3 = 4;
            } else if (randChance <= 40) {
                drop3 = 5;
            }
        } else if (drop2 > 45 && drop2 <= 50) {
            if (randChance <= 15) {
                drop3 = 4;
            } else if (randChance <= 30) {
                drop3 = 5;
            }
        } else if (drop2 > 50) {
            if (randChance <= 10) {
                drop3 = 4;
            } else if (randChance <= 30) {
                drop3 = 5;
            }
        }
        if (drop3 > 0) {
            // With more than two allies the count comes from randomInt(2). Otherwise it comes from
            // randomInt(attackCount).
            if (attackCount > 2) {
                itemSlot = randomInt(2);
            } else {
                itemSlot = randomInt(attackCount);
            }
        }
        // The count stays 0 when drop3 is 0. The loop then runs no times, so dropTables[drop3 - 1]
        // is never read with index -1.
        subAttacks = new int[itemSlot][3];
        for (int i = 0; i < subAttacks.length; i++) {
            // Here itemSlot is overwritten with a random row of the tier table. Each row supplies
            // the type in column 1 and the id in column 2.
            itemSlot = randomInt(dropTables[drop3 - 1].length);
            subAttacks[i][0] = dropTables[drop3 - 1][itemSlot][1];
            subAttacks[i][1] = dropTables[drop3 - 1][itemSlot][2];
            subAttacks[i][2] = 0;
            // A type 1 pick is a tile. The first time a tile's count rises from zero, an ItemSlot
            // message for it is queued.
            if (subAttacks[i][0] == 1) {
                if (PlayerInfo.tileCounts[subAttacks[i][1]] == 0) {
                    BattleResult.messages.addElement(new ItemSlot(subAttacks[i][1]));
                }
                PlayerInfo.tileCounts[subAttacks[i][1]]++;
            } else {
                // Only one Item reward is kept. A second non-tile pick returns at once, which also
                // skips adding to totalBattles.
                if (drop != null) {
                    return;
                }
                Item.prepare();
                drop = new Item(subAttacks[i][1], (byte) 0);
                // Stat 5 of the new Item is saved in the pick row.
                subAttacks[i][2] = drop.getStat((byte) 5);
            }
        }
        totalBattles += attackCount;
    }

    /**
     * Fires the battle timer's cues for the current animation frame of mover, chosen by stageId
     * and then by ability. The usual pattern is to notify the unit on one exact frame, send an
     * event id on that frame and every later one, and optionally move the arena camera.
     */
    public final void dispatchActorEvent() {
        switch (mover.stageId) {
            case 1: {
                // The plain attack for stageId 1 pairs mover with the first target on frame 9. The
                // ability switch still runs afterwards, but -1 matches no case.
                if (ability == -1 && itemChoice == -1 && mover.actionState == 3) {
                    if (mover.getFrame() == 9) {
                        battleController.notifyPair(mover, (Progress) targets.firstElement());
                    }
                    if (mover.getFrame() >= 9) {
                        battleController.notifyEvent((byte) 10);
                    }
                }
                switch (ability) {
                    case 0: {
                        if (mover.getFrame() == 8) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 8) {
                            battleController.notifyEvent((byte) 1);
                        }
                        break;
                    }
                    case 1: {
                        if (mover.getFrame() == 43) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 43) {
                            battleController.notifyEvent((byte) 2);
                        }
                        if (mover.getFrame() > 52) {
                            // After frame 52 the arena moves by the number of frames past 52, so
                            // frame 55 gives advance(3).
                            arena.advance(mover.getFrame() - 52);
                        }
                        break;
                    }
                    case 2: {
                        if (mover.getFrame() == 63) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 63) {
                            battleController.notifyEvent((byte) 3);
                        }
                        if (mover.getFrame() > 73) {
                            arena.advance(mover.getFrame() - 73);
                        }
                        break;
                    }
                    case 3: {
                        if (mover.getFrame() == 131) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 131) {
                            battleController.notifyEvent((byte) 21);
                        }
                        if ((mover.getFrame() == 141) && (mover.getFrame() <= 152)) {
                            // Freezes the arena and points the camera, with a value of -20, at the
                            // track point at arena.trackIndex.
                            arena.paused = true;
                            Vector2 point = arena.track.pointAt(arena.trackIndex);
                            arena.camera.setOrientation(-20, point.x, point.y, point.z);
                        } else if ((mover.getFrame() >= 153) && (mover.getFrame() <= 157)) {
                            // For frames 153 to 157, the arena orientation comes from the model's
                            // rotation applied to its offset scaled by an amount that changes with
                            // the frame. refreshPose then applies it.
                            arena.orientation = mover.model.rotation.rotate(mover.model.offset.scale(-30 - (mover.getFrame() - 144) * 3 * DegreeMath.cosDegrees(30)));
                            arena.refreshPose();
                        } else if (mover.getFrame() >= 158) {
                            // Releases the pause from frame 158 on.
                            arena.paused = false;
                        }

                        break;
                    }
                }
                break;
            }
            case 2: {
                if (ability == -1 && itemChoice == -1 && mover.actionState == 3) {
                    if (mover.getFrame() == 7) {
                        battleController.notifyPair(mover, (Progress) targets.firstElement());
                    }
                    // Unlike most cues, event 20 is sent only on frames 7 to 11.
                    if (mover.getFrame() >= 7 && mover.getFrame() < 12) {
                        battleController.notifyEvent((byte) 20);
                    }
                }
                switch (ability) {
                    case 0: {
                        if (mover.getFrame() == 72) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 72) {
                            battleController.notifyEvent((byte) 19);
                        }
                        if (mover.getFrame() > 72) {
                            // The arena moves by the number of frames past 72, so frame 75 gives
                            // advance(3).
                            arena.advance(mover.getFrame() - 72);
                        }
                        break;
                    }
                    case 1: {
                        if (mover.getFrame() == 41) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 41) {
                            battleController.notifyEvent((byte) 8);
                        }
                        break;
                    }
                    case 2: {
                        if (mover.getFrame() == 49) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 49) {
                            battleController.notifyEvent((byte) 9);
                        }
                        break;
                    }
                    case 3: {
                        if (mover.getFrame() == 19) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 19) {
                            battleController.notifyEvent((byte) 15);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (ability) {
                    case 0: {
                        if (mover.getFrame() == 4) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 4) {
                            battleController.notifyEvent((byte) 4);
                        }
                        // Two one-time camera moves: advance(4) on frame 7 and advance(2) on frame
                        // 8.
                        if (mover.getFrame() == 7) {
                            arena.advance(4);
                        } else if (mover.getFrame() == 8) {
                            arena.advance(2);
                        }
                        if (mover.getFrame() == 5) {
                            // Frame 5 sets angle 35 and heading 8. Frame 8 then eases these to 25
                            // and 15.
                            arena.angle = 35;
                            arena.baseHeading = 8;
                        } else if (mover.getFrame() == 8) {
                            arena.angle = 25;
                            arena.baseHeading = 15;

                        } else if (mover.getFrame() > 8 && battleController.playing) {
                            // After frame 8, and only while the timer is playing, the arena
                            // advances +2 on odd frames and -2 on even frames. This gives a shake
                            // that cancels out over each pair of frames.
                            if (mover.getFrame() % 2 == 1) {
                                arena.advance(2);
                            } else {
                                arena.advance(-2);
                            }

                        }
                        break;
                    }
                    case 1: {
                        if (mover.getFrame() == 70) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 70) {
                            battleController.notifyEvent((byte) 5);
                        }
                        if (mover.getFrame() > 82) {
                            // The arena moves by the number of frames past 82, so frame 85 gives
                            // advance(3).
                            arena.advance(mover.getFrame() - 82);
                        }
                        break;
                    }
                    case 2: {
                        if (mover.getFrame() == 40) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 40) {
                            battleController.notifyEvent((byte) 6);
                        }
                        break;
                    }
                    case 3: {
                        if (mover.getFrame() == 103) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 103) {
                            battleController.notifyEvent((byte) 7);
                        }

                        // The angle is 35 for frames 103 to 112 and 20 on every other frame,
                        // including the frames before 103.
                        if (mover.getFrame() >= 103 && mover.getFrame() < 113) {
                            arena.angle = 35;
                        } else {
                            arena.angle = 20;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (ability) {
                    case 0: {
                        // Node 195 is shown only on the exact frame 170 and hidden on any frame
                        // from 179 on. A skipped frame 170 leaves it hidden.
                        if (mover.getFrame() == 170) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 179) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 1: {
                        // The same show-and-hide pattern for node 195, here on frame 62 and from
                        // frame 70 on.
                        if (mover.getFrame() == 62) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 70) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 2: {
                        // The same pattern for node 195, on frame 82 and from frame 90 on.
                        if (mover.getFrame() == 82) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 90) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 3: {
                        // Node 195 is shown on frame 25 and hidden from frame 54 on, which spans
                        // the hit cue at frame 46.
                        if (mover.getFrame() == 25) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 54) {
                            ((Node) mover.model.root.find(195)).setRenderingEnable(false);
                        }
                        if (mover.getFrame() == 46) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 46) {
                            battleController.notifyEvent((byte) 0);
                        }
                        // Frame 29 sets angle 30 and heading 8, and frame 46 changes them to 20
                        // and 15.
                        if (mover.getFrame() == 29) {
                            arena.angle = 30;
                            arena.baseHeading = 8;
                        } else if (mover.getFrame() == 46) {
                            arena.angle = 20;
                            arena.baseHeading = 15;

                        } else if (mover.getFrame() >= 46 && mover.getFrame() < 54) {
                            if (mover.getFrame() % 2 == 1) {
                                arena.advance(3);
                            } else {
                                arena.advance(-3);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Three stageIds share the same cue set. Ability 1 has no case and sends no cues.
            case 16:
            case 62:
            case 69: {
                switch (ability) {
                    case 0: {
                        if (mover.getFrame() == 31) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 31) {
                            battleController.notifyEvent((byte) 14);
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        if (mover.getFrame() == 80) {
                            // Notifies at a fixed offset of (-4, 0, 12) from mover, not for the
                            // unit alone as in the other cues.
                            battleController.notifyAt(mover, -4, 0, 12);
                        }
                        if (mover.getFrame() >= 80) {
                            battleController.notifyEvent((byte) 12);
                            // From frame 80 on, addOffset alternates +1 and -1 with the frame
                            // parity, which keeps the total offset within one step.
                            if (mover.getFrame() % 2 == 1) {
                                arena.addOffset(1);
                            } else {
                                arena.addOffset(-1);
                            }
                        }

                        break;
                    }
                }
                break;
            }
            // These stageIds have cues only for ability 2, which uses the same pattern as above
            // starting at frame 81.
            case 10:
            case 53:
            case 56: {
                switch (ability) {
                    case 2: {
                        if (mover.getFrame() == 81) {
                            battleController.notifyAt(mover, -4, 0, 12);
                        }
                        if (mover.getFrame() >= 81) {
                            battleController.notifyEvent((byte) 12);
                            if (mover.getFrame() % 2 == 1) {
                                arena.addOffset(1);
                            } else {
                                arena.addOffset(-1);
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
                switch (ability) {
                    case 0: {
                        if (mover.getFrame() == 56) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 56) {
                            battleController.notifyEvent((byte) 11);
                        }
                        break;
                    }
                    case 2: {
                        // Node 234 flashes twice: it is visible on frame 34, hidden on 35 and 36,
                        // set visible again on 37 by the second test, and hidden from 38 on.
                        if (mover.getFrame() == 34) {
                            ((Node) mover.model.root.find(234)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 35) {
                            ((Node) mover.model.root.find(234)).setRenderingEnable(false);
                        }
                        if (mover.getFrame() == 37) {
                            ((Node) mover.model.root.find(234)).setRenderingEnable(true);
                        } else if (mover.getFrame() >= 38) {
                            ((Node) mover.model.root.find(234)).setRenderingEnable(false);
                        }

                        break;
                    }
                    case 3: {
                        // The offset notify and parity shake as above, starting at frame 95.
                        if (mover.getFrame() == 95) {
                            battleController.notifyAt(mover, -4, 0, 12);
                        }
                        if (mover.getFrame() >= 95) {
                            battleController.notifyEvent((byte) 12);
                            if (mover.getFrame() % 2 == 1) {
                                arena.addOffset(1);
                            } else {
                                arena.addOffset(-1);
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
                switch (ability) {
                    case 1: {
                        // Nodes 141 and 142 are shown together on frame 77 and hidden on frame 93.
                        // Both tests are exact, so a skipped frame leaves them unchanged.
                        if (mover.getFrame() == 77) {
                            ((Node) mover.model.root.find(141)).setRenderingEnable(true);
                            ((Node) mover.model.root.find(142)).setRenderingEnable(true);
                        } else if (mover.getFrame() == 93) {
                            ((Node) mover.model.root.find(141)).setRenderingEnable(false);
                            ((Node) mover.model.root.find(142)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 2: {
                        // Nodes 141 and 142 are shown on frame 31 and hidden on frame 46.
                        if (mover.getFrame() == 31) {
                            ((Node) mover.model.root.find(141)).setRenderingEnable(true);
                            ((Node) mover.model.root.find(142)).setRenderingEnable(true);
                        } else if (mover.getFrame() == 46) {
                            ((Node) mover.model.root.find(141)).setRenderingEnable(false);
                            ((Node) mover.model.root.find(142)).setRenderingEnable(false);
                        }
                        break;
                    }
                    case 3: {
                        if (mover.getFrame() == 55) {
                            // The pair passed here is mover with allies[1] and allies[2], not with
                            // the chosen targets.
                            battleController.notifyPair(mover, allies[1], allies[2]);
                        }
                        if (mover.getFrame() >= 55) {
                            battleController.notifyEvent((byte) 17);
                        }
                        break;
                    }
                }
                break;
            }
            // StageId 24 has cues only for abilities 0 and 2. Ability 2 also adds the ±1 parity
            // shake from frame 32 on.
            case 24: {
                switch (ability) {

                    case 0: {
                        if (mover.getFrame() == 10) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 10) {
                            battleController.notifyEvent((byte) 18);
                        }
                        break;
                    }
                    case 2: {
                        if (mover.getFrame() == 32) {
                            battleController.notifyUnit(mover);
                        }
                        if (mover.getFrame() >= 32) {
                            battleController.notifyEvent((byte) 13);
                            if (mover.getFrame() % 2 == 1) {
                                arena.addOffset(1);
                            } else {
                                arena.addOffset(-1);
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
