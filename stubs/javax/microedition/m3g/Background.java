// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
    private Image2D image;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    private boolean colorClearEnable = true;

    public Image2D getImage() {
        return image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setColorClearEnable(boolean enable) {
        this.colorClearEnable = enable;
    }
}
