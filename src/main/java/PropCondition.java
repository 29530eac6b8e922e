/**
 * Holds when the visitor's property 888 equals a stored value. The first constructor stores 0; the
 * second looks the sprite up by name in the config and stores the expected value.
 */
public final class PropCondition implements Condition {

    public PropCondition(ActionVisitor sprite, int type,int expected) {
        visitor =  sprite;
        prop = 888;
        expectValue = 0;
    }

    public final boolean isSatisfied() {
        if (visitor.getProp(prop) == expectValue) {
            return true;
        }
        return false;
    }

    public PropCondition(Config config, String spriteName, int type, int expected) {
        this.visitor = config.findSprite(spriteName);
        prop = 888;
        expectValue = expected;
    }
    
    private ActionVisitor visitor;
    private int prop;
    private int expectValue;
}
