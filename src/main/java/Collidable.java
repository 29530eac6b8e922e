public final class Collidable implements Typed {

    public final short getType() {
        return 7;
    }
}
