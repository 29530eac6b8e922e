/**
 * Typed record holding a level and a byte flag zeroed on construction; type code 3.
 */
public final class Marker implements Typed {

    public byte flag;
    public int level;

    public final short getType() {
        return 3;
    }

    public Marker(byte kind, int level) {
        this.flag = 0;
        this.level = level;
    }
}
