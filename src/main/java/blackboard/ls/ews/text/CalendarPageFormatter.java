/*
 * Renders a Calendar's date for display through the current locale from LocaleManagerFactory; it
 * works one way only, and parse always throws UnsupportedOperationException.
 */
package blackboard.ls.ews.text;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

import java.util.Calendar;

public class CalendarPageFormatter implements Formatter<Calendar> {

	public String format(Calendar c) {
		return LocaleManagerFactory.getInstance().getLocale().formatDate(c.getTime());
	}

	public Calendar parse(String s) throws InvalidFormatException {
		throw new UnsupportedOperationException("Page formatters can't parse input.");		
	}
}
