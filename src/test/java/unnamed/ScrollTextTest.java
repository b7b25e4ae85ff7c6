package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollTextTest {
  @BeforeClass
  public static void device() {
    UiDevice.ensure();
  }

  /** The help page: a long text wraps at the width and pages by the lines that fit the height. */
  @Test
  public void longHelpTextWrapsAndPages() {
    ScrollText help = new ScrollText();
    int cw = GameUtil.getFont().charWidth('a');
    help.width = (short) (10 * cw);
    help.height = (short) (3 * (GameUtil.getFont().getHeight() + 1));
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 95; i++) {
      text.append('a');
    }
    help.setTextStatic(text.toString());
    assertEquals(10, help.lineCount);
    assertEquals(4, help.getPageCount());
    help.setTopLine(help.getCurrentPage() * help.getVisibleLineCount());
    assertEquals(2, help.getCurrentPage());
  }

  /** A backslash ends a line even when the text would fit. */
  @Test
  public void backslashBreaksLine() {
    ScrollText help = new ScrollText();
    help.width = 200;
    help.height = 100;
    help.setTextStatic("a\\b\\c");
    assertEquals(3, help.lineCount);
  }
}
