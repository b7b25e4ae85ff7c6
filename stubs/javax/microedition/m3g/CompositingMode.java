// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private int blending = 68; // REPLACE
    private boolean depthTestEnable = true;
    private boolean depthWriteEnable = true;
    private boolean colorWriteEnable = true;
    private boolean alphaWriteEnable = true;

    public void setBlending(int mode) {
        this.blending = mode;
    }

    public void setDepthTestEnable(boolean enable) {
        this.depthTestEnable = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        this.depthWriteEnable = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        this.colorWriteEnable = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        this.alphaWriteEnable = enable;
    }
}
