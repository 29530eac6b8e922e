/** Script command: go to another stage (-1 is the world map). */
public final class Door implements Typed {
    public int stage;

    public Door(int stage) {
        this.stage = stage;
    }

    public final short getType() {
        return 6;
    }
}
