/*
 * Sets the graphics clip to this region's rectangle, shifted into screen coordinates.
 */
import javax.microedition.lcdui.Graphics;

final class ClipRegion extends SpriteBase
{
  public final void draw(Graphics g, int screenX, int screenY)
  {
    g.setClip(this.x - screenX, this.y - screenY, this.width, this.height);
  }
}
