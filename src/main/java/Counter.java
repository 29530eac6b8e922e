/**
 * Holds an int count fixed at construction and reports type code 0.
 */
public final class Counter implements Typed {

	private int count;

	public final int getCount() {
		return this.count;
	}

	public Counter(int start) {
		this.count = start;
	}

	public final short getType() {
		return 0;
	}
}
