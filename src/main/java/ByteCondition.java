/**
 * Reads the world's flag bytes and compares the byte at a fixed offset with an expected value
 * narrowed to a byte, so 200 is stored as -56 and compared as a signed byte. Both constructors
 * leave mode at 0, so isSatisfied tests equality. Any exception, such as an offset outside the
 * array, is printed and treated as not satisfied.
 */
public final class ByteCondition implements Condition {
    private GameWorld source;
    private int offset;
    private byte expected;
    private byte mode; // 0 equals,1 unequal,2 greater_than,3 low than
    
    public ByteCondition(GameWorld source, int offset, int expectedValue) {
        this(source, offset, expectedValue, (byte) 0);
    }

    private ByteCondition(GameWorld source, int offset, int expectedValue, byte mode) {
        this.source = source;
        this.offset = offset;
        this.expected = (byte) expectedValue;
        this.mode = 0;
    }

    public final boolean isSatisfied() {
        byte[] flags = source.getFlags();
        try {
            switch (mode) {
                case 0 :
                    if (flags[offset] == expected) {
                        return true;
                    }
                    return false;
                case 1 :
                    if (flags[offset] != expected) {
                        return true;
                    }
                    return false;
                case 2 :
                    if (flags[offset] > expected) {
                        return true;
                    }
                    return false;
                case 3 :
                    if (flags[offset] < expected) {
                        return true;
                    }
                    break;
                default :
                    return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
