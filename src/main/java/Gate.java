public final class Gate implements Typed {

    public final short getType() {
        return 8;
    }
}
