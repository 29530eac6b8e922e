/**
 * Typed item of type 1 that wraps text in a ColoredText, with a priority narrowed to a byte;
 * toString returns the wrapped text.
 */
public final class StringItem implements Typed {
    public byte priority;
    public ColoredText data;
    
    private StringItem(ColoredText data, int priority) {
        this.data = data;
        this.priority = (byte) priority;
    }

    public StringItem(String data, int priority) {
        this(new ColoredText(data), priority);
    }

    public final short getType() {
        return 1;
    }

    public final String toString() {
        return this.data.toString();
    }
}
