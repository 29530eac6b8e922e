/**
 * Stationary actor with a fixed animation at the given point; update does nothing and takeDamage
 * returns 0 for any hit.
 */
public final class Elder extends Creature2 {
    public Elder(int x, int y) {
        super(null);
        this.posX = x;
        this.posY = y;
        this.animation = new SpriteAnimation("/data/cunzhang.data", (short)140);
    }

    public final void update(ActionVisitor visitor) {
    }

    public final int takeDamage(int damage, int attackType, int direction) {
        return 0;
    }
}
