/*
 * Draws a string in a given color; the element's size comes from the font's string width and
 * height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextElement extends SpriteBase {
    private String text;
    private int color;

    public TextElement() {
    }

    public final void initText(int x, int y, byte anchor, String text, int color, Font font) {
        // The font is used only for measuring and is not stored, so draw uses whatever font is set
        // on the Graphics.
        this.init(x, y, font.stringWidth(text), font.getHeight(), anchor);
        this.text = text;
        this.color = color;
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(this.color);
        // Anchor 20 is TOP|LEFT, so the stored anchor is not used when drawing the string.
        g.drawString(this.text, this.x - scrollX, this.y - scrollY, 20);
    }
}
