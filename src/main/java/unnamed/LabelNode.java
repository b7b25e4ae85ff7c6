/*
 * Base class for one UI component built from a table row and owned by a parent widget. init places
 * it relative to the parent and reads its size, flags, colours, an optional sub-layer, its frame
 * image ids and an optional text, then shows the first frame. Subclasses supply paint and may
 * override update, the paint hooks and setText. baseX and baseY keep the laid-out position, so the
 * offset setters shift from it rather than from the current place. The two text helpers treat '#'
 * plus the next character as a zero-width tag and '\' as a line break.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Component of a LayerItem, read from one row of a uissms.3d block (columns at LayerItem.init).
 * The plain "st" component is AnimatedSprite2.
 */
public abstract class LabelNode extends Widget2 {
  public static final byte STATE_STATIC = 0;
  public static final byte STATE_REVEAL = 1;
  public static final byte STATE_SCROLL = 2;
  public static final byte defaultOrientation = 0;
  public String text;
  public int textColor;
  public int currentColor;
  public short[] color;
  public byte mode;
  public byte orientation;
  public byte animMode;
  public byte state;
  public int scrollSpeed;
  public short[] frameIds;
  public int frameIndex;
  public long frameTimer;
  public int textX;
  public int textY;
  public int srcX;
  public int srcY;
  byte textAlign;
  Image image;
  Image digitImage;
  String digits;
  int digitW;
  int digitH;
  private short baseX;
  private short baseY;
  private LayerItem layer;

  /**
   * Returns false for a row shorter than 22 columns, so the caller drops it. parent must be set
   * first, because x and y are added to the parent's position.
   */
  public boolean init(final short[] row) {
    if (row.length < 22) {
      return false;
    }
    // Example: parent x 10 and column 2 set to 5 give x = baseX = 15.
    this.x = this.baseX = (short) (this.parent.x + row[2]);
    this.y = this.baseY = (short) (this.parent.y + row[3]);
    this.width = row[4];
    this.height = row[5];
    this.visible = row[6] == 1;
    this.mode = (byte) row[7];
    this.orientation = (byte) row[8];
    this.animMode = (byte) row[9];
    // A red value of -1 means no colour; otherwise the three columns form an R,G,B triple.
    this.color = row[10] == -1 ? null : new short[] { row[10], row[11], row[12] };
    // Packs R,G,B into 0xRRGGBB; 255,128,0 gives 0xFF8000.
    this.textColor = row[14] << 16 | row[15] << 8 | row[16];
    this.textAlign = (byte) row[17];
    // The sub-layer sits at this component's position, takes its size, and is built from the block
    // of the same table whose index is in column 18.
    if (row[18] != -1) {
      this.layer = new LayerItem();
      this.layer.parent = this;
      this.layer.setPosition(this.x, this.y);
      this.layer.init(ScriptData.getInstance().table3d[row[18]], this.width, this.height);
      this.layer.visible = true;
    }
    // Frame ids are every column from 19 on, so a 22-column row gives three ids.
    this.frameIds = new short[row.length - 19];
    System.arraycopy(row, 19, this.frameIds, 0, this.frameIds.length);
    this.setImage(this.frameIds[0]);
    // The text is set last, through the overridable setText.
    if (row[13] != -1) {
      this.setText(getText(row[13]));
    }
    return true;
  }

  public abstract void paint(Graphics g);

  /**
   * Empty by default; subclasses override these hooks.
   */
  public void update(final int dt) {
  }

  public void paintShape(final Graphics g) {
  }

  public void paintTiled(final Graphics g) {
  }

  public void paintText(final Graphics g) {
  }

  public void setText(final String s) {
    this.text = s;
  }

  public void setImage(final short imageId) {
    // Clearing first drops the old image reference before the new one is fetched.
    this.image = null;
    this.image = UiManager.getInstance().getImage(imageId);
  }

  public final Image getImage() {
    return this.image;
  }

  /**
   * Precondition: setImage must have found an image, or the call fails on null.
   */
  public final int getImageWidth() {
    return this.image.getWidth();
  }

  public final int getImageHeight() {
    return this.image.getHeight();
  }

  public final void setFrames(final short f0, final short f1, final short f2) {
    this.frameIds = new short[] { f0, f1, f2 };
    this.setImage(f0);
  }

  public final void setDigits(final short imageId, final String s, final int w, final int h) {
    this.digitImage = UiManager.getInstance().getImage(imageId);
    this.digits = s;
    this.digitW = w;
    this.digitH = h;
  }

  public final void setSrcOffset(final int sx, final int sy) {
    this.srcX = sx;
    this.srcY = sy;
  }

  /**
   * Offsets count from baseX, not from x, so repeated calls do not add up: baseX 15 and offset 4
   * give 19 every time.
   */
  public final void setOffsetX(final short offset) {
    this.x = (short) (this.baseX + offset);
  }

  public final void setOffsetY(final short offset) {
    this.y = (short) (this.baseY + offset);
  }

  /**
   * The index is ignored; this returns the one sub-layer, or null when the row gave none.
   */
  public final LayerItem getLayer(final int index) {
    return this.layer;
  }

  /**
   * Width of s in the font, leaving out "#x" colour tags and "\" line breaks.
   */
  public final short measureWidth(final String s) {
    int w = 0;
    for (int i = 0; i < s.length(); ++i) {
      if (s.charAt(i) == '#') {
        // Skips the tag's letter too: "#rAB" measures only A and B.
        ++i;
      } else if (s.charAt(i) != '\\') {
        w += getFont().charWidth(s.charAt(i));
      }
    }
    return (short) w;
  }

  /**
   * Number of leading characters of s that fit in maxWidth (at least 1); a "\" ends the line
   * after itself and "#x" colour tags take no width.
   */
  public final int findBreakIndex(final String s, final short maxWidth) {
    int w = 0;
    for (int i = 0; i < s.length(); ++i) {
      if (s.charAt(i) == '\\') {
        // The break character belongs to the line it ends: "ab\cd" gives 3.
        return i + 1;
      }
      if (s.charAt(i) == '#') {
        ++i;
        continue;
      }
      w += getFont().charWidth(s.charAt(i));
      if (w > maxWidth) {
        // Counts the characters before the one that overflows; a first glyph wider than maxWidth
        // still yields 1, so a caller splitting lines always moves on. Tag characters are counted
        // in i.
        return i > 0 ? i : 1;
      }
    }
    // The whole string fits.
    return s.length();
  }
}
