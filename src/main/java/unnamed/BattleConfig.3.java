/*
 * Runs a turn-based battle as a per-tick state machine driven by the byte field phase. stepBattle
 * is called once per tick with the elapsed time, and it moves through twelve phases. In phase 1
 * every unit's gauge fills until one unit acts. In phases 2 to 5 a command, skill, item and target
 * are chosen, by menu keys for player units (kind 0) or by random rolls for enemies (kind 1).
 * Phase 6 plays and resolves the action, and phases 7 to 10 handle victory, defeat, fleeing and
 * gold tosses. Every phase shares activeUnit, skillSlot and the named widgets of scene, and every
 * tick ends by updating each unit's view, the SMS state and battleField.
 */
package unnamed;

/**
 * isPressed, isReleased, active and cameraKeyframes are not declared in this class, so they come
 * from InputController or GameTables; every phase reads input through those key-mask calls.
 */
public final class BattleConfig extends InputController implements GameTables {
    /**
     * Every widget in the battle screen is looked up through this manager by name, such as
     * "battle", "choiceskill", "msggold", "smspoint" and "gamewin".
     */
    private UiManager scene;

    /**
     * Supplies the four heroes, the floating-number display and the SMS purchase state read in
     * phases 8 and 10.
     */
    public GameScreen2 game;

    /**
     * Set to true the first time a stage-19 or stage-68 unit's periodic effect applies state 19,
     * and never cleared in this method.
     */
    public boolean loaded = false;

    /**
     * Only indices below unitCount are visited, both in the phase-1 gauge loop and in the
     * end-of-tick view update.
     */
    public BattleCharacter[] units;

    public byte unitCount = 0;

    /**
     * Index into units during the phase-1 scan; when a unit gets a turn, the loop breaks and
     * leaves the index on that unit.
     */
    private byte currentSide;

    /**
     * Selects the branch of stepBattle run on each tick and is changed only through setPhase in
     * the code shown.
     */
    public byte phase;

    /**
     * Supplies the intro-finished flag, the heightOffset value that times skill playback, and
     * camera attachment and shake offsets; update2 is called on it at the end of every tick.
     */
    public CameraController battleField;

    /**
     * The unit whose turn is being handled from phase 2 through phase 6; it is assigned on every
     * pass of the phase-1 loop.
     */
    private BattleCharacter activeUnit;

    /**
     * True once a gold toss is paid in phase 10, which sends phase 6 into the gold-damage branch
     * instead of normal action playback; backing out of the gold menu clears it.
     */
    private boolean buyMode;

    /**
     * Chosen skill slot from 0 to 3, or -1 for a plain action with no skill; phase 6 starts
     * animation state 4 + skillSlot from it.
     */
    private byte skillSlot;

    /**
     * First item index shown in the four-row item window; actionIndex is the selected item, so its
     * row is actionIndex - firstIndex.
     */
    private int firstIndex;

    private int actionIndex;

    private int itemCount;

    /**
     * Highlighted command in the phase-2 menu, from 0 to 5, wrapping at both ends.
     */
    private byte cursor;

    private int bossCost = 0;

    /**
     * Reused entry that is repointed with setIndex to the highlighted item; the phase-4 confirm
     * reads its target type from stat 2.
     */
    private ItemEntry activeSkill;

    /**
     * Indexed by unit variant and set to 0 whenever a unit is taken off the field by removal or
     * summon swap.
     */
    public short[] cooldowns;

    /**
     * Passed to each hero's advanceTime after victory to decide who levels up.
     */
    private int cityId;

    /**
     * Counts the heals performed by the stage-2 heal below and stops them once the count reaches
     * that skill's power; nothing here resets it.
     */
    private byte attackRange = 0;
    /**
     * Cycles 0, 1, 2, 0 on each ready tick of a stage-19 or stage-68 unit, so that unit's periodic
     * effect fires on every third such tick.
     */
    private byte moveRange = 0;
    /**
     * One flag per hero, set after victory when advanceTime reports a level-up; the upgrade
     * screens walk these flags in index order.
     */
    private boolean[] levelUpFlags = new boolean[4];

    private byte pendingLevelUps = 0;
    /**
     * Next hero index from which the level-up scan resumes; it is advanced past each shown hero.
     */
    private byte frame = 0;

    /**
     * Enables command 5 (the gold toss) in the phase-2 menu; otherwise that command only shows a
     * message.
     */
    public boolean bossMode = false;

    /**
     * Chooses the escape animation in phase 9; when false, phase 9 only waits for a confirm and
     * returns to phase 1.
     */
    private boolean ended = false;

    /**
     * Sub-step counter for the victory and flee sequences, used as the row index into
     * cameraKeyframes for steps 0 to 3.
     */
    private byte stage = 0;

    /**
     * Decremented by the tick length in phase 1 while it is positive, so it can end a little below
     * zero.
     */
    private int chargeCount = 0;

    /**
     * Starts at 12000 and counts down by the tick length in phase 1; a stage-73 unit's turn sets
     * it back to 12000.
     */
    private int timeLimit = 12000;

    private int elapsed = 0;
    /**
     * Reused vectors filled from cameraKeyframes and handed to battleField.attach at each victory
     * or flee step.
     */
    private Vector3 cameraFrom;

    private Vector3 cameraTo;

    private int lastTick;

    /**
     * Must exceed holdThreshold before the phase-2 cursor can move again, and is reset to 0 after
     * each move, which limits how fast a held key moves the cursor.
     */
    private int combo = 0;

    private int holdThreshold = 2;

    /**
     * Set to false when the phase-2 cursor moves up and to true when it moves down.
     */
    private boolean finished = false;

    public boolean autoBattle = false;

    private static final byte[][] skillTable = {{10, 7, 0, 2},
            {53, 7, 0, 2},
            {56, 7, 0, 2},
            {59, 1, 7, 4},
            {13, 1, 7, 4},
            {64, 1, 7, 4},
            {16, 1, 7},
            {62, 1, 7},
            {21, 0, 6, 8}};


    /**
     * Screen x and y for heal numbers, indexed by hero variant; the heal code only uses variants
     * below 6, matching the six rows.
     */
    public static final int[][] playerPositions = {{250, 80},
            {272, 96},
            {296, 116},
            {219, 193},
            {170, 201},
            {110, 211}};

    /**
     * Screen x and y for gold-toss damage numbers, indexed by enemy variant, with nine rows.
     */
    public static final int[][] enemyPositions = {{178, 96},
            {168, 104},
            {182, 144},
            {118, 104},
            {130, 106},
            {136, 140},
            {82, 94},
            {82, 102},
            {60, 130}};

    public static int[][] animTable = {{53, 0},
            {56, 0},
            {59, 0},
            {62, 0},
            {64, 0}};
    /**
     * In the skill-104 summon, entry 1 replaces the casting unit on the field and takes entry 0's
     * targetId.
     */
    private BattleCharacter[] defaultUnits;
    /**
     * Marker sprites tilted to pitch 25 during player target selection and hidden when a skill
     * animation starts.
     */
    public static SceneModel[] biaoSprites;
    /**
     * Indexed by a unit's targetId; after each action the sprite copies the unit's model state and
     * is resynced so it follows the model.
     */
    public static SceneModel[] shadowSprites;
    /**
     * Shared animation controller; while playing is true, phase 1 only animates it and no gauge
     * advances.
     */
    public static Formation battleController;
    /**
     * Together with kind 0, decides whether the actor's skin is restored after a normal action
     * resolves in phase 6.
     */
    private boolean canAct = false;
    /**
     * Item unit offered after victory; cancelling the full-inventory prompt removes it from
     * Unit.allUnits.
     */
    private Unit drop;
    private int gridX;
    private int offsetX;
    private int offsetY;

    /**
     * When true, the first confirm on the level-up screen shows the "msgwarm" panel instead of
     * advancing, and then clears the flag.
     */
    private boolean isDirty = false;
    /**
     * Cursor and scroll offset in the full-inventory list, which shows maxActions rows out of
     * fallCount entries.
     */
    private int fallCursor = 0;
    private int fallScroll = 0;
    private int maxActions = 3;
    private int fallCount = 0;

    // Advances the battle state machine by one tick of the given length.
    public final void stepBattle(int delta) {
        // With active false, nothing runs on this tick, not even the end-of-tick view updates.
        if (!active) {
            return;
        }
        tickState();

        // Phases: 0 intro, 1 gauges fill, 2 command menu, 3 skill list, 4 item list, 5 target
        // selection, 6 action playback, 7 victory, 8 revive offer after a loss, 9 flee, 10 gold
        // toss, 11 handled by handleInput.
        switch (phase) {
            case 0:
                // The intro ends when the field reports finished or key mask 1 is pressed;
                // setupCameraPath runs before phase 1 starts, and otherwise the prompt asks the
                // player to press 0 to skip.
                if (battleField.finished || isPressed(1)) {
                    setupCameraPath();
                    setPhase((byte) 1);
                    setStatusText("");
                } else {
                    setStatusText("按0键跳过动画");
                }
                break;
            case 1:
                // While the shared controller is playing, only its animation advances, so gauges
                // freeze during effects and unit turns cannot start.
                if (battleController.playing) {
                    battleController.animate(battleController.mode);
                    break;
                }
                currentSide = 0;
                while (currentSide < unitCount) {
                    // accumulateAction adds this tick's time and returns true when the unit's turn
                    // arrives; that unit's gauge control is pushed right by offsetX 10, and enemy
                    // gauges are named "ba" plus 3 plus their position.
                    boolean acted = units[currentSide].accumulateAction(delta);
                    activeUnit = units[currentSide];
                    if (acted) {
                        if (activeUnit.kind == 0) {
                            ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + activeUnit.battlePosition)).offsetX = 10;
                        } else {
                            ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + (3 + activeUnit.battlePosition))).offsetX = 10;
                        }
                    } else {
                        // Units with battlePosition -1 or in actionState 1 keep their gauge
                        // untouched. Otherwise the step count is 100000 * quality / current stat
                        // 4; for example, quality 50 and stat 4 of 500 give 10000 steps, and the
                        // offset shows damageAccumulator.
                        if (units[currentSide].battlePosition != -1 && units[currentSide].actionState != 1) {
                            if (units[currentSide].kind == 0) {
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + activeUnit.battlePosition)).offsetX = 0;
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + units[currentSide].battlePosition)).setSteps(100000 * units[currentSide].quality / units[currentSide].getCurrentStat((byte) 4));
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + units[currentSide].battlePosition)).offset = units[currentSide].damageAccumulator;
                            } else {
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + (3 + activeUnit.battlePosition))).offsetX = 0;
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + (3 + units[currentSide].battlePosition))).setSteps(100000 * units[currentSide].quality / units[currentSide].getCurrentStat((byte) 4));
                                ((AnimatedSprite) scene.getWidget("battle").getControl("ba" + (3 + units[currentSide].battlePosition))).offset = units[currentSide].damageAccumulator;
                            }
                        }
                    }
                    // Stage-19 and stage-68 units apply their first skill's fields 11 and 9 as a
                    // periodic effect whenever actionReady is set.
                    if (activeUnit.actionReady && (activeUnit.stageId == 19 || activeUnit.stageId == 68)) {
                        if (moveRange == 0) {
                            short skillId = activeUnit.getSkillId(0);
                            short power = activeUnit.getSkillField(skillId, (byte) 11);
                            short power2 = activeUnit.getSkillField(skillId, (byte) 9);
                            int nextState = 19;
                            // The effect id alternates: 20 follows a previous 19, and 19 follows
                            // anything else, so the sequence is 19, 20, 19, and so on.
                            if (activeUnit.actionCount == 19) {
                                nextState = 20;
                            } else if (!loaded) {
                                loaded = true;
                            }
                            activeUnit.actionCount = nextState;
                            activeUnit.applyEffect(nextState, power, power2);
                        }
                        // Advances moveRange 0 to 1 to 2 and back to 0, so the effect block above
                        // runs only when the counter is 0, on every third ready tick.
                        if (moveRange > 1) {
                            moveRange = 0;
                        } else {
                            moveRange++;
                        }
                    }
                    if (acted) {
                        // A unit that acts in any state other than 1 opens the command phase with
                        // the cursor reset; the break stops the scan, so later units do not
                        // accumulate time on this tick.
                        if (activeUnit.actionState != 1) {
                            cursor = 0;
                            setPhase((byte) 2);
                            break;
                        }
                        // Units in actionState 1 do not get a menu; handleSkillUse runs for them
                        // and the special cases below follow.
                        handleSkillUse(activeUnit);
                        // A stage-2 unit with quality of at least 47 heals the allies; the number
                        // of heals is capped by skill 79's field 11, or by 3 when equipment slot 3
                        // has base stat 12 equal to 107.
                        if (activeUnit.stageId == 2 && activeUnit.quality >= 47) {
                            short power = activeUnit.getSkillField((short) 79, (byte) 11);

                            if (activeUnit.equipments[3] != null) {
                                if (activeUnit.equipments[3].getBaseStat((byte) 12) == 107) {
                                    power = 3;
                                }
                            }

                            if(attackRange < power){
                                for (int idx = 0; idx < 4; idx++) {
                                    if (game.heroes[idx].stageId != 2) {
                                        if (game.heroes[idx].variant < 6) {
                                            // Each hero not at stage 2 and with variant below 6
                                            // gains a percentage of its base stat 0: with base
                                            // 1200 and skill 79 field 9 of 25, the heal is 1200 *
                                            // 25 / 100 = 300.
                                            int healAmount = game.heroes[idx].getBaseStat((byte) 0) * activeUnit.getSkillField((short) 79, (byte) 9) / 100;
                                            game.heroes[idx].healHp(healAmount);
                                            game.showNumber(healAmount, playerPositions[game.heroes[idx].variant][0], playerPositions[game.heroes[idx].variant][1], (byte) 1);
                                        }
                                    }
                                }
                                attackRange++;
                                // The status line shows the running count, for example "2nd soul
                                // guardian...".
                                setStatusText("第" + attackRange + "次灵魂守护...");
                            }
                        }else if(activeUnit.stageId == 71){
                            cooldowns[activeUnit.variant] = 0;
                            removeUnit(activeUnit.getSpriteId());
                            activeUnit.model.visible = false;
                            activeUnit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
                            activeUnit.healHp(activeUnit.getBaseStat((byte) 0));
                        }else if(activeUnit.stageId == 73){
                            cooldowns[activeUnit.variant] = 0;
                            removeUnit(activeUnit.getSpriteId());
                            activeUnit.model.visible = false;
                            activeUnit.setActionState((byte) 0, (byte) 1, (byte) 0, true);
                            activeUnit.healHp(activeUnit.getBaseStat((byte) 0));
                            timeLimit = 12000;
                        }
                    }
                    currentSide++;
                }
                // Both counters are only checked for being positive before the tick length is
                // subtracted, so a final tick can take them below zero.
                if (chargeCount > 0) {
                    chargeCount -= delta;
                }
                if (timeLimit > 0) {
                    timeLimit -= delta;
                }

                break;
            case 2:
                // Enemy turn: one roll is drawn and passed to isSkillUsable for each slot in
                // order, so the first slot that accepts the roll is used.
                if (activeUnit.kind == 1) {
                    int roll = randomInt(100);
                    skillSlot = 0;
                    while (skillSlot < 4) {
                        if (isSkillUsable(activeUnit, skillSlot, roll)) {
                            // Skill field 5 values 0 and 1 give turn mode 0, and values 2 and 3
                            // give mode 1; any other value leaves the turn mode as it was.
                            switch (activeUnit.getSkillField(activeUnit.getSkillId(skillSlot), (byte) 5)) {
                                case 0:
                                case 1:
                                    setTurnMode((byte) 0);
                                    break;
                                case 2:
                                case 3:
                                    setTurnMode((byte) 1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        skillSlot++;
                    }
                    // If no slot accepted the roll, skillSlot becomes -1 and turn mode 0, so the
                    // enemy makes a plain action.
                    if (skillSlot == 4) {
                        skillSlot = -1;
                        setTurnMode((byte) 0);
                    }
                    setPhase((byte) 5);
                } else if (activeUnit.kind == 0) {
                    // A player unit with effect 10 gets no menu: it uses turn mode 0 and a random
                    // pick, where picks 0 to 3 try that skill slot with a roll of 100 and fall
                    // back to -1 when it is unusable.
                    if (activeUnit.hasEffect(10)) {
                        setTurnMode((byte) 0);
                        int pick;
                        if ((pick = randomInt(5)) < 4) {
                            if (isSkillUsable(activeUnit, pick, 100)) {
                                skillSlot = (byte) pick;
                            } else {
                                skillSlot = -1;
                            }
                        }
                        scene.setWidgetVisible("round", false);
                        setPhase((byte) 5);
                    } else {
                        // Menu mode: key mask 1 released hands control to handleInput through
                        // phase 11, the confirm mask 196640 runs the highlighted command, and the
                        // masks 16400 and 32832 move the cursor.
                        updateRoundDisplay();
                        if (isReleased(1)) {
                            setPhase((byte) 11);
                        } else if (isPressed(196640)) {
                            ((Widget) scene.getWidget("battle").getControl("st15")).visible = false;
                            scene.setWidgetVisible("round", false);
                            switch (cursor) {
                                default:
                                    break;
                                case 0:
                                    // A plain attack uses turn mode 1, unlike the enemy's plain
                                    // action, which uses mode 0.
                                    setTurnMode((byte) 1);
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                    }
                                    setPhase((byte) 5);
                                    break;
                                case 1:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                    }
                                    setPhase((byte) 3);
                                    break;
                                case 2:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                    }
                                    setPhase((byte) 4);
                                    break;
                                case 3:
                                    // Defend applies effect 23 with value 1 and goes straight back
                                    // to phase 1, so this turn has no target selection or
                                    // playback.
                                    activeUnit.applyEffect(23, (short) 1, (short) 0);
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                    }
                                    setPhase((byte) 1);
                                    break;
                                case 4:
                                    for (int idx = 0; idx < 4; idx++) {
                                        game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                    }
                                    setPhase((byte) 9);
                                    break;
                                case 5:
                                    // The gold toss is only reachable in boss battles; otherwise
                                    // the hidden panels are shown again and the menu stays open
                                    // with the message that it cannot be used in this battle.
                                    if (bossMode) {
                                        for (int idx = 0; idx < 4; idx++) {
                                            game.heroes[idx].model.node.setAlphaFactor((float) 1.0);
                                        }
                                        setPhase((byte) 10);
                                        break;
                                    } else {
                                        ((Widget) scene.getWidget("battle").getControl("st15")).visible = true;
                                        scene.setWidgetVisible("round", true);
                                        setStatusText("当前战斗无法使用。");
                                        break;
                                    }
                            }
                        } else if (isPressed(16400) && combo > holdThreshold) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = 5;
                            }
                            finished = false;
                            combo = 0;
                        } else if (isPressed(32832) && combo > holdThreshold) {
                            cursor++;
                            if (cursor > 5) {
                                cursor = 0;
                            }
                            finished = true;
                            combo = 0;
                        }
                    }

                    // Shows a description of the highlighted command. The phase checks skip this
                    // text on the tick when the confirm has already moved into that command's
                    // phase, which keeps the text that phase shows.
                    switch (cursor) {
                        default:
                            break;
                        case 0:
                            if (phase != 5) {
                                setStatusText("普通攻击");
                            }
                            break;
                        case 1:
                            if (phase != 3) {
                                setStatusText("使用技能");
                            }
                            break;
                        case 2:
                            if (phase != 4) {
                                setStatusText("使用物品");
                            }
                            break;
                        case 3:
                            setStatusText("全力防御");
                            break;
                        case 4:
                            setStatusText("逃离战场");
                            break;
                        case 5:
                            if (bossMode) {
                                // In boss mode the description says each gold coin deals 20
                                // damage, which is the multiplier phase 6 applies.
                                setStatusText("钱坤一掷:用金币对敌人造成致命伤害，每一金币造成20点伤害。");
                            } else {
                                setStatusText("当前战斗无法使用。");
                            }
                            break;
                    }
                }
                break;
            case 3:
                // Skill list: the confirm mask 196640 uses the highlighted slot, 20500 and 41280
                // move the highlight, and 786432 returns to the command menu.
                if (activeUnit.kind == 0) {
                    if (isPressed(196640)) {
                        // A roll of 100 is passed, so random chance is not part of the check here.
                        if (isSkillUsable(activeUnit, skillSlot, 100)) {
                            short skillId = activeUnit.getSkillId(skillSlot);
                            // The turn-mode mapping is reversed compared with the enemy AI: field
                            // 5 values 0 and 1 give mode 1, and values 2 and 3 give mode 0.
                            switch (activeUnit.getSkillField(skillId, (byte) 5)) {
                                case 0:
                                case 1:
                                    setTurnMode((byte) 1);
                                    break;
                                case 2:
                                case 3:
                                    setTurnMode((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            scene.setWidgetVisible("choiceskill", false);
                            setStatusText("");
                            setPhase((byte) 5);
                            break;
                        }

                        short skillId = activeUnit.getSkillId(skillSlot);
                        // An unusable skill gets a reason. If current stat 1 is below skill field
                        // 4 reduced by stat 8 percent, the message says there is not enough inner
                        // power; for example, cost 40 with stat 8 of 25 needs 40 * 75 / 100 = 30.
                        // Otherwise it just says the skill cannot be used.
                        if (activeUnit.getCurrentStat((byte) 1) < activeUnit.getSkillField(skillId, (byte) 4) * (100 - activeUnit.getCurrentStat((byte) 8)) / 100) {
                            setStatusText("内力不足，无法使用" + activeUnit.describeSkill(skillId) + "。");

                        } else {
                            setStatusText("不能使用" + activeUnit.describeSkill(skillId) + "。");
                        }
                    } else if (isPressed(20500)) {
                        // Steps back with wrap-around and skips slots whose skill id is -1; the
                        // loop ends only if at least one of the four slots holds a skill.
                        do {
                            skillSlot--;
                            if (skillSlot < 0) {
                                skillSlot = 3;
                            }
                        } while (activeUnit.getSkillId(skillSlot) == -1);
                        // Rows st7 to st10 each show one slot; the selected row shows st3 and st6
                        // and hides st2, and the other rows do the reverse.
                        for (int idx = 0; idx < 4; idx++) {
                            LayerItem item = scene.getWidget("choiceskill").getControl("st" + (7 + idx)).getChild(0);
                            if (skillSlot == idx) {
                                ((Widget) item.getControl("st2")).visible = false;
                                ((Widget) item.getControl("st3")).visible = true;
                                ((Widget) item.getControl("st6")).visible = true;
                            } else {
                                ((Widget) item.getControl("st3")).visible = false;
                                ((Widget) item.getControl("st2")).visible = true;
                                ((Widget) item.getControl("st6")).visible = false;
                            }
                        }
                        setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                    } else if (isPressed(41280)) {
                        // Same wrap-and-skip walk as above, going forward.
                        do {
                            skillSlot++;
                            if (skillSlot > 3) {
                                skillSlot = 0;
                            }
                        } while (activeUnit.getSkillId(skillSlot) == -1);
                        for (int idx = 0; idx < 4; idx++) {
                            LayerItem item = scene.getWidget("choiceskill").getControl("st" + (7 + idx)).getChild(0);
                            if (skillSlot == idx) {
                                ((Widget) item.getControl("st2")).visible = false;
                                ((Widget) item.getControl("st3")).visible = true;
                                ((Widget) item.getControl("st6")).visible = true;
                            } else {
                                ((Widget) item.getControl("st3")).visible = false;
                                ((Widget) item.getControl("st2")).visible = true;
                                ((Widget) item.getControl("st6")).visible = false;
                            }
                        }
                        setStatusText(activeUnit.describeSkillEffect(activeUnit.getSkillId(skillSlot)));
                    } else if (isPressed(786432)) {
                        setPhase((byte) 2);
                        scene.setWidgetVisible("choiceskill", false);
                    }
                }
                break;
            case 4:
                if (activeUnit.kind == 0) {
                    // Each negated test makes the confirm, up (4100) and down (8448) keys count
                    // only when itemCount is above zero; with an empty list only the back key
                    // (786432) responds.
                    if (!isPressed(196640) || itemCount == 0) {
                        if (!isPressed(4100) || itemCount == 0) {
                            if (!isPressed(8448) || itemCount == 0) {
                                if (isPressed(786432)) {
                                    scene.setWidgetVisible("choiceskill", false);
                                    setStatusText("");
                                    setPhase((byte) 2);
                                }
                            } else {
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st3")).visible = false;
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st2")).visible = true;
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st6")).visible = false;
                                // Moving down past the last item wraps to the first and scrolls
                                // the window back to the top.
                                if (actionIndex >= itemCount - 1) {
                                    actionIndex = 0;
                                    firstIndex = 0;
                                } else {
                                    actionIndex++;
                                    // Scrolls once the selection would fall below the fourth row:
                                    // with six items, firstIndex 0 and selection 3, moving down
                                    // gives selection 4, 4 - 0 >= 4 and 0 + 4 < 6, so firstIndex
                                    // becomes 1 and the selection sits on row 3.
                                    if (actionIndex - firstIndex >= 4 && firstIndex + 4 < itemCount) {
                                        firstIndex++;
                                    }
                                }
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st3")).visible = true;
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st2")).visible = false;
                                ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st6")).visible = true;
                                // Redraws the four visible rows from Hero.messages starting at
                                // firstIndex; rows past the end get image -1 and blankLabel(0).
                                for (int idx = 0; idx < 4; idx++) {
                                    LayerItem item = scene.getWidget("choiceskill").getControl("st" + (7 + idx)).getChild(0);
                                    if (firstIndex + idx < itemCount) {
                                        ItemEntry entry = (ItemEntry) Hero.messages.elementAt(firstIndex + idx);
                                        // Items whose target type (stat 2) has no usable unit get
                                        // text color 10592930 instead of 255.
                                        if (!hasUsableUnit(entry.getStat((byte) 2))) {
                                            item.getControl("st5").textColor = 10592930;
                                        } else {
                                            item.getControl("st5").textColor = 255;
                                        }
                                        item.getControl("st4").setImage(entry.getStat((byte) 10));
                                        // The label is the item name followed by "x" and its count
                                        // from GameScreen2.tileCounts at the item's index.
                                        item.getControl("st5").setText(entry.getName() + "x" + GameScreen2.tileCounts[entry.index]);
                                    } else {
                                        item.getControl("st4").setImage((short) -1);
                                        item.getControl("st5").setText(blankLabel(0));
                                    }
                                }
                                // Points activeSkill at the selected item so that the confirm
                                // branch and the status line read that item's data.
                                activeSkill.setIndex(((ItemEntry) Hero.messages.elementAt(actionIndex)).index);
                                setStatusText(activeSkill.getName() + ":" + activeSkill.getDescription());
                            }
                        } else {
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st3")).visible = false;
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st2")).visible = true;
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st6")).visible = false;
                            // Moving up within the list scrolls the window up when the selection
                            // goes above its first row.
                            if (actionIndex > 0) {
                                actionIndex--;
                                if (actionIndex < firstIndex && firstIndex > 0) {
                                    firstIndex--;
                                }
                            } else {
                                // Moving up from the first item wraps to the last: with six items
                                // the selection becomes 5 and firstIndex becomes 2, so the
                                // selection is on the last row.
                                actionIndex = itemCount - 1;
                                if (itemCount > 4) {
                                    firstIndex = itemCount - 4;
                                }
                            }
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st3")).visible = true;
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st2")).visible = false;
                            ((Widget) scene.getWidget("choiceskill").getControl("st" + (7 + actionIndex - firstIndex)).getChild(0).getControl("st6")).visible = true;
                            for (int idx = 0; idx < 4; idx++) {
                                LayerItem item = scene.getWidget("choiceskill").getControl("st" + (7 + idx)).getChild(0);
                                if (firstIndex + idx < itemCount) {
                                    ItemEntry entry = (ItemEntry) Hero.messages.elementAt(firstIndex + idx);
                                    if (!hasUsableUnit(entry.getStat((byte) 2))) {
                                        item.getControl("st5").textColor = 10592930;
                                    } else {
                                        item.getControl("st5").textColor = 255;
                                    }
                                    item.getControl("st4").setImage(entry.getStat((byte) 10));
                                    item.getControl("st5").setText(entry.getName() + "x" + GameScreen2.tileCounts[entry.index]);
                                } else {
                                    item.getControl("st4").setImage((short) -1);
                                    item.getControl("st5").setText(blankLabel(0));
                                }
                            }
                            activeSkill.setIndex(((ItemEntry) Hero.messages.elementAt(actionIndex)).index);
                            setStatusText(activeSkill.getName() + ":" + activeSkill.getDescription());
                        }
                    } else {
                        // An item is used only if some unit fits its target type; target types 0
                        // to 3 set turn mode 0, and other types leave the turn mode as it was
                        // before phase 5.
                        if (hasUsableUnit(activeSkill.getStat((byte) 2))) {
                            switch (activeSkill.getStat((byte) 2)) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    setTurnMode((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            scene.setWidgetVisible("choiceskill", false);
                            setPhase((byte) 5);
                        } else {
                            // The message says this item has no target it can be used on.
                            setStatusText("此道具无可使用对象！");
                        }
                    }
                }
                break;
            case 5:
                // Enemies and automatic player units with effect 10 pick targets through
                // selectTargets; player units under manual control go through updateFrame with the
                // markers tilted to pitch 25.
                if (activeUnit.kind == 1) {
                    selectTargets();
                } else {
                    if (activeUnit.kind == 0) {
                        for (int idx = 0; idx < biaoSprites.length; idx++) {
                            biaoSprites[idx].setPitch((float) 25.0);
                        }
                        if (activeUnit.hasEffect(10)) {
                            selectTargets();
                        } else {
                            updateFrame();
                        }
                    }
                }
                break;
            case 6:
                // Player skill playback: when the field's heightOffset reaches 11, the markers are
                // hidden and animation state 4 + skillSlot starts; resolution waits until
                // heightOffset is 10 or less.
                if (activeUnit.kind == 0 && skillSlot != -1) {
                    if (battleField.heightOffset == 11) {
                        for (int idx = 0; idx < biaoSprites.length; idx++) {
                            biaoSprites[idx].visible = false;
                        }
                        activeUnit.setActionState((byte) (4 + skillSlot), (byte) 1, (byte) 0, true);
                    } else if (battleField.heightOffset <= 10) {
                        // Resolution waits for the actor to return to action state 0; until then
                        // dispatchActorEvent runs on each tick.
                        if (activeUnit.actionState == 0) {
                            setupCameraPath();
                            resolveAction();
                            activeUnit.restoreSkin();
                            if (activeUnit.targetId != -1) {
                                shadowSprites[activeUnit.targetId].state = activeUnit.model.state;
                                shadowSprites[activeUnit.targetId].syncModel();
                            }
                            // Slot 3 also clears the controller's transitioning flag when its
                            // action resolves.
                            if (skillSlot == 3) {
                                battleController.transitioning = false;
                            }
                            // Turns enemy model rendering back on and shows every unit's shadow
                            // sprite before the next turn is chosen.
                            for (int idx = 0; idx < unitCount; idx++) {
                                if (units[idx] != null && units[idx].kind == 1) {
                                    units[idx].model.node.setRenderingEnable(true);
                                }
                                if (units[idx].targetId != -1) {
                                    shadowSprites[units[idx].targetId].visible = true;
                                }
                            }
                            ((Widget) scene.getWidget("battle").getControl("st0")).visible = true;
                            ((Widget) scene.getWidget("battle").getControl("st1")).visible = true;
                            chooseAction();
                        } else {
                            dispatchActorEvent();
                        }
                    }
                } else if (buyMode) {
                    if (!battleController.playing && activeUnit.actionState == 0) {
                        setupCameraPath();
                        for (int idx = 0; idx < unitCount; idx++) {
                            if (units[idx].kind == 1) {
                                // Each enemy takes the tossed amount times 20, so a toss of 1000
                                // deals 20000 to every enemy, matching the gold menu text; the
                                // number is shown at that enemy's enemyPositions entry.
                                units[idx].takeDamage(Integer.parseInt(scene.getWidget("msggold").getControl("st2").text) * 20);
                                game.showNumber(Integer.parseInt(scene.getWidget("msggold").getControl("st2").text) * 20, enemyPositions[units[idx].variant][0], enemyPositions[units[idx].variant][1], (byte) 2);
                            }
                        }
                        activeUnit.restoreSkin();
                        if (activeUnit.targetId != -1) {
                            shadowSprites[activeUnit.targetId].state = activeUnit.model.state;
                            shadowSprites[activeUnit.targetId].syncModel();
                        }
                        chooseAction();
                    } else {
                        // While playback runs, idle enemies are put into action state 2, the
                        // controller animates effect 22, and the field shakes by +2 on odd frames
                        // and -2 on even frames.
                        for (int idx = 0; idx < unitCount; idx++) {
                            if (units[idx].kind == 1 && units[idx].actionState == 0) {
                                units[idx].setActionState((byte) 2, (byte) 1, (byte) 0, true);
                            }
                        }
                        battleController.animate((byte) 22);
                        if (battleController.frame % 2 == 1) {
                            battleField.addOffset(2);
                        } else {
                            battleField.addOffset(-2);
                        }
                    }
                } else {
                    if (activeUnit.actionState == 0) {
                        setupCameraPath();
                        resolveAction();
                        // For enemy actors the skin is restored only when canAct is set; player
                        // actors always get it.
                        if (canAct || activeUnit.kind == 0) {
                            activeUnit.restoreSkin();
                            if (activeUnit.targetId != -1) {
                                shadowSprites[activeUnit.targetId].state = activeUnit.model.state;
                                shadowSprites[activeUnit.targetId].syncModel();
                            }
                        }

                        // Skill 104 swaps the casting unit for defaultUnits[1]: the caster's
                        // cooldown and damage are cleared, its enemy-side gauge ("ba" plus 3 plus
                        // position) and model are hidden, and the replacement is placed, shown and
                        // given defaultUnits[0]'s targetId.
                        if (activeUnit.getSkillId(skillSlot) == 104) {
                            System.out.println("召唤2");
                            cooldowns[activeUnit.variant] = 0;
                            activeUnit.damageTaken = 0;
                            removeUnit(activeUnit.getSpriteId());
                            ((Widget) scene.getWidget("battle").getControl("ba" + (3 + activeUnit.battlePosition))).visible = false;
                            activeUnit.model.visible = false;
                            placeUnit(defaultUnits[1], (byte) 1);
                            ((Widget) scene.getWidget("battle").getControl("ba" + (3 + defaultUnits[1].battlePosition))).visible = true;
                            defaultUnits[1].model.visible = true;
                            defaultUnits[1].model.node.setRenderingEnable(true);
                            defaultUnits[1].targetId = defaultUnits[0].targetId;
                        }
                        chooseAction();
                    } else {
                        dispatchActorEvent();
                    }
                }
                break;
            case 7:
                // Victory steps 0 to 3 each run once per tick and move the camera to the keyframe
                // pair at that step's index; in steps 0 and 1 the heroes are pitched to 90, and in
                // step 2 each hero gets a random pose state.
                if (stage == 0) {
                    setStatusText("战斗胜利");
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].model.setPitch((float) 90.0);
                    }
                    cameraFrom.set(cameraKeyframes[stage][0]);
                    cameraTo.set(cameraKeyframes[stage][1]);
                    battleField.attach(cameraFrom, cameraTo);
                    stage++;
                } else if (stage == 1) {
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].model.setPitch((float) 90.0);
                    }
                    cameraFrom.set(cameraKeyframes[stage][0]);
                    cameraTo.set(cameraKeyframes[stage][1]);
                    battleField.attach(cameraFrom, cameraTo);
                    stage++;
                } else if (stage == 2) {
                    for (int idx = 0; idx < 4; idx++) {
                        game.heroes[idx].setActionState((byte) (randomInt(4) + 3), (byte) 1, (byte) 0, true);
                    }
                    cameraFrom.set(cameraKeyframes[stage][0]);
                    cameraTo.set(cameraKeyframes[stage][1]);
                    battleField.attach(cameraFrom, cameraTo);
                    stage++;
                } else if (stage == 3) {
                    cameraFrom.set(cameraKeyframes[stage][0]);
                    cameraTo.set(cameraKeyframes[stage][1]);
                    battleField.attach(cameraFrom, cameraTo);
                    stage++;
                } else if (stage == 19) {
                    scene.setWidgetVisible("gamewin", true);
                    stage++;
                } else if (stage == 20) {
                    // Step 20 handles the win panels, checked in order: the full-inventory list
                    // "fallequip", the warning "msgwarm", then "gamewin" and "uplevel" on the
                    // confirm mask 458784.
                    if (((LayerItem) scene.getWidget("fallequip")).visible) {
                        // Cancel discards the dropped item, then counts which heroes level up
                        // through advanceTime and either shows the first upgrade or leaves the
                        // battle with state 13.
                        if (isPressed(262144)) {//取消
                            Unit.allUnits.removeElement(drop);
                            drop = null;
                            scene.setWidgetVisible("fallequip", false);
                            pendingLevelUps = 0;
                            for (int idx = 0; idx < 4; idx++) {
                                if (game.heroes[idx].advanceTime(cityId)) {
                                    levelUpFlags[idx] = true;
                                    pendingLevelUps++;
                                } else {
                                    levelUpFlags[idx] = false;
                                }
                            }
                            if (pendingLevelUps > 0) {
                                // Skips heroes that did not level up; frame is moved past the
                                // shown hero so the next confirm resumes after it. With flags
                                // {false, true, false, true}, the first hero shown is 1 and frame
                                // becomes 2, then hero 3 is shown and frame becomes 4.
                                while (!levelUpFlags[frame]) {

                                    frame++;
                                }
                                showUpgradeInfo(frame);
                                pendingLevelUps--;
                                frame++;
                                scene.setWidgetVisible("uplevel", true);
                            } else {
                                GameMain.getInstance().setState((byte) 13);
                            }
                        } else if (isPressed(131072)) {//确定
                            // Confirm removes the highlighted owned entry from Unit.allUnits,
                            // which makes room for the drop, and refreshes the ready list; the
                            // level-up flow then runs as in the cancel branch.
                            Unit.allUnits.removeElement(Unit.currentAction.elementAt(fallCursor));
                            Unit.refreshReady();
                            drop = null;
                            scene.setWidgetVisible("fallequip", false);
                            pendingLevelUps = 0;
                            for (int idx = 0; idx < 4; idx++) {
                                if (game.heroes[idx].advanceTime(cityId)) {
                                    levelUpFlags[idx] = true;
                                    pendingLevelUps++;
                                } else {
                                    levelUpFlags[idx] = false;
                                }
                            }
                            if (pendingLevelUps > 0) {
                                while (!levelUpFlags[frame]) {

                                    frame++;
                                }
                                showUpgradeInfo(frame);
                                pendingLevelUps--;
                                frame++;
                                scene.setWidgetVisible("uplevel", true);
                            } else {
                                GameMain.getInstance().setState((byte) 13);
                            }
                        } else if (isPressed(4100)) {
                            // Moving up from the first entry wraps to the last; with fallCount 5
                            // and maxActions 3, the cursor becomes 4 and the scroll offset 2, so
                            // the last three entries are shown.
                            if (fallCursor <= 0) {
                                fallCursor = fallCount - 1;
                                if (fallCount > maxActions) {
                                    fallScroll = fallCount - maxActions;
                                }
                            } else {
                                fallCursor--;
                                if (fallCursor < fallScroll && fallScroll > 0) {
                                    fallScroll--;
                                }
                            }
                            refreshEquipList();
                        } else if (isPressed(8448)) {
                            // Moving down past the last entry wraps to the top; otherwise the list
                            // scrolls once the cursor would fall below the maxActions visible
                            // rows.
                            if (fallCursor >= fallCount - 1) {
                                fallCursor = 0;
                                fallScroll = 0;
                            } else {
                                fallCursor++;
                                if (fallCursor - fallScroll >= maxActions && fallScroll + maxActions < fallCount) {
                                    fallScroll++;
                                }
                            }
                            refreshEquipList();
                        }
                    } else if (((LayerItem) scene.getWidget("msgwarm")).visible) {
                        if (isPressed(196640)) {
                            scene.setWidgetVisible("msgwarm", false);
                        }
                    } else {
                        if (isPressed(458784)) {
                            // When the win panel is up, the current action list has reached
                            // Unit.allyLimit and an item dropped, the inventory prompt is shown
                            // first instead of the level-ups.
                            if (((LayerItem) scene.getWidget("gamewin")).visible && Unit.currentAction.size() >= Unit.allyLimit && drop != null) {
                                showFallEquip();
                            } else if (((LayerItem) scene.getWidget("gamewin")).visible) {
                                scene.setWidgetVisible("gamewin", false);
                                pendingLevelUps = 0;
                                for (int idx = 0; idx < 4; idx++) {
                                    if (game.heroes[idx].advanceTime(cityId)) {
                                        levelUpFlags[idx] = true;
                                        pendingLevelUps++;
                                    } else {
                                        levelUpFlags[idx] = false;
                                    }
                                }
                                if (pendingLevelUps > 0) {
                                    while (!levelUpFlags[frame]) {

                                        frame++;
                                    }
                                    showUpgradeInfo(frame);
                                    pendingLevelUps--;
                                    frame++;
                                    scene.setWidgetVisible("uplevel", true);
                                } else {
                                    GameMain.getInstance().setState((byte) 13);
                                }
                            } else if (((LayerItem) scene.getWidget("uplevel")).visible) {
                                // A pending warning takes one confirm to show msgwarm; the
                                // level-up walk continues on the next confirm after that panel is
                                // closed.
                                if (isDirty) {
                                    scene.setWidgetVisible("msgwarm", true);
                                    isDirty = false;
                                    break;
                                }
                                // Shows the next flagged hero while any remain and frame is below
                                // 4; otherwise it resets the walk, hides the panel and leaves with
                                // state 13.
                                if (pendingLevelUps > 0 && frame < 4) {
                                    while (!levelUpFlags[frame]) {

                                        frame++;
                                    }
                                    showUpgradeInfo(frame);
                                    pendingLevelUps--;
                                    frame++;
                                } else {
                                    frame = 0;
                                    pendingLevelUps = 0;
                                    scene.setWidgetVisible("uplevel", false);
                                    GameMain.getInstance().setState((byte) 13);
                                }
                            }
                        }
                    }
                } else {
                    stage++;
                }
                break;
            case 8:
                // Revive offer: while the "smspoint" panel is visible, its behavior follows
                // game.smsStatus (0 waits for confirm or cancel, 2 grants the revive on key mask
                // 393216, and any other value goes through handleSmsKey); otherwise the "msgyn"
                // yes/no panel or the "gamelose" panel takes the keys.
                if (((LayerItem) scene.getWidget("smspoint")).visible) {
                    switch (game.smsStatus) {
                        case 0:
                            if (isPressed(131072)) {
                                game.smsStatus = 1;
                            } else if (isPressed(262144)) {
                                scene.setWidgetVisible("smspoint", false);
                                GameMain.getInstance().setState((byte) 14);
                                // Returning here skips the end-of-tick view updates, SMS refresh
                                // and field update for this tick.
                                return;
                            }
                            break;
                        case 2:
                            if (isPressed(393216)) {
                                scene.setWidgetVisible("smspoint", false);
                                game.smsStatus = -1;
                                // Revive: every player unit gets stats 0 and 1 back to their base
                                // values, is set to state 0 and has its panel and gauge shown
                                // again, while every enemy loses half of its current stat 2;
                                // recalcWeights then runs and play resumes in phase 1.
                                for (int idx = 0; idx < unitCount; idx++) {
                                    if (units[idx].kind == 0) {
                                        units[idx].currentStats[0] = units[idx].baseStats[0];
                                        units[idx].currentStats[1] = units[idx].baseStats[1];
                                        units[idx].setActionState((byte) 0, (byte) 1, (byte) 0, true);
                                        scene.getWidget("battle").getControl("st" + (7 + units[idx].battlePosition)).getChild(0).setActive("st3", false);
                                        ((Widget) scene.getWidget("battle").getControl("ba" + units[idx].battlePosition)).visible = true;
                                    } else {
                                        units[idx].currentStats[2] /= 2;
                                    }
                                }
                                recalcWeights();
                                setStatusText("得到了神灵的庇护，全体复活");
                                scene.setWidgetVisible("gamelose", false);
                                setPhase((byte) 1);
                                return;
                            }
                            break;
                        default:
                            if (isPressed(131072)) {
                                game.handleSmsKey((byte) 1);
                            } else if (isPressed(262144)) {
                                game.handleSmsKey((byte) 2);
                            } else {
                                game.handleSmsKey((byte) 0);
                            }
                            break;
                    }
                } else if (((LayerItem) scene.getWidget("msgyn")).visible) {
                    // Key mask 49232 toggles the highlight between options st3 and st4 on the
                    // yes/no panel.
                    if (isPressed(49232)) {
                        if (((Widget) scene.getWidget("msgyn").getControl("st3")).visible) {
                            ((Widget) scene.getWidget("msgyn").getControl("st3")).visible = false;
                            ((Widget) scene.getWidget("msgyn").getControl("st4")).visible = true;
                        } else {
                            ((Widget) scene.getWidget("msgyn").getControl("st3")).visible = true;
                            ((Widget) scene.getWidget("msgyn").getControl("st4")).visible = false;
                        }
                    } else if (isPressed(196640)) {
                        scene.setWidgetVisible("msgyn", false);
                        // With st3 highlighted, the paid revive offer is shown and the SMS flow
                        // starts at step 1 with one message; the other option leaves the battle
                        // with state 14.
                        if (((Widget) scene.getWidget("msgyn").getControl("st3")).visible) {
                            scene.getWidget("smspoint").getControl("ta0").setText("身为主角，怎么可能失败呢？！现在，您只需花费1元（1元/条，共1元，共需发送1条短信，不含通信费）就能满血满蓝原地复活，并获得神佑护体，更加强大！");
                            ((Widget) scene.getWidget("smspoint").getControl("st3")).visible = false;
                            ((Widget) scene.getWidget("smspoint").getControl("st4")).visible = false;
                            ((Widget) scene.getWidget("smspoint").getControl("st5")).visible = false;
                            ((Widget) scene.getWidget("smspoint").getControl("st6")).visible = false;
                            scene.setWidgetVisible("smspoint", true);
                            game.setSmsStep((byte) 1);
                            game.updateSmsCounts(1);
                        } else {
                            GameMain.getInstance().setState((byte) 14);
                            return;
                        }
                    } else if (isPressed(262144)) {
                        scene.setWidgetVisible("msgyn", false);
                        GameMain.getInstance().setState((byte) 14);
                        return;
                    }
                } else if (isPressed(196640)) {
                    scene.setWidgetVisible("gamelose", false);
                    if (game.unlocked) {
                        scene.setWidgetVisible("msgyn", true);
                        scene.getWidget("msgyn").getControl("ta0").setText("是否原地复活？");
                        ((Widget) scene.getWidget("msgyn").getControl("st3")).visible = true;
                        ((Widget) scene.getWidget("msgyn").getControl("st4")).visible = false;
                    } else {
                        GameMain.getInstance().setState((byte) 14);
                    }
                }
                break;
            case 9:
                // Escape sequence for heroes with variant below 3: they are pitched, then put into
                // action state 8 and moved 2 units along Z on every tick from step 2 on, while the
                // camera steps through keyframes 0 to 3.
                if (ended) {
                    if (stage == 0) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].variant < 3) {
                                game.heroes[idx].model.setPitch((float) 90.0);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[stage][0]);
                        cameraTo.set(cameraKeyframes[stage][1]);
                        battleField.attach(cameraFrom, cameraTo);
                        stage++;
                    } else if (stage == 1) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].variant < 3) {
                                game.heroes[idx].model.setPitch((float) 90.0);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[stage][0]);
                        cameraTo.set(cameraKeyframes[stage][1]);
                        battleField.attach(cameraFrom, cameraTo);
                        stage++;
                    } else if (stage == 2) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].variant < 3) {
                                game.heroes[idx].setActionState((byte) 8, (byte) 1, (byte) 2, true);
                                game.heroes[idx].model.moveZ(-2.0f);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[stage][0]);
                        cameraTo.set(cameraKeyframes[stage][1]);
                        battleField.attach(cameraFrom, cameraTo);
                        stage++;
                    } else if (stage == 3) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].variant < 3) {
                                game.heroes[idx].model.moveZ(-2.0f);
                            }
                        }
                        cameraFrom.set(cameraKeyframes[stage][0]);
                        cameraTo.set(cameraKeyframes[stage][1]);
                        battleField.attach(cameraFrom, cameraTo);
                        stage++;
                        // At step 3 the "gamelose" panel is shown with image 78, and from step 4
                        // on a confirm leaves with state 13.
                        scene.getWidget("gamelose").getControl("st0").setImage((short) 78);
                        scene.setWidgetVisible("gamelose", true);
                    } else if (stage >= 4) {
                        for (int idx = 0; idx < 4; idx++) {
                            if (game.heroes[idx].variant < 3) {
                                game.heroes[idx].model.moveZ(-2.0f);
                            }
                        }
                        if (isPressed(196640)) {
                            GameMain.getInstance().setState((byte) 13);
                            scene.setWidgetVisible("gamelose", false);
                        }
                    }
                    // Shadows follow every hero's model state on each tick of the escape, because
                    // the models keep moving.
                    for (int idx = 0; idx < 4; idx++) {
                        if (game.heroes[idx].targetId != -1) {
                            shadowSprites[game.heroes[idx].targetId].state = game.heroes[idx].model.state;
                            shadowSprites[game.heroes[idx].targetId].syncModel();
                        }
                    }
                } else if (isPressed(196640)) {
                    setPhase((byte) 1);
                    scene.setWidgetVisible("gamelose", false);
                }
                break;
            case 10:
                // Gold toss menu: an SMS purchase panel may be on top; otherwise confirm pays the
                // amount shown in st2, up (4100) and down (8448) step through the preset amounts,
                // and 786432 backs out.
                if (((LayerItem) scene.getWidget("smspoint")).visible) {
                    switch (game.smsStatus) {
                        case 0:
                            // Key mask 12548 toggles between the two purchase options st5 and st6
                            // and swaps the offer text; st6 is the two-message offer for 10000
                            // gold, and st5 is the one-message offer for 3000.
                            if (isPressed(12548)) {
                                if (((Widget) scene.getWidget("smspoint").getControl("st5")).visible) {
                                    ((Widget) scene.getWidget("smspoint").getControl("st6")).visible = true;
                                    ((Widget) scene.getWidget("smspoint").getControl("st5")).visible = false;
                                    scene.getWidget("smspoint").getControl("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，共需发送1条，不含通信费）就能立刻获得3000金币！");
                                } else {
                                    ((Widget) scene.getWidget("smspoint").getControl("st5")).visible = true;
                                    ((Widget) scene.getWidget("smspoint").getControl("st6")).visible = false;
                                    scene.getWidget("smspoint").getControl("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，共需发送2条，不含通信费）就能立刻获得10000金币！");
                                }
                            } else if (isPressed(131072)) {
                                // The message count passed to updateSmsCounts is 2 for option st6
                                // and 1 for option st5, after which smsStatus moves to 1.
                                if (((Widget) scene.getWidget("smspoint").getControl("st6")).visible) {
                                    game.updateSmsCounts(2);
                                } else {
                                    game.updateSmsCounts(1);
                                }
                                game.smsStatus = 1;
                            } else if (isPressed(262144)) {
                                scene.setWidgetVisible("smspoint", false);
                            }
                            break;
                        case 2:
                            // While fewer messages have been sent than the total, confirm sends
                            // again through status 1, and cancel saves the SMS data and returns to
                            // status 0; once all are sent, key mask 393216 grants 3000 or 10000
                            // score, depending on which option is highlighted.
                            if (game.smsSent < game.smsTotal) {
                                if (isPressed(131072)) {
                                    game.smsStatus = 1;
                                } else if (isPressed(262144)) {
                                    GameScreen2.saveSmsData();
                                    game.smsStatus = 0;
                                }
                            } else if (isPressed(393216)) {
                                if (((Widget) scene.getWidget("smspoint").getControl("st5")).visible) {
                                    Hero.addScore(3000);
                                } else {
                                    Hero.addScore(10000);
                                }
                                game.world2.setMode((byte) 0);
                                scene.setWidgetVisible("smspoint", false);
                                game.smsStatus = -1;
                            }
                            break;
                        default:
                            if (isPressed(131072)) {
                                game.handleSmsKey((byte) 1);
                            } else if (isPressed(262144)) {
                                game.handleSmsKey((byte) 2);
                            } else {
                                game.handleSmsKey((byte) 0);
                            }
                            break;
                    }
                } else if (isPressed(196640)) {
                    // The cost is read back from the text of st2, so that text must hold digits,
                    // which every amount this menu writes does.
                    int cost = Integer.parseInt(scene.getWidget("msggold").getControl("st2").text);
                    // Gold is taken from Hero.score only when it covers the cost; otherwise the
                    // purchase panel opens with the 3000-gold option highlighted and SMS step 2.
                    if (Hero.score >= cost) {
                        Hero.score -= cost;
                        buyMode = true;
                        setPhase((byte) 6);
                        scene.setWidgetVisible("msggold", false);
                    } else {
                        scene.getWidget("smspoint").getControl("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共需发送1条，不含通信费）就能立刻获得3000金币！");
                        scene.getWidget("smspoint").getControl("st3").setText("3000金币");
                        scene.getWidget("smspoint").getControl("st4").setText("10000金币");
                        ((Widget) scene.getWidget("smspoint").getControl("st3")).visible = true;
                        ((Widget) scene.getWidget("smspoint").getControl("st4")).visible = true;
                        ((Widget) scene.getWidget("smspoint").getControl("st5")).visible = true;
                        ((Widget) scene.getWidget("smspoint").getControl("st6")).visible = false;
                        scene.setWidgetVisible("smspoint", true);
                        game.setSmsStep((byte) 2);
                    }
                } else if (isPressed(4100)) {
                    // Up cycles the amount bossCost, 1000, 2000, 4000, 6000 and back to bossCost,
                    // comparing the text of st2; the dialog text states 20 damage per gold coin
                    // for each amount.
                    if (scene.getWidget("msggold").getControl("st2").text.equals(bossCost + "")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷1000金币,对敌人全体造成20000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("1000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("1000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷2000金币,对敌人全体造成40000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("2000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("2000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷4000金币,对敌人全体造成80000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("4000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("4000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷6000金币,对敌人全体造成120000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("6000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("6000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("秒杀BOSS需要投掷" + bossCost + "金币");
                        scene.getWidget("msggold").getControl("st2").setText(bossCost + "");
                    }
                } else if (isPressed(8448)) {
                    // Down walks the same ring in reverse: bossCost, 6000, 4000, 2000, 1000 and
                    // back to bossCost.
                    if (scene.getWidget("msggold").getControl("st2").text.equals(bossCost + "")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷6000金币,对敌人全体造成120000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("6000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("1000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("秒杀BOSS需要投掷" + bossCost + "金币");
                        scene.getWidget("msggold").getControl("st2").setText(bossCost + "");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("2000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷1000金币,对敌人全体造成20000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("1000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("4000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷2000金币,对敌人全体造成40000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("2000");
                    } else if (scene.getWidget("msggold").getControl("st2").text.equals("6000")) {
                        scene.getWidget("msggold").getControl("ta0").setText("投掷4000金币,对敌人全体造成80000点伤害");
                        scene.getWidget("msggold").getControl("st2").setText("4000");
                    }
                } else if (isPressed(786432)) {
                    // Backing out clears buyMode so that phase 6 does not take the gold-damage
                    // branch, and returns to the command menu.
                    buyMode = false;
                    setPhase((byte) 2);
                    scene.setWidgetVisible("msggold", false);
                }
                break;
            case 11:
                handleInput();
                break;
        }
        // Runs after every phase except the early returns in phase 8: each unit's view advances by
        // the tick length, then the SMS state and the battle field update.
        for (int idx = 0; idx < unitCount; idx++) {
            units[idx].updateView(delta);
        }
        game.refreshSms();
        battleField.update2();
    }
}
