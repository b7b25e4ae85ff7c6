// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();

    private Object target;
    private final int[] viewport = new int[4];

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    /** Keeps the target; binding again replaces it. */
    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        this.target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    /** Draws nothing. */
    public void render(World world) {
    }

    /** Draws nothing. */
    public void render(Node node, Transform transform) {
    }
}
