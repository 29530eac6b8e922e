/*
 * Typewriter-style text box. It wraps colored text into lines of cols cells and groups lines into
 * pages of rows lines. Each draw reveals one more character of the current page. invalidate makes
 * the next draw either show the whole page at once or, if the page was already complete, turn to
 * the next page. Each character occupies one cellSize square, so the grid comes from a pixel area
 * divided by cellSize.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedTextView implements Drawable {
    /**
     * Shared by every view and read only in constructors, so it must be set before a view is built
     * to affect that view's grid.
     */
    private static int cellSize;

    public static final void setCellSize(final int cellSize) {
        PagedTextView.cellSize = cellSize;
    }


    private int tag;
    private final ColoredText[] blocks;
    private int pageIndex;
    private int pageCount;
    private int rows;
    private int cols;
    private int shownChars;
    private int charsPerPage;
    private int originX;
    private int originY;
    private boolean needsLayout;

    public PagedTextView(final ColoredText coloredText, final int width, final int height) {
        super();
        // With cellSize 20, a 150x160 area gives 7 cols and 8 rows, which is 56 characters per
        // page.
        this.cols = width / PagedTextView.cellSize;
        this.rows = height / PagedTextView.cellSize;
        this.charsPerPage = this.cols * this.rows;
        this.blocks = coloredText.splitLines(this.cols);
        this.computePages();
    }

    public PagedTextView(final String text, final int width, final int height) {
        this(new ColoredText(text), 150, 160);
    }

    public PagedTextView(final String[] lines, final int width, final int height) {
        super();
        this.cols = 150 / PagedTextView.cellSize;
        this.rows = 140 / PagedTextView.cellSize;
        this.charsPerPage = this.cols * this.rows;
        this.blocks = splitBlocks(lines, this.cols);
        this.computePages();
    }

    private void computePages() {
        // Ceiling division: 17 lines with 8 rows per page gives 3 pages.
        this.pageCount = this.blocks.length / this.rows;
        if (this.blocks.length % this.rows != 0) {
            ++this.pageCount;
        }
    }

    public final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Wraps each input string separately, so every input string starts on a new line.
     */
    private static ColoredText[] splitBlocks(final String[] lines, final int lineLength) {
        final Vector<ColoredText> vector = new Vector<ColoredText>();
        for (int j = 0; j < lines.length; ++j) {
            final ColoredText[] splitLines = new ColoredText(lines[j]).splitLines(lineLength);
            for (int i = 0; i < splitLines.length; ++i) {
                vector.addElement(splitLines[i]);
            }
        }
        final ColoredText[] result = new ColoredText[vector.size()];
        vector.copyInto(result);
        return result;
    }

    public final int getTag() {
        return this.tag;
    }

    public final boolean hitTest(final int x, final int y, final int width, final int height) {
        return true;
    }

    // Draws the current page, revealing one more character on each call.
    public final synchronized void draw(final Graphics graphics, final int viewX, final int viewY) {
        int x = this.originX - viewX;
        int y = this.originY - viewY;
        // A pending layout completes the page. A page that is already full advances and redraws
        // with the new page; otherwise every character is revealed at once. On the last page,
        // nextPage does nothing and the full page is drawn again.
        if (this.needsLayout) {
            this.needsLayout = false;
            if (this.isFull()) {
                this.nextPage();
                this.draw(graphics, viewX, viewY);
                return;
            }
            this.shownChars = this.charsPerPage;
        }
        ColoredText coloredText = null;
        int drawn = 0;
        // drawn counts characters across all rows, so one draw paints shownChars+1 characters. For
        // example, shownChars 0 paints the first character only.
        for (int j = 0; j < this.rows && drawn <= this.shownChars; ++j) {
            final ColoredText previous = coloredText;
            // Past the end of the text, blockAt keeps returning the last line. Seeing the same
            // line as the previous row therefore means the page has run out, and it is marked
            // full.
            if (previous == (coloredText = this.blockAt(drawn))) {
                this.shownChars = this.charsPerPage;
                break;
            }
            int k = 0;
            int charX = x;
            while (k < coloredText.length() && drawn <= this.shownChars) {
                graphics.setColor(coloredText.colorAt(k));
                graphics.drawChar(coloredText.charAt(k), charX, y, 20);
                charX += PagedTextView.cellSize;
                ++drawn;
                ++k;
            }
            y += PagedTextView.cellSize;
        }
        // Stops growing at charsPerPage, so isFull stays true until a page change resets
        // shownChars.
        if (!this.isFull()) {
            ++this.shownChars;
        }
    }

    private synchronized ColoredText blockAt(int offset) {
        // Walks from the page's first line, subtracting line lengths until the offset fits. With
        // lines of length 7 and 5, offset 9 lands in the second line at index 2. An offset past
        // the last line clamps to that last line.
        int block = this.rows * this.pageIndex;
        while (offset >= this.blocks[block].length()) {
            offset -= this.blocks[block].length();
            ++block;
            if (block < this.blocks.length) {
                continue;
            }
            block = this.blocks.length - 1;
            break;
        }
        return this.blocks[block];
    }

    public final void setTag(final int tag) {
        this.tag = tag;
    }

    public final boolean hasNextPage() {
        return this.pageIndex + 1 < this.pageCount;
    }

    public final boolean isFull() {
        return this.shownChars >= this.charsPerPage;
    }

    public final boolean hasPrevPage() {
        return this.pageIndex > 0;
    }

    public final void nextPage() {
        if (this.hasNextPage()) {
            ++this.pageIndex;
            this.shownChars = 0;
        }
    }

    public final void prevPage() {
        if (this.hasPrevPage()) {
            --this.pageIndex;
            this.shownChars = 0;
        }
    }

    public final void invalidate(final boolean needsLayout) {
        // Only sets the flag; the next draw does the work.
        this.needsLayout = true;
    }

    static {
        // Default cell size used until setCellSize is called.
        PagedTextView.cellSize = 20;
    }
}
