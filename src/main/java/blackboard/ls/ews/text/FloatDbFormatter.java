/*
 * Writes a Float with String.valueOf and reads it back with Float.parseFloat, wrapping a
 * NumberFormatException in InvalidFormatException.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class FloatDbFormatter implements Formatter<Float> {

	public String format(Float n) {
		return String.valueOf(n);
	}

	public Float parse(String s) throws InvalidFormatException {
		try {
			return Float.parseFloat(s);
		} catch( NumberFormatException err ) {
			throw new InvalidFormatException(err);
		}
	}
}
