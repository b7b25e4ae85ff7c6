package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bar widget over LabelNode that fills a fraction value/max of its image or of its box in a solid
 * colour. max must stay non-zero, because every fill divides by it.
 */
public final class ProgressBar extends LabelNode {
  private int value = 0;
  public int max = 1;
  /**
   * Fill direction for the image bar; stays 0 (grow from the left) unless changed elsewhere.
   */
  private byte direction = 0;
  private byte blinkCount;
  private boolean blinkOn;
  private boolean blinking;
  private int blinkWidth;
  private int blinkColor;

  /**
   * Clamps only at max; negatives are stored as given and clamped to 0 only by drawImageBar.
   */
  public final void setValue(final int value) {
    if (value > this.max) {
      this.value = this.max;
      return;
    }
    this.value = value;
  }

  public final void paint(final Graphics graphics) {
    if (super.getImage() != null) {
      this.drawImageBar(graphics);
    } else {
      this.drawColorBar(graphics);
    }
  }

  // 按方向裁剪图片：0 从左，1 从右，2 从下，其他从上
  public final void drawImageBar(final Graphics graphics) {
    if (super.getImage() != null) {
      if (value < 0) {
        value = 0;
      }
      if (value > max) {
        value = max;
      }
      int srcX = 0;
      int srcY = 0;
      int regionHeight = 0;
      int regionWidth = 0;
      if (direction == 0) {
        // Example: image width 100, value 30 and max 120 give a width of 25. Direction 1 uses the
        // same width but srcX = 75, so the right-hand part is drawn at x + 75.
        regionWidth = getImageWidth() * value / max;
        regionHeight = getImageHeight();
      } else if (direction == 1) {
        srcX = getImageWidth() - getImageWidth() * value / max;
        regionWidth = getImageWidth() * value / max;
        regionHeight = getImageHeight();
      } else if (direction == 2) {
        srcY = getImageHeight() - getImageHeight() * value / max;
        regionWidth = getImageWidth();
        regionHeight = getImageHeight() * value / max;
      } else {
        regionWidth = getImageWidth();
        regionHeight = getImageHeight() * value / max;
      }
      graphics.drawRegion(super.getImage(), srcX, srcY, regionWidth, regionHeight, super.mode, super.x + srcX, super.y + srcY, 20);
    }
  }

  public final void drawColorBar(final Graphics graphics) {
    final short[] color;
    if ((color = super.color) != null) {
      graphics.setColor(color[0], color[1], color[2]);
      // mode is the inherited draw style: 0 filled rectangle, 1 filled rounded rectangle, 2
      // outline, 3 rounded outline. Any other mode draws no bar, but the blink can still draw.
      if (super.mode == 0) {
        graphics.fillRect(super.x, super.y, super.width * value / max, super.height);
      } else if (super.mode == 1) {
        graphics.fillRoundRect(super.x, super.y, super.width * value / max, super.height, 5, 5);
      } else if (super.mode == 2) {
        graphics.drawRect(super.x, super.y, super.width * value / max, super.height);
      } else if (super.mode == 3) {
        graphics.drawRoundRect(super.x, super.y, super.width * value / max, super.height, 5, 5);
      }
      // The flash alternates with each paint and is drawn as a strip of blinkWidth ending at the
      // fill's right edge. After the fourth visible flash, blinkCount passes 3 and blinking stops.
      if (this.blinking) {
        if (this.blinkOn) {
          graphics.setColor(this.blinkColor);
          graphics.fillRect(super.x + super.width * this.value / this.max - this.blinkWidth, super.y, this.blinkWidth, super.height);
          this.blinkOn = false;
          ++this.blinkCount;
        } else {
          this.blinkOn = true;
        }
        if (this.blinkCount > 3) {
          this.blinking = false;
          this.blinkCount = 0;
        }
      }
    }
  }
}
