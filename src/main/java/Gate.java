/** Script command: open a node of the world map. */
public final class Gate implements Typed {
    public int node;

    public Gate(int node) {
        this.node = node;
    }

    public final short getType() {
        return 8;
    }
}
