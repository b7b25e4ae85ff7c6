package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite2 extends Widget
{
    private Image image;
    private int[] color;
    private int textColor;

    /**
     * Advances the looping animation by n elapsed time units; only modes 1 and 3 animate, and only
     * while visible with a third frame entry that is not -1.
     */
    public final void advanceAnimation(final int n) {
        switch (this.animMode) {
            case 1:
            case 3: {
                if (this.visible && this.frames[2] != -1) {
                    this.frameTime += n;
                    // Frame period is 200 units; leftover time past 200 is dropped, not carried
                    // into the next frame.
                    if (this.frameTime >= 200L) {
                        this.frameTime = 0L;
                        ++this.frameIndex;
                        // Frame 0 is not part of the loop; wrap back to frame 1 at the end or at a -1 marker
                        if (this.frameIndex >= this.frames.length || this.frames[this.frameIndex] == -1) {
                            this.frameIndex = 1;
                        }
                        this.setFrame(this.frames[this.frameIndex]);
                    }
                    return;
                }
                break;
            }
        }
    }

    /**
     * Returns false without touching the image when the base load fails; animated modes then start
     * on frame 1, since frame 0 is outside the loop.
     */
    public final boolean load(final short[] array) {
        if (!super.load(array)) {
            return false;
        }
        if (this.animMode == 1 || this.animMode == 3) {
            this.setFrame(this.frames[1]);
        }
        return true;
    }

    public final void setFrame(final int n) {
        // Clearing first drops the old image reference before the new one is fetched.
        this.image = null;
        this.image = UiManager.getInstance().getImage(n);
    }

    /**
     * When visible, text is drawn at its stored position with anchor 20 (top-left); a null text
     * still sets the colour but draws nothing.
     */
    public final void paintText(final Graphics graphics) {
        if (this.visible) {
            graphics.setColor(this.textColor);
            if (this.text != null) {
                graphics.drawString(this.text, this.textX, this.textY, 20);
            }
            return;
        }
        super.paintText(graphics);
    }

    /**
     * Draws the image repeatedly as a grid filling the widget; partial tiles at the right and
     * bottom edges are not drawn.
     */
    public final void paintTiled(final Graphics graphics) {
        if (this.visible) {
            if (this.image == null) {
                return;
            }
            int tileWidth;
            int tileHeight;
            int height;
            int width;
            // Transforms 4 and above rotate the image, so its width and height swap roles
            if (this.shapeType < 4) {
                // Each tile is the smaller of widget and image size, so a widget 100 wide over a
                // 30 wide image gives tileWidth 30 and 3 whole columns.
                tileWidth = ((this.width > this.image.getWidth()) ? this.image.getWidth() : this.width);
                tileHeight = ((this.height > this.image.getHeight()) ? this.image.getHeight() : this.height);
                height = this.height / tileHeight;
                width = this.width / tileWidth;
            }
            else {
                tileHeight = ((this.width > this.image.getHeight()) ? this.image.getHeight() : this.width);
                tileWidth = ((this.height > this.image.getWidth()) ? this.image.getWidth() : this.height);
                // In the rotated case the rows use tileWidth and the columns use tileHeight,
                // matching the swapped dimensions.
                height = this.height / tileWidth;
                width = this.width / tileHeight;
            }
            for (int i = 0; i < height; ++i) {
                for (int j = 0; j < width; ++j) {
                    graphics.drawRegion(this.image, this.srcX, this.srcY, tileWidth, tileHeight, this.shapeType, this.x + j * tileWidth, this.y + i * tileHeight, 20);
                }
            }
        }
        else {
            super.paintTiled(graphics);
        }
    }

    /**
     * Colour is an RGB triple; a null colour draws nothing. Types 0 and 1 fill, 2 and 3 outline,
     * and round corners use a 5 pixel arc.
     */
    public final void paintShape(final Graphics graphics) {
        if (this.visible) {
            if (this.color == null) {
                return;
            }
            graphics.setColor(this.color[0], this.color[1], this.color[2]);
            if (this.shapeType == 0) {
                graphics.fillRect(this.x, this.y, this.width, this.height);
                return;
            }
            if (this.shapeType == 1) {
                graphics.fillRoundRect(this.x, this.y, this.width, this.height, 5, 5);
                return;
            }
            if (this.shapeType == 2) {
                graphics.drawRect(this.x, this.y, this.width, this.height);
                return;
            }
            if (this.shapeType == 3) {
                graphics.drawRoundRect(this.x, this.y, this.width, this.height, 5, 5);
            }
        }
        else {
            super.paintShape(graphics);
        }
    }
}
