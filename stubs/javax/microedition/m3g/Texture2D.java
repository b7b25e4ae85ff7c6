// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FUNC_REPLACE = 228;

    private final Image2D image;
    private int blending = 227; // FUNC_MODULATE

    /** Any image size is accepted. */
    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

    public void setBlending(int func) {
        this.blending = func;
    }
}
