/*
 * Stores a Calendar as the decimal count of milliseconds since the epoch and reads it back; a
 * non-numeric string becomes an InvalidFormatException.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

import java.util.Calendar;

public class CalendarDbFormatter implements Formatter<Calendar> {

	public String format(Calendar c) {
		return String.valueOf(c.getTimeInMillis());
	}

	public Calendar parse(String s) throws InvalidFormatException {
		Calendar cal = Calendar.getInstance();
		
		try {
			cal.setTimeInMillis(Long.parseLong(s));
		} catch( NumberFormatException err ) {
			throw new InvalidFormatException(err);
		}
		
		return cal;
	}
}
