// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnable = true;
    private float alphaFactor = 1.0f;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        this.renderingEnable = enable;
    }

    public void setAlphaFactor(float alphaFactor) {
        this.alphaFactor = alphaFactor;
    }
}
