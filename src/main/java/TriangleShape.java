/*
 * Draws a one-color triangle, filled or outlined, from three stored points after shifting them by
 * the screen offset.
 */
import javax.microedition.lcdui.Graphics;

final class TriangleShape extends SpriteBase
{
  private boolean filled;
  private short x2;
  private short x3;
  private short y2;
  private short y3;
  private int color;

  public final void setShape(short x1, short y1, short x2, short y2, short x3, short y3, int color, boolean filled)
  {
    // The first point goes through init with zero size and anchor 20, so it lives in the inherited
    // x and y.
    init(x1, y1, 0, 0, (byte)20);
    this.x2 = x2;
    this.x3 = x3;
    this.y2 = y2;
    this.y3 = y3;
    this.color = color;
    this.filled = filled;
  }

  public final void draw(Graphics g, int screenX, int screenY)
  {
    g.setColor(this.color);

    // Offsets are subtracted from the fields in place, so the points stay shifted until setShape
    // sets them again.
    this.x -= screenX;
    this.y -= screenY;
    this.x2 = ((short)(this.x2 - screenX));
    this.y2 = ((short)(this.y2 - screenY));
    this.x3 = ((short)(this.x3 - screenX));
    this.y3 = ((short)(this.y3 - screenY));

    if (this.filled)
    {
      g.fillTriangle(this.x, this.y, this.x2, this.y2, this.x3, this.y3);
      return;
    }
    g.drawLine(this.x, this.y, this.x2, this.y2);
    g.drawLine(this.x, this.y, this.x3, this.y3);
    g.drawLine(this.x2, this.y2, this.x3, this.y3);
  }
}
