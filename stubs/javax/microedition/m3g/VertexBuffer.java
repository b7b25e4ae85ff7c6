// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    /** The stand-in keeps no vertex arrays. */
    public int getVertexCount() {
        return 0;
    }
}
