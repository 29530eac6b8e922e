/**
 * Shop actor that never moves or acts. It is built with a null map even though one is passed in,
 * so it must not be asked to move. Hits do nothing: takeDamage returns 0 and leaves hpLeft
 * unchanged.
 */
public final class MerchantActor extends Creature2 {
    public MerchantActor(StageRenderer map, int x, int y) {
        super(null);

        this.posX = x;
        this.posY = y;

        this.animation = new SpriteAnimation("/data/shangren.data", (short) 142);
    }

    public final void update(ActionVisitor actionVisitor) {
    }

    public final int takeDamage(int damage, int element, int type) {
        return 0;
    }
}
