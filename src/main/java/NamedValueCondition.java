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
        ActionVisitor obj = source.findSprite(name);
        if (obj == null) {
            return false;
        }
        if (obj.getMode() == expected) {
            return true;
        }
        return false;
    }
}
