public final class Weighted implements Typed {

    public int weight;
    public byte tier;

    public Weighted(int weight, int tier) {
        this.weight = weight;
        this.tier = (byte) tier;
    }

    public final short getType() {
        return 9;
    }
}
