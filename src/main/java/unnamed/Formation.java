package unnamed;

/**
 * Every configure overload resets frame to 0, fills two points (base and offset), copies the
 * placement model's pivot onto every child, then sets playing. None of them changes mode or
 * transitioning.
 */
public final class Formation {
    public SceneModel[] children;

    public boolean playing = false;
    public boolean transitioning = false;
    public byte mode;
    public byte frame;

    private BattleCharacter placement;

    private float baseX;
    private float baseY;
    private float baseZ;

    /**
     * Offset holds an absolute anchor position, not a difference from base. With the one-argument
     * configure, base and offset are equal.
     */
    private float offsetX;
    private float offsetY;
    private float offsetZ;

    public final void configure(BattleCharacter placement) {
        this.placement = placement;

        this.frame = 0;

        this.baseX = this.placement.model.anchor.x;
        this.baseY = this.placement.model.anchor.y;
        this.baseZ = this.placement.model.anchor.z;

        this.offsetX = this.placement.model.anchor.x;
        this.offsetY = this.placement.model.anchor.y;
        this.offsetZ = this.placement.model.anchor.z;

        // children must be set before configure is called, or this loop throws a
        // NullPointerException. An empty array just skips the pivot copy.
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].pivotX = this.placement.model.pivotX;
            this.children[i].pivotY = this.placement.model.pivotY;
        }

        this.playing = true;
    }

    public final void configure(BattleCharacter placement, float f1, float f2, float f3) {
        this.placement = placement;

        this.frame = 0;

        this.baseX = f1;
        this.baseY = f2;
        this.baseZ = f3;

        this.offsetX = f1;
        this.offsetY = f2;
        this.offsetZ = f3;

        for (int i = 0; i < this.children.length; i++) {
            this.children[i].pivotX = this.placement.model.pivotX;
            this.children[i].pivotY = this.placement.model.pivotY;
        }

        this.playing = true;
    }

    /**
     * Base comes from placement's anchor and offset from source's anchor.
     */
    public final void configure(BattleCharacter placement, BattleCharacter source) {
        this.placement = placement;

        this.frame = 0;

        this.baseX = this.placement.model.anchor.x;
        this.baseY = this.placement.model.anchor.y;
        this.baseZ = this.placement.model.anchor.z;

        this.offsetX = source.model.anchor.x;
        this.offsetY = source.model.anchor.y;
        this.offsetZ = source.model.anchor.z;

        for (int i = 0; i < this.children.length; i++) {
            this.children[i].pivotX = this.placement.model.pivotX;
            this.children[i].pivotY = this.placement.model.pivotY;
        }

        this.playing = true;
    }

    /**
     * Here placement only supplies the child pivots. Both points come from source and target.
     */
    public final void configure(BattleCharacter placement, BattleCharacter source, BattleCharacter target) {
        this.placement = placement;

        this.frame = 0;

        this.baseX = source.model.anchor.x;
        this.baseY = source.model.anchor.y;
        this.baseZ = source.model.anchor.z;

        this.offsetX = target.model.anchor.x;
        this.offsetY = target.model.anchor.y;
        this.offsetZ = target.model.anchor.z;

        for (int i = 0; i < this.children.length; i++) {
            this.children[i].pivotX = this.placement.model.pivotX;
            this.children[i].pivotY = this.placement.model.pivotY;
        }

        this.playing = true;
    }

}
