/**
 * Holds when the world finds a sprite with the stored name whose current mode equals the expected
 * value; a missing sprite counts as not satisfied.
 */
public final class NamedValueCondition implements Condition {
    private GameWorld source;
    private String name;
    private int expected;
    
    public NamedValueCondition(GameWorld source, String name, int expected) {
        this.source = source;
        this.name = name;
        this.expected = expected;
    }

    public final boolean isSatisfied() {
        ActionVisitor sprite = source.findSprite(name);
        if (sprite == null) {
            return false;
        }
        if (sprite.getMode() == expected) {
            return true;
        }
        return false;
    }
}
