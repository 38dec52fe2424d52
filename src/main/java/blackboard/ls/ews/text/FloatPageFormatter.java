/*
 * Formats any Number for display by converting it to a double and passing it to the current
 * locale's formatNumber; parse is unsupported and always throws.
 */
package blackboard.ls.ews.text;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class FloatPageFormatter implements Formatter<Number> {

	public String format(Number n) {
		return LocaleManagerFactory.getInstance().getLocale().formatNumber(n.doubleValue());
	}

	public Number parse(String s) throws InvalidFormatException {
		throw new UnsupportedOperationException("Page formatters can't parse input.");
	}
}
