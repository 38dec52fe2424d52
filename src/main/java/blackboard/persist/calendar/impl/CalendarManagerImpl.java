/*
 * Implements CalendarManager by passing each query straight to the default CalendarEntryDbLoader,
 * fetched on every call, and returning its list unchanged. A checked PersistenceException from the
 * loader is wrapped in an unchecked RuntimeException, so callers face no checked exceptions but
 * must catch RuntimeException to handle load failures.
 */
package blackboard.persist.calendar.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.calendar.CalendarManager;

import java.util.Calendar;
import java.util.List;

public class CalendarManagerImpl implements CalendarManager {

	@Override
	public List<CalendarEntry> getAllEventsByUserId(Id iUserId, Calendar startDate, Calendar endDate) {
		
		try {
			CalendarEntryDbLoader calendarDbLaoder = CalendarEntryDbLoader.Default.getInstance();
			return calendarDbLaoder.loadByUserId(iUserId, startDate, endDate);
		} catch(PersistenceException pe) {
			// The PersistenceException is kept as the cause of the RuntimeException.
			throw new RuntimeException(pe);
		}
	}

	@Override
	public List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate) {
		
		try {
			CalendarEntryDbLoader calendarDbLaoder = CalendarEntryDbLoader.Default.getInstance();
			// Institution events need no user or course id; the loader filters by the INSTITUTION
			// type instead.
			return calendarDbLaoder.loadByType(CalendarEntry.Type.INSTITUTION, startDate, endDate);
		} catch(PersistenceException pe) {
			throw new RuntimeException(pe);
		}
	}

	@Override
	public List<CalendarEntry> getPersonalEventsByUserId(Id iUserId, Calendar startDate, Calendar endDate) {
		
		try {
			CalendarEntryDbLoader calendarDbLaoder = CalendarEntryDbLoader.Default.getInstance();
			return calendarDbLaoder.loadPersonalByUserId(iUserId, startDate, endDate);
		} catch(PersistenceException pe) {
			throw new RuntimeException(pe);
		}
	}

	@Override
	public List<CalendarEntry> getEventsByCourseId(Id iCourseId, Calendar startDate, Calendar endDate) {
		
		try {
			CalendarEntryDbLoader calendarDbLaoder = CalendarEntryDbLoader.Default.getInstance();
			return calendarDbLaoder.loadByCourseId(iCourseId, startDate, endDate);
		} catch(PersistenceException pe) {
			throw new RuntimeException(pe);
		}
	}

	@Override
	public List<CalendarEntry> getEventsByUserIdAndCourseId(Id iUserId, Id iCourseId, Calendar startDate, Calendar endDate) {
		
		try {
			CalendarEntryDbLoader calendarDbLaoder = CalendarEntryDbLoader.Default.getInstance();
			// The loader takes the course id before the user id, the reverse of this method's
			// parameter order; swapping them would query with the wrong ids.
			return calendarDbLaoder.loadByCourseIdAndUserId(iCourseId, iUserId, startDate, endDate);
		} catch(PersistenceException pe) {
			throw new RuntimeException(pe);
		}
	}
}
