package unnamed;

import javax.microedition.lcdui.Graphics;

// 2D GRAPHICS
// pagination, character reveal and line scrolling display functions
public final class ScrollText extends LabelNode {

    private short lineGap;
    private String[] pendingLines;
    private String[][] lineChars;
    private int[][] charOffsets;
    public short lineCount;
    public short topLine;
    private long elapsedTime;
    private int scrollY;
    private static final String[] punctuation = {
        "，",
        "。",
        "？",
        "！",
        "：",
        "；",
        "’",
        "”",
        "、"
    };
    private short revealedChars;
    private short totalChars;
    private short visibleLines;
    private short drawIndex;

    public ScrollText() {
        lineGap = 1;
        scrollSpeed = 1;
        state = STATE_STATIC;
    }

    /**
     * In reveal mode dt is ignored, so the reveal speed depends on how often this is called. In
     * scroll mode the text moves every 100 ms.
     */
    public final void update(int dt) {
        if (state == STATE_STATIC) {
            return;
        } else if (state == STATE_REVEAL) {
            if (revealedChars < totalChars) {
                revealedChars++;
            }
        } else {
            elapsedTime += dt;
            if (elapsedTime >= 100) {
                elapsedTime = 0;
                scrollY -= scrollSpeed;
                if (scrollY < y) {
                    // When one line has scrolled past the top, the next line becomes topLine and
                    // the offset restarts one line lower. For example, with a 12 px font, lineGap
                    // 1 and speed 1, scrollY is set to y + 12.
                    scrollY = y + getFont().getHeight() + lineGap - scrollSpeed;
                    topLine++;
                    if (topLine >= lineCount) {
                        // After the last line the text starts again at line 0 from the middle of
                        // the panel.
                        topLine = 0;
                        scrollY = y + (height >> 1);
                    }
                }
            }
        }
    }

    public final void setText(String newText) {
        // newText must not be null; setting the same text again keeps the current scroll position.
        if (newText.equals(text)) {
            return;
        }
        text = newText;
        topLine = 0;

        pendingLines = new String[10]; // initial line buffer, grows by 10 lines when needed
        lineCount = splitLines(text, 0); // split the text into lines
        // Text longer than one panel scrolls and starts from mid-panel; shorter text is drawn
        // still from the top.
        if (lineCount > getVisibleLineCount()) { // more lines than the panel can show
            scrollY = y + (height >> 1);
            state = STATE_SCROLL;
        } else {
            scrollY = y;
            state = STATE_STATIC;
        }
        layoutLines(); // split the lines into characters and offsets
    }

    /**
     * Like setText, but it always lays out again and never scrolls, however long the text is.
     */
    public final void setTextStatic(String newText) {
        text = newText;
        topLine = 0;
        pendingLines = new String[10];
        lineCount = splitLines(text, 0);
        scrollY = y;
        state = STATE_STATIC;
        layoutLines();
    }

    public final void startReveal(String newText) {
        text = newText;

        // initialize scroll position and char counters
        topLine = 0;
        revealedChars = 0;
        drawIndex = 0; // keep track of text char processing 

        // split text into separate lines for printing
        pendingLines = new String[10];
        lineCount = splitLines(text, 0);
        scrollY = y;
        state = STATE_REVEAL;
        layoutLines(); // populate lineChars[][] and charOffsets[][]

        // number of lines that fit the panel
        visibleLines = (short) getVisibleLineCount();
        if (topLine + visibleLines > lineCount) { // fewer lines left than the panel can show
            visibleLines = (short) (lineCount - topLine);
        }
        totalChars = 0; // count all characters that are going to be shown
        for (int i = 0; i < visibleLines; i++) {
            // Tag characters such as # and the letter after it are counted too, so the reveal
            // takes a step for each of them.
            totalChars += (short) lineChars[topLine + i].length; // accumulate character count of the visible lines
        }
    }

    public final void setTopLine(int topLine) {
        this.topLine = (short) topLine;
    }

    public final void nextLine() {
        topLine++;
    }

    public final void previousLine() {
        topLine--;
    }

    /**
     * This reuses visibleLines from the last startReveal and can only make it smaller, so
     * startReveal must have run first.
     */
    public final void jumpToLine(int line) {
        topLine = (short) line;
        revealedChars = 0;
        drawIndex = 0;

        if (topLine + visibleLines > lineCount) { // fewer lines left than the panel can show
            visibleLines = (short) (lineCount - topLine);
        }
        totalChars = 0; // count all characters that are going to be shown
        for (int i = 0; i < visibleLines; i++) {
            totalChars += (short) lineChars[topLine + i].length; // accumulate character count of the visible lines
        }
    }

    /**
     * For example, height 100 with a 12 px font and lineGap 1 gives 100 / 13 = 7 lines.
     */
    public final int getVisibleLineCount() {
        return height / (getFont().getHeight() + lineGap);
    }

    public final int getPageCount() {
        // This rounds up; for example, 15 lines at 7 per page gives (14 / 7) + 1 = 3 pages.
        return ((lineCount - 1) / getVisibleLineCount()) + 1;
    }

    public final boolean isRevealDone() {
        if (revealedChars >= totalChars) {
            return true;
        }
        return false;
    }

    public final void finishReveal() {
        revealedChars = totalChars;
    }

    public final int getCurrentPage() {
        return (topLine / getVisibleLineCount()) + 1;
    }

    public final void paint(Graphics g) {
        if (state == STATE_REVEAL) {
            paintRevealed(g);
        } else {
            paintAll(g);
        }
    }

    public final void paintRevealed(Graphics g) {
        currentColor = textColor;

        int line;
        drawIndex = 0;
        if (text == null || lineChars == null) {
            return;
        }
        for (line = topLine; line < lineCount; line++) {
            // vertical position of this line inside the panel
            int py = scrollY + (line - topLine) * (getFont().getHeight() + lineGap);
            // stop at the first line that no longer fits the panel
            if (py + getFont().getHeight() - y > height) {
                break;
            }
            if (lineChars[line] == null) {
                continue;
            }
            // show this line
            for (int ci = 0; ci < lineChars[line].length; ci++) {
                // read color format
                if (lineChars[line][ci].equals("#")) {
                    // A # always uses the next character as its colour code, so a # must not end a
                    // line. Reveal mode knows only r, g, b and f.
                    if (lineChars[line][++ci].equals("r")) {
                        currentColor = 0xea314b;
                    } else if (lineChars[line][ci].equals("g")) {
                        currentColor = 0x03920d;
                    } else if (lineChars[line][ci].equals("b")) {
                        currentColor = 0x086f9f;
                    } else if (lineChars[line][ci].equals("f")) {
                        currentColor = textColor;
                    }
                } else if (lineChars[line][ci].equals("r") || lineChars[line][ci].equals("g") || lineChars[line][ci].equals("b")
                        || lineChars[line][ci].equals("l") || lineChars[line][ci].equals("v") || lineChars[line][ci].equals("z") || lineChars[line][ci].equals("f")) {
                    g.drawString("", x + charOffsets[line][ci], py, Graphics.TOP | Graphics.LEFT);
                } else {
                    // drawIndex counts characters from topLine onward; only the first
                    // revealedChars of them are drawn.
                    if (drawIndex < revealedChars) { // has this character been revealed yet?
                        // some colors are drawn with an outline
                        if (currentColor == 0x012b8a) {
                            g.setColor(0x00afff);
                            drawOutline(g, ci, py, line);
                        } else if (currentColor == 0x006c07) {
                            g.setColor(0x35ff43);
                            drawOutline(g, ci, py, line);
                        } else if (currentColor == 0x5701af) {
                            g.setColor(0xff00ff);
                            drawOutline(g, ci, py, line);
                        }
                        g.setColor(currentColor);
                        // show the text
                        g.drawString(lineChars[line][ci], x + charOffsets[line][ci], py, Graphics.TOP | Graphics.LEFT);
                    }
                }
                drawIndex++;
            }
        }
    }

    public final void paintAll(Graphics g) {
        currentColor = textColor;

        if (text == null || lineChars == null) {
            return;
        }
        int line;
        for (line = topLine; line < lineCount; line++) {
            int py = scrollY + (line - topLine) * (getFont().getHeight() + lineGap);
            if (py + getFont().getHeight() - y > height) {
                break;
            }
            if (lineChars[line] == null) {
                continue;
            }
            // show this line
            for (int ci = 0; ci < lineChars[line].length; ci++) {
                if (lineChars[line][ci].equals("#")) {
                    if (lineChars[line][++ci].equals("r")) {
                        currentColor = 0xea314b;
                    } else if (lineChars[line][ci].equals("g")) {
                        currentColor = 0x03920d;
                    } else if (lineChars[line][ci].equals("b")) {
                        currentColor = 0x086f9f;
                    } else if (lineChars[line][ci].equals("l")) {
                        currentColor = 0x0242d1;
                    } else if (lineChars[line][ci].equals("v")) {
                        currentColor = 0x006c07;
                    } else if (lineChars[line][ci].equals("z")) {
                        currentColor = 0x5701af;
                    } else if (lineChars[line][ci].equals("f")) {
                        currentColor = textColor;
                    }
                } else if (lineChars[line][ci].equals("r") || lineChars[line][ci].equals("g") || lineChars[line][ci].equals("b")
                        || lineChars[line][ci].equals("l") || lineChars[line][ci].equals("v") || lineChars[line][ci].equals("z") || lineChars[line][ci].equals(
                        "f")) {
                    g.drawString("", x + charOffsets[line][ci], py, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (currentColor == 0x0242d1) {
                        g.setColor(0x40f0ff);
                        drawOutline(g, ci, py, line);
                    } else if (currentColor == 0x006c07) {
                        g.setColor(0x35ff43);
                        drawOutline(g, ci, py, line);
                    } else if (currentColor == 0x5701af) {
                        g.setColor(0xff00ff);
                        drawOutline(g, ci, py, line);
                    }
                    g.setColor(currentColor);
                    g.drawString(lineChars[line][ci], x + charOffsets[line][ci], py, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws the glyph shifted one pixel up, down, left and right in the current colour; the caller
     * then draws the real glyph on top.
     */
    public final void drawOutline(Graphics g, int ci, int py, int line) {
        g.drawString(lineChars[line][ci], x + charOffsets[line][ci], py + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(lineChars[line][ci], x + charOffsets[line][ci], py - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(lineChars[line][ci], x + charOffsets[line][ci] + 1, py, Graphics.TOP | Graphics.LEFT);
        g.drawString(lineChars[line][ci], x + charOffsets[line][ci] - 1, py, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Lists the marks that must not start a line.
     */
    private boolean startsWithPunctuation(String text) {
        for (int i = 0; i < punctuation.length; i++) {
            if (text.startsWith(punctuation[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills pendingLines from startIndex on and returns the number of lines filled. A leading
     * punctuation mark is moved to the end of the line before it.
     */
    private short splitLines(String text, int startIndex) {
        // see if the text starts with punctuation
        if (startsWithPunctuation(text) && startIndex != 0) { // punctuation at start of a new line
            pendingLines[startIndex - 1] +=
                    text.substring(
                            0, 1); // move the punctuation to the end of the previous line
            text =
                    text.substring(
                            1, text.length()); // and drop it from this line
        }

        // get width of the text
        short textWidth = measureWidth(text);
        short linesFilled;
        int endIndex = 0;

        // increase size of pendingLines[]?
        if (startIndex >= pendingLines.length) {
            String[] grownLines = new String[pendingLines.length + 10];
            System.arraycopy(pendingLines, 0, grownLines, 0, pendingLines.length);
            pendingLines = null;
            pendingLines = grownLines;
        }
        // oversized?
        if (textWidth > width) {
            // The value returned here is used as the break position in text.
            endIndex = findBreakIndex(text, width); // find the breakpoint along width
            // backslash?
            if ('\\' == (text.charAt(endIndex - 1))) {
                pendingLines[startIndex] = text.substring(0, endIndex - 1); // skip backslash
            } // color tag?
            else if ('#' == (text.charAt(endIndex - 1))) {
                pendingLines[startIndex] = text.substring(0, endIndex + 1); // keep tag for color reading
            } else {
                pendingLines[startIndex] = text.substring(0, endIndex);
            }
            // possible text segment left
            linesFilled =
                    splitLines(
                    text.substring(
                    endIndex), startIndex + 1); // add a new line, split the rest of the text
        } // not oversized?
        else if (textWidth > 0) {
            // search for a possible line break
            endIndex = findBreakIndex(text, width);
            // backslash?
            if (endIndex > 0 && '\\' == (text.charAt(endIndex - 1))) {
                pendingLines[startIndex] = text.substring(0, endIndex - 1); // skip backslash
                linesFilled =
                        splitLines(
                        text.substring(
                        endIndex), startIndex + 1); // add a new line, split the rest of the text
            } // no backslash?
            else {
                pendingLines[startIndex] = text;
                linesFilled = (short) (startIndex + 1);
            }
        } // no width?
        else {
            // Text with no width adds no line.
            linesFilled = (short) startIndex;
        }
        return linesFilled;
    }

    // splits every line into single characters (lineChars) and their x offsets (charOffsets)
    private void layoutLines() {
        lineChars = new String[pendingLines.length][];
        charOffsets = new int[pendingLines.length][];

        for (int line = 0; line < pendingLines.length; line++) {
            if (pendingLines[line] != null) {
                lineChars[line] = new String[pendingLines[line].length()];
                charOffsets[line] = new int[pendingLines[line].length()];
                int colorTagCount = 0;
                for (int ci = 0; ci < pendingLines[line].length(); ci++) {
                    lineChars[line][ci] = pendingLines[line].substring(ci, ci + 1); // the single character
                    // Only the width of each # is taken out of later offsets; the code letter
                    // after it still adds its width.
                    charOffsets[line][ci] = getFont().stringWidth(pendingLines[line].substring(0, ci)) - (colorTagCount * getFont().stringWidth("#")); // x offset, without the width of preceding color tags
                    if (lineChars[line][ci].equals("#")) { // a color tag?
                        colorTagCount++; // count amount of # to skip when calculating the next char
                    }
                }
            } else {
                lineChars[line] = null;
            }
        }
        // release the line buffer
        pendingLines =
                null;
    }
}
