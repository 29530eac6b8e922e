/**
 * Test that ActionSequence polls on entry to decide whether its children run.
 */
public interface Condition {

	public abstract boolean isSatisfied();
}
