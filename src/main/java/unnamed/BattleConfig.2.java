/*
 * Runs a turn-based battle screen as a phase machine: setPhase(byte) switches on a phase number,
 * rearranges the shared widgets, 3D markers and unit models for that phase, and stores the number
 * in phase only at the end. By what each case does, 1 moves to the next unit, 2 opens the command
 * menu, 3 and 4 fill the four-row list with skills or items, 5 places the target marker, 6 starts
 * the chosen action, and 7 to 11 build the victory, defeat, flee, boss-gold and shop screens.
 * Fields such as skillSlot, actionIndex, targets and roundState are written in earlier phases and
 * read in later ones. activeUnit has to be set before phases 2, 3, 5 and 6.
 */
package unnamed;

import java.util.Vector;

public final class BattleConfig extends ScreenBase implements Tickable {

    /**
     * UI tree that every phase reaches into by widget name ("battle", "choiceskill", "gamewin",
     * "gamelose", "msggold") and control name ("st" plus an index).
     */
    private UiManager scene;
    public GameScreen2 game;
    public boolean loaded = false;
    /**
     * Units taking part in turn order; only the first unitCount entries are read.
     */
    public BattleCharacter[] units;
    public byte unitCount = 0;
    // 轮到行动的单位序号，循环于 0..unitCount-1
    private byte currentSide;
    // 当前阶段，由 setPhase 记录
    public byte phase;
    public CameraController battleField;
    private BattleCharacter activeUnit;
    /**
     * BattleCharacter candidates, cleared and refilled by collectCandidates each time phase 5
     * runs; phase 6 may replace its contents with a single interceptor.
     */
    private Vector targets;
    /**
     * Read by phase 5: 1 takes actionState as the target index, 0 preselects the target whose
     * stageId matches the acting unit; setTurnMode writes it.
     */
    private byte targetMode;
    /**
     * Index into targets of the highlighted target; setTurnMode resets it to 0, and phase 5 keeps
     * the old value when neither targetMode rule applies.
     */
    private byte roundState;
    private byte actionState;
    private boolean buyMode;
    /**
     * Chosen skill row, 0 to 3, or -1 when no skill is chosen; phase 6 branches on it to decide
     * between a skill animation and the generic action state.
     */
    private byte skillSlot;
    /**
     * Index of the item shown in the top list row, so row i shows item firstIndex + i.
     */
    private int firstIndex;
    /**
     * Selected item index, -1 when none; reset in phase 2 and set to 0 by phase 4 only when there
     * is at least one item.
     */
    private int actionIndex;
    /**
     * Item count captured in phase 2 and used by phase 4 to blank rows past the end of the list.
     */
    private int itemCount;
    private byte cursor;
    /**
     * Gold needed for the instant boss kill, recomputed from enemy stat 0 every time phase 10
     * runs.
     */
    private int bossCost = 0;
    /**
     * Column of pathOffsets used for the acting unit's position in phase 6; it must stay within 0
     * to 2, the length of each row.
     */
    private byte frameIndex = 1;
    /**
     * Reused for the highlighted item; phase 4 calls setIndex on it when it already exists instead
     * of creating a new entry each time.
     */
    private ItemEntry activeSkill;
    public SceneModel defeatCamera;
    /**
     * Besides its own use, phase 6 treats it as a slot occupancy table while scattering enemies:
     * an entry counts as taken while it is nonzero.
     */
    public short[] cooldowns;
    private int cityId;
    // 是否为BOSS战
    public boolean bossMode = false;
    /**
     * Set by phase 9: true when the flee succeeds, false when a boss fight blocks it.
     */
    private boolean ended = false;
    private byte stage = 0;
    private int timeLimit = 12000;
    private int elapsed = 0;
    private int lastTick;
    private int combo = 0;
    private int holdThreshold = 2;
    private boolean finished = false;
    private boolean bonusWon = false;
    /**
     * Position triples passed to setSkin in phase 6; row 0 is used for player-side units and
     * interceptors, row 1 for other units, with frameIndex picking the column.
     */
    private static final float[][][] pathOffsets = {{{4.0F, 0f, 8.0F},
        {-4.0F, 0f, 8.0F}, {-12.0F, 0f, 8.0F}}, {{1f, 0f, 0f}, {-4.0F, 0f, 0f},
        {-9.0F, 0f, 0f}}};
    /**
     * Pairs of {party id, counter}; phase 7 increments the counter of every pair whose id equals
     * the first party member. Being static, the counts survive across battle instances.
     */
    public static int[][] defaultUnits = {{10, 0}, {13, 0}, {16, 0}, {18, 0},
        {19, 0}, {24, 0}};
    /**
     * Same {id, counter} layout as defaultUnits and updated the same way on victory.
     */
    public static int[][] animTable = {{53, 0}, {56, 0}, {59, 0}, {62, 0},
        {64, 0}};
    private BattleCharacter[] enemies;
    /**
     * Target markers; most phases hide all of them first so a stale marker from an earlier phase
     * never stays on screen, and phase 5 shows only element 0.
     */
    public static SceneModel[] biaoSprites;
    /**
     * Indexed by a unit's targetId; a targetId of -1 means the unit has no shadow sprite.
     */
    public static SceneModel[] shadowSprites;
    public static Formation battleController;
    private Unit pendingAttack;
    /**
     * Index into GameScreen3.itemGuideTable for an extra victory reward, or -1 for none.
     */
    private int bonusIndex = -1;
    private int gridX;
    private int offsetX;
    private int offsetY;
    /**
     * Rows of {type, table index, flag} read by phase 7 when selectAttack fails; type 1 reads
     * statTable[1], any other type reads statTable[0], and flag 0 selects the alternate text
     * colour.
     */
    private int[][] gridLayout;
    /**
     * Shown as "+expGain" on the first victory row.
     */
    private int expGain;

    /**
     * Unknown phase values hit the default branch and return before phase is assigned, so the
     * recorded phase stays unchanged; phase 0 changes nothing but is still recorded.
     */
    public final void setPhase(byte phase) {
        switch (phase) {
            case 0:
                break;
            case 1:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // Advances the turn with wraparound, e.g. with unitCount 4, side 3 becomes 4,
                // which is not below 4, so it resets to 0.
                currentSide = (byte) (currentSide + 1);
                if (currentSide >= unitCount)
                    currentSide = (byte) 0;
                // Hides the turn marker on the player panel at st(7 + battlePosition), the same
                // control phase 2 shows.
                if ((activeUnit != null) && (activeUnit.kind == 0)) {
                    ((Widget) scene.getWidget("battle")
                            .getControl("st"
                                    + (7 + activeUnit.battlePosition))
                            .getChild(0).getControl("st1")).visible = false;
                }
                // setPhase never assigns activeUnit, so it has to be set again before any phase
                // that reads activeUnit.kind, or those phases throw.
                activeUnit = null;
                break;
            case 2:
                // Clears every choice from the previous turn so phase 6 cannot replay a stale
                // skill or item.
                skillSlot = -1;
                actionIndex = -1;
                firstIndex = -1;
                buyMode = false;
                combo = holdThreshold;
                // Snapshot of the item count; phase 4 compares row indices against this value
                // rather than the live Vector size.
                itemCount = Hero.messages
                        .size();
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // Player units (kind 0) get the command UI; other kinds only get the reset above.
                if ((activeUnit.kind == 0)) {
                    updateRoundDisplay();
                    ((Widget) scene.getWidget("battle").getControl("st15"))
                            .visible = true;
                    ((Widget) scene.getWidget("battle")
                            .getControl("st"
                                    + (7 + activeUnit.battlePosition))
                            .getChild(0).getControl("st1")).visible = true;
                    scene.setWidgetVisible("round", true);
                    // Keeps the acting hero and heroes with variant 6 or more at full opacity and
                    // dims the other heroes to 0.2; phase 6 restores all four to 1.0.
                    for (int g = 0; g < 4; g++) {
                        if ((GameScreen2.heroes[g].stageId == activeUnit.stageId)
                                || (GameScreen2.heroes[g].variant >= 6)) {
                            GameScreen2.heroes[g].model.mesh.setAlphaFactor(1.0F);
                        } else {
                            GameScreen2.heroes[g].model.mesh.setAlphaFactor(0.2F);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // The cursor always starts on the first skill row, so the loop highlights row 0 by
                // showing st3 and st6 and hiding st2.
                skillSlot = (byte) 0;
                for (int i = 0; i < 4; i++) {
                    LayerItem layer = scene.getWidget("choiceskill")
                            .getControl("st" + (7 + i)).getChild(0);
                    ((Widget) layer.getControl("st7")).visible = false;
                    if (skillSlot == i) {
                        ((Widget) layer.getControl("st2")).visible = false;
                        ((Widget) layer.getControl("st3")).visible = true;
                        ((Widget) layer.getControl("st6")).visible = true;
                    } else {
                        ((Widget) layer.getControl("st3")).visible = false;
                        ((Widget) layer.getControl("st2")).visible = true;
                        ((Widget) layer.getControl("st6")).visible = false;
                    }
                    // A slot with skill id -1 is empty: no icon and getItemText(0) as its label.
                    if (activeUnit.getSkillId(i) != -1) {
                        // The label colour switches between two values depending on whether
                        // isSkillUsable accepts the skill with 100 as its third argument.
                        if (!isSkillUsable(activeUnit, i, 100)) {
                            layer.getControl("st5").textColor = 10592930;
                        } else {
                            layer.getControl("st5").textColor = 255;
                        }
                        layer.getControl("st4").setImage(activeUnit
                                .getSkillField(activeUnit.getSkillId(i), (byte) 15));
                        layer.getControl("st5").setText(activeUnit.describeSkill(activeUnit.getSkillId(i)));
                    } else {
                        layer.getControl("st4").setImage((short) -1);
                        layer.getControl("st5").setText(getItemText(0));
                    }
                }
                scene.setWidgetVisible("choiceskill", true);
                // Describes the skill in slot 0, matching the cursor position set above.
                setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                break;
            case 4:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // With items, the list opens scrolled to the top with item 0 selected; with none,
                // every row is blanked and actionIndex stays -1.
                if (Hero.messages.size() > 0) {
                    actionIndex = 0;
                    firstIndex = 0;
                    if (activeSkill == null) {
                        activeSkill = new ItemEntry(((ItemEntry) Hero.messages
                                .elementAt(actionIndex)).index);
                    } else {
                        activeSkill.setIndex(((ItemEntry) Hero.messages
                                .elementAt(actionIndex)).index);
                    }
                    for (int i = 0; i < 4; i++) {
                        LayerItem layer = scene.getWidget(
                                "choiceskill").getControl("st" + (7 + i))
                                .getChild(0);
                        ((Widget) layer.getControl("st7")).visible = false;
                        // Highlights the row whose offset from the top of the window equals the
                        // selected index; with both at 0 that is row 0.
                        if (actionIndex - firstIndex == i) {
                            ((Widget) layer.getControl("st2")).visible = false;
                            ((Widget) layer.getControl("st3")).visible = true;
                            ((Widget) layer.getControl("st6")).visible = true;
                        } else {
                            ((Widget) layer.getControl("st3")).visible = false;
                            ((Widget) layer.getControl("st2")).visible = true;
                            ((Widget) layer.getControl("st6")).visible = false;
                        }
                        // Rows past the list end are blanked, e.g. with itemCount 2 rows 2 and 3
                        // show no icon and getItemText(0).
                        int value = firstIndex + i;
                        if (value < itemCount) {
                            ItemEntry item = (ItemEntry) Hero.messages
                                    .elementAt(value);
                            layer.getControl("st4").setImage(
                                    item.getStat((byte) 10));
                            // Colour depends on hasUsableUnit, given the item's stat 2.
                            if (!hasUsableUnit(item.getStat((byte) 2))) {
                                layer.getControl("st5").textColor = 10592930;
                            } else {
                                layer.getControl("st5").textColor = 255;
                            }
                            // Label is the item name followed by "x" and the count that
                            // GameScreen2.tileCounts holds at the item's index.
                            layer
                                    .getControl("st5")
                                    .setText(
                                            item.getName()
                                                    + "x"
                                                    + GameScreen2.tileCounts[item.index]);
                        } else {
                            layer.getControl("st4").setImage((short) -1);
                            layer.getControl("st5").setText(getItemText(0));
                        }
                    }
                    scene.setWidgetVisible("choiceskill", true);
                    setStatusText(activeSkill.getName() + ":"
                            + activeSkill.getDescription());
                } else {
                    // Every row is fully reset to its unhighlighted state so nothing from an
                    // earlier list stays visible.
                    for (int i = 0; i < 4; i++) {
                        scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st4").setImage((short) -1);
                        scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st5").setText(getItemText(0));
                        ((Widget) scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st3")).visible = false;
                        ((Widget) scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st2")).visible = true;
                        ((Widget) scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st6")).visible = false;
                        ((Widget) scene.getWidget("choiceskill")
                                .getControl("st" + (7 + i)).getChild(0)
                                .getControl("st7")).visible = false;
                    }
                    scene.setWidgetVisible("choiceskill", true);
                    setStatusText("没有道具");
                }
                break;
            case 5:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // Rebuilds candidates from scratch so targets from an earlier selection never
                // carry over.
                targets.removeAllElements();
                collectCandidates();
                if (activeUnit.kind == 0) {
                    // targetMode 1 accepts actionState only when it is a valid index; targetMode 0
                    // picks the last target in the list whose stageId equals the actor's, because
                    // the loop does not stop at the first match.
                    if ((targetMode == 1)
                            && (actionState < targets.size())) {
                        roundState = actionState;
                    } else if (targetMode == 0) {
                        for (byte i = 0; i < targets.size(); i++) {
                            if (((BattleCharacter) targets
                                    .elementAt(i)).stageId == activeUnit.stageId) {
                                roundState = i;
                            }
                        }
                    }
                    // targets must hold at least roundState + 1 entries here, otherwise elementAt
                    // throws.
                    Vector3 av = ((BattleCharacter) targets
                            .elementAt(roundState)).model.position;
                    // Places the marker above the target by adding the target's offsetX to the y
                    // coordinate.
                    biaoSprites[0].position.set(av.x, av.y
                            + ((BattleCharacter) targets
                            .elementAt(roundState)).offsetX, av.z);
                    biaoSprites[0].active = true;
                    biaoSprites[0].applyPosition();
                    BattleCharacter t = (BattleCharacter) targets
                            .elementAt(roundState);
                    // Status reads as the target's name and current over base stat 0, e.g.
                    // "(35/120)", with ", " and the status text appended when getStatusText is not
                    // null.
                    String status = t.getStatusText();
                    if (status == null) {
                        setStatusText(getItemText(t.baseValue) + "("
                                + t.getCurrentStat((byte) 0) + "/"
                                + t.getBaseStat((byte) 0) + ")");
                    } else {
                        setStatusText(getItemText(t.baseValue) + "("
                                + t.getCurrentStat((byte) 0) + "/"
                                + t.getBaseStat((byte) 0) + ")," + status);
                    }
                }
                break;
            case 6:
                // Undoes the dimming from phase 2 before the action plays.
                for (int i = 0; i < 4; i++) {
                    GameScreen2.heroes[i].model.mesh.setAlphaFactor(1.0F);
                }
                if (activeUnit.kind == 0) {
                    // With the starting frameIndex of 1 this gives {-4, 0, 8} for player units and
                    // {-4, 0, 0} for others.
                    activeUnit.setSkin(new Vector3(pathOffsets[0][frameIndex]));
                } else if (canPerform(activeUnit, (int) skillSlot)) {
                    activeUnit.setSkin(new Vector3(
                            pathOffsets[1][frameIndex]));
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
                            randomInt(100))) {
                        targets.removeAllElements();
                        targets.addElement(findUnit((short) 4));
                        findUnit((short) 4).setSkin(
                                new Vector3(pathOffsets[0][frameIndex]));
                        // Assigns the model's Vector3 object itself, so the shadow sprite and the
                        // unit share one position instance.
                        shadowSprites[findUnit((short) 4).targetId].position
                                = (findUnit((short) 4)).model.position;
                        shadowSprites[findUnit((short) 4).targetId]
                                .applyPosition();
                        bonusWon = true;
                    }
                }
                if (activeUnit.targetId != -1) {
                    shadowSprites[activeUnit.targetId].position
                            = activeUnit.model.position;
                    shadowSprites[activeUnit.targetId].applyPosition();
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
                                units[i].model.mesh.setRenderingEnable(false);
                            }
                            if (units[i].targetId != -1) {
                                shadowSprites[units[i].targetId].active = false;
                            }
                        }
                        ((Widget) scene.getWidget("battle").getControl("st0")).visible = false;
                        ((Widget) scene.getWidget("battle").getControl("st1")).visible = false;
                        // Skill slot 3 alone marks the shared battleController as transitioning.
                        if (skillSlot == 3) {
                            battleController.transitioning = true;
                        }
                    } else {
                        // Units with stageId 16, 62 or 69 use a remapped state for slots 0 to 2: 0
                        // plays 6, 1 plays 4, 2 plays 7. Any other slot, and every other unit,
                        // plays 4 + slot, so slot 3 gives 7.
                        if ((activeUnit.stageId == 16)
                                || (activeUnit.stageId == 62)
                                || (activeUnit.stageId == 69)) {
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
                                ((Widget) scene.getWidget("battle").getControl(
                                        ("ba" + (3 + enemies[i].battlePosition))))
                                        .visible = true;
                                enemies[i].model.active = true;
                                enemies[i].refreshModel();
                            }
                        } else if (activeUnit
                                .getSkillId(skillSlot) == 106) {
                            this.placeUnit(enemies[1], (byte) -10);
                            ((Widget) scene.getWidget("battle").getControl(
                                    ("ba" + (3 + enemies[1].battlePosition))))
                                    .visible = true;
                            enemies[1].model.active = true;
                            // Clears the table so every slot starts free before the scatter.
                            for (int i = 0; i < cooldowns.length; i++) {
                                cooldowns[i] = 0;
                            }
                            // 为每个敌人随机分配一个未被占用的站位
                            for (int i = 0; i < enemies.length; i++) {
                                // Rolls random slots until it finds a free one, so enemies.length
                                // must not exceed cooldowns.length or the retry loop can never
                                // end.
                                do {
                                    enemies[i].variant = (byte) randomInt(cooldowns.length);
                                } while (cooldowns[enemies[i].variant] != 0);
                                cooldowns[enemies[i].variant] = enemies[i]
                                        .getSpriteId();
                                enemies[i].model.position
                                        .set(slotOffsets[enemies[i].variant]);
                                enemies[i]
                                        .model.refresh();
                                enemies[i].model.mesh.setAlphaFactor(0.5F);
                            }
                            // Hides the shadow of enemy 0 after the scatter.
                            shadowSprites[enemies[0].targetId].active = false;
                        }
                    }
                } else if (actionIndex != -1) {
                    activeUnit.setActionState((byte) 3, (byte) 1,
                            (byte) 0, true);
                } else {
                    activeUnit.setActionState((byte) 3, (byte) 1,
                            (byte) 0, true);
                }
                // In buy mode the shared controller is configured around the actor with offsets
                // (-4, 0, -12).
                if (buyMode) {
                    battleController.configure(activeUnit, -4.0F, 0.0F,
                            -12.0F);
                }
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                break;
            case 7:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                stage = 0;
                // Both static tables are bumped for the first party member only, once per victory.
                for (int i = 0; i < defaultUnits.length; i++) {
                    if ((defaultUnits[i][0] == (game.world2.party[0]))) {
                        defaultUnits[i][1]++;
                    }
                }
                for (int i = 0; i < animTable.length; i++) {
                    if (animTable[i][0] == (game.world2.party[0])) {
                        animTable[i][1]++;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    LayerItem layer = scene.getWidget("gamewin")
                            .getControl("st" + (4 + i)).getChild(0);
                    ((Widget) layer.getControl("st3")).visible = false;
                    ((Widget) layer.getControl("st6")).visible = false;
                    ((Widget) layer.getControl("st7")).visible = false;
                }
                // Every party member gets countBonus before computePower runs.
                for (int i = 0; i < game.world2.party.length; i++) {
                    Hero.countBonus(game.world2.party[i]);
                }
                computePower();
                if (selectAttack()) {
                    scene.getWidget("gamewin").getControl("st5").getChild(0)
                            .getControl("st4").setImage(pendingAttack.getStat((byte) 15));
                    // Colour tiers: kind 0 gets its own colour, otherwise stat 4 decides, e.g. 15
                    // falls in the first tier, 30 in the second and 45 in the last.
                    if (pendingAttack.kind == 0) {
                        scene.getWidget("gamewin").getControl("st5").getChild(0)
                                .getControl("st5").textColor = 1322596;
                    } else if (pendingAttack.getStat((byte) 4) <= 20) {
                        scene.getWidget("gamewin").getControl("st5").getChild(0)
                                .getControl("st5").textColor = 27655;
                    } else if (pendingAttack.getStat((byte) 4) <= 40) {
                        scene.getWidget("gamewin").getControl("st5").getChild(0)
                                .getControl("st5").textColor = 148177;
                    } else {
                        scene.getWidget("gamewin").getControl("st5").getChild(0)
                                .getControl("st5").textColor = 5702063;
                    }
                    scene.getWidget("gamewin").getControl("st5").getChild(0).getControl("st5")
                            .setText(pendingAttack.getTitle());
                    // The second reward row shows the bonus entry's first column with image 273,
                    // or is blanked when bonusIndex is -1.
                    if (bonusIndex >= 0) {
                        scene.getWidget("gamewin").getControl("st6").getChild(0)
                                .getControl("st4").setImage((short) 273);
                        scene.getWidget("gamewin").getControl("st6").getChild(0).getControl("st5").textColor = 5702063;
                        scene.getWidget("gamewin").getControl("st6").getChild(0).getControl("st5").setText(GameScreen3.itemGuideTable[bonusIndex][0]);
                    } else {
                        scene.getWidget("gamewin").getControl("st6").getChild(0)
                                .getControl("st4").setImage((short) -1);
                        scene.getWidget("gamewin").getControl("st6").getChild(0)
                                .getControl("st5").setText("");
                    }
                } else {
                    // When selectAttack fails, spawnEnemies runs first and then gridLayout fills
                    // rows st5 and st6; when gridLayout has fewer than two rows, the missing rows
                    // are blanked.
                    spawnEnemies();
                    for (int i = 0; i < 2; i++) {
                        LayerItem layer = scene.getWidget("gamewin")
                                .getControl("st" + (5 + i)).getChild(0);
                        if (i < gridLayout.length) {
                            if (gridLayout[i][0] == 1) {
                                layer.getControl("st5").textColor = 1322596;
                                layer.getControl("st4").setImage(
                                        statTable[1][gridLayout[i][1]][10]);
                                layer.getControl("st5").setText(
                                        getItemText(statTable[1][gridLayout[i][1]][1]));
                            } else {
                                layer.getControl("st4").setImage(
                                        statTable[0][gridLayout[i][1]][15]);
                                if (gridLayout[i][2] == 0) {
                                    layer.getControl("st5").textColor = 5702063;
                                } else {
                                    layer.getControl("st5").textColor = 148177;
                                }
                                layer.getControl("st5").setText(
                                        getItemText(statTable[0][gridLayout[i][1]][1]));
                            }
                        } else {
                            layer.getControl("st4").setImage((short) -1);
                            layer.getControl("st5").setText("");
                        }
                    }
                }
                // The experience row is written on both branches, after the reward rows.
                scene.getWidget("gamewin").getControl("st4").getChild(0).getControl("st4")
                        .setImage((short) 53);
                scene.getWidget("gamewin").getControl("st4").getChild(0).getControl("st4")
                        .setPosition((short) 86, (short) 75);
                scene.getWidget("gamewin").getControl("st4").getChild(0).getControl("st5")
                        .setText("+" + expGain);
                // This text is built from cityId.
                scene.getWidget("gamewin").getControl("st7")
                        .setText("获得" + cityId + "点经验");
                break;
            case 8:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                // Switches the camera to mode 4 anchored on defeatCamera before the lose panel
                // appears.
                battleField.setMode((byte) 4);
                battleField.anchor = defeatCamera;
                battleField.configure(30, 15, 20, 5.0F, -25.0F, 25);
                setStatusText("战斗失败");
                scene.getWidget("gamelose").getControl("st0")
                        .setImage((short) 112);
                scene.setWidgetVisible("gamelose", true);
                break;
            case 9:
                for (int i = 0; i < biaoSprites.length; i++) {
                    biaoSprites[i].active = false;
                }
                stage = 0;
                // Fleeing fails only in a boss fight at a difficulty other than 3; the lose panel
                // is then shown, but ended stays false.
                if (bossMode && (game.world2.difficulty != 3)) {
                    setStatusText("前面是BOSS，逃不掉啦！");
                    scene.getWidget("gamelose").getControl("st0")
                            .setImage((short) 79);
                    scene.setWidgetVisible("gamelose", true);
                    ended = false;
                } else {
                    setStatusText("灰溜溜的跑掉了！");
                    ended = true;
                }
                break;
            case 10:
                scene.setWidgetVisible("msggold", true);
                // bossCost starts at 0, so with no enemies, or only enemies below 20 of stat 0, it
                // stays 0.
                bossCost = 0;
                for (int i = 0; i < (enemies).length; i++) {
                    // Integer division traced: enemies with 100 and 150 give 100 / 20 = 5 > 0, so
                    // 6, then 150 / 20 = 7 > 6, so 8.
                    if (((enemies[i]).getCurrentStat((byte) 0) / 20) > bossCost) {
                        bossCost = (enemies[i]).getCurrentStat((byte) 0) / 20 + 1;
                    }
                }
                scene.getWidget("msggold").getControl("ta0")
                        .setText("秒杀BOSS需要投掷" + bossCost + "金币");
                scene.getWidget("msggold").getControl("st2").textColor = 16711680;
                scene.getWidget("msggold").getControl("st2")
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
    public final void setTurnMode(byte mode) {
        roundState = 0;
        this.targetMode = mode;
    }
}
