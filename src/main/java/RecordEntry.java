public final class RecordEntry
  implements Typed
{
  public short x;
  public byte y;
  public ColoredText label;

  private RecordEntry(int font, int x, int y, ColoredText weight, ColoredText anchor, boolean baseline)
  {
    this.x = ((short)x);
    this.y = ((byte)y);
    this.label = anchor;
  }

  public RecordEntry(int font, int x, int y, String weight, String anchor, boolean baseline) {
    this(font, x, y, new ColoredText(weight), new ColoredText(anchor), baseline);
  }

  public final short getType() {
    return 2;
  }
}
