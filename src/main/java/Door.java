public final class Door implements Typed {

    public final short getType() {
        return 6;
    }
}
