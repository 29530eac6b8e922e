/**
 * Combines two conditions with AND (op 0) or OR (op 1); any other op is never satisfied. The
 * non-short-circuit & and | evaluate both sides every time.
 */
public final class LogicalCondition implements Condition {
    private byte op;
    private Condition left;
    private Condition right;

    public LogicalCondition(Condition left, byte op, Condition right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public final boolean isSatisfied() {
        switch (this.op) {
            case 0:
                return this.left.isSatisfied() & this.right.isSatisfied();
            case 1:
                return this.left.isSatisfied() | this.right.isSatisfied();
            default:
                return false;
        }
    }
}
