/**
 * Holds one mutable int value and reports type code 4 through Typed.
 */
public final class KindValue
  implements Typed
{
  public int value;

  public KindValue(int value)
  {
    this.value = value;
  }

  public final short getType() {
    return 4;
  }
}
