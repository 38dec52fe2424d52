/*
 * Shows an Integer as a plain decimal string with no locale formatting; parsing page input is
 * unsupported and always throws.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class IntegerPageFormatter implements Formatter<Integer> {

	public String format(Integer n) {
		return String.valueOf(n);
	}

	public Integer parse(String s) throws InvalidFormatException {
		throw new UnsupportedOperationException("Page formatters can't parse input.");
	}
}
