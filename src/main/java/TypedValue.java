/**
 * Mutable int holder whose getType always reports code 5.
 */
public final class TypedValue implements Typed
{
    public int value;

    public short getType() {
        return 5;
    }

    public TypedValue(final int value) {
        super();
        this.value = value;
    }
}
