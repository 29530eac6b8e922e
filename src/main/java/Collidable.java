/** Script command: put an enemy of a LookupTables kind into the stage. */
public final class Collidable implements Typed {
    public int kind;
    public int x;
    public int y;

    public Collidable(int kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }

    public final short getType() {
        return 7;
    }
}
