/*
 * Loads UI images and widget layouts once through the UiManager singleton, then checks how a
 * loaded layer resolves named children to component classes, how visibility decides what is
 * painted, and how an image component tiles a turned image. Every test reads the singleton's
 * shared state, so the class-level loading must finish before any getWidget call. The painting
 * tests render into off-screen 320x240 images and read their pixels back with getRGB.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayerItemTest {
  /**
   * Each widget name the tests look up (battle, help, shop, setting, about) appears in this list
   * handed to loadWidgets.
   */
  private static final String[] NAMES = { "battle", "round", "speak", "help", "shop", "msgbuess", "msgyn", "msgwarm", "msggold", "gamemenu", "skillmenu", "msgrole", "choiceskill", "system", "blackscreen", "gameitem", "gamequest", "gameequip", "msgequip", "gamelose", "gamewin", "uplevel", "gameform", "worldmap", "about", "setting", "gamestat", "fallequip", "smspoint", "world", "msgquest" };

  @BeforeClass
  public static void load() {
    UiDevice.ensure();
    UiManager.getInstance().loadImages("uis", 290);
    UiManager.getInstance().loadWidgets("uissms", NAMES);
  }

  /** A component's sub-layer is read from the template block its row names. */
  @Test
  public void findsChildOfHeroPanelSubLayer() {
    LayerItem panel = UiManager.getInstance().getWidget("battle").getChild("st9").getLayer(0);
    assertTrue(panel.getChild("gu1") instanceof ProgressBar);
    assertNotNull(panel.getChild("st17"));
  }

  /** Name prefixes pick the class: ta is a text area, ba a slider, st a plain component. */
  @Test
  public void prefixesPickComponentClasses() {
    LayerItem help = UiManager.getInstance().getWidget("help");
    assertTrue(help.getChild("ta0") instanceof ScrollText);
    assertTrue(((ScrollText) help.getChild("ta0")).getVisibleLineCount() > 0);
    assertTrue(UiManager.getInstance().getWidget("shop").getChild("ba0") instanceof AnimatedSprite);
    assertNotNull(UiManager.getInstance().getWidget("setting").getChild("st4"));
  }

  /** A layer opened with setWidgetVisible is painted, and no longer once closed. */
  @Test
  public void aboutPanelPaintsOnlyWhileOpen() {
    UiManager ui = UiManager.getInstance();
    ui.setWidgetVisible("about", true);
    // The centre pixel showing the panel's colour while it is open, and a different colour once it
    // is closed, is the only evidence used for painting.
    assertEquals(0xE6E6E6, pixelAfterPaint(ui));
    ui.setWidgetVisible("about", false);
    assertNotEquals(0xE6E6E6, pixelAfterPaint(ui));
  }

  /** An image component with a quarter-turn transform tiles its turned image edge to edge, two by two. */
  @Test
  public void turnedImageTilesFormAGrid() {
    Image image = UiManager.getInstance().getImage(250);
    // A quarter turn swaps width and height, so w takes the image's height. The component is sized
    // 2w by 2h so that exactly two turned copies fit across and two fit down.
    int w = image.getHeight(), h = image.getWidth(); // 40 x 60 once turned
    LayerItem layer = new LayerItem();
    layer.init(new short[][] { { 0, 0, 0, 0, (short) (2 * w), (short) (2 * h), 1, Sprite.TRANS_ROT90, 0, 0, -1, 0, 0, -1, 0, 0, 0, 0, -1, 250, -1, -1 } }, 320, 240);
    layer.visible = true;
    Image screen = Image.createImage(320, 240);
    layer.paint(screen.getGraphics());
    Image grid = Image.createImage(320, 240);
    // Builds the expected picture: copy i goes to column i % 2 and row i / 2, so i = 3 lands at
    // (w, h), the bottom-right tile.
    for (int i = 0; i < 4; i++) {
      grid.getGraphics().drawRegion(image, 0, 0, h, w, Sprite.TRANS_ROT90, i % 2 * w, i / 2 * h, Graphics.TOP | Graphics.LEFT);
    }
    // Comparing every pixel of both images catches any gap, overlap or wrongly turned tile.
    assertArrayEquals(rgb(grid), rgb(screen));
  }

  private static int[] rgb(Image image) {
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return rgb;
  }

  private static int pixelAfterPaint(UiManager ui) {
    Image screen = Image.createImage(320, 240);
    ui.paintWidgets(screen.getGraphics());
    int[] rgb = new int[1];
    // Samples only the screen's centre (160, 120); the mask drops the alpha byte so only RGB is
    // compared.
    screen.getRGB(rgb, 0, 1, 160, 120, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }
}
