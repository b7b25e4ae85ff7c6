/*
 * Places and drives a world object on the tile map: a walker, a gate or a chest, each with a
 * logical position (posX, posY in position units, plus the tile cell) and a 3D SceneModel that is
 * kept in step with it. Each setup method picks a kind, computes the step sizes with setScale,
 * converts the cell centre to a model position, loads the model through ScriptData and applies a
 * facing; walkers also get a shadow that shares the model's position vector. Per frame, update
 * runs the current action and then advances the animation clock, while think runs the type 0
 * wander, return and chase AI and a squash cycle. setScale must run before any position
 * conversion, and loadModel before applyFacing, because both read the values they set.
 */
package unnamed;

import javax.microedition.m3g.Node;

public final class Creature extends GameUtil implements GameTables {
    /**
     * 1 for setupAt, 2 gate, 3 for types 0 and 16 from setupNamed, 4 for types 1 to 3, 5 chest, 0
     * for the other setupNamed types.
     */
    public int kind;
    /**
     * 0 idle, 1 walk forward, 2 turn then step along a world axis, 3 return home, 4 chase, 5 turn
     * in place. It indexes sequences, so kinds with animation tables need a row for each value
     * used.
     */
    public byte action;
    /**
     * Position units moved by one forward step. A step of scale position units matches stepX or
     * stepY world units.
     */
    public int scale;
    public float stepX;
    public float stepY;
    public int baseScale = 4;
    public float sideStepX;
    public float sideStepY;
    public int posX;
    public int posY;
    public int cellX;
    public int cellY;
    public int homeX;
    public int homeY;
    /**
     * Set up by setupNamed as a copy of the starting model position, so it stays at home. setupAt
     * and resetLayout make it the same object as model.position, so it then follows the model.
     */
    public Vector3 anchor;
    public int halfWidth;
    public int height;
    public int facing;
    public int prevFacing;
    public boolean visible;
    /**
     * The last shift, which undoMove and reverseMove reverse.
     */
    public int deltaX;
    public int deltaY;
    public int type;
    public String name;
    public String label;
    private int animSpeed;
    /**
     * Entries are {first, last} values of the animation clock. Only kinds 0, 1 and 4 load them.
     */
    private short frames[][];
    /**
     * Indexed by action. Each row lists frames indices that play in order.
     */
    private short sequences[][];
    private byte sequenceIndex;
    private byte loopMode;
    public int mode;
    public int targetMapId;
    public int targetPortalIndex;
    public int defaultFacing;
    public int rewardId = -1;
    public int rewardCount = -1;
    public byte chestState = 0;
    public SceneModel model;
    public SceneModel shadow;
    private byte lidStep = 0;
    public int idleTicks = 0;
    /**
     * Position units from home before the wanderer turns back. Chasing is allowed out to
     * homeRadius + attackRange / 2, which is 76 with these values.
     */
    public int homeRadius = 52;
    public int attackRange = 48;
    /**
     * Runs 0 to 6 in think, one step per call, and drives the vertical squash of the model.
     */
    private int squashStep = 0;

    /**
     * Kind 1 uses the hero model for this type, so type must be a valid index into
     * GameState.heroes.
     */
    public final void setupAt(int type, short cellX, short cellY, int halfWidth, int height, int size, float tilt, int facing, int scale) {
        kind = 1;
        this.type = type;
        setScale(scale, size, tilt);
        this.cellX = cellX;
        this.cellY = cellY;
        // Cell centre: with tiles 16 wide, cellX 3 gives posX 48 + 8 = 56.
        posX = this.cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = this.cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        this.halfWidth = halfWidth;
        this.height = height;
        loadModel();
        // posX / (scale / stepX) equals posX * stepX / scale. Example: posX 48, scale 4 and stepX
        // 0.5 give x = -6. The minus sign is undone by syncFromModel.
        model.position.set(-posX / (this.scale / stepX), 0.0F, -posY / (this.scale / stepY));
        anchor = model.position;
        model.applyTransform();
        loadShadow();
        // Assigns the same vector object, so later changes to model.position move the shadow once
        // applyTransform runs.
        shadow.position = model.position;
        shadow.scale.set(0.5F, 0.5F, 0.5F);
        shadow.applyTransform();
        applyFacing(facing);
    }

    public final void setupNamed(int type, int visibleFlag, String name, String label, short cellX, short cellY, int halfWidth, int height, int size, float tilt, int facing) {
        // Kind decides which file loadModel reads and whether the model is shared with a hero.
        if (type == 16 || type == 0) {
            kind = 3;
        } else
        if (type > 0 && type < 4) {
            kind = 4;
        } else {
            kind = 0;
        }
        this.type = type;
        this.name = name;
        this.label = label;
        if (visibleFlag == 1) {
            visible = true;
        } else {
            visible = false;
        }
        setScale(4, size, tilt);
        this.cellX = cellX;
        this.cellY = cellY;
        posX = this.cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = this.cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        // The home point for think's radius checks. Only this setup method sets it.
        homeX = posX;
        homeY = posY;
        this.halfWidth = halfWidth;
        this.height = height;
        loadModel();
        model.position.set(-posX / (scale / stepX), 0.0F, -posY / (scale / stepY));
        // A copy rather than the live vector, so think's return step always has the spawn point to
        // measure from.
        anchor = model.position.copy();
        if (kind == 3) {
            // Kind 3 ignores the facing argument and starts in a random direction.
            applyFacing(nextRandom(4));
        } else {
            applyFacing(facing);
        }
        model.applyTransform();
        loadShadow();
        shadow.position = model.position;
        shadow.scale.set(0.5F, 0.5F, 0.5F);
        shadow.applyTransform();
        // This scale-up comes after the shadow is built, so the shadow keeps its own 0.5 scale.
        if (this.type == 4 || this.type == 11) {
            model.scale.set(1.2F, 1.2F, 1.2F);
            model.applyTransform();
        }
        if (this.type == 20) {
            shadow.visible = false;
        }
    }

    /**
     * Restores idle with the animation rewound and facing 1, and rebuilds the model position from
     * posX and posY. The stored cell is not used.
     */
    public final void resetLayout() {
        setAction((byte)0, (byte)1, (byte)2, true);
        model.position.set(-posX / (scale / stepX), 0.0F, -posY / (scale / stepY));
        anchor = model.position;
        applyFacing(1);
        model.applyTransform();
        shadow.position = model.position;
        shadow.applyTransform();
    }

    /**
     * info layout: cellX, cellY, facing+1, targetMapId, targetPortalIndex, mode, hidden flag (0
     * means visible). A model is built only for modes 0 and 2, so other modes leave model unset.
     */
    public final void setupGate(int info[], int size, float tilt) {
        // Gates get no shadow, so moveTo, moveToCell and releaseShadow check shadow for null.
        kind = 2;
        cellX = info[0];
        cellY = info[1];
        // The stored value is one above the facing. moveToCell later applies defaultFacing.
        defaultFacing = info[2] - 1;
        targetMapId = info[3];
        targetPortalIndex = info[4];
        mode = info[5];
        if (info[6] == 0) {
            visible = true;
        } else {
            visible = false;
        }
        setScale(4, size, tilt);
        posX = cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        if (mode == 0 || mode == 2) {
            loadModel();
            model.scale.set(0.8F, 0.8F, 0.8F);
            model.position.set(-posX / (scale / stepX), 0.0F, -posY / (scale / stepY));
            model.applyTransform();
            applyFacing(1);
        }
    }

    /**
     * info layout: cellX, cellY, chestState, rewardId, rewardCount. Any chestState of 1 or above is
     * visible. chestState 2 starts with node 24 at its final 100 degree pose. chestState 1 starts
     * at rest, ready for openLid.
     */
    public final void setupBox(int info[], int size, float tilt) {
        // Chests get no shadow and no animation tables, so they should not go through update.
        kind = 5;
        cellX = info[0];
        cellY = info[1];
        chestState = (byte)info[2];
        if (chestState >= 1) {
            visible = true;
        } else {
            visible = false;
        }
        rewardId = info[3];
        rewardCount = info[4];
        setScale(4, size, tilt);
        posX = cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        loadModel();
        model.position.set(-posX / (scale / stepX), 0.0F, -posY / (scale / stepY));
        model.applyTransform();
        applyFacing(1);
        // Tilts the chest by 25 degrees after facing 1 is set. A later applyFacing would replace
        // this tilt.
        model.rotateView(-25F);
        if (chestState == 2) {
            ((Node)model.group.find(24)).setOrientation(100F, 1.0F, 0.0F, 0.0F);
            ((Node)model.group.find(24)).setTranslation(0.0F, 2.0F, 0.0F);
        } else
        if (chestState == 1) {
            ((Node)model.group.find(24)).setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
            ((Node)model.group.find(24)).setTranslation(0.0F, 0.0F, 0.0F);
        }
    }
    /**
     * Builds the model file path from kind, type or mode, reads its "cwa" table, and returns false
     * before model is assigned if either table fails to load.
     */
    public final boolean loadModel() {
        String fileName = null;

        if(this.kind == 2)
        {
            fileName = new StringBuffer().append(resourceDirs[3]).append("gate").append(mode).toString();
        }else if(this.kind == 3)
        {
            if(this.type == 0)
          {
                fileName = new StringBuffer().append(resourceDirs[3]).append("wg0").toString();
          }else if(this.type == 16)
          {
                fileName = new StringBuffer().append(resourceDirs[3]).append("wg1").toString();
          }
        } else if(this.kind == 5)
        {
          fileName = new StringBuffer().append(resourceDirs[3]).append("box").toString();
        }
        else fileName = new StringBuffer().append(resourceDirs[3]).append("w").append(this.type).toString();
        // One shared loader. The "cwa" rows are copied out before reset so that the same loader
        // can read the "3d" animation file next.
        ScriptData scriptData = ScriptData.getInstance();


        if (scriptData.load(fileName, "cwa")) {
            Object[][] rows = scriptData.copyTable();
            scriptData.reset();
            // Only kinds 0, 1 and 4 read a "3d" animation table. Its name comes from rows[0][0],
            // which also names the model.
            if (this.kind != 2&&this.kind != 3&&this.kind!=5) {
                if (!scriptData.load(new StringBuffer().append(resourceDirs[3]).append(rows[0][0]).toString(), "3d")) {
                    return false;
                }
                this.frames = scriptData.table3d[0];
                this.sequences = scriptData.table3d[1];
                scriptData.reset();
            }
            // rows[0] is {model name, animSpeed}, rows[1] holds the texture indices, and rows 2
            // onward hold one texture name per index, in the same order.
            animSpeed = ((Integer)rows[0][1]).intValue();
            short[] texIndices = new short[rows[1].length];
            for (int i = 0; i < rows[1].length; i++) {
                texIndices[i] = (short)((Integer)rows[1][i]).intValue();
            }
            String[] texNames = new String[texIndices.length];
            for (int i = 0; i < texIndices.length; i++) {
                texNames[i] = (String)rows[2 + i][0];
            }
            // Kind 1, and kind 4 with a type below 4, share GameState.heroes[type].model instead
            // of building their own. So any transform applied here also moves that hero's model.
            if (this.kind != 1 && (this.kind != 4 || this.type >= 4)) {
                model = new SceneModel();
                model.applyModel((String)rows[0][0], texIndices, texNames, 64);
            } else {
                // low-numbered kinds reuse the hero's already loaded model
                model = GameState.heroes[this.type].model;
                // Turns the shared hero model by pi around Y each time a creature loads it.
                model.group.setOrientation((float)Math.PI, 0.0F, 1.0F, 0.0F);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a flat shadow model with one texture at 0.8 alpha. It always returns true.
     */
    public final boolean loadShadow() {
        short[] texIndices = {17};
        String[] texNames = {"yinying_16X16_RGBA"};
        shadow = new SceneModel();
        shadow.applyModel("ps", texIndices, texNames, 64);
        shadow.group.setAlphaFactor(0.8F);
        shadow.visible = true;
        return true;
    }

    /**
     * Only sets visible. The model and the shadow are left as they are.
     */
    public final void setFlipped() {
        visible = true;
    }

    public final void clearFlipped() {
        visible = false;
    }

    /**
     * Like setupAt but keeps the loaded model and moves it. kind, type and the model are
     * unchanged.
     */
    public final void moveTo(short cellX, short cellY, int halfWidth, int height, int size, float tilt, int facing, int scale) {
        setScale(scale, size, tilt);
        this.cellX = cellX;
        this.cellY = cellY;
        posX = this.cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = this.cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        this.halfWidth = halfWidth;
        this.height = height;
        model.position.set(-posX / (this.scale / stepX), 0.0F, -posY / (this.scale / stepY));
        model.applyTransform();
        // Shadows exist only after setupAt or setupNamed, so this check covers gates and chests.
        if (shadow != null) { 
            shadow.position = model.position;
            shadow.applyTransform();
        }
        applyFacing(facing);
    }

    /**
     * Keeps the current scale and step sizes and moves by whole cells. It applies defaultFacing,
     * which only setupGate sets; it stays 0 otherwise.
     */
    public final void moveToCell(short cellX, short cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
        posX = this.cellX * TileMap.tileWidth + TileMap.tileWidth / 2;
        posY = this.cellY * TileMap.tileHeight + TileMap.tileHeight / 2;
        model.position.set(-posX / (this.scale / stepX), 0.0F, -posY / (this.scale / stepY));
        model.applyTransform();
        if (shadow != null) {
            shadow.position = model.position;
            shadow.applyTransform();
        }
        applyFacing(defaultFacing);
    }

    /**
     * Computes world units per position unit. stepX simplifies to size*scale/screenHeight.
     * Example: size 40, scale 4 and a height of 320 give stepX 0.5. stepY also divides by
     * sin(tilt), so a 30 degree tilt gives 40/0.5*4/320 = 1.0. sideStepX and sideStepY use
     * baseScale and are meant for sideways steps.
     */
    public final void setScale(int newScale, int size, float tilt) {
        scale = newScale;
        // The width factors cancel, leaving size * scale / screenHeight.
        stepX = (float)GameUtil.getScreenWidth() / GameUtil.getScreenHeight() * size * ((float)scale / GameUtil.getScreenWidth());
        stepY = size / DegreeMath.sinDegrees(tilt) * ((float)scale / GameUtil.getScreenHeight());

        // These use baseScale, not newScale, so sidestep moves by the same amount whatever scale
        // is set.
        sideStepX = (float)GameUtil.getScreenWidth() / GameUtil.getScreenHeight() * size * ((float)baseScale / GameUtil.getScreenWidth());
        sideStepY = size / DegreeMath.sinDegrees(tilt) * ((float)baseScale / GameUtil.getScreenHeight());
    }

    /**
     * Facings 0 to 3 are the axis directions and 4 to 7 are the diagonals. Each diagonal is built
     * from setFacingZ plus a 45 degree view rotation. prevFacing is synced here so handleTurn
     * starts from the applied facing.
     */
    public final void applyFacing(int direction) {
        facing = direction;
        switch (facing) {
            case 0:
                model.setFacingZ(false);
                break;

            case 1:
                model.setFacingZ(true);
                break;

            case 2:
                model.setFacingX(false);
                break;

            case 3:
                model.setFacingX(true);
                break;

            case 4:
                model.setFacingZ(false);
                model.rotateView(-45F);
                break;

            case 5:
                model.setFacingZ(false);
                model.rotateView(45F);
                break;

            case 6:
                model.setFacingZ(true);
                model.rotateView(45F);
                break;

            case 7:
                model.setFacingZ(true);
                model.rotateView(-45F);
                break;

            default:
                break;
        }
        // handleTurn reads prevFacing as the direction currently drawn. Syncing it here means the
        // next turn starts from this facing.
        prevFacing = facing;
    }

    /**
     * Stores the target facing. If it differs from the drawn one, it starts action 2, which turns
     * and then steps along an axis. Otherwise it starts action 1, a plain walk.
     */
    public final void turnTo(int direction) {
        facing = direction;
        if (prevFacing != facing) {
            setAction((byte)2, (byte)1, (byte)2, false);
        } else {
            setAction((byte)1, (byte)1, (byte)2, false);
        }
    }

    /**
     * Action 5 only rotates. handleTurn reaches the stored facing over later update calls and then
     * switches to idle.
     */
    public final void turnInPlace(int direction) {
        facing = direction;
        setAction((byte)5, (byte)1, (byte)2, false);
    }

    /**
     * require 0 refuses when any non-idle action runs. require 1 rewinds the animation only when
     * the action changes. reset rewinds it always. Example: walking with action 1, setAction(1, 1,
     * 2, false) keeps the current frame, while setAction(2, 1, 2, false) jumps to the first clock
     * value of sequences[2][0].
     */
    public final boolean setAction(byte action, byte require, byte loopMode, boolean reset) {
        if (require == 0 && this.action > 0) {
            return false;
        }
        if (require == 1 && this.action != action) {
            this.action = action;
            // Kind 3 has no animation tables, so the frame lookup is skipped for it.
            if (kind != 3) {
                sequenceIndex = 0;
                model.animationFrame = frames[sequences[this.action][sequenceIndex]][0];
            }
        }
        this.action = action;
        this.loopMode = loopMode;
        if (reset && kind != 3) {
            sequenceIndex = 0;
            model.animationFrame = frames[sequences[this.action][sequenceIndex]][0];
        }
        return true;
    }

    /**
     * Each call turns the model 45 degrees toward targetDirection and records the intermediate
     * direction in prevFacing. When they match, applyFacing snaps the model and the action goes
     * idle. Example: from 0 to 1 it passes 5, 3 and 7, four calls of +45, and the fifth call
     * applies facing 1.
     */
    public final void handleTurn(int targetDirection) {
        switch (prevFacing) {
            case 0:
                switch (targetDirection) {
                    case 0:
                        applyFacing(0);
                        // Reaching the target ends the action. Under action 2, moveAlongAxis still
                        // runs once on this same frame.
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 2:
                    case 4:
                    case 6:
                        // The model keeps its view rotation. Only this bookkeeping value tracks
                        // the 45 degree step.
                        prevFacing = 4;
                        model.rotateView(-45F);
                        break;

                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        prevFacing = 5;
                        model.rotateView(45F);
                        break;

                    default:
                        break;
                }
                break;

            case 1:
                switch (targetDirection) {
                    case 1:
                        applyFacing(1);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        prevFacing = 6;
                        model.rotateView(45F);
                        break;

                    case 3:
                    case 5:
                    case 7:
                        prevFacing = 7;
                        model.rotateView(-45F);
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                switch (targetDirection) {
                    case 2:
                        applyFacing(2);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        prevFacing = 4;
                        model.rotateView(45F);
                        break;

                    case 1:
                    case 6:
                    case 7:
                        prevFacing = 6;
                        model.rotateView(-45F);
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                switch (targetDirection) {
                    case 3:
                        applyFacing(3);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 4:
                    case 5:
                        prevFacing = 5;
                        model.rotateView(-45F);
                        break;

                    case 1:
                    case 2:
                    case 6:
                    case 7:
                        prevFacing = 7;
                        model.rotateView(45F);
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                switch (targetDirection) {
                    case 4:
                        applyFacing(4);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 3:
                    case 5:
                    case 7:
                        prevFacing = 0;
                        model.rotateView(45F);
                        break;

                    case 1:
                    case 2:
                    case 6:
                        prevFacing = 2;
                        model.rotateView(-45F);
                        break;

                    default:
                        break;
                }
                break;

            case 5:
                switch (targetDirection) {
                    case 0:
                    case 2:
                    case 4:
                        prevFacing = 0;
                        model.rotateView(-45F);
                        break;

                    case 5:
                        applyFacing(5);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 1:
                    case 3:
                    case 6:
                    case 7:
                        prevFacing = 3;
                        model.rotateView(45F);
                        break;

                    default:
                        break;
                }
                break;

            case 6:
                switch (targetDirection) {
                    case 6:
                        applyFacing(6);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        prevFacing = 2;
                        model.rotateView(45F);
                        break;

                    case 1:
                    case 3:
                    case 7:
                        prevFacing = 1;
                        model.rotateView(-45F);
                        break;

                    default:
                        break;
                }
                break;

            case 7:
                switch (targetDirection) {
                    case 7:
                        applyFacing(7);
                        setAction((byte)0, (byte)1, (byte)2, true);
                        break;

                    case 0:
                    case 3:
                    case 5:
                        prevFacing = 3;
                        model.rotateView(-45F);
                        break;

                    case 1:
                    case 2:
                    case 4:
                    case 6:
                        prevFacing = 1;
                        model.rotateView(45F);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Integer division gives the tile that holds the point. With tiles 16 wide, posX 50 is cell 3.
     * A negative position rounds toward zero.
     */
    public final void updateCell() {
        cellX = posX / TileMap.tileWidth;
        cellY = posY / TileMap.tileHeight;
    }

    /**
     * Moves along the model's view direction, which applyFacing set. Only facings 0 to 3 move.
     * Diagonal facings skip the step but still sync the shadow.
     */
    public final void moveForward() {
        switch (facing) {
            case 0:
                // Facing 0 lowers posY, facing 2 lowers posX. Each step is scale units, matching
                // one stepY or stepX of model motion.
                shift(0, -scale);
                model.moveAlongView(-stepY);
                break;

            case 1:
                shift(0, scale);
                model.moveAlongView(-stepY);
                break;

            case 2:
                shift(-scale, 0);
                model.moveAlongView(-stepX);
                break;

            case 3:
                shift(scale, 0);
                model.moveAlongView(-stepX);
                break;

            default:
                break;
        }
        syncShadow();
    }

    /**
     * Moves along world axes, not the view direction, so the step stays straight while handleTurn
     * has the model part-way through a rotation.
     */
    public final void moveAlongAxis() {
        switch (facing) {
            case 0:
                shift(0, -scale);
                // Lowering posY by scale raises z = -posY * stepY / scale by exactly stepY, which
                // keeps the model and the logical position in step.
                model.position.z = model.position.z + stepY;
                model.applyTransform();
                break;

            case 1:
                shift(0, scale);
                model.position.z = model.position.z - stepY;
                model.applyTransform();
                break;

            case 2:
                shift(-scale, 0);
                model.position.x = model.position.x + stepX;
                model.applyTransform();
                break;

            case 3:
                shift(scale, 0);
                model.position.x = model.position.x - stepX;
                model.applyTransform();
                break;

            default:
                break;
        }
        syncShadow();
    }

    /**
     * Sidesteps by baseScale using the side steps. The sign of the model move depends on the
     * current facing so the model matches the logical shift.
     */
    public final void sidestep(int direction) {
        switch (direction) {
            case 0:
                shift(0, -baseScale);
                // Moving right along the view direction flips sign when the model faces direction
                // 2, so the model follows the logical shift.
                if (facing == 2) {
                    model.moveAlongRight(-sideStepY);
                } else {
                    model.moveAlongRight(sideStepY);
                }
                break;

            case 1:
                shift(0, baseScale);
                if (facing == 2) {
                    model.moveAlongRight(sideStepY);
                } else {
                    model.moveAlongRight(-sideStepY);
                }
                break;

            case 2:
                shift(-baseScale, 0);
                if (facing == 0) {
                    model.moveAlongRight(sideStepX);
                } else {
                    model.moveAlongRight(-sideStepX);
                }
                break;

            case 3:
                shift(baseScale, 0);
                if (facing == 0) {
                    model.moveAlongRight(-sideStepX);
                } else {
                    model.moveAlongRight(sideStepX);
                }
                break;

            default:
                break;
        }
        syncShadow();
    }

    /**
     * Records the delta so undoMove and reverseMove can reverse it, then recomputes the cell.
     */
    public final void shift(int dx, int dy) {
        deltaX = dx;
        deltaY = dy;
        posX = posX + deltaX;
        posY = posY + deltaY;
        updateCell();
    }

    /**
     * Reverses the setup conversion. Example: x -6, scale 4 and stepX 0.5 give posX 48. The int
     * cast drops fractions toward zero, so x -6.1 gives 4 * -6.1 / 0.5 = -48.8, then -48, so posX
     * is 48.
     */
    public final void syncFromModel() {
        posX = -(int)(scale * model.position.x / stepX);
        posY = -(int)(scale * model.position.z / stepY);
        updateCell();
    }

    /**
     * Reverses a moveForward by stepping the model back along its view. The model is then treated
     * as the truth: posX and posY are derived from it again.
     */
    public final void undoMove() {
        shift(-deltaX, -deltaY);
        // Cleared so that a repeated call shifts the logical position by zero.
        deltaX = 0;
        deltaY = 0;
        switch (facing) {
            case 0:
                model.moveAlongView(stepY);
                break;

            case 1:
                model.moveAlongView(stepY);
                break;

            case 2:
                model.moveAlongView(stepX);
                break;

            case 3:
                model.moveAlongView(stepX);
                break;

            default:
                break;
        }
        syncShadow();
        syncFromModel();
    }

    /**
     * Mirror of moveAlongAxis. It moves the model along the world axis opposite to the step taken
     * there, then re-derives position from the model.
     */
    public final void reverseMove() {
        shift(-deltaX, -deltaY);
        deltaX = 0;
        deltaY = 0;
        switch (facing) {
            case 0:
                model.position.z = model.position.z - stepY;
                model.applyTransform();
                break;

            case 1:
                model.position.z = model.position.z + stepY;
                model.applyTransform();
                break;

            case 2:
                model.position.x = model.position.x - stepX;
                model.applyTransform();
                break;

            case 3:
                model.position.x = model.position.x + stepX;
                model.applyTransform();
                break;

            default:
                break;
        }
        syncShadow();
        syncFromModel();
    }

    /**
     * Points the shadow at the current position vector again and applies it, so the shadow follows
     * even if model.position was replaced.
     */
    private void syncShadow() {
        shadow.position = model.position;
        shadow.applyTransform();
    }

    /**
     * x and y are position units, not cells. cellX and cellY are not updated here.
     */
    public final void placeAt(short x, short y, int size, float tilt) {
        setScale(4, size, tilt);
        posX = x;
        posY = y;
        model.position.set(-posX / (scale / stepX), 0.0F, -posY / (scale / stepY));
    }

    /**
     * The action runs first, so any setAction it triggers is seen by the animation step on the
     * same frame.
     */
    public final void update() {
        updateAction();
        advanceFrame();
    }

    /**
     * Actions 3 and 4 do nothing here; think moves them. Actions 2 and 5 call handleTurn again
     * each frame until the turn completes.
     */
    public final void updateAction() {
        switch (action) {
            case 0:
                break;

            case 1:
                moveForward();
                break;

            case 2:
                handleTurn(facing);
                moveAlongAxis();
                break;

            case 5:
                handleTurn(facing);
                break;
        }
    }

    /**
     * A fixed 10 degrees per call, so 36 calls make a full turn.
     */
    public final void spin() {
        model.rotateView(10F);
    }

    /**
     * Steps node 24 through 25, 50, 75 and 100 degrees, one step per call. After the fourth step
     * it stays at 100, the same pose setupBox gives chestState 2.
     */
    public final void openLid() {
        // Only chestState 1 animates. lidStep is never reset here, so after the fourth call
        // further calls change nothing.
        if (chestState == 1) {
            if (lidStep == 0) {
                ((Node)model.group.find(24)).setOrientation(25F, 1.0F, 0.0F, 0.0F);
                ((Node)model.group.find(24)).setTranslation(0.0F, 2.0F, 0.0F);
                lidStep++;
            } else
            if (lidStep == 1) {
                ((Node)model.group.find(24)).setOrientation(50F, 1.0F, 0.0F, 0.0F);
                ((Node)model.group.find(24)).setTranslation(0.0F, 2.0F, 0.0F);
                lidStep++;
            } else
            if (lidStep == 2) {
                ((Node)model.group.find(24)).setOrientation(75F, 1.0F, 0.0F, 0.0F);
                ((Node)model.group.find(24)).setTranslation(0.0F, 2.0F, 0.0F);
                lidStep++;
            } else
            if (lidStep == 3) {
                ((Node)model.group.find(24)).setOrientation(100F, 1.0F, 0.0F, 0.0F);
                ((Node)model.group.find(24)).setTranslation(0.0F, 2.0F, 0.0F);
                lidStep++;
            }
        }
    }

    /**
     * Only type 0 runs the wander AI, and only while not paused, in game state 0 and with
     * loadGraceFrames expired. Actions: 0 picks a random walk direction, or heads home if it is beyond
     * homeRadius. 1 walks and may switch to chase (4) within attackRange. 3 returns home until
     * within half of homeRadius. 4 chases the target until it is past homeRadius plus half of
     * attackRange from home.
     */
    public final void think(int targetX, int targetY, Vector3 targetVec, boolean paused) {
        if (type == 0 && !paused && GameScreen3.gameState == 0 && GameState.loadGraceFrames <= 0) {
            switch (action) {
                case 0:
                    // A negative idleTicks delays the next direction pick by one call per unit.
                    // From 0 it picks again right away.
                    if (idleTicks >= 0) {
                        if (Math.sqrt((posX - homeX) * (posX - homeX) + (posY - homeY) * (posY - homeY)) > homeRadius) {
                            // Outside homeRadius it switches to the return action instead of
                            // picking a walk.
                            setAction((byte)3, (byte)1, (byte)2, true);
                        } else {
                            applyFacing(nextRandom(4));
                            idleTicks = 0;
                            setAction((byte)1, (byte)1, (byte)2, true);
                        }
                    }
                    idleTicks++;
                    break;

                case 1:
                    // The chase starts only when the target is closer than attackRange and
                    // battleCooldown has run out. This frame's forward step still happens below.
                    if (Math.sqrt((posX - targetX) * (posX - targetX) + (posY - targetY) * (posY - targetY)) < attackRange && GameScreen3.battleCooldown <= 0) {
                        setAction((byte)4, (byte)1, (byte)2, true);
                    }
                    moveForward();
                    // Turns only after more than 10 ticks and after more ticks than a fresh random
                    // draw, so new walk directions come at irregular times.
                    if (idleTicks > nextRandom(20) && idleTicks > 10) {
                        applyFacing(nextRandom(4));
                        idleTicks = 0;
                    }
                    if (Math.sqrt((posX - homeX) * (posX - homeX) + (posY - homeY) * (posY - homeY)) > homeRadius) {
                        // The step that left the home radius is undone before the return starts,
                        // which keeps the wanderer within homeRadius.
                        undoMove();
                        setAction((byte)3, (byte)1, (byte)2, true);
                    }
                    idleTicks++;
                    break;

                case 3:
                    // walk back towards the anchor until close to home
                    if (Math.sqrt((posX - homeX) * (posX - homeX) + (posY - homeY) * (posY - homeY)) > homeRadius / 2) {
                        idleTicks = 0;
                        // The view direction is taken from the anchor to the current position,
                        // then the model moves by -stepX along it. Only the model moves here;
                        // syncFromModel at the end updates posX and posY.
                        model.direction = model.position.subtract(anchor);
                        model.direction.normalize();
                        model.applyRotation();
                        model.moveAlongView(-stepX);
                        syncShadow();
                    } else {
                        setAction((byte)0, (byte)1, (byte)2, true);
                    }
                    break;

                case 4:
                    model.lookAt(targetVec);
                    model.direction = model.position.subtract(targetVec);
                    model.direction.normalize();
                    model.applyRotation();
                    // Chasing moves 1.5 times stepY per call, faster than walking.
                    model.moveAlongView(-stepY * 1.5F);
                    syncShadow();
                    // Measured from home, not from the target. With these values the chase stops
                    // beyond 52 + 24 = 76 units.
                    if (Math.sqrt((posX - homeX) * (posX - homeX) + (posY - homeY) * (posY - homeY)) > homeRadius + attackRange / 2) {
                        setAction((byte)3, (byte)1, (byte)2, true);
                    }
                    break;
            }
        }
        // Runs on every call, for any type and even when paused. The Y scale goes 0.9, 0.8, 0.7,
        // 0.65, 0.7, 0.8, 0.9, which is seven calls per cycle.
        if (squashStep <= 0) {
            model.scale.set(0.9F, 0.9F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 1) {
            model.scale.set(0.9F, 0.8F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 2) {
            model.scale.set(0.9F, 0.7F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 3) {
            model.scale.set(0.9F, 0.65F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 4) {
            model.scale.set(0.9F, 0.7F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 5) {
            model.scale.set(0.9F, 0.8F, 0.9F);
            squashStep++;
        } else
        if (squashStep == 6) {
            model.scale.set(0.9F, 0.9F, 0.9F);
            squashStep = 0;
        } else
        if (squashStep == 7) {
            model.scale.set(1.0F, 1.0F, 1.0F);
            squashStep = 0;
        }
        // The transform is applied before posX and posY are derived again, because the return and
        // chase steps moved only the model.
        model.applyTransform();
        syncFromModel();
    }

    /**
     * Advances the animation clock stored in model.animationFrame and derives model.animationTime
     * from it. Example: frame 20 and animSpeed 512 give 20*512>>10 = 10. frames[seq] holds the
     * {first, last} clock value of a sequence. When the clock passes the last value, playback
     * moves to the next sequence in the current action's list.
     */
    private void advanceFrame() {
        // The time comes from the clock value before the increment, so the first frame shows the
        // sequence's starting value.
        model.animationTime = model.animationFrame * animSpeed >> 10;
        model.animationFrame = model.animationFrame + 1;
        if (model.animationFrame > frames[sequences[action][sequenceIndex]][1]) {
            sequenceIndex++;
            if (sequenceIndex >= sequences[action].length) {
                // loopMode 0: back to idle, 1: hold the last sequence, 2: start over
                if (loopMode == 0) {
                    // Rewinds to idle with loopMode 0. Idle then also falls back to itself when
                    // its sequences end.
                    setAction((byte)0, (byte)1, (byte)0, true);
                } else
                if (loopMode == 1) {
                    sequenceIndex--;
                    model.animationFrame = frames[sequences[action][sequenceIndex]][0];
                } else
                if (loopMode == 2) {
                    sequenceIndex = 0;
                    model.animationFrame = frames[sequences[action][sequenceIndex]][0];
                }
                // Returns so that the next-sequence lookup below is not run with an index past the
                // end.
                return;
            }
            model.animationFrame = frames[sequences[action][sequenceIndex]][0];
        }
    }

    /**
     * Creatures that share a hero model act on that shared model.
     */
    public final void releaseModel() {
        model.releaseMemory();
    }

    /**
     * Gates and chests have no shadow. The scale is reset to 1 before the memory is released.
     */
    public final void releaseShadow() {
        if (shadow != null) {
            shadow.scale.set(1.0F, 1.0F, 1.0F);
            shadow.releaseMemory();
        }
    }
}
