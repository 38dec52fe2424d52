/*
 * Hands out a new CalendarManagerImpl on every getInstance call; the private constructor blocks
 * instantiation.
 */
package blackboard.persist.calendar;

import blackboard.persist.calendar.impl.CalendarManagerImpl;

public class CalendarManagerFactory {

	private CalendarManagerFactory() {}
	
	public static CalendarManager getInstance() {
		return new CalendarManagerImpl();
	}
}
