package blackboard.platform.calendar.service;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.List;

/**
 * Every method that takes a start and end Calendar returns its events sorted by event start date.
 */
public interface CalendarManager {
        
    /**
     * Returns all events for this context that the user has access, sorted by the event start date.
     *
     * @param userId Id of the user for which to fetch events.
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getAllEventsByUserId(Id userId,  Calendar startDate, Calendar endDate);

    /**
     * Returns events created by this user that the user has access, sorted by the event start date.
     *
     * @param creatorUserId Id of the owner of the events for which to fetch events.
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getEventsByCreatorUserId(Id creatorUserId,  Calendar startDate, Calendar endDate);

    /**
     * Returns all events for this institution that user has access, sorted by the event start date.
     *
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate);
    
    /**
     * Returns all events for this course that user has access, sorted by the event start date.
     *
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getCourseEvents(Calendar startDate, Calendar endDate);

    /**
     * Returns all events for this context and user context, sorted by the event start date.
     *
     * @param userId Owner user Id for which to fetch events.
     * @param courseId Id of the course for which to fetch events.
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getEventsByUserIdAndCourseId(Id userId, Id courseId, Calendar startDate, Calendar endDate);

    /**
     * Returns all personal events for this user, sorted by the event start date.
     *
     * @param userId Owner user Id for which to fetch personal events.
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getPersonalEventsByUserId(Id userId, Calendar startDate, Calendar endDate);

    /**
     * Returns all events for this course, sorted by the event start date.
     *
     * @param courseId
     * @param startDate Start date for event search begin period
     * @param endDate End date for event search end period
     * @return List of CalendarEntry objects.
     */
    public List<CalendarEntry> getEventsByCourseId(Id courseId, Calendar startDate, Calendar endDate);

    /**
     * Returns all the events for a course that match the given batch uid.
     * @param batchId
     */
    public List<CalendarEntry> getEventsByCourseBatchId(String batchId);

    /**
     * Returns all the events for a user that match the given batch uid.
     * @param batchId
     */
    public List<CalendarEntry> getEventsByUserBatchId(String batchId);
    
    /**
     * Returns an event with the specified Id
     *
     * @param eventId
     * @throws PersistenceRuntimeException
     * @throws BbSecurityException
     */
    public CalendarEntry getEvent(Id eventId)throws PersistenceRuntimeException, BbSecurityException;

}
