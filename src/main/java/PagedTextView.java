import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedTextView implements Drawable {
    private static int cellSize;

    public static final void setCellSize(final int cellSize) {
        PagedTextView.cellSize = cellSize;
    }


    private int lineSpacing;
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

    public PagedTextView(final ColoredText coloredText, final int cols, final int rows) {
        super();
        this.cols = cols / PagedTextView.cellSize;
        this.rows = rows / PagedTextView.cellSize;
        this.charsPerPage = this.cols * this.rows;
        this.blocks = coloredText.splitLines(this.cols);
        this.computePages();
    }

    public PagedTextView(final String text, final int n, final int n2) {
        this(new ColoredText(text), 150, 160);
    }

    public PagedTextView(final String[] array, final int n, final int n2) {
        super();
        this.cols = 150 / PagedTextView.cellSize;
        this.rows = 140 / PagedTextView.cellSize;
        this.charsPerPage = this.cols * this.rows;
        this.blocks = splitBlocks(array, this.cols);
        this.computePages();
    }

    private void computePages() {
        this.pageCount = this.blocks.length / this.rows;
        if (this.blocks.length % this.rows != 0) {
            ++this.pageCount;
        }
    }

    public final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    private static ColoredText[] splitBlocks(final String[] array, final int n) {
        final Vector<ColoredText> vector = new Vector<ColoredText>();
        for (int n2 = 0; n2 < array.length; ++n2) {
            final ColoredText[] splitLines = new ColoredText(array[n2]).splitLines(n);
            for (int i = 0; i < splitLines.length; ++i) {
                vector.addElement(splitLines[i]);
            }
        }
        final ColoredText[] array2 = new ColoredText[vector.size()];
        vector.copyInto(array2);
        return array2;
    }

    public final int getTag() {
        return this.lineSpacing;
    }

    public final boolean hitTest(final int n, final int n2, final int n3, final int n4) {
        return true;
    }

    // Draws the current page, revealing one more character on each call.
    public final synchronized void draw(final Graphics graphics, final int n, final int n2) {
        int i = this.originX - n;
        int originY = this.originY - n2;
        if (this.needsLayout) {
            this.needsLayout = false;
            if (this.isFull()) {
                this.nextPage();
                this.draw(graphics, n, n2);
                return;
            }
            this.shownChars = this.charsPerPage;
        }
        ColoredText coloredText = null;
        int n3 = 0;
        for (int j = 0; j < this.rows && n3 <= this.shownChars; ++j) {
            final ColoredText coloredText2 = coloredText;
            if (coloredText2 == (coloredText = this.blockAt(n3))) {
                this.shownChars = this.charsPerPage;
                break;
            }
            int k = 0;
            int n4 = i;
            while (k < coloredText.length() && n3 <= this.shownChars) {
                graphics.setColor(coloredText.colorAt(k));
                graphics.drawChar(coloredText.charAt(k), n4, originY, 20);
                n4 += PagedTextView.cellSize;
                ++n3;
                ++k;
            }
            originY += PagedTextView.cellSize;
        }
        if (!this.isFull()) {
            ++this.shownChars;
        }
    }

    private synchronized ColoredText blockAt(int n) {
        int n2 = this.rows * this.pageIndex;
        while (n >= this.blocks[n2].length()) {
            n -= this.blocks[n2].length();
            ++n2;
            if (n2 < this.blocks.length) {
                continue;
            }
            n2 = this.blocks.length - 1;
            break;
        }
        return this.blocks[n2];
    }

    public final void setTag(final int lineSpacing) {
        this.lineSpacing = lineSpacing;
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
        this.needsLayout = true;
    }

    static {
        PagedTextView.cellSize = 20;
    }
}
