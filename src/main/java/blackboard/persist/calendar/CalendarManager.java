/*
 * Contract for reading calendar entries within a date range, filtered by user, by course, by both,
 * or by the institution type; each method takes a start and end Calendar and returns a list of
 * entries.
 */
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

public interface CalendarManager {
	public List<CalendarEntry> getAllEventsByUserId(Id iUserId, Calendar startDate, Calendar endDate);
	public List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate);
	public List<CalendarEntry> getPersonalEventsByUserId(Id iUserId, Calendar beginDate, Calendar endDate);
	public List<CalendarEntry> getEventsByCourseId(Id iCourseId, Calendar startDate, Calendar endDate);
	public List<CalendarEntry> getEventsByUserIdAndCourseId(Id iUserId, Id iCourseId, Calendar startDate, Calendar endDate);
}
