package blackboard.persist;

/**
 * A value-object representation of a database ROWVERSION value.
 */
public class RowVersion {

	private long _value;

	/**
	 * Constructs a new RowVersion with the specified long value.
	 * 
	 * @param value
	 *            The value of this RowVersion.
	 */
	public RowVersion(long value) {
		_value = value;
	}

	/**
	 * Constructs a new RowVersion with the specified stringified value.
	 * 
	 * @param stringValue
	 *            The stringified (hexadecimal) value of this RowVersion.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if the specified stringValue cannot be parsed into
	 *                a long value.
	 */
	public RowVersion(String stringValue) {
		// A null string gives 0 rather than failing.
		if (stringValue == null) {
			_value = 0L;
		} else {
			try {
				// Parsed as hexadecimal: "1A" gives 26. Values above 7FFFFFFFFFFFFFFF do not fit a
				// signed long and are rejected.
				_value = Long.parseLong(stringValue, 16);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(stringValue, nfe);
			}
		}
	}

	/**
	 * @return The value of this RowVersion.
	 */
	public long getValue() {
		return _value;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Prints in decimal, so the text does not round-trip through the string constructor.
		return "RowVersion: " + _value;
	}
}
