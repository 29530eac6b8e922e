/**
 * Condition that holds while the hitboxes of two providers overlap. The second constructor pairs a
 * sprite looked up by name in the game world with a fixed rectangle.
 */
public final class CollisionTest implements Condition
{
    private HitboxProvider first;
    private HitboxProvider second;

    public CollisionTest(final HitboxProvider first, final HitboxProvider second) {
        super();
        this.first = first;
        this.second = second;
    }

    public CollisionTest(final GameWorld gameWorld, final String spriteName, final int x, final int y, final int width, final int height) {
        super();
        this.first = gameWorld.findSprite(spriteName);
        this.second = new Rect(x, y, width, height);
    }

    public final boolean isSatisfied() {
        // A null provider or a null box makes the condition false instead of throwing, so an
        // absent sprite simply never collides.
        if (this.first == null || this.second == null) {
            return false;
        }
        final Rect firstBox = this.first.getHitbox();
        final Rect secondBox = this.second.getHitbox();
        if (firstBox == null || secondBox == null) {
            return false;
        }
        return firstBox.intersects(secondBox);
    }
}
