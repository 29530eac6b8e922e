/**
 * Base for pooled drawable elements: a position, size and anchor narrowed to short or byte by
 * init, so out-of-range values wrap, plus an int tag. Before its overlap test, hitTest rewrites
 * the stored position in place according to the anchor's graphics flags and sets the anchor to 20.
 * Later calls therefore see an already aligned position. Anchors outside the switch keep their
 * position but are still reset to 20. The rectangle test itself is delegated to MathUtil.overlaps.
 */
abstract class SpriteBase
  implements Drawable
{
  protected short x;
  protected short y;
  protected short width;
  protected short height;
  protected byte anchor;
  private int tag;

  protected final void init(int x, int y, int width, int height, byte anchor)
  {
    this.x = ((short)x);
    this.y = ((short)y);
    this.width = ((short)width);
    this.height = ((short)height);
    this.anchor = anchor;
  }

  // moves the position so that it refers to the top-left corner (anchor 20)
  private synchronized void alignToTopLeft()
  {
    switch (this.anchor)
    {
    case 1:
      this.x = ((short)(this.x - (this.width >> 1)));
      break;
    case 3:
      this.x = ((short)(this.x - (this.width >> 1)));
    case 2:
      this.y = ((short)(this.y - (this.height >> 1)));
      break;
    case 40:
      this.x = ((short)(this.x - this.width));
    case 36:
      this.y = ((short)(this.y - this.height));
      break;
    case 24:
      this.x = ((short)(this.x - this.width));
    }

    this.anchor = 20;
  }

  public boolean hitTest(int tx, int ty, int tw, int th)
  {
    alignToTopLeft();

    return MathUtil.overlaps(this.x, this.y, this.width, this.height, tx, ty, tw, th, 20);
  }

  public final int getTag() {
    return this.tag;
  }

  public final void setTag(int tag) {
    this.tag = tag;
  }
}
