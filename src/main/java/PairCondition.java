/**
 * Satisfied when two named sprites in the registry both exist and have intersecting hitboxes. A
 * missing name or a null hitbox on either side makes it false. Names are checked first, so
 * findSprite only runs for keys that are present.
 */
public final class PairCondition implements Condition {
    private String keyA;
    private String keyB;
    private Config registry;

    public PairCondition(Config registry, String keyA, String keyB) {
        this.registry = registry;
        this.keyA = keyA;
        this.keyB = keyB;
    }

    public final boolean isSatisfied() {
        if (!this.registry.namedObjects.containsKey(this.keyA)) {
            return false;
        } else if (!this.registry.namedObjects.containsKey(this.keyB)) {
            return false;
        } else {
            Rect a;
            if ((a = this.registry.findSprite(this.keyA).getHitbox()) == null) {
                return false;
            } else {
                Rect b;
                return (b = this.registry.findSprite(this.keyB).getHitbox()) == null ? false : a.intersects(b);
            }
        }
    }
}
