import javax.microedition.lcdui.Graphics;

final class LineElement extends SpriteBase {
    public LineElement() {
    }

    public final boolean hitTest(int left, int top, int right, int bottom) {
        return MathUtil.overlaps(this.x - left, this.y - top, right - this.x - left, bottom - this.y - top, left, top, right, bottom, 20);
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(0);
        g.drawLine(this.x - scrollX, this.y - scrollY, this.width - scrollX, this.height - scrollY);
    }
}
