/*
 * Draws a black line that uses the element's position as one end and its width and height fields
 * as the other end's coordinates.
 */
import javax.microedition.lcdui.Graphics;

final class LineElement extends SpriteBase {
    public LineElement() {
    }

    public final boolean hitTest(int x, int y, int width, int height) {
        return MathUtil.overlaps(this.x - x, this.y - y, width - this.x - x, height - this.y - y, x, y, width, height, 20);
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(0);
        // Both endpoints are shifted by the scroll offset, so the stored width and height are map
        // coordinates.
        g.drawLine(this.x - scrollX, this.y - scrollY, this.width - scrollX, this.height - scrollY);
    }
}
