/*
 * Scripts battle effects one frame per call on M3G scene nodes. A caller first runs one configure
 * overload, then calls animate with the same mode once per tick until playing turns false. Each
 * configure overload takes a snapshot of a base point and a target point, copies animation timing
 * from the placement character's model to every child and raises playing. Each animate call runs
 * the current frame's keyframe for the requested mode, then advances frame or ends the run. One
 * frame counter is shared by all modes. Node transforms and flags also persist between modes that
 * share a model, so a mode starts from whatever the last user of that node left unless it
 * overwrites it.
 */
package unnamed;

import javax.microedition.m3g.Node;

/**
 * Every configure overload resets frame to 0, fills two points (base and target), copies the
 * placement model's pivot onto every child, then sets playing. None of them changes mode or
 * transitioning.
 *
 * Plays one frame at a time of a set of effect animations on a fixed array of scene models. All
 * positions are relative to the base point; modes 10, 17 and 20 also use the target point. Nodes
 * are found by M3G user ID inside each model's group. They are only shown, hidden, moved, scaled
 * and turned; nothing is created or removed here. setTranslation, setScale and setOrientation
 * replace the previous value each time, so a frame that does not call one of them keeps whatever
 * the node last had.
 */
public final class Formation {
    /**
     * Indexed by fixed positions 0 through 18 across the modes, and mode 22 alone reaches index
     * 18. The array therefore needs at least 19 entries for every mode to run, and each configure
     * overload walks its full length, so each element must be non-null. Several entries are
     * shared. children[9] is driven by modes 1, 2, 3, 10 and 21. children[5] is driven by modes 6,
     * 9 and 14. children[4] is driven by modes 5, 19 and 20. children[8] is driven by modes 9, 15
     * and 16, children[7] by modes 8 and 15, children[1] by modes 1 and 4, and children[11] by
     * modes 12 and 22.
     */
    public SceneModel[] children;

    /**
     * Raised by every configure and lowered by animate only on the call where frame has reached
     * the mode's stop value. animate never reads it, so a caller that keeps calling after it drops
     * reruns the stop frame, which for every mode except 3 matches no case. Such a call just sets
     * playing false again. An unknown mode returns before the stop test, so in that case playing
     * stays as configure left it.
     */
    public boolean playing = false;
    /**
     * Raised at frame 0 of mode 22 and lowered only on that mode's stopping call at frame 24. No
     * other mode and no configure overload touches it. If mode 22 is left before frame 24, for
     * example by another configure resetting frame, it stays true.
     */
    public boolean transitioning = false;
    /**
     * Overwritten with the argument on every animate call once placement is set, before dispatch.
     * It therefore records the last requested mode even when that value matches no case. configure
     * does not reset it, and nothing shown here reads it back.
     */
    public byte mode;
    /**
     * A single counter for all modes, reset to 0 only by configure. Calling animate with another
     * mode midway continues that mode from the current frame, not from 0. It increases only while
     * it is below the running mode's stop value, and the largest stop value is 28, for mode 21. It
     * therefore never passes 28 and cannot overflow the byte range of 127.
     */
    public byte frame;

    /**
     * While this is null, animate does nothing at all. Mode 16 reads its model to hide and
     * later restore the matching character model.
     */
    private BattleCharacter placement;

    /**
     * Part of the base point, which is fixed at configure time and read by every mode. The
     * one-argument and two-character overloads fill it from placement's model position, the float
     * overload from its x, y and z, and the three-character overload from source. Being a
     * primitive copy, it does not follow the model if the model moves during a run.
     */
    private float baseX;
    /**
     * Most modes add positive offsets here to lift effects above the base, such as baseY + 3.5 for
     * node 17 of children[9]. Mode 6 also goes below it, down to baseY − 4 at frame 21, and mode
     * 21 reaches baseY + 40.
     */
    private float baseY;
    /**
     * Offsets on baseZ run both ways. Modes 19 and 21 send nodes to baseZ − 25 and baseZ − 60,
     * while mode 13 carries its node to baseZ + 18 and mode 4 places node 48 at baseZ + 8.9.
     */
    private float baseZ;

    /**
     * The target is an absolute position, not a difference from base. With the one-argument
     * configure, base and target are equal.
     * Target point, read only by modes 10, 17 and 20. targetY is used only by modes 17 and 20.
     */
    private float targetX;
    /**
     * Only added to, never scaled or interpolated. Mode 17 places node 24 at targetY + 5 and later
     * + 8, and mode 20 ends at targetY + 1.
     */
    private float targetY;
    /**
     * Feeds the thirds interpolation of modes 10 and 20. When it equals baseZ, as after the
     * one-argument and float overloads, each step of that interpolation works out to baseZ. For
     * example, baseZ − ((−5 − −5) / 3) is −5 at frames 1 and 2.
     */
    private float targetZ;

    /**
     * Takes both points from placement's model, so base and target coincide. The target-driven
     * motion of modes 10, 17 and 20 then stays over the placement; in mode 17, nodes 23 and 24
     * overlap exactly. A null placement is assigned to the field first and then throws
     * NullPointerException when its model is read. That leaves animate disabled, frame still
     * untouched and playing unchanged.
     */
    public final void configure(BattleCharacter placement) {
        this.placement = placement;

        // Resetting frame is what lets a mode play again. animate never returns it to 0, so a
        // second run without configure would start at the stop value and end on its first call.
        this.frame = 0;

        // Reads the model position once into primitives. A model that moves later does not drag
        // the running effect with it, because animate uses only these copies.
        this.baseX = this.placement.model.position.x;
        this.baseY = this.placement.model.position.y;
        this.baseZ = this.placement.model.position.z;

        // The target copies the same position, so every base − target difference is zero. With the
        // base at (3, 0, −6), mode 10 keeps node 17 at Z −6 on frames 1 and 2 and moves it to (3,
        // 3, −6) at frame 3.
        this.targetX = this.placement.model.position.x;
        this.targetY = this.placement.model.position.y;
        this.targetZ = this.placement.model.position.z;

        // Every child takes the placement model's animationTime and animationFrame, whatever mode
        // is played afterwards. Because the loop runs to children.length, an empty array skips it.
        // A null element throws here, after the points are set but before playing is raised.
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].animationTime = this.placement.model.animationTime;
            this.children[i].animationFrame = this.placement.model.animationFrame;
        }

        // Set last, so if any earlier step throws, the previous value of playing survives.
        this.playing = true;
    }

    /**
     * Base and target both come from the given coordinates instead of a model. placement is still
     * needed, because its model supplies the timing copied to every child and, for mode 16, the
     * group that is hidden and later shown. With x = 2, y = 0 and z = −5, mode 0 places node 36 of
     * children[0] at (2, 0, −9.8), that is, z − 4.8.
     */
    public final void configure(BattleCharacter placement, float x, float y, float z) {
        this.placement = placement;

        this.frame = 0;

        // The three parameters are stored exactly as given and are the only input that differs
        // from the one-argument overload. Any value passed here goes unchanged into every
        // setTranslation the chosen mode makes.
        this.baseX = x;
        this.baseY = y;
        this.baseZ = z;

        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;

        // Timing still comes from placement's model even though the position does not, so
        // placement's model must be non-null here too.
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].animationTime = this.placement.model.animationTime;
            this.children[i].animationFrame = this.placement.model.animationFrame;
        }

        // As in the other overloads, playing is raised only after every child has been updated.
        this.playing = true;
    }

    /**
     * Base comes from placement's anchor and target from source's anchor.
     */
    public final void configure(BattleCharacter placement, BattleCharacter source) {
        // Only this overload and the three-character one give base and target separate values, so
        // only these make modes 10, 17 and 20 travel or span between two points. With placement at
        // (0, 0, 0) and source at (6, 2, −9), mode 17 frame 0 puts node 23 at (0, 5, 0) and node
        // 24 at (6, 7, −9).
        this.placement = placement;

        this.frame = 0;

        this.baseX = this.placement.model.position.x;
        this.baseY = this.placement.model.position.y;
        this.baseZ = this.placement.model.position.z;

        // A null source throws here. By then placement, frame and the base point have already been
        // replaced, and playing has not yet been raised.
        this.targetX = source.model.position.x;
        this.targetY = source.model.position.y;
        this.targetZ = source.model.position.z;

        // Timing is taken from placement, not from source, even though the target point came from
        // source.
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].animationTime = this.placement.model.animationTime;
            this.children[i].animationFrame = this.placement.model.animationFrame;
        }

        this.playing = true;
    }

    /**
     * placement only supplies the timing copied to the children and, for mode 16, the model to
     * hide. The base comes from source and the target from target. With source at (1, 0, −2) and
     * target at (1, 0, −11), mode 20 starts node 17 at (1, 1, −4), passes Z −5 and −8, and lands
     * at (1, 1, −11).
     */
    public final void configure(BattleCharacter placement, BattleCharacter source, BattleCharacter target) {
        this.placement = placement;

        this.frame = 0;

        // Base reads source rather than placement. Effects placed relative to the base therefore
        // appear at source, while mode 16 still hides placement's model, not source's.
        this.baseX = source.model.position.x;
        this.baseY = source.model.position.y;
        this.baseZ = source.model.position.z;

        // target is read after source, so a null target throws once the base point has already
        // been overwritten.
        this.targetX = target.model.position.x;
        this.targetY = target.model.position.y;
        this.targetZ = target.model.position.z;

        for (int i = 0; i < this.children.length; i++) {
            this.children[i].animationTime = this.placement.model.animationTime;
            this.children[i].animationFrame = this.placement.model.animationFrame;
        }

        // Raised only after both points and all child timings are stored.
        this.playing = true;
    }

    /**
     * Advances the effect animation selected by mode by one frame.
     */
    public final void animate(byte mode) {

        // placement is the only gate. animate checks neither playing, nor frame bounds, nor the
        // contents of children. The caller must stop calling once playing is false, and nothing
        // has any effect until a configure overload has run.
        if (placement != null) {
            // Stored before dispatch. The field therefore reflects the latest request even when
            // the default branch then returns without touching frame or playing.
            this.mode = mode;
            // Each mode is a self-contained script. An inner switch on frame runs one keyframe,
            // then a stop test compares frame with that mode's own stop value. The stop test comes
            // after the inner switch, so a case labelled with the stop value would still run on
            // the stopping call.
            switch (mode) {
                // Mode 0 uses nodes 34, 35 and 36 of children[0], all placed 4.8 behind the base
                // in Z. Nodes 36 and 35 appear at frame 0 and grow at frame 1. Node 34 appears at
                // frame 1 and grows at frame 2. With baseZ −1, they sit at Z −5.8. Five calls end
                // the run, and the fifth matches no frame.
                case 0:
                    switch (frame) {
                        case 0:
                            // The group is enabled first. Node 34 is disabled explicitly, so it
                            // shows only from frame 1 whatever state earlier calls left it in.
                            children[0].group.setRenderingEnable(true);
                            ((Node) children[0].group.find(34)).setRenderingEnable(false);
                            ((Node) children[0].group.find(36)).setTranslation(baseX, baseY, baseZ - 4.8f);
                            ((Node) children[0].group.find(36)).setRenderingEnable(true);
                            ((Node) children[0].group.find(35)).setTranslation(baseX, baseY, baseZ - 4.8f);
                            ((Node) children[0].group.find(35)).setRenderingEnable(true);
                            break;
                        // These scales are never set back to 1 in this mode. A second run shows
                        // node 36 at 1.5, node 35 at 1.2 and node 34 at 1.3 from their first
                        // visible frame.
                        case 1:
                            ((Node) children[0].group.find(36)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[0].group.find(34)).setTranslation(baseX, baseY, baseZ - 4.8f);
                            ((Node) children[0].group.find(34)).setRenderingEnable(true);
                            ((Node) children[0].group.find(35)).setScale(1.2f, 1.2f, 1.2f);
                            break;
                        // Nodes 36 and 35 are hidden after just one frame at their enlarged scale,
                        // leaving node 34 alone at 1.3.
                        case 2:
                            ((Node) children[0].group.find(36)).setRenderingEnable(false);
                            ((Node) children[0].group.find(35)).setRenderingEnable(false);
                            ((Node) children[0].group.find(34)).setScale(1.3f, 1.3f, 1.3f);
                            break;
                        case 3:
                            ((Node) children[0].group.find(34)).setRenderingEnable(false);
                            // The group goes off together with node 34's own flag, so all three
                            // nodes end with their individual flags off. Frames 0 and 1 of the
                            // next run turn them back on one by one.
                            children[0].group.setRenderingEnable(false);
                            break;
                        // Reached by the stopping call at frame 4 and by any later call made while
                        // frame stays at 4.
                        default:
                            break;
                    }
                    // Frames 0 to 3 advance. The call at frame 4 finds no case, sets playing false
                    // and leaves frame at 4.
                    if (frame >= 4)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 1 runs three passes of one pattern on node 48 of children[1] and node 17 of
                // children[9]: frames 0 to 3 at negative X, 4 to 7 at baseX and 8 to 11 at
                // positive X. In each pass, node 48 appears at scale 0.1, grows to 0.2 and is
                // hidden. Meanwhile node 17 moves from baseZ − 6 to −9 and then −13.
                case 1:
                    switch (frame) {
                        case 0:
                            // Nodes 49, 50 and 51 share this group and are enabled by mode 4.
                            // Disabling them leaves node 48 as the only node of children[1] this
                            // mode shows.
                            children[1].group.setRenderingEnable(true);
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(49)).setRenderingEnable(false);
                            ((Node) children[1].group.find(50)).setRenderingEnable(false);
                            ((Node) children[1].group.find(51)).setRenderingEnable(false);
                            ((Node) children[1].group.find(48)).setTranslation(baseX - 1.48f, baseY + 2.93f, baseZ - 3.0f);
                            ((Node) children[1].group.find(48)).setScale(0.1f, 0.1f, 0.1f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            // children[9] is enabled, and node 17 is turned 12 degrees about Y.
                            // Frames 1 to 3 only translate it, so the tilt holds for the whole
                            // first pass.
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setOrientation(12f, 0f, 1f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX - 1.78f, baseY + 2.93f, baseZ - 6f);
                            break;
                        // Frame 1 repeats node 48's orientation and enable from frame 0. In effect
                        // only its scale (0.1 to 0.2) and position change.
                        case 1:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(0.2f, 0.2f, 0.2f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX - 1.23f, baseY + 2.65f, baseZ - 3f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setTranslation(baseX - 1.85f, baseY + 2.93f, baseZ - 9f);
                            break;
                        case 2:
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setTranslation(baseX - 1.9f, baseY + 2.93f, baseZ - 13f);
                            break;
                        // Closing the first pass, the children[9] group is hidden, and frame 4
                        // enables it again. Node 17 therefore drops out for one frame between
                        // passes.
                        case 3:
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            children[9].group.setRenderingEnable(false);
                            break;
                        // The second pass is centred on baseX. Node 17 is set to 0 degrees, so the
                        // 12-degree tilt from the first pass does not carry over.
                        case 4:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(0.1f, 0.1f, 0.1f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX, baseY + 3.5f, baseZ - 3.0f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setOrientation(0f, 0f, 1f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 6f);
                            break;
                        case 5:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(0.2f, 0.2f, 0.2f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX, baseY + 2.8f, baseZ - 3f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 9f);
                            break;
                        case 6:
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 13f);
                        case 7:
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            children[9].group.setRenderingEnable(false);
                            break;
                        // The third pass mirrors the first. Node 48 starts at baseX + 1.73, and
                        // node 17 tilts 12 degrees about −Y, the opposite sense to frame 0's tilt
                        // about +Y.
                        case 8:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(0.1f, 0.1f, 0.1f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX + 1.73f, baseY + 3.3f, baseZ - 3.0f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setOrientation(12f, 0f, -1f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX + 1.83f, baseY + 3.3f, baseZ - 6f);
                            break;
                        case 9:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(0.2f, 0.2f, 0.2f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX + 1.2f, baseY + 2.5f, baseZ - 3f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setTranslation(baseX + 1.87f, baseY + 3.3f, baseZ - 9f);
                            break;
                        // Node 48 is reset to no turn, scale 1 and the bare base point before it
                        // and children[1] are hidden. These are the values mode 4 finds on this
                        // node if it runs next.
                        case 10:
                            ((Node) children[1].group.find(48)).setOrientation(0f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setScale(1.0f, 1.0f, 1.0f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            children[1].group.setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setTranslation(baseX + 1.92f, baseY + 3.3f, baseZ - 13f);
                        case 11:
                            ((Node) children[9].group.find(17)).setOrientation(0f, 0f, -1f, 0f);
                            children[9].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Twelve keyed frames plus one stopping call. The call at frame 12 matches no
                    // case and ends the run.
                    if (frame >= 12)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 2 has two parts. First, node 28 of children[2] shrinks from 1.5 to 0.3
                // while turning about Z (frames 0 to 7). Then node 27 takes its place at the same
                // point and grows (frames 8 to 10). From frame 9, node 17 of children[9] is sent
                // away in Z, reaching baseZ − 20 at frame 13.
                case 2:
                    switch (frame) {
                        case 0:
                            // Only children[2] gets showMeshes in this mode. children[9] is merely
                            // enabled, later, at frame 9.
                            children[2].showMeshes();
                            children[2].group.setRenderingEnable(true);
                            ((Node) children[2].group.find(27)).setRenderingEnable(false);
                            ((Node) children[2].group.find(28)).setTranslation(baseX + 0.2f, baseY + 2.4f, baseZ + 3.85f);
                            ((Node) children[2].group.find(28)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[2].group.find(28)).setRenderingEnable(true);
                            break;
                        // Frames 1 to 7 turn node 28 by a further 20 degrees about Z each frame
                        // while its scale falls 1.3, 1.1, 0.9, 0.7, 0.5, 0.4, 0.3. setOrientation
                        // replaces the angle, so each value is the absolute turn, not an
                        // increment.
                        case 1:
                            ((Node) children[2].group.find(28)).setOrientation(20f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(1.3f, 1.3f, 1.3f);
                            break;
                        case 2:
                            ((Node) children[2].group.find(28)).setOrientation(40f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(1.1f, 1.1f, 1.1f);
                            break;
                        case 3:
                            ((Node) children[2].group.find(28)).setOrientation(60f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(0.9f, 0.9f, 0.9f);
                            break;
                        case 4:
                            ((Node) children[2].group.find(28)).setOrientation(80f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(0.7f, 0.7f, 0.7f);
                            break;
                        case 5:
                            ((Node) children[2].group.find(28)).setOrientation(100f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(0.5f, 0.5f, 0.5f);
                            break;
                        case 6:
                            ((Node) children[2].group.find(28)).setOrientation(120f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(0.4f, 0.4f, 0.4f);
                            break;
                        case 7:
                            ((Node) children[2].group.find(28)).setOrientation(140f, 0f, 0f, 1f);
                            ((Node) children[2].group.find(28)).setScale(0.3f, 0.3f, 0.3f);
                            break;
                        // Frame 8 hides node 28 and shows node 27 at scale 0.6 on the same point.
                        // Node 28 keeps its 140-degree turn, and frame 0 of a later run resets
                        // only its position and scale, so it reappears at 140 degrees until frame
                        // 1 overwrites that.
                        case 8:
                            ((Node) children[2].group.find(28)).setRenderingEnable(false);
                            ((Node) children[2].group.find(27)).setScale(0.6f, 0.6f, 0.6f);
                            ((Node) children[2].group.find(27)).setTranslation(baseX + 0.2f, baseY + 2.4f, baseZ + 3.85f);
                            ((Node) children[2].group.find(27)).setRenderingEnable(true);
                            break;
                        // Node 27 is re-placed at the same point with scale 0.9. Node 17 of
                        // children[9] starts at baseZ − 4, 3.5 above the base.
                        case 9:
                            ((Node) children[2].group.find(28)).setRenderingEnable(false);
                            ((Node) children[2].group.find(27)).setScale(0.9f, 0.9f, 0.9f);
                            ((Node) children[2].group.find(27)).setTranslation(baseX + 0.2f, baseY + 2.4f, baseZ + 3.85f);
                            ((Node) children[2].group.find(27)).setRenderingEnable(true);
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 4f);
                            break;
                        // Node 17's scale rises 1.1, 1.2, 1.3, 1.4 over frames 10 to 13 while its
                        // Z runs −5, −8, −13, −20 from the base. Frame 14 puts the scale back to 1
                        // but leaves the position at −20.
                        case 10:
                            ((Node) children[2].group.find(27)).setScale(1.6f, 1.6f, 1.6f);
                            ((Node) children[2].group.find(27)).setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setScale(1.1f, 1.1f, 1.1f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 5f);
                            break;
                        case 11:
                            ((Node) children[2].group.find(27)).setRenderingEnable(false);
                            // children[2] is finished here, while children[9] keeps moving for
                            // three more frames.
                            children[2].group.setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setScale(1.2f, 1.2f, 1.2f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 8f);
                            break;
                        case 12:
                            ((Node) children[9].group.find(17)).setScale(1.3f, 1.3f, 1.3f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 13f);
                            break;
                        case 13:
                            ((Node) children[9].group.find(17)).setScale(1.4f, 1.4f, 1.4f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 20f);
                            break;
                        case 14:
                            ((Node) children[9].group.find(17)).setScale(1f, 1f, 1f);
                            children[9].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 14 are keyed. The call at frame 15 is the empty stopping call.
                    if (frame >= 15)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 3 shows nodes 27 and 28 of children[3] three times: frames 0 to 2, 4 to 5
                // and 7 to 10. From frame 8, node 17 of children[9] grows and then stretches in X:
                // 3, 5, 7, 9, 10, 11, 12 over frames 11 to 17. Its Z falls from baseZ − 7 to −34,
                // and its alpha moves between 0.5 and 1.
                case 3:
                    switch (frame) {
                        case 0:
                            // Node 27 sits 6.84 above the base and 6 along +Z, and node 28 sits 10
                            // above it. Frame 0 sets only position and visibility, so a second run
                            // starts them at the turns from frame 9 and the scales from frame 8 of
                            // the last run.
                            children[3].group.setRenderingEnable(true);
                            ((Node) children[3].group.find(27)).setTranslation(baseX, baseY + 6.84f, baseZ + 6f);
                            ((Node) children[3].group.find(27)).setRenderingEnable(true);
                            ((Node) children[3].group.find(28)).setTranslation(baseX, baseY + 10f, baseZ);
                            ((Node) children[3].group.find(28)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[3].group.find(27)).setScale(1.2f, 1.2f, 1.2f);
                            ((Node) children[3].group.find(28)).setScale(1.6f, 1.2f, 1.6f);
                            ((Node) children[3].group.find(27)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(28)).setOrientation(180f, 0f, 1f, 0f);
                            break;
                        // Frames 3 and 6 have no case. On those calls nothing changes: the nodes
                        // stay hidden from frames 2 and 5, and only frame advances.
                        case 2:
                            ((Node) children[3].group.find(27)).setRenderingEnable(false);
                            ((Node) children[3].group.find(28)).setRenderingEnable(false);
                            break;
                        // Same positions and 180-degree Y turn as frame 1, but no scale is set.
                        // The nodes keep frame 1's 1.2 and (1.6, 1.2, 1.6).
                        case 4:
                            ((Node) children[3].group.find(27)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(28)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(27)).setTranslation(baseX, baseY + 6.84f, baseZ + 6f);
                            ((Node) children[3].group.find(27)).setRenderingEnable(true);
                            ((Node) children[3].group.find(28)).setTranslation(baseX, baseY + 10f, baseZ);
                            ((Node) children[3].group.find(28)).setRenderingEnable(true);
                            break;
                        case 5:
                            ((Node) children[3].group.find(27)).setRenderingEnable(false);
                            ((Node) children[3].group.find(28)).setRenderingEnable(false);
                            break;
                        // The third showing resets both scales to 1 and turns node 28 about X
                        // instead of Y. Frame 8 grows them again as frame 1 did, and its
                        // 360-degree turns give the same pose as no turn.
                        case 7:
                            ((Node) children[3].group.find(27)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(28)).setOrientation(180f, 1f, 0f, 0f);
                            ((Node) children[3].group.find(27)).setScale(1f, 1f, 1f);
                            ((Node) children[3].group.find(28)).setScale(1f, 1f, 1f);
                            ((Node) children[3].group.find(27)).setTranslation(baseX, baseY + 6.84f, baseZ + 6f);
                            ((Node) children[3].group.find(27)).setRenderingEnable(true);
                            ((Node) children[3].group.find(28)).setTranslation(baseX, baseY + 10f, baseZ);
                            ((Node) children[3].group.find(28)).setRenderingEnable(true);
                            break;
                        case 8:
                            ((Node) children[3].group.find(27)).setScale(1.2f, 1.2f, 1.2f);
                            ((Node) children[3].group.find(28)).setScale(1.6f, 1.2f, 1.6f);
                            ((Node) children[3].group.find(27)).setOrientation(360f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(28)).setOrientation(360f, 1f, 0f, 0f);
                            // children[9] is enabled inside the third showing. Node 17 starts
                            // small at 0.2, grows to 0.6 and 1, and is then stretched from frame
                            // 11.
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setScale(0.2f, 0.2f, 0.2f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 5f);
                            break;
                        case 9:
                            ((Node) children[3].group.find(27)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[3].group.find(28)).setOrientation(180f, 1f, 0f, 0f);
                            ((Node) children[9].group.find(17)).setScale(0.6f, 0.6f, 0.6f);
                            break;
                        case 10:
                            ((Node) children[3].group.find(27)).setRenderingEnable(false);
                            ((Node) children[3].group.find(28)).setRenderingEnable(false);
                            // children[3] is hidden here, and children[9] carries on alone for
                            // eight more frames.
                            children[3].group.setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setScale(1f, 1f, 1f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 6f);
                            break;
                        // setAlphaFactor is applied only in frames 11 to 17 and ends at 1 on frame
                        // 17. Node 17 is therefore left at alpha factor 1 for modes 1, 2, 10 and
                        // 21, which use it without setting alpha.
                        case 11:
                            ((Node) children[9].group.find(17)).setScale(3f, 1.6f, 1.6f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.7f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 7f);
                            break;
                        case 12:
                            ((Node) children[9].group.find(17)).setScale(5f, 1.9f, 1.9f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.9f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 9f);
                            break;
                        case 13:
                            ((Node) children[9].group.find(17)).setScale(7f, 2.4f, 2.4f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.7f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 12f);
                            break;
                        case 14:
                            ((Node) children[9].group.find(17)).setScale(9f, 2.6f, 2.6f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.5f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 16f);
                            break;
                        case 15:
                            ((Node) children[9].group.find(17)).setScale(10f, 2.7f, 2.7f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.7f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 21f);
                            break;
                        case 16:
                            ((Node) children[9].group.find(17)).setScale(11f, 2.8f, 2.8f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(0.9f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 27f);
                            break;
                        case 17:
                            ((Node) children[9].group.find(17)).setScale(12f, 2.9f, 2.9f);
                            ((Node) children[9].group.find(17)).setAlphaFactor(1f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 34f);
                            break;
                        // 18 is both the last case and the stop value. Unlike every other mode,
                        // the stopping call itself runs this step, which restores scale 1 and
                        // hides the group but leaves node 17 at baseZ − 34.
                        case 18:
                            ((Node) children[9].group.find(17)).setScale(1f, 1f, 1f);
                            children[9].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    if (frame >= 18)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 4 first shows nodes 50 and 51 of children[1] one after the other near the
                // base (frames 0 to 2). Node 48 then rises at positive Z (frames 3 to 5) while
                // node 49 appears on the base point and grows from 0.8 to 1.1.
                case 4:
                    switch (frame) {
                        case 0:
                            // Unlike mode 1, which drives the same model, this mode calls
                            // showMeshes before enabling children[1]. Node 48 is disabled so that
                            // it appears only from frame 3.
                            children[1].showMeshes();
                            children[1].group.setRenderingEnable(true);
                            ((Node) children[1].group.find(49)).setRenderingEnable(false);
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            ((Node) children[1].group.find(50)).setOrientation(45f, 0f, 1f, 0f);
                            ((Node) children[1].group.find(50)).setTranslation(baseX, baseY + 1f, baseZ - 1.4f);
                            ((Node) children[1].group.find(50)).setRenderingEnable(true);
                            ((Node) children[1].group.find(51)).setRenderingEnable(false);
                            break;
                        // Node 51 takes over from node 50 one unit higher, with the same 45-degree
                        // Y turn. The two are never shown in the same frame.
                        case 1:
                            ((Node) children[1].group.find(51)).setTranslation(baseX, baseY + 2f, baseZ - 1.4f);
                            ((Node) children[1].group.find(51)).setOrientation(45f, 0f, 1f, 0f);
                            ((Node) children[1].group.find(51)).setRenderingEnable(true);
                            ((Node) children[1].group.find(50)).setRenderingEnable(false);
                            break;
                        case 2:
                            ((Node) children[1].group.find(51)).setRenderingEnable(false);
                            break;
                        // Node 48 gets orientation and position here but no scale. It therefore
                        // shows at the scale mode 1 last left, which is 1 after mode 1's frame 10.
                        case 3:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX + 0.67f, baseY + 1.35f, baseZ + 6.7f);
                            ((Node) children[1].group.find(48)).setRenderingEnable(true);
                            break;
                        case 4:
                            ((Node) children[1].group.find(48)).setOrientation(90f, -1f, 0f, 0f);
                            ((Node) children[1].group.find(48)).setTranslation(baseX + 0.67f, baseY + 3.35f, baseZ + 8.9f);
                            ((Node) children[1].group.find(49)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[1].group.find(49)).setScale(0.8f, 0.8f, 0.8f);
                            ((Node) children[1].group.find(49)).setRenderingEnable(true);
                            break;
                        // Node 49 is re-placed on the base though it does not move; only its scale
                        // changes.
                        case 5:
                            ((Node) children[1].group.find(48)).setRenderingEnable(false);
                            ((Node) children[1].group.find(49)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[1].group.find(49)).setScale(1.1f, 1.1f, 1.1f);
                            break;
                        case 6:
                            ((Node) children[1].group.find(49)).setRenderingEnable(false);
                            children[1].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 6 are keyed. The call at frame 7 matches no case and ends the
                    // run.
                    if (frame >= 7)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 5 drives node 17 of children[4]. It makes two short moves at baseX − 0.65,
                // from Z −5.9 to −7.8, during frames 0 to 2 and 5 to 7, tilted −5 and then 15
                // degrees about Z. From frame 11 a longer flight runs from baseZ − 2 to −25, with
                // Y climbing from +2 to +5 and the tilt swinging between −15 and 30 degrees.
                case 5:
                    switch (frame) {
                        case 0:
                            children[4].group.setRenderingEnable(true);
                            ((Node) children[4].group.find(17)).setOrientation(-5f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX - 0.65f, baseY + 2f, baseZ - 5.9f);
                            ((Node) children[4].group.find(17)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[4].group.find(17)).setTranslation(baseX - 0.65f, baseY + 2f, baseZ - 7.8f);
                            break;
                        // Frames 3, 4, 8, 9 and 10 have no case. Node 17 stays hidden on those
                        // calls, and only frame advances, which spaces out the three movements.
                        case 2:
                            ((Node) children[4].group.find(17)).setRenderingEnable(false);
                            break;
                        case 5:
                            ((Node) children[4].group.find(17)).setOrientation(15f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX - 0.65f, baseY + 2f, baseZ - 5.9f);
                            ((Node) children[4].group.find(17)).setRenderingEnable(true);
                            break;
                        case 6:
                            ((Node) children[4].group.find(17)).setTranslation(baseX - 0.65f, baseY + 2f, baseZ - 7.8f);
                            break;
                        case 7:
                            ((Node) children[4].group.find(17)).setRenderingEnable(false);
                            break;
                        // The flight starts nearer the base, at baseZ − 2, and each frame sets an
                        // absolute tilt and position. The Z steps grow: 1, 3, 6, 6, 7.
                        case 11:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 2f, baseZ - 2f);
                            ((Node) children[4].group.find(17)).setOrientation(15f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setRenderingEnable(true);
                            break;
                        case 12:
                            ((Node) children[4].group.find(17)).setOrientation(30f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 2f, baseZ - 3f);
                            break;
                        case 13:
                            ((Node) children[4].group.find(17)).setOrientation(15f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 3f, baseZ - 6f);
                            break;
                        case 14:
                            ((Node) children[4].group.find(17)).setOrientation(0f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 3f, baseZ - 12f);
                            break;
                        case 15:
                            ((Node) children[4].group.find(17)).setOrientation(-15f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 4f, baseZ - 18f);
                            break;
                        case 16:
                            ((Node) children[4].group.find(17)).setOrientation(30f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 5f, baseZ - 25f);
                            break;
                        // Frame 17 clears the tilt to 0 before hiding but leaves the position at
                        // baseZ − 25. Modes 19 and 20 never set orientation, so they show node 17
                        // at the turn last set, which is 0 after a complete run of this mode.
                        case 17:
                            ((Node) children[4].group.find(17)).setOrientation(0f, 0f, 0f, 1f);
                            ((Node) children[4].group.find(17)).setRenderingEnable(false);
                            children[4].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The stop value 18 sits one past the last case, 17, so the stopping call is
                    // empty.
                    if (frame >= 18)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 6 places six nodes of children[5], 64 to 69, in a ring 3 above the base at
                // (±1, +3), (±2.5, 0) and (±1, −3) in X and Z. It swells them in X and Y to 1.6,
                // then shrinks them to 0.2. It then swaps to nodes 70 and 71, which turn about Y
                // in 60-degree steps while sinking from baseY + 5 to baseY − 4.
                case 6:
                    switch (frame) {
                        case 0:
                            children[5].group.setRenderingEnable(true);
                            ((Node) children[5].group.find(64)).setTranslation(baseX + 1.0f, baseY + 3.0f, baseZ + 3.0f);
                            ((Node) children[5].group.find(64)).setRenderingEnable(true);
                            ((Node) children[5].group.find(65)).setTranslation(baseX - 1.0f, baseY + 3.0f, baseZ + 3.0f);
                            ((Node) children[5].group.find(65)).setRenderingEnable(true);
                            ((Node) children[5].group.find(66)).setTranslation(baseX + 2.5f, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(66)).setRenderingEnable(true);
                            ((Node) children[5].group.find(67)).setTranslation(baseX - 2.5f, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(67)).setRenderingEnable(true);
                            ((Node) children[5].group.find(68)).setTranslation(baseX + 1.0f, baseY + 3.0f, baseZ - 3.0f);
                            ((Node) children[5].group.find(68)).setRenderingEnable(true);
                            ((Node) children[5].group.find(69)).setTranslation(baseX - 1.0f, baseY + 3.0f, baseZ - 3.0f);
                            ((Node) children[5].group.find(69)).setRenderingEnable(true);
                            ((Node) children[5].group.find(70)).setRenderingEnable(false);
                            ((Node) children[5].group.find(71)).setRenderingEnable(false);
                            break;
                        case 2:
                            // The loop relies on IDs 64 to 69 being consecutive, and Z scale stays
                            // 1. Frame 0 sets no scale and frame 1 has no case, so the first two
                            // frames show the ring at the scale it was last left with: (0.2, 0.2,
                            // 1) after this mode, or 2.1 after mode 14.
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.1f, 1.1f, 1f);
                            break;
                        case 3:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.2f, 1.2f, 1f);
                            break;
                        case 4:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.3f, 1.3f, 1f);
                            break;
                        case 5:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.4f, 1.4f, 1f);
                            break;
                        case 6:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.5f, 1.5f, 1f);
                            break;
                        case 7:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.6f, 1.6f, 1f);
                            break;
                        // Frame 9 drops straight from 1.6 to 0.6, then 0.4 and 0.2, and the scale
                        // is never returned to 1. Frame 8 has no case, so 1.6 holds for two
                        // frames.
                        case 9:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(0.6f, 0.6f, 1f);
                            break;
                        case 10:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(0.4f, 0.4f, 1f);
                            break;
                        case 11:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(0.2f, 0.2f, 1f);
                            break;
                        // Node 71 is set to 180 degrees while node 70 keeps whatever turn it had:
                        // mode 9 leaves it at 210, this mode at 180. From frame 13 both receive
                        // the same absolute angle.
                        case 12:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setRenderingEnable(false);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY + 5.0f, baseZ);
                            ((Node) children[5].group.find(71)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY + 5.0f, baseZ);
                            ((Node) children[5].group.find(70)).setRenderingEnable(true);
                            ((Node) children[5].group.find(71)).setRenderingEnable(true);
                            break;
                        case 13:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY + 4.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY + 4.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(60f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(60f, 0f, 1f, 0f);
                            break;
                        case 14:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(120f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(120f, 0f, 1f, 0f);
                            break;
                        case 15:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY + 2.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY + 2.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(180f, 0f, 1f, 0f);
                            break;
                        case 16:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY + 1.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY + 1.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(240f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(240f, 0f, 1f, 0f);
                            break;
                        case 17:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(300f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(300f, 0f, 1f, 0f);
                            break;
                        // Frame 18 moves without turning, so both nodes stay at 300 degrees for
                        // two frames before frame 19 resumes at 60.
                        case 18:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY - 1.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY - 1.0f, baseZ);
                            break;
                        case 19:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY - 2.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY - 2.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(60f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(60f, 0f, 1f, 0f);
                            break;
                        case 20:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY - 3.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY - 3.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(120f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(120f, 0f, 1f, 0f);
                            break;
                        case 21:
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY - 4.0f, baseZ);
                            ((Node) children[5].group.find(71)).setTranslation(baseX, baseY - 4.0f, baseZ);
                            ((Node) children[5].group.find(70)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[5].group.find(71)).setOrientation(180f, 0f, 1f, 0f);
                            break;
                        // Both nodes and the group are hidden. Node 70 stays at 180 degrees and
                        // baseY − 4, which mode 9 overwrites only when it places the node.
                        case 22:
                            ((Node) children[5].group.find(70)).setRenderingEnable(false);
                            ((Node) children[5].group.find(71)).setRenderingEnable(false);
                            children[5].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 23 matches no case and ends the run.
                    if (frame >= 23)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 7 spins node 17 of children[6] about Z in absolute 60-degree steps; after
                // 360 it starts again at 60. Its scale grows from 0.3 to 3, and its Y shifts
                // between baseY + 1.7 and +2 at baseZ − 10. The last keyed frames push it to Z
                // −12, −15 and −20.
                case 7:
                    switch (frame) {
                        case 0:
                            // The alpha factor of 0.8 is set once and not restored at frame 12. No
                            // other mode here uses children[6], and each run sets it again.
                            children[6].group.setRenderingEnable(true);
                            ((Node) children[6].group.find(17)).setAlphaFactor(0.8f);
                            ((Node) children[6].group.find(17)).setScale(0.3f, 0.3f, 0.3f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.8f, baseZ - 10);
                            ((Node) children[6].group.find(17)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[6].group.find(17)).setOrientation(60f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(0.4f, 0.4f, 0.4f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.95f, baseZ - 10);
                            break;
                        case 2:
                            ((Node) children[6].group.find(17)).setOrientation(120f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(0.5f, 0.5f, 0.5f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.85f, baseZ - 10);
                            break;
                        case 3:
                            ((Node) children[6].group.find(17)).setOrientation(180f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(0.7f, 0.7f, 0.7f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.75f, baseZ - 10);
                            break;
                        case 4:
                            ((Node) children[6].group.find(17)).setOrientation(240f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(0.9f, 0.9f, 0.9f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.92f, baseZ - 10);
                            break;
                        case 5:
                            ((Node) children[6].group.find(17)).setOrientation(300f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(1f, 1f, 1f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.7f, baseZ - 10);
                            break;
                        case 6:
                            ((Node) children[6].group.find(17)).setOrientation(360f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(1.1f, 1.1f, 1.1f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.77f, baseZ - 10);
                            break;
                        case 7:
                            ((Node) children[6].group.find(17)).setOrientation(60f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(1.2f, 1.2f, 1.2f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.95f, baseZ - 10);
                            break;
                        case 8:
                            ((Node) children[6].group.find(17)).setOrientation(120f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(1.3f, 1.3f, 1.3f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.92f, baseZ - 10);
                            break;
                        case 9:
                            ((Node) children[6].group.find(17)).setOrientation(180f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(1.4f, 1.4f, 1.4f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 1.83f, baseZ - 12);
                            break;
                        case 10:
                            ((Node) children[6].group.find(17)).setOrientation(240f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(2f, 2f, 2f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 2f, baseZ - 15);
                            break;
                        case 11:
                            ((Node) children[6].group.find(17)).setOrientation(300f, 0f, 0f, 1f);
                            ((Node) children[6].group.find(17)).setScale(3f, 3f, 3f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY + 2f, baseZ - 20);
                            break;
                        // Frame 12 resets scale to 1 and position to the base but leaves the
                        // 300-degree turn. Frame 0 of the next run does not overwrite that turn.
                        case 12:
                            ((Node) children[6].group.find(17)).setRenderingEnable(false);
                            ((Node) children[6].group.find(17)).setScale(1f, 1f, 1f);
                            ((Node) children[6].group.find(17)).setTranslation(baseX, baseY, baseZ);
                            children[6].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 13 matches no case and ends the run.
                    if (frame >= 13)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 8 uses nodes 47 to 52 of children[7]. It adds one per frame from frame 0 to
                // 5 at fixed points around and above the base. Each node then alternates between
                // scale 1.5 and 1.25 with a small Y bob, on a three-frame cycle, until frame 11
                // resets all six.
                case 8:
                    switch (frame) {
                        case 0:
                            children[7].showMeshes();
                            children[7].group.setRenderingEnable(true);
                            // Nodes 48 to 52 are hidden and only 47 is shown, so each later node
                            // appears only on the frame that enables it.
                            for (int i = 48; i <= 52; i++)
                                ((Node) children[7].group.find(i)).setRenderingEnable(false);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(47)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setRenderingEnable(true);
                            ((Node) children[7].group.find(48)).setTranslation(baseX - 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            break;
                        case 2:
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX - 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setRenderingEnable(true);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            break;
                        // Node 48 moves from baseX − 1.45 to baseX + 1.45 here and stays on the
                        // positive side for the rest of the mode. Mode 15 repeats the same move at
                        // its frame 4.
                        case 3:
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setRenderingEnable(true);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ + 2f);
                            break;
                        case 4:
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.6f, baseZ + 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.9f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setRenderingEnable(true);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.2f, baseZ + 1f);
                            break;
                        case 5:
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.7f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.5f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setRenderingEnable(true);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 6.9f, baseZ + 1.5f);
                            break;
                        // No node is added from here on. Each frame rewrites offsets on the
                        // three-frame cycle, so frames 5 and 8, 6 and 9, and 7 and 10 write
                        // identical values.
                        case 6:
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.3f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7.2f, baseZ + 1.5f);
                            break;
                        case 7:
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.6f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.9f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.2f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7f, baseZ + 1.5f);
                            break;
                        case 8:
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.7f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.5f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 6.9f, baseZ + 1.5f);
                            break;
                        case 9:
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.3f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7.2f, baseZ + 1.5f);
                            break;
                        case 10:
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.6f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.9f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.2f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7f, baseZ + 1.5f);
                            break;
                        case 11:
                            // All six nodes are set to scale 1 and moved to the base before they
                            // are hidden. IDs 47 to 52 must all exist, since a missing ID makes
                            // find return null and the cast call throw NullPointerException.
                            for (int i = 47; i <= 52; i++) {
                                ((Node) children[7].group.find(i)).setScale(1f, 1f, 1f);
                                ((Node) children[7].group.find(i)).setTranslation(baseX, baseY, baseZ);
                                ((Node) children[7].group.find(i)).setRenderingEnable(false);
                            }
                            children[7].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 11 are keyed. The call at frame 12 matches no case and ends the
                    // run.
                    if (frame >= 12)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 9 combines nodes 28 and 29 of children[8], both at the base and turning
                // about Y, with node 70 of children[5]. Node 28 turns 15 degrees per frame and
                // node 29 turns 45. Node 70 comes in from baseZ − 6 to baseZ + 2 while turning 30
                // degrees per frame.
                case 9:
                    switch (frame) {
                        case 0:
                            children[8].showMeshes();
                            children[8].group.setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            break;
                        case 1:
                            // children[5] is also driven by modes 6 and 14. All eight nodes, 64 to
                            // 71, are hidden before node 70 alone is shown, so no node those modes
                            // left enabled appears here.
                            children[5].showMeshes();
                            children[5].group.setRenderingEnable(true);
                            for (int i = 64; i <= 71; i++)
                                ((Node) children[5].group.find(i)).setRenderingEnable(false);
                            ((Node) children[5].group.find(70)).setRenderingEnable(true);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ - 6);
                            ((Node) children[8].group.find(28)).setRenderingEnable(true);
                            ((Node) children[8].group.find(28)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            break;
                        case 2:
                            ((Node) children[5].group.find(70)).setOrientation(30, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ - 4);
                            ((Node) children[8].group.find(28)).setOrientation(15, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            break;
                        case 3:
                            ((Node) children[5].group.find(70)).setOrientation(60, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ - 3);
                            ((Node) children[8].group.find(28)).setOrientation(30, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(135, 0, 1, 0);
                            break;
                        case 4:
                            ((Node) children[5].group.find(70)).setOrientation(90, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ - 2);
                            ((Node) children[8].group.find(28)).setOrientation(45, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(180, 0, 1, 0);
                            break;
                        case 5:
                            ((Node) children[5].group.find(70)).setOrientation(120, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ - 1);
                            ((Node) children[8].group.find(28)).setOrientation(60, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(225, 0, 1, 0);
                            break;
                        case 6:
                            ((Node) children[5].group.find(70)).setOrientation(150, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(28)).setOrientation(75, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(270, 0, 1, 0);
                            break;
                        case 7:
                            ((Node) children[5].group.find(70)).setOrientation(180, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ + 1);
                            ((Node) children[8].group.find(28)).setOrientation(90, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(315, 0, 1, 0);
                            break;
                        // Frame 8 turns node 28 but not node 29, which holds 315 degrees for one
                        // frame before frame 9 sets it to 45. Modes 15 and 16 have the same hold.
                        case 8:
                            ((Node) children[5].group.find(70)).setOrientation(210, 0, 1, 0);
                            ((Node) children[5].group.find(70)).setTranslation(baseX, baseY, baseZ + 2);
                            ((Node) children[8].group.find(28)).setOrientation(105, 0, 1, 0);
                            break;
                        case 9:
                            ((Node) children[5].group.find(70)).setRenderingEnable(false);
                            ((Node) children[8].group.find(28)).setOrientation(120, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            break;
                        case 10:
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            break;
                        // Both groups are hidden. Node 70 keeps its 210-degree turn and baseZ + 2
                        // position.
                        case 11:
                            ((Node) children[8].group.find(29)).setRenderingEnable(false);
                            children[8].group.setRenderingEnable(false);
                            children[5].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 12 matches no case and ends the run.
                    if (frame >= 12)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 10 never sets orientation or alpha for node 17 of children[9]. The node
                // keeps what the last user left, for example alpha factor 1 after mode 3, or no
                // turn after a finished mode 1 or mode 21.
                case 10:
                    switch (frame) {
                        case 0:
                            // Only the group is enabled. Node 17's own rendering flag is never
                            // changed by any mode here, so it shows only if that flag is already
                            // on.
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setScale(0.8f, 0.8f, 0.8f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 2);
                            break;
                        // Frames 1 to 3 step node 17 from the base toward the target point in
                        // thirds along Z. With baseZ 0 and targetZ −12, baseZ − targetZ is 12. Z
                        // is then −4 at frame 1, −8 at frame 2 and −12 at frame 3. The product is
                        // divided by 3 in float, so nothing truncates. X stays at baseX until
                        // frame 3 jumps it to targetX. Y always uses baseY, never targetY. Frame
                        // 0's Z of baseZ − 2 does not depend on the target.
                        case 1:
                            ((Node) children[9].group.find(17)).setScale(1.2f, 1.2f, 1.2f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 4.5f, baseZ - ((baseZ - targetZ) / 3));
                            break;
                        case 2:
                            ((Node) children[9].group.find(17)).setScale(1.6f, 1.6f, 1.6f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 4, baseZ - ((baseZ - targetZ) * 2 / 3));
                            break;
                        // At frame 3 the node reaches the target point in X and Z but stays at
                        // baseY + 3.5. Frame 4 puts it back at the base with scale 1 for mode 1.
                        case 3:
                            ((Node) children[9].group.find(17)).setScale(2f, 2f, 2f);
                            ((Node) children[9].group.find(17)).setTranslation(targetX, baseY + 3.5f, targetZ);
                            break;
                        case 4:
                            ((Node) children[9].group.find(17)).setScale(1f, 1f, 1f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY, baseZ);
                            children[9].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 4 are keyed. The call at frame 5 ends the run.
                    if (frame >= 5)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 11 uses nodes 47 to 51 of children[10]. They appear in turn at fixed
                // offsets from the base, and each case lifts every shown node 0.2 higher than the
                // case before, with node 47 rising from baseY + 5.
                case 11:
                    switch (frame) {
                        case 0:
                            children[10].showMeshes();
                            children[10].group.setRenderingEnable(true);
                            // Nodes 48 to 52 are hidden at the start. Node 52 is never shown in
                            // this mode, only hidden.
                            for (int i = 48; i <= 52; i++)
                                ((Node) children[10].group.find(i)).setRenderingEnable(false);
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 5f, baseZ + 2.24f);
                            ((Node) children[10].group.find(47)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 5.2f, baseZ + 2.24f);
                            break;
                        case 2:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 5.4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 3f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setRenderingEnable(true);
                            break;
                        case 3:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 5.6f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 3.2f, baseZ + 2.24f);
                        case 4:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 5.8f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 3.4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 4f, baseZ + 1.43f);
                            ((Node) children[10].group.find(49)).setRenderingEnable(true);
                            break;
                        case 5:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 6f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 3.6f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 4.2f, baseZ + 1.43f);
                            break;
                        case 6:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 6.2f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 3.8f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 4.4f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY, baseZ + 0.97f);
                            ((Node) children[10].group.find(50)).setRenderingEnable(true);
                            break;
                        case 7:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 6.4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 4.6f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 0.2f, baseZ + 0.97f);
                        case 8:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 6.6f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 4.2f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 4.8f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 0.4f, baseZ + 0.97f);
                            ((Node) children[10].group.find(51)).setTranslation(baseX - 1.55f, baseY + 2.0f, baseZ + 1.35f);
                            ((Node) children[10].group.find(51)).setRenderingEnable(true);
                            break;
                        case 9:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 6.8f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 4.4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 5.0f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 0.6f, baseZ + 0.97f);
                            ((Node) children[10].group.find(51)).setTranslation(baseX - 1.55f, baseY + 2.2f, baseZ + 1.35f);
                            break;
                        case 10:
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 7f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 4.6f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 5.2f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 0.8f, baseZ + 0.97f);
                            ((Node) children[10].group.find(51)).setTranslation(baseX - 1.55f, baseY + 2.4f, baseZ + 1.35f);
                            break;
                        // All five nodes double in scale while still rising by 0.2. Node 47 is
                        // then at baseY + 7.2.
                        case 11:
                            ((Node) children[10].group.find(47)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(48)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(49)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(50)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(51)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 7.2f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 4.8f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 5.4f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 1.0f, baseZ + 0.97f);
                            ((Node) children[10].group.find(51)).setTranslation(baseX - 1.55f, baseY + 2.6f, baseZ + 1.35f);
                            break;
                        case 12:
                            ((Node) children[10].group.find(47)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(48)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(49)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(50)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(51)).setScale(2f, 2f, 2f);
                            ((Node) children[10].group.find(47)).setTranslation(baseX + 0.6f, baseY + 7.4f, baseZ + 2.24f);
                            ((Node) children[10].group.find(48)).setTranslation(baseX + 2.28f, baseY + 5f, baseZ + 2.24f);
                            ((Node) children[10].group.find(49)).setTranslation(baseX + 2.8f, baseY + 5.6f, baseZ + 1.43f);
                            ((Node) children[10].group.find(50)).setTranslation(baseX + 1.85f, baseY + 1.2f, baseZ + 0.97f);
                            ((Node) children[10].group.find(51)).setTranslation(baseX - 1.55f, baseY + 2.8f, baseZ + 1.35f);
                        // Every node returns to the base with scale 1, and children[10] is hidden.
                        // Frame 0 sets no scale, so this reset is what a later run starts from.
                        case 13:
                            ((Node) children[10].group.find(47)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[10].group.find(48)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[10].group.find(49)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[10].group.find(50)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[10].group.find(51)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[10].group.find(47)).setScale(1f, 1f, 1f);
                            ((Node) children[10].group.find(48)).setScale(1f, 1f, 1f);
                            ((Node) children[10].group.find(49)).setScale(1f, 1f, 1f);
                            ((Node) children[10].group.find(50)).setScale(1f, 1f, 1f);
                            ((Node) children[10].group.find(51)).setScale(1f, 1f, 1f);
                            children[10].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 14 matches no case and ends the run.
                    if (frame >= 14)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 12 moves nodes 59 to 66 of children[11] around the base. Nodes 61 to 64 and
                // 66 repeat three positions every three frames, and node 65 does so except at
                // frames 4 and 7. From frame 3, node 59 moves through X +6.5, +1.5 and +5.5 at
                // baseY + 1 and baseZ + 2, with node 60 joining from frame 4. From frame 7, nodes
                // are hidden in pairs until the group goes off at frame 10.
                case 12:
                    switch (frame) {
                        case 0:
                            children[11].group.setRenderingEnable(true);
                            // The bound i < 67 covers IDs 59 to 66. Node 61 is then turned back
                            // on, so it is the only node visible at frame 0.
                            for (int i = 59; i < 67; i++) {
                                ((Node) children[11].group.find(i)).setRenderingEnable(false);
                            }
                            ((Node) children[11].group.find(61)).setRenderingEnable(true);
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            break;
                        case 1:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(62)).setRenderingEnable(true);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[11].group.find(63)).setRenderingEnable(true);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            break;
                        case 2:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[11].group.find(64)).setRenderingEnable(true);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[11].group.find(65)).setRenderingEnable(true);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            break;
                        // Node 61 is back at its frame 0 position, starting its cycle again. Nodes
                        // 59 and 66 join here.
                        case 3:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[11].group.find(59)).setRenderingEnable(true);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(66)).setRenderingEnable(true);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);
                            break;
                        case 4:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setRenderingEnable(true);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 13.8f, baseZ);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 1.5f, baseZ);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);
                            break;
                        case 5:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 5.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 1.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 6.1f, baseZ);
                            break;
                        case 6:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 6.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(62)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[11].group.find(63)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);
                            break;
                        // The wind-down begins by hiding 62 and 63, then 64 and 65, then 61 and
                        // 66. After frame 0, nodes 59 and 60 are never hidden individually and
                        // vanish only with the group.
                        case 7:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(62)).setRenderingEnable(false);
                            ((Node) children[11].group.find(63)).setRenderingEnable(false);
                            ((Node) children[11].group.find(64)).setTranslation(baseX - 5.5f, baseY + 13.75f, baseZ);
                            ((Node) children[11].group.find(65)).setTranslation(baseX + 1.9f, baseY + 14.5f, baseZ);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);
                            break;
                        case 8:
                            ((Node) children[11].group.find(61)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 5.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 1.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(64)).setRenderingEnable(false);
                            ((Node) children[11].group.find(65)).setRenderingEnable(false);
                            ((Node) children[11].group.find(66)).setTranslation(baseX + 6.9f, baseY + 6.1f, baseZ);
                            break;
                        case 9:
                            ((Node) children[11].group.find(61)).setRenderingEnable(false);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 6.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(66)).setRenderingEnable(false);
                            break;
                        case 10:
                            // Frame 10 only hides the group. Every node keeps the flag and
                            // position it had at frame 9, including the enabled nodes 59 and 60.
                            children[11].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 11 matches no case and ends the run.
                    if (frame >= 11)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 13 moves node 17 of children[14], turned 180 degrees about Y, from the base
                // to baseZ + 18 while its scale grows from 0.6 to 1. The Z steps are 2, 4, 6 and
                // 6. Frames 5 and 6 hold it in place, and frame 7 hides the group.
                case 13:
                    switch (frame) {
                        case 0:
                            // children[14] is used by this mode only, and its node 17 is never
                            // enabled or disabled individually, only through the group.
                            children[14].group.setRenderingEnable(true);
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setScale(0.6f, 0.6f, 0.6f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ);
                            break;
                        case 1:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setScale(0.7f, 0.7f, 0.7f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 2f);
                            break;
                        case 2:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setScale(0.8f, 0.8f, 0.8f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 6);
                            break;
                        case 3:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setScale(0.9f, 0.9f, 0.9f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 12);
                            break;
                        case 4:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setScale(1f, 1f, 1f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 18);
                            break;
                        // Frames 5 and 6 rewrite the same orientation and position without scale,
                        // holding the node still at scale 1.
                        case 5:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 18);
                            break;
                        case 6:
                            ((Node) children[14].group.find(17)).setOrientation(180f, 0f, 1f, 0f);
                            ((Node) children[14].group.find(17)).setTranslation(baseX, baseY, baseZ + 18);
                            break;
                        case 7:
                            children[14].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 8 matches no case and ends the run.
                    if (frame >= 8)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 14 shows the same six-node ring of children[5] as mode 6's frame 0. It
                // grows the ring uniformly, Z included, from 1.1 to 2.1, while node 17 of
                // children[12] sits at the base and turns about Y.
                case 14:
                    switch (frame) {
                        case 0:
                            children[5].group.setRenderingEnable(true);
                            ((Node) children[5].group.find(64)).setTranslation(baseX + 1.0f, baseY + 3.0f, baseZ + 3.0f);
                            ((Node) children[5].group.find(64)).setRenderingEnable(true);
                            ((Node) children[5].group.find(65)).setTranslation(baseX - 1.0f, baseY + 3.0f, baseZ + 3.0f);
                            ((Node) children[5].group.find(65)).setRenderingEnable(true);
                            ((Node) children[5].group.find(66)).setTranslation(baseX + 2.5f, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(66)).setRenderingEnable(true);
                            ((Node) children[5].group.find(67)).setTranslation(baseX - 2.5f, baseY + 3.0f, baseZ);
                            ((Node) children[5].group.find(67)).setRenderingEnable(true);
                            ((Node) children[5].group.find(68)).setTranslation(baseX + 1.0f, baseY + 3.0f, baseZ - 3.0f);
                            ((Node) children[5].group.find(68)).setRenderingEnable(true);
                            ((Node) children[5].group.find(69)).setTranslation(baseX - 1.0f, baseY + 3.0f, baseZ - 3.0f);
                            ((Node) children[5].group.find(69)).setRenderingEnable(true);
                            ((Node) children[5].group.find(70)).setRenderingEnable(false);
                            ((Node) children[5].group.find(71)).setRenderingEnable(false);
                            // postRotate multiplies onto the current orientation instead of
                            // replacing it, so each call adds 45 degrees. Frames 0 to 12 make
                            // thirteen calls, 585 degrees in total, so the node ends 225 degrees
                            // from where it began. Nothing here sets an absolute orientation, so
                            // each run starts from the previous run's end.
                            children[12].group.setRenderingEnable(true);
                            ((Node) children[12].group.find(17)).setRenderingEnable(true);
                            ((Node) children[12].group.find(17)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 1:
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        // Frame 1 only turns the node. The ring's first scale step comes at frame
                        // 2.
                        case 2:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.1f, 1.1f, 1.1f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 3:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.3f, 1.3f, 1.3f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 4:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 5:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.7f, 1.7f, 1.7f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 6:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(1.9f, 1.9f, 1.9f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        case 7:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setScale(2.1f, 2.1f, 2.1f);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        // The six ring nodes hide here, while node 17 keeps turning for four more
                        // frames. children[5] stays enabled until frame 13.
                        case 8:
                            for (int i = 64; i <= 69; i++)
                                ((Node) children[5].group.find(i)).setRenderingEnable(false);
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        // Frames 9 to 12 share one body that adds a further 45 degrees each.
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            ((Node) children[12].group.find(17)).postRotate(45f, 0f, 1f, 0f);
                            break;
                        // The ring nodes are left at scale 2.1 and node 17 at its accumulated
                        // turn; only the two groups are hidden.
                        case 13:
                            children[5].group.setRenderingEnable(false);
                            children[12].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 13 are keyed. The call at frame 14 ends the run.
                    if (frame >= 14)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 15 overlays the children[8] turning of modes 9 and 16, with the same angles
                // per frame, on mode 8's children[7] sequence started one frame later. Here nodes
                // 48 to 52 first appear at reduced scales of 0.5, 0.6, 0.5, 0.7 and 0.6 before
                // joining the 1.25/1.5 cycle.
                case 15:
                    switch (frame) {
                        case 0:
                            // showMeshes is called on children[7] here, but its group is enabled
                            // only at frame 1. children[8] is enabled without showMeshes in this
                            // mode.
                            children[7].showMeshes();
                            children[8].group.setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            break;
                        case 1:
                            ((Node) children[8].group.find(28)).setRenderingEnable(true);
                            ((Node) children[8].group.find(28)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            // children[7] starts here, one frame after children[8], with the same
                            // setup as mode 8's frame 0.
                            children[7].group.setRenderingEnable(true);
                            for (int i = 48; i <= 52; i++)
                                ((Node) children[7].group.find(i)).setRenderingEnable(false);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(47)).setRenderingEnable(true);
                            break;
                        case 2:
                            ((Node) children[8].group.find(28)).setOrientation(15, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setRenderingEnable(true);
                            ((Node) children[7].group.find(48)).setScale(0.5f, 0.5f, 0.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX - 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            break;
                        case 3:
                            ((Node) children[8].group.find(28)).setOrientation(30, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(135, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX - 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setRenderingEnable(true);
                            ((Node) children[7].group.find(49)).setScale(0.6f, 0.6f, 0.6f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            break;
                        case 4:
                            ((Node) children[8].group.find(28)).setOrientation(45, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(180, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setRenderingEnable(true);
                            ((Node) children[7].group.find(50)).setScale(0.5f, 0.5f, 0.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ + 2f);
                            break;
                        case 5:
                            ((Node) children[8].group.find(28)).setOrientation(60, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(225, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.6f, baseZ + 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.9f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setRenderingEnable(true);
                            ((Node) children[7].group.find(51)).setScale(0.7f, 0.7f, 0.7f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.2f, baseZ + 1f);
                            break;
                        case 6:
                            ((Node) children[8].group.find(28)).setOrientation(75, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(270, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.7f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.5f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setRenderingEnable(true);
                            ((Node) children[7].group.find(52)).setScale(0.6f, 0.6f, 0.6f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 6.9f, baseZ + 1.5f);
                            break;
                        case 7:
                            ((Node) children[8].group.find(28)).setOrientation(90, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(315, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.3f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7.2f, baseZ + 1.5f);
                            break;
                        case 8:
                            ((Node) children[8].group.find(28)).setOrientation(105, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1.2f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.1f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.6f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.9f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.2f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7f, baseZ + 1.5f);
                            break;
                        case 9:
                            ((Node) children[8].group.find(28)).setOrientation(120, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 1f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.4f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.5f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.7f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.5f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 6.9f, baseZ + 1.5f);
                            break;
                        // Node 28 is hidden one frame before node 29. The children[7] nodes keep
                        // their scales at the end, because this mode never resets them, and mode
                        // 8's frame 0 sets no scale either.
                        case 10:
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            ((Node) children[7].group.find(47)).setTranslation(baseX - 0.35f, baseY + 0.9f, baseZ + 1.85f);
                            ((Node) children[7].group.find(48)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(48)).setTranslation(baseX + 1.45f, baseY + 2.2f, baseZ + 1.35f);
                            ((Node) children[7].group.find(49)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(49)).setTranslation(baseX + 2.9f, baseY + 3.8f, baseZ - 0.2f);
                            ((Node) children[7].group.find(50)).setTranslation(baseX + 0.75f, baseY + 5.6f, baseZ - 2f);
                            ((Node) children[7].group.find(51)).setScale(1.25f, 1.25f, 1.25f);
                            ((Node) children[7].group.find(51)).setTranslation(baseX - 2f, baseY + 6.3f, baseZ + 1f);
                            ((Node) children[7].group.find(52)).setScale(1.5f, 1.5f, 1.5f);
                            ((Node) children[7].group.find(52)).setTranslation(baseX + 1.4f, baseY + 7.2f, baseZ + 1.5f);
                            break;
                        case 11:
                            ((Node) children[8].group.find(29)).setRenderingEnable(false);
                            children[8].group.setRenderingEnable(false);
                            children[7].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 12 matches no case and ends the run.
                    if (frame >= 12)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 16 plays exactly the children[8] frames of mode 9 without children[5],
                // wrapped in hiding and later showing placement's character model.
                case 16:
                    switch (frame) {
                        case 0:
                            // The character model of placement is hidden for the
                            // length of this mode. It is shown again only at frame 11. A run cut
                            // short before then, by switching mode or resetting frame, leaves that
                            // model hidden.
                            placement.model.group.setRenderingEnable(false);
                            // Modes 9 and 16 call showMeshes on children[8] at frame 0; mode 15
                            // does not.
                            children[8].showMeshes();
                            children[8].group.setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setRenderingEnable(true);
                            ((Node) children[8].group.find(29)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            break;
                        case 1:
                            ((Node) children[8].group.find(28)).setRenderingEnable(true);
                            ((Node) children[8].group.find(28)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            break;
                        case 2:
                            ((Node) children[8].group.find(28)).setOrientation(15, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            break;
                        case 3:
                            ((Node) children[8].group.find(28)).setOrientation(30, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(135, 0, 1, 0);
                            break;
                        case 4:
                            ((Node) children[8].group.find(28)).setOrientation(45, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(180, 0, 1, 0);
                            break;
                        case 5:
                            ((Node) children[8].group.find(28)).setOrientation(60, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(225, 0, 1, 0);
                            break;
                        case 6:
                            ((Node) children[8].group.find(28)).setOrientation(75, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(270, 0, 1, 0);
                            break;
                        case 7:
                            ((Node) children[8].group.find(28)).setOrientation(90, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(315, 0, 1, 0);
                            break;
                        case 8:
                            ((Node) children[8].group.find(28)).setOrientation(105, 0, 1, 0);
                            break;
                        case 9:
                            ((Node) children[8].group.find(28)).setOrientation(120, 0, 1, 0);
                            ((Node) children[8].group.find(29)).setOrientation(45, 0, 1, 0);
                            break;
                        case 10:
                            ((Node) children[8].group.find(28)).setRenderingEnable(false);
                            ((Node) children[8].group.find(29)).setOrientation(90, 0, 1, 0);
                            break;
                        case 11:
                            ((Node) children[8].group.find(29)).setRenderingEnable(false);
                            children[8].group.setRenderingEnable(false);
                            placement.model.group.setRenderingEnable(true);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 12 matches no case and ends the run. By then frame 11 has
                    // shown the model again.
                    if (frame >= 12)
                        playing = false;
                    else
                        frame++;
                    break;
                case 17:
                    switch (frame) {
                        case 0:
                            // Node 23 sits above the base and node 24 above the target point. Both
                            // stretch in Y only, to 1.3, 1.6, 1.8 and 3, then drop back to 1 and
                            // jump 3 units higher at frame 5. Frame 0 sets no scale and relies on
                            // the 1 left by frame 5 here or by mode 18's frame 6. Node 24 is
                            // enabled here because mode 18 turns it off.
                            children[13].group.setRenderingEnable(true);
                            ((Node) children[13].group.find(23)).setRenderingEnable(true);
                            ((Node) children[13].group.find(23)).setTranslation(baseX, baseY + 5, baseZ);
                            ((Node) children[13].group.find(24)).setRenderingEnable(true);
                            ((Node) children[13].group.find(24)).setTranslation(targetX, targetY + 5, targetZ);
                            break;
                        case 1:
                            ((Node) children[13].group.find(23)).setScale(1, 1.3f, 1);
                            ((Node) children[13].group.find(24)).setScale(1, 1.3f, 1);
                            break;
                        case 2:
                            ((Node) children[13].group.find(23)).setScale(1, 1.6f, 1);
                            ((Node) children[13].group.find(24)).setScale(1, 1.6f, 1);
                            break;
                        case 3:
                            ((Node) children[13].group.find(23)).setScale(1, 1.8f, 1);
                            ((Node) children[13].group.find(24)).setScale(1, 1.8f, 1);
                            break;
                        case 4:
                            ((Node) children[13].group.find(23)).setScale(1, 3f, 1);
                            ((Node) children[13].group.find(24)).setScale(1, 3f, 1);
                            break;
                        case 5:
                            ((Node) children[13].group.find(23)).setScale(1, 1f, 1);
                            ((Node) children[13].group.find(24)).setScale(1, 1f, 1);
                            ((Node) children[13].group.find(23)).setTranslation(baseX, baseY + 8, baseZ);
                            ((Node) children[13].group.find(24)).setTranslation(targetX, targetY + 8, targetZ);
                            break;
                        // Frame 6 hides the whole group but leaves nodes 23 and 24 individually
                        // enabled and 8 above their points. Mode 18's frame 0 re-places node 23
                        // and disables node 24.
                        case 6:
                            children[13].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 7 matches no case and ends the run.
                    if (frame >= 7)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 18 uses only node 23 of children[13], at baseZ − 2 and widened to 3.5 in X
                // and Z. Its Y scale climbs 1.1, 1.6, 2.8, 3.6, 4.5, then drops to 1.1 at frame 5,
                // when the node jumps from baseY + 2 to +10.
                case 18:
                    switch (frame) {
                        case 0:
                            children[13].group.setRenderingEnable(true);
                            ((Node) children[13].group.find(23)).setRenderingEnable(true);
                            ((Node) children[13].group.find(23)).setTranslation(baseX, baseY + 2, baseZ - 2);
                            ((Node) children[13].group.find(23)).setScale(3.5f, 1.1f, 3.5f);
                            ((Node) children[13].group.find(24)).setRenderingEnable(false);
                            break;
                        case 1:
                            ((Node) children[13].group.find(23)).setScale(3.5f, 1.6f, 3.5f);
                            break;
                        case 2:
                            ((Node) children[13].group.find(23)).setScale(3.5f, 2.8f, 3.5f);
                            break;
                        case 3:
                            ((Node) children[13].group.find(23)).setScale(3.5f, 3.6f, 3.5f);
                            break;
                        case 4:
                            ((Node) children[13].group.find(23)).setScale(3.5f, 4.5f, 3.5f);
                            break;
                        case 5:
                            ((Node) children[13].group.find(23)).setScale(3.5f, 1.1f, 3.5f);
                            ((Node) children[13].group.find(23)).setTranslation(baseX, baseY + 10, baseZ - 2);
                            break;
                        // Frame 6 restores scale 1 and disables node 23 itself but leaves the
                        // children[13] group enabled and the node at baseY + 10. Mode 17's frame 0
                        // enables the node again.
                        case 6:
                            ((Node) children[13].group.find(23)).setScale(1, 1f, 1);
                            ((Node) children[13].group.find(23)).setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 7 matches no case and ends the run.
                    if (frame >= 7)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 19 sends node 17 of children[4] straight out from the base. The Z offsets
                // are −2, −5, −10, −17 and −25, steps of 3, 5, 7 and 8, while Y rises 0.5 per
                // frame from baseY + 1.5 to +3.5. With baseZ 0 the node ends at Z −25.
                case 19:
                    switch (frame) {
                        case 0:
                            // Neither scale nor orientation is set in this mode, so node 17 keeps
                            // the turn mode 5 last left (0 after a full run) and whatever scale it
                            // last had.
                            children[4].group.setRenderingEnable(true);
                            ((Node) children[4].group.find(17)).setRenderingEnable(true);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 1.5f, baseZ - 2);
                            break;
                        case 1:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 2, baseZ - 5);
                            break;
                        case 2:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 2.5f, baseZ - 10);
                            break;
                        case 3:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 3, baseZ - 17);
                            break;
                        case 4:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 3.5f, baseZ - 25);
                            break;
                        case 5:
                            children[4].group.setRenderingEnable(false);
                            ((Node) children[4].group.find(17)).setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 5 are keyed. The call at frame 6 ends the run.
                    if (frame >= 6)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 20 moves node 17 of children[4] from near the base to 1 above the target,
                // hiding it at frame 4. Like mode 19, it sets no orientation or scale.
                case 20:
                    switch (frame) {
                        case 0:
                            children[4].group.setRenderingEnable(true);
                            ((Node) children[4].group.find(17)).setRenderingEnable(true);
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 1, baseZ - 2);
                            break;
                        // This uses the same thirds along Z as mode 10, but for node 17 of
                        // children[4] at height baseY + 1. With baseZ 0 and targetZ −9, Z is −3 at
                        // frame 1 and −6 at frame 2. Frame 3 lands on targetY + 1, so only the
                        // last step can change height or X.
                        case 1:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 1, baseZ - ((baseZ - targetZ) / 3));
                            break;
                        case 2:
                            ((Node) children[4].group.find(17)).setTranslation(baseX, baseY + 1, baseZ - ((baseZ - targetZ) * 2 / 3));
                            break;
                        case 3:
                            ((Node) children[4].group.find(17)).setTranslation(targetX, targetY + 1, targetZ);
                            break;
                        // The node is left at the target point when hidden. Modes 5 and 19 both
                        // place it again at their frame 0 before it is seen.
                        case 4:
                            children[4].group.setRenderingEnable(false);
                            ((Node) children[4].group.find(17)).setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // The call at frame 5 matches no case and ends the run.
                    if (frame >= 5)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 21 has the most frames, 28. Node 28 of children[15] turns about Z at scale
                // 1.8 (frames 0 to 11). Node 17 of children[9], turned 90 degrees about X, rises
                // from baseY + 5 to +40 at baseZ − 6 (10 to 18). Node 28 then reappears small,
                // high up (19 to 21). Finally node 17 returns turned −90 degrees and stretched up
                // to 80 wide, reaching baseZ − 60 (22 to 26).
                case 21:
                    switch (frame) {
                        case 0:
                            children[15].showMeshes();
                            children[15].group.setRenderingEnable(true);
                            ((Node) children[15].group.find(27)).setRenderingEnable(false);
                            ((Node) children[15].group.find(28)).setTranslation(baseX + 0.2f, baseY + 2.4f, baseZ + 3.85f);
                            ((Node) children[15].group.find(28)).setScale(1.8f, 1.8f, 1.8f);
                            ((Node) children[15].group.find(28)).setRenderingEnable(true);
                            break;
                        case 1:
                            ((Node) children[15].group.find(28)).setOrientation(60, 0f, 0f, 1f);
                            break;
                        case 2:
                            ((Node) children[15].group.find(28)).setOrientation(120, 0f, 0f, 1f);
                            break;
                        case 3:
                            ((Node) children[15].group.find(28)).setOrientation(180, 0f, 0f, 1f);
                            break;
                        case 4:
                            ((Node) children[15].group.find(28)).setOrientation(240, 0f, 0f, 1f);
                            break;
                        case 5:
                            ((Node) children[15].group.find(28)).setOrientation(300, 0f, 0f, 1f);
                            // Frame 6 has no case, so the 300-degree turn from frame 5 holds one
                            // extra frame before frame 7 restarts at 60.
                            break;
                        case 7:
                            ((Node) children[15].group.find(28)).setOrientation(60, 0f, 0f, 1f);
                            break;
                        case 8:
                            ((Node) children[15].group.find(28)).setOrientation(120, 0f, 0f, 1f);
                            break;
                        case 9:
                            ((Node) children[15].group.find(28)).setOrientation(180, 0f, 0f, 1f);
                            break;
                        case 10:
                            ((Node) children[15].group.find(28)).setOrientation(240, 0f, 0f, 1f);
                            // Frame 10 sets no scale on node 17, so it appears at the scale
                            // another mode left, which is 1 after modes 2, 3 or 10 finish. Frame
                            // 11 then sets 1.6.
                            children[9].group.setRenderingEnable(true);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 5, baseZ - 6);
                            break;
                        case 11:
                            ((Node) children[9].group.find(17)).setScale(1.6f, 1.6f, 1.6f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 8, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            ((Node) children[15].group.find(28)).setOrientation(300, 0f, 0f, 1f);
                            break;
                        case 12:
                            ((Node) children[9].group.find(17)).setScale(2.6f, 2.6f, 2.6f);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 12, baseZ - 6);
                            break;
                        // Node 28 returns to the base with scale 1, and children[15] is hidden
                        // while node 17 keeps climbing. Node 28's turn is not reset and stays at
                        // 300 degrees.
                        case 13:
                            ((Node) children[9].group.find(17)).setScale(3.3f, 3.3f, 3.3f);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 16, baseZ - 6);
                            ((Node) children[15].group.find(28)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[15].group.find(28)).setScale(1, 1, 1);
                            children[15].group.setRenderingEnable(false);
                            break;
                        case 14:
                            ((Node) children[9].group.find(17)).setScale(3f, 3f, 3f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 20, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            break;
                        case 15:
                            ((Node) children[9].group.find(17)).setScale(4, 4, 4);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 25, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            break;
                        case 16:
                            ((Node) children[9].group.find(17)).setScale(4, 4, 4);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 30, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            break;
                        case 17:
                            ((Node) children[9].group.find(17)).setScale(2, 2, 2);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 35, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            break;
                        case 18:
                            ((Node) children[9].group.find(17)).setScale(1, 1, 1);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 40, baseZ - 6);
                            ((Node) children[9].group.find(17)).setOrientation(90, 1f, 0f, 0f);
                            break;
                        // children[9] is hidden for frames 19 to 21 while node 28 shows 20 above
                        // the base and 6 back, growing through 0.3, 0.5 and 0.8.
                        case 19:
                            children[9].group.setRenderingEnable(false);
                            ((Node) children[15].group.find(28)).setTranslation(baseX, baseY + 20, baseZ - 6);
                            ((Node) children[15].group.find(28)).setScale(0.3f, 0.3f, 0.3f);
                            children[15].group.setRenderingEnable(true);
                            break;
                        case 20:
                            ((Node) children[15].group.find(28)).setScale(0.5f, 0.5f, 0.5f);
                            break;
                        case 21:
                            ((Node) children[15].group.find(28)).setScale(0.8f, 0.8f, 0.8f);
                            break;
                        // Node 17 flips to −90 degrees about X, and its scale becomes uneven, from
                        // (10, 1, 5) up to (80, 1, 40). The Y component stays 1 throughout.
                        case 22:
                            children[15].group.setRenderingEnable(false);
                            ((Node) children[9].group.find(17)).setScale(10, 1f, 5f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 35, baseZ - 16);
                            ((Node) children[9].group.find(17)).setOrientation(-90, 1f, 0f, 0f);
                            children[9].group.setRenderingEnable(true);
                            break;
                        case 23:
                            ((Node) children[9].group.find(17)).setScale(30, 1f, 10f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 30, baseZ - 25);
                            ((Node) children[9].group.find(17)).setOrientation(-90, 1f, 0f, 0f);
                            break;
                        case 24:
                            ((Node) children[9].group.find(17)).setScale(80, 1f, 15f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 25, baseZ - 35);
                            ((Node) children[9].group.find(17)).setOrientation(-90, 1f, 0f, 0f);
                            break;
                        case 25:
                            ((Node) children[9].group.find(17)).setScale(80, 1f, 20f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 20, baseZ - 60);
                            ((Node) children[9].group.find(17)).setOrientation(-90, 1f, 0f, 0f);
                            break;
                        case 26:
                            ((Node) children[9].group.find(17)).setScale(80, 1f, 40f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY + 15, baseZ - 60);
                            ((Node) children[9].group.find(17)).setOrientation(-90, 1f, 0f, 0f);
                            break;
                        // Node 17 goes back to scale 1, the base point and a 0-degree turn before
                        // its group is hidden.
                        case 27:
                            ((Node) children[9].group.find(17)).setScale(1, 1f, 1f);
                            ((Node) children[9].group.find(17)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[9].group.find(17)).setOrientation(0, 1f, 0f, 0f);
                            children[9].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // Frames 0 to 27 are keyed. The call at frame 28 ends the run.
                    if (frame >= 28)
                        playing = false;
                    else
                        frame++;
                    break;
                // Mode 22 runs four models at once. Nodes 47 to 52 of children[17] follow the
                // offsets that mode 12 uses for nodes 61 to 66. children[11] contributes only
                // nodes 59 and 60. Node 29 of children[16] sits at the base, scaled in X and Z
                // only between 3.6 and 5. Nodes 47 to 49 of children[18] switch through three
                // patterns at baseZ + 6.2.
                case 22:
                    switch (frame) {
                        case 0:
                            // Set on every frame-0 call, so restarting this mode through configure
                            // raises transitioning again.
                            transitioning = true;
                            children[17].showMeshes();
                            children[17].group.setRenderingEnable(true);
                            // The bound i < 53 covers IDs 47 to 52. Each is hidden and scaled to
                            // 1.8, and frame 23 sets them back to 1.
                            for (int i = 47; i < 53; i++) {
                                ((Node) children[17].group.find(i)).setRenderingEnable(false);
                                ((Node) children[17].group.find(i)).setScale(1.8f, 1.8f, 1.8f);
                            }
                            ((Node) children[17].group.find(47)).setRenderingEnable(true);
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);

                            // children[11] is enabled with all of nodes 59 to 66 hidden. Only 59
                            // and 60 are shown again in this mode.
                            children[11].showMeshes();
                            children[11].group.setRenderingEnable(true);
                            for (int i = 59; i < 67; i++)
                                ((Node) children[11].group.find(i)).setRenderingEnable(false);

                            // Node 29 is placed and shown, but its scale is first set at frame 1.
                            // Frame 0 therefore shows it at the scale it last had, 1 after a
                            // completed run.
                            children[16].showMeshes();
                            children[16].group.setRenderingEnable(true);
                            ((Node) children[16].group.find(29)).setTranslation(baseX, baseY, baseZ);
                            ((Node) children[16].group.find(29)).setRenderingEnable(true);

                            // Nodes 47 to 52 of children[18] are hidden and scaled to 1.8. Only 47
                            // to 49 are shown later, and frame 23 does not set their scale back.
                            children[18].showMeshes();
                            children[18].group.setRenderingEnable(true);
                            for (int i = 47; i < 53; i++) {
                                ((Node) children[18].group.find(i)).setRenderingEnable(false);
                                ((Node) children[18].group.find(i)).setScale(1.8f, 1.8f, 1.8f);
                            }
                            break;
                        case 1:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(true);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setRenderingEnable(true);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            ((Node) children[16].group.find(29)).setScale(4.5f, 1, 4.5f);
                            break;
                        case 2:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setRenderingEnable(true);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setRenderingEnable(true);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[16].group.find(29)).setScale(4.6f, 1, 4.6f);
                            break;
                        // From here children[18] rotates through three states. At frames 3, 6, 9,
                        // 12, 15 and 18, all three nodes show at X +8.8, 0 and −8.9. At frames 4,
                        // 7, 10, 13, 16 and 19, only node 47 shows, at X +10.2. At frames 5, 8,
                        // 11, 14, 17 and 20, nodes 47 and 48 show at X 0 and −8.9.
                        case 3:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[11].group.find(59)).setRenderingEnable(true);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(52)).setRenderingEnable(true);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);
                            ((Node) children[16].group.find(29)).setScale(4.7f, 1, 4.7f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);

                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        // The children[17] nodes keep mode 12's three-frame cycle here. Nodes 59
                        // and 60 of children[11] move through X +1.5/−5.3, +5.5/−1.9 and +6.5/−6.9
                        // on the same cycle.
                        case 4:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setRenderingEnable(true);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.8f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 1.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(4.8f, 1, 4.8f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        case 5:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 5.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 1.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 6.1f, baseZ);
                            ((Node) children[16].group.find(29)).setScale(4.7f, 1, 4.7f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);

                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 6:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 6.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);

                            ((Node) children[16].group.find(29)).setScale(4.6f, 1, 4.6f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        case 7:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1f, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1f, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(false);
                            ((Node) children[17].group.find(49)).setRenderingEnable(false);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.75f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 14.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(4.8f, 1, 4.8f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        // Frames 7, 14 and 21 hide nodes 48 and 49 of children[17]. The next frame
                        // (8, 15 or 22) holds node 47 in place and shows 48 and 49 again at their
                        // first offsets, shifting the cycle by one frame.
                        case 8:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(true);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setRenderingEnable(true);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);

                            ((Node) children[16].group.find(29)).setScale(5f, 1, 5f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 9:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setRenderingEnable(true);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setRenderingEnable(true);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[16].group.find(29)).setScale(4.8f, 1, 4.8f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        case 10:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[11].group.find(59)).setRenderingEnable(true);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(52)).setRenderingEnable(true);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);

                            ((Node) children[16].group.find(29)).setScale(4.5f, 1, 4.5f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        case 11:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1f, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setRenderingEnable(true);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1f, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.8f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 1.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(4.2f, 1, 4.2f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 12:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 5.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 1.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 6.1f, baseZ);
                            ((Node) children[16].group.find(29)).setScale(4f, 1, 4f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        case 13:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 6.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);

                            ((Node) children[16].group.find(29)).setScale(3.6f, 1, 3.6f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        case 14:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1f, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1f, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(false);
                            ((Node) children[17].group.find(49)).setRenderingEnable(false);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.75f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 14.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(4f, 1, 4f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 15:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(true);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setRenderingEnable(true);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);

                            ((Node) children[16].group.find(29)).setScale(4.2f, 1, 4.2f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        case 16:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setRenderingEnable(true);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setRenderingEnable(true);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);

                            ((Node) children[16].group.find(29)).setScale(4.5f, 1, 4.5f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        case 17:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[11].group.find(59)).setRenderingEnable(true);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(52)).setRenderingEnable(true);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);

                            ((Node) children[16].group.find(29)).setScale(4.8f, 1, 4.8f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 18:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1f, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setRenderingEnable(true);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1f, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.8f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 1.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(5f, 1, 5f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX + 8.8f, baseY + 7.8f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(49)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            ((Node) children[18].group.find(49)).setRenderingEnable(true);
                            break;
                        case 19:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 6.4f, baseZ);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 5.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 1.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 11.8f, baseZ - 5.5f);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 8.9f, baseZ - 3f);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 7.3f, baseZ - 10.4f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 9.3f, baseZ - 9.8f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 6.1f, baseZ);

                            ((Node) children[16].group.find(29)).setScale(4.8f, 1, 4.8f);

                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            ((Node) children[18].group.find(49)).setRenderingEnable(false);
                            ((Node) children[18].group.find(47)).setTranslation(baseX + 10.2f, baseY + 2.4f, baseZ + 6.2f);
                            break;
                        case 20:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY, baseZ - 10.5f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 6.5f, baseY + 1, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 6.9f, baseY + 1, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 14.9f, baseZ);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 11.8f, baseZ);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 9f, baseZ - 6.7f);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 10.6f, baseZ - 6.2f);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 2.7f, baseZ - 5.6f);

                            ((Node) children[16].group.find(29)).setScale(4.5f, 1, 4.5f);

                            ((Node) children[18].group.find(47)).setTranslation(baseX, baseY + 6.6f, baseZ + 6.2f);
                            ((Node) children[18].group.find(48)).setTranslation(baseX - 8.9f, baseY + 4.2f, baseZ + 6.2f);
                            ((Node) children[18].group.find(47)).setRenderingEnable(true);
                            ((Node) children[18].group.find(48)).setRenderingEnable(true);
                            break;
                        case 21:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[11].group.find(59)).setTranslation(baseX + 1.5f, baseY + 1f, baseZ + 2f);
                            ((Node) children[11].group.find(60)).setTranslation(baseX - 5.3f, baseY + 1f, baseZ + 2f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(false);
                            ((Node) children[17].group.find(49)).setRenderingEnable(false);
                            ((Node) children[17].group.find(50)).setTranslation(baseX - 5.5f, baseY + 13.75f, baseZ);
                            ((Node) children[17].group.find(51)).setTranslation(baseX + 1.9f, baseY + 14.5f, baseZ);
                            ((Node) children[17].group.find(52)).setTranslation(baseX + 6.9f, baseY + 3.6f, baseZ - 3.1f);

                            ((Node) children[16].group.find(29)).setScale(4.2f, 1, 4.2f);

                            ((Node) children[18].group.find(47)).setRenderingEnable(false);
                            ((Node) children[18].group.find(48)).setRenderingEnable(false);
                            break;
                        case 22:
                            ((Node) children[17].group.find(47)).setTranslation(baseX - 6.5f, baseY + 1.8f, baseZ - 7f);
                            ((Node) children[17].group.find(48)).setRenderingEnable(true);
                            ((Node) children[17].group.find(48)).setTranslation(baseX - 1.5f, baseY + 10.7f, baseZ - 8.7f);
                            ((Node) children[17].group.find(49)).setRenderingEnable(true);
                            ((Node) children[17].group.find(49)).setTranslation(baseX + 5.3f, baseY + 7.8f, baseZ - 5.5f);

                            ((Node) children[16].group.find(29)).setScale(4f, 1, 4f);
                            break;
                        // Cleanup resets the scales of children[17] and children[16] to 1 and
                        // disables all four groups. Node flags and positions stay as frame 22 left
                        // them, and children[18] keeps its 1.8 scale.
                        case 23:
                            for (int i = 47; i < 53; i++)
                                ((Node) children[17].group.find(i)).setScale(1f, 1f, 1f);
                            ((Node) children[16].group.find(29)).setScale(1f, 1f, 1f);
                            children[17].group.setRenderingEnable(false);
                            children[16].group.setRenderingEnable(false);
                            children[11].group.setRenderingEnable(false);
                            children[18].group.setRenderingEnable(false);
                            break;
                        default:
                            break;
                    }
                    // This is the only stop test that also clears transitioning. The stopping call
                    // at frame 24 matches no case.
                    if (frame >= 24) {
                        playing = false;
                        transitioning = false;
                    } else
                        frame++;
                    break;
                // An unknown mode returns without touching frame or playing, so playing stays as
                // configure set it.
                default:
                    return;
            }
        }
    }
}
