/**
 * Typed pair of an int prop and a byte value; the constructor narrows the int, so 200 becomes -56;
 * type code 9.
 */
public final class Weighted implements Typed {

    public int prop;
    public byte value;

    public Weighted(int prop, int value) {
        this.prop = prop;
        this.value = (byte) value;
    }

    public final short getType() {
        return 9;
    }
}
