// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
    VertexBuffer vertexBuffer;
    Appearance[] appearances;

    /** Only the Loader makes meshes here. */
    Mesh(VertexBuffer vertexBuffer, Appearance[] appearances) {
        this.vertexBuffer = vertexBuffer;
        this.appearances = appearances;
    }

    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public int getSubmeshCount() {
        return appearances.length;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }
}
