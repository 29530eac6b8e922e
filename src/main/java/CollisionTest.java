public final class CollisionTest implements Condition
{
    private HitboxProvider first;
    private HitboxProvider second;

    public CollisionTest(final HitboxProvider first, final HitboxProvider second) {
        super();
        this.first = first;
        this.second = second;
    }

    public CollisionTest(final GameWorld gameWorld, final String s, final int n, final int n2, final int n3, final int n4) {
        super();
        this.first = gameWorld.findSprite(s);
        this.second = new Rect(n, n2, n3, n4);
    }

    public final boolean isSatisfied() {
        if (this.first == null || this.second == null) {
            return false;
        }
        final Rect hitbox = this.first.getHitbox();
        final Rect hitbox2 = this.second.getHitbox();
        if (hitbox == null || hitbox2 == null) {
            return false;
        }
        return hitbox.intersects(hitbox2);
    }
}
