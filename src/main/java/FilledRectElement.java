/*
 * Fills the element's rectangle in black; arcs of 0 make fillRoundRect draw square corners.
 */
import javax.microedition.lcdui.Graphics;

final class FilledRectElement extends SpriteBase {
    public FilledRectElement() {
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(0);
        g.fillRoundRect(this.x - scrollX, this.y - scrollY, this.width, this.height, 0, 0);
    }
}
