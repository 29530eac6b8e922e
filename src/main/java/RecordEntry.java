public final class RecordEntry
  implements Typed
{
  public short x;
  public byte y;
  public ColoredText label;

  private RecordEntry(int font, int portrait, int portraitPos, ColoredText unusedText, ColoredText text, boolean baseline)
  {
    this.x = ((short)portrait);
    this.y = ((byte)portraitPos);
    this.label = text;
  }

  public RecordEntry(int font, int portrait, int portraitPos, String unusedText, String text, boolean baseline) {
    this(font, portrait, portraitPos, new ColoredText(unusedText), new ColoredText(text), baseline);
  }

  public final short getType() {
    return 2;
  }
}
