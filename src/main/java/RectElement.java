/*
 * Draws an outlined or filled rectangle in a given color at a scrolled position.
 */
import javax.microedition.lcdui.Graphics;

final class RectElement extends SpriteBase {
    private int strokeColor;
    private boolean filled;

    public RectElement() {
    }

    public final void initRect(int x, int y, int width, int height, byte anchor, int strokeColor, boolean filled) {
        this.init(x, y, width, height, anchor);
        this.strokeColor = strokeColor;
        this.filled = filled;
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(this.strokeColor);
        if (this.filled) {
            g.fillRect(this.x - scrollX, this.y - scrollY, this.width, this.height);
        } else {
            // drawRect covers one pixel more in each direction than fillRect for the same width
            // and height.
            g.drawRect(this.x - scrollX, this.y - scrollY, this.width, this.height);
        }

    }
}
