/*
 * Writes an Integer as its decimal string and reads it back, turning a NumberFormatException into
 * an InvalidFormatException.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class IntegerDbFormatter implements Formatter<Integer> {

	public String format(Integer n) {
		// A null Integer gives the string "null", which parse then rejects.
		return String.valueOf(n);
	}

	public Integer parse(String s) throws InvalidFormatException {
		try {
			return Integer.parseInt(s);
		} catch( NumberFormatException err ) {
			throw new InvalidFormatException(err);
		}
	}
}
