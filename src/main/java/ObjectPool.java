/**
 * Hands out reusable drawing elements from static per-type arrays, so the same objects serve frame
 * after frame instead of new allocations. acquire takes a type code and grows that type's array by
 * 16 slots once every slot is in use. For codes 0 to 7 it creates the element only the first time
 * its slot is reached, then returns it and advances the counter. reset rewinds every counter to
 * zero but keeps the objects, so callers reinitialize whatever acquire returns.
 */
final class ObjectPool
{
  private static short[] counts = new short[9];
  private static SpriteBase[][] pool = new SpriteBase[9][];
  static { for (int k = 0; k < pool.length; k++)
      pool[k] = new SpriteBase[16]; }

  protected static final synchronized SpriteBase acquire(byte type)
  {
    if (counts[type] == pool[type].length) {
      SpriteBase[] bigarr = new SpriteBase[pool[type].length + 16];
      for (int k = 0; k < pool[type].length; k++)
      {
        bigarr[k] = pool[type][k];
        pool[type][k] = null;
      }
      pool[type] = null;
      pool[type] = bigarr;
    }
    if (pool[type][counts[type]] == null)
      switch (type)
      {
      case 0:
        pool[type][counts[type]] = new ClipRegion();
        break;
      case 1:
        pool[type][counts[type]] = new ImageRegionElement();
        break;
      case 2:
        pool[type][counts[type]] = new LineElement();
        break;
      case 3:
        pool[type][counts[type]] = new RectElement();
        break;
      case 4:
        pool[type][counts[type]] = new FilledRectElement();
        break;
      case 5:
        pool[type][counts[type]] = new TextElement();
        break;
      case 6:
        pool[type][counts[type]] = new TriangleShape();
        break;
      case 7:
        pool[type][counts[type]] = new AnimationElement();
      }

    return pool[type][(counts[type]++)];
  }

  public static final void reset() {
    for (int k = 0; k < counts.length; k++)
      counts[k] = 0;
  }
}
