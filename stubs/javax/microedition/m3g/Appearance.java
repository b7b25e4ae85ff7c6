// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private CompositingMode compositingMode;
    private final Texture2D[] textures = new Texture2D[2];

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
