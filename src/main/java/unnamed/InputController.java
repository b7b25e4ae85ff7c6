/*
 * Collects key presses and releases into bit masks as the events arrive, then latches them on each
 * update call, so isPressed, isReleased and isHeld see a fixed snapshot for the frame. Every key
 * event is also passed on to an optional nested listener. setListener switches the old listener
 * off and the new one on. Callers call update once per frame and then query; bits set after update
 * wait until the next update.
 */
package unnamed;

public abstract class InputController extends GameUtil implements InputListener
{
    public boolean active;
    private InputListener listener;
    /**
     * Keys currently down: a press sets the bit and a release clears it. update never clears it.
     */
    private int held;
    /**
     * The pressed and released bits build up between update calls; the Prev fields hold the
     * snapshot that the queries read.
     */
    private int pressedNow;
    private int releasedNow;
    private int heldPrev;
    private int pressedPrev;
    private int releasedPrev;
    
    // Maps a key code (number key or its QWERTY equivalent, or a soft/direction key) to a bit mask; 0 if unmapped
    public final int keyToMask(final int keyCode) {
        switch (keyCode) {
            case 49:
            case 114: {
                return 2;
            }
            case 50:
            case 116: {
                return 4;
            }
            case 51:
            case 121: {
                return 8;
            }
            case 52:
            case 102: {
                return 16;
            }
            case 53:
            case 103: {
                return 32;
            }
            case 54:
            case 104: {
                return 64;
            }
            case 55:
            case 118: {
                return 128;
            }
            case 56:
            case 98: {
                return 256;
            }
            case 57:
            case 110: {
                return 512;
            }
            case 35:
            case 117: {
                return 2048;
            }
            case 42:
            case 106: {
                return 1024;
            }
            case 48:
            case 109: {
                return 1;
            }
            case -22:
            case -7: {
                return 262144;
            }
            case -21:
            case -6: {
                return 131072;
            }
            case -5: {
                return 65536;
            }
            case -4: {
                return 32768;
            }
            case -3: {
                return 16384;
            }
            case -2: {
                return 8192;
            }
            case -1: {
                return 4096;
            }
            // Unmapped codes give 0, so their events change no bits but are still passed on to the
            // listener.
            default: {
                return 0;
            }
        }
    }
    
    /**
     * A mask may hold several bits, and the test is true if any of them was pressed in the latched
     * frame. For example, 16400 tests the bits for key code -3 (16384) and key code 52 or 102
     * (16).
     */
    public final boolean isPressed(final int mask) {
        return (this.pressedPrev & mask) != 0x0;
    }
    
    public final boolean isReleased(final int mask) {
        return (this.releasedPrev & mask) != 0x0;
    }
    
    public final boolean isHeld(final int mask) {
        return (this.heldPrev & mask) != 0x0;
    }
    
    public final void reset() {
        this.held = 0;
        this.pressedNow = 0;
        this.releasedNow = 0;
        this.heldPrev = 0;
        this.pressedPrev = 0;
        this.releasedPrev = 0;
        if (this.listener != null) {
            this.listener.reset();
        }
    }
    
    // Latches the key state collected since the last call, for the is* queries
    public final void update() {
        // A key pressed and released before this call shows in both the pressed and released
        // snapshots, while held has already lost its bit.
        this.heldPrev = this.held;
        this.pressedPrev = this.pressedNow;
        this.releasedPrev = this.releasedNow;
        this.pressedNow = 0;
        this.releasedNow = 0;
    }
    
    public final void onKeyPressed(final int keyCode) {
        final int mask = this.keyToMask(keyCode);
        this.pressedNow |= mask;
        this.held |= mask;
        if (this.listener != null) {
            this.listener.onKeyPressed(keyCode);
        }
    }
    
    public final void onKeyReleased(final int keyCode) {
        final int mask = this.keyToMask(keyCode);
        this.releasedNow |= mask;
        this.held &= ~mask;
        if (this.listener != null) {
            this.listener.onKeyReleased(keyCode);
        }
    }
    
    public void setActive(final boolean active) {
        // Clears all key state first, so keys down before the switch do not carry into the new
        // active period.
        this.reset();
        this.active = active;
    }
    
    public final void setListener(final InputListener listener) {
        // The old listener is switched off before the new one is switched on. Passing the current
        // listener again turns it off and back on, and passing null only detaches it.
        if (this.listener != null) {
            this.listener.setActive(false);
            this.listener = null;
        }
        if (listener != null) {
            listener.setActive(true);
            this.listener = listener;
        }
    }
}
