package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Named components of one uissms.3d block: a top-level widget of UiManager or the sub-layer of a
 * component. Components paint in row order.
 */
public final class LayerItem extends Widget2 {
  private Vector children = new Vector();
  private Hashtable names = new Hashtable();

  /**
   * One component per row of block, every column a short:
   * 0 type (0 "st" AnimatedSprite2, 1 "ta" ScrollText, 2 "ba" AnimatedSprite, 3 "gu" ProgressBar,
   * 4 "st" ScrollText: an "st" whose texts hold colour tags or take more than one line),
   * 1 number (name = type prefix + number), 2,3 x,y from this layer's x,y, 4,5 width,height,
   * 6 visible (0/1), 7 mode (image transform; shape 0 fillRect, 1 fillRoundRect, 2 drawRect,
   * 3 drawRoundRect), 8 orientation, 9 animMode (1 or 3 loops frames 1..), 10-12 shape/bar colour
   * R,G,B (R -1 = none), 13 text id (-1 = none), 14-16 text colour R,G,B, 17 text align (0 left,
   * 1 centre, 2 right), 18 sub-layer: index of the block in the same file (-1 = none),
   * 19.. frame image ids (at least 3, -1 = none).
   */
  public final void init(final short[][] block, final int w, final int h) {
    this.width = (short) w;
    this.height = (short) h;
    for (int i = 0; i < block.length; ++i) {
      final LabelNode node = block[i][0] == 1 || block[i][0] == 4 ? new ScrollText() : block[i][0] == 2 ? new AnimatedSprite() : block[i][0] == 3 ? new ProgressBar() : new AnimatedSprite2();
      node.parent = this;
      if (node.init(block[i])) {
        this.children.addElement(node);
        this.names.put(new String[] { "st", "ta", "ba", "gu", "st" }[block[i][0]] + block[i][1], node);
      }
    }
  }

  public final void paint(final Graphics g) {
    if (!this.visible) {
      return;
    }
    for (int i = 0; i < this.children.size(); ++i) {
      final LabelNode node = (LabelNode) this.children.elementAt(i);
      if (node.visible) {
        node.paint(g);
      }
    }
  }

  public final void update(final int dt) {
    for (int i = 0; i < this.children.size(); ++i) {
      ((LabelNode) this.children.elementAt(i)).update(dt);
    }
  }

  public final LabelNode getChild(final String name) {
    return (LabelNode) this.names.get(name);
  }

  public final void setChildVisible(final String name, final boolean v) {
    this.getChild(name).visible = v;
  }
}
