// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    private final int format;
    private final Object image;
    private final int width;
    private final int height;

    /** Wraps an lcdui Image. */
    public Image2D(int format, Object image) {
        if (!(image instanceof Image)) {
            throw new IllegalArgumentException();
        }
        this.format = format;
        this.image = image;
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    /** Wraps the data of a PNG file (Loader); size and alpha come from its IHDR chunk. */
    Image2D(byte[] png) {
        this.format = (png[25] & 4) != 0 ? 100 : RGB; // colour types 4 and 6 have alpha: RGBA
        this.image = png;
        this.width = bigEndianInt(png, 16);
        this.height = bigEndianInt(png, 20);
    }

    private static int bigEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }
}
