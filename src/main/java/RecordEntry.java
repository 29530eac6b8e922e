/**
 * Stores a portrait number, a portrait position byte and a ColoredText label, and reports type
 * code 2 through Typed. The public constructor wraps both strings in ColoredText and keeps the
 * second as the label.
 */
public final class RecordEntry
  implements Typed
{
  public short portrait;
  public byte portraitPos;
  public ColoredText label;

  private RecordEntry(int font, int portrait, int portraitPos, ColoredText unusedText, ColoredText text, boolean baseline)
  {
    this.portrait = ((short)portrait);
    this.portraitPos = ((byte)portraitPos);
    this.label = text;
  }

  public RecordEntry(int font, int portrait, int portraitPos, String unusedText, String text, boolean baseline) {
    this(font, portrait, portraitPos, new ColoredText(unusedText), new ColoredText(text), baseline);
  }

  public final short getType() {
    return 2;
  }
}
