package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 extends LabelNode
{
    /**
     * Advances the looping animation by dt elapsed time units; only modes 1 and 3 animate, and only
     * while visible with a third frame entry that is not -1.
     */
    public final void update(final int dt) {
        switch (this.animMode) {
            case 1:
            case 3: {
                if (this.visible && this.frameIds[2] != -1) {
                    this.frameTimer += dt;
                    // Frame period is 200 units; leftover time past 200 is dropped, not carried
                    // into the next frame.
                    if (this.frameTimer >= 200L) {
                        this.frameTimer = 0L;
                        ++this.frameIndex;
                        // Frame 0 is not part of the loop; wrap back to frame 1 at the end or at a -1 marker
                        if (this.frameIndex >= this.frameIds.length || this.frameIds[this.frameIndex] == -1) {
                            this.frameIndex = 1;
                        }
                        this.setImage(this.frameIds[this.frameIndex]);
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
    public final boolean init(final short[] row) {
        if (!super.init(row)) {
            return false;
        }
        if (this.animMode == 1 || this.animMode == 3) {
            this.setImage(this.frameIds[1]);
        }
        return true;
    }

    /**
     * The "st" component: colour shape, image, text placed by its alignment (0 left, 1 centre,
     * 2 right; centred vertically), digit string, then its sub-layer.
     */
    public final void paint(final Graphics graphics) {
        this.paintShape(graphics);
        this.paintTiled(graphics);
        if (this.text != null) {
            this.textX = this.x + (this.width - getFont().stringWidth(this.text)) * this.textAlign / 2;
            this.textY = this.y + (this.height - getFont().getHeight()) / 2;
        }
        this.paintText(graphics);
        for (int i = 0; this.digits != null && i < this.digits.length(); ++i) {
            graphics.drawRegion(this.digitImage, Integer.parseInt("" + this.digits.charAt(i)) * this.digitW, 0, this.digitW, this.digitH, 0, this.x + i * this.digitW, this.y, 20);
        }
        if (this.getLayer(0) != null) {
            this.getLayer(0).paint(graphics);
        }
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
            int rows;
            int columns;
            // Transforms 4 and above rotate the image, so its width and height swap roles
            if (this.mode < 4) {
                // Each tile is the smaller of widget and image size, so a widget 100 wide over a
                // 30 wide image gives tileWidth 30 and 3 whole columns.
                tileWidth = ((this.width > this.image.getWidth()) ? this.image.getWidth() : this.width);
                tileHeight = ((this.height > this.image.getHeight()) ? this.image.getHeight() : this.height);
                rows = this.height / tileHeight;
                columns = this.width / tileWidth;
            }
            else {
                tileHeight = ((this.width > this.image.getHeight()) ? this.image.getHeight() : this.width);
                tileWidth = ((this.height > this.image.getWidth()) ? this.image.getWidth() : this.height);
                // In the rotated case the rows use tileWidth and the columns use tileHeight,
                // matching the swapped dimensions; the tiles are spaced the same way.
                rows = this.height / tileWidth;
                columns = this.width / tileHeight;
            }
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < columns; ++j) {
                    graphics.drawRegion(this.image, this.srcX, this.srcY, tileWidth, tileHeight, this.mode, this.x + j * (this.mode < 4 ? tileWidth : tileHeight), this.y + i * (this.mode < 4 ? tileHeight : tileWidth), 20);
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
            if (this.mode == 0) {
                graphics.fillRect(this.x, this.y, this.width, this.height);
                return;
            }
            if (this.mode == 1) {
                graphics.fillRoundRect(this.x, this.y, this.width, this.height, 5, 5);
                return;
            }
            if (this.mode == 2) {
                graphics.drawRect(this.x, this.y, this.width, this.height);
                return;
            }
            if (this.mode == 3) {
                graphics.drawRoundRect(this.x, this.y, this.width, this.height, 5, 5);
            }
        }
        else {
            super.paintShape(graphics);
        }
    }
}
