/*
 * Wraps a single short, set at construction and read through getValue.
 */
package unnamed;

public class ShortValue {
	public short getValue() {
		return value;
	}

	private short value;

	public ShortValue(short value_) {
		value = value_;
	}
}
