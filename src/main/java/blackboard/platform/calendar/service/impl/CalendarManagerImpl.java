package blackboard.platform.calendar.service.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.calendar.service.CalendarManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.List;

/**
 * Default implementation of CalendarManager.
 */
public class CalendarManagerImpl implements CalendarManager
{

  /**
   * Returns a list of CalendarEntry events that a user may view.
   *
   * @param userId
   *          The user identifier.
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getAllEventsByUserId(Id userId, Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByUserId(userId, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      // Callers of these methods never see the checked PersistenceException. It arrives wrapped as
      // the cause of an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a list of CalendarEntry events created by the user.
   * 
   * @param userId
   *          The user identifier.
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getEventsByCreatorUserId(Id userId, Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByCreatorUserId(userId, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that are of type INSTITUTION.
   * 
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByType(CalendarEntry.Type.INSTITUTION, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that are of type COURSE.
   * 
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getCourseEvents(Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByType(CalendarEntry.Type.COURSE, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a list of the user's PERSONAL CalendarEntry events.
   * 
   * @param userId
   *          The user identifier.
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getPersonalEventsByUserId(Id userId, Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadPersonalByUserId(userId, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that have the specified course/organization identifier.
   *
   * @param courseId
   *          The course/organization identifier.
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getEventsByCourseId(Id courseId, Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByCourseId(courseId, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that have the specified course/organization identifier
   * as well as the userId.
   *
   * @param userId
   *          The user identifier.
   * @param courseId
   *          The course/organization identifier.
   * @param startDate
   *          The event begin date to retrieve events from.
   * @param endDate
   *          The event end date to retrieve events to.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getEventsByUserIdAndCourseId(Id userId, Id courseId, Calendar startDate, Calendar endDate)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByCourseIdAndUserId(courseId, userId, startDate, endDate);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that have the specified course batchUid.
   * @param courseBatchId
   *          The course/organization batch uid.
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getEventsByCourseBatchId(String courseBatchId)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // Entries are loaded by course Id, so the batch uid is resolved to a course first. No date
      // range applies to this lookup.
      Course course = CourseDbLoader.Default.getInstance().loadByBatchUid(courseBatchId);

      return calendarDbLoader.loadByCourseId(course.getId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a List of CalendarEntry objects that are associated with the given user
   * batch uid
   * @param userBatchId
   *          The user batch uid to get events for
   * @return A List of CalendarEntry events.
   */
  public List<CalendarEntry> getEventsByUserBatchId(String userBatchId)
  {
    try
    {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // The batch uid is resolved to the user's Id first. All of that user's entries are returned,
      // with no date bounds.
      User user = UserDbLoader.Default.getInstance().loadByBatchUid(userBatchId);
      return calendarDbLoader.loadByUserId(user.getId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a CalendarEntry object that has the specified calendar item identifier.
   *
   * @param eventId
   *          The calendar entry identifier.
   * @return The CalendarEntry.
   */
  public CalendarEntry getEvent(Id eventId) throws BbSecurityException
  {
    try
    {
      CalendarEntry entry = CalendarEntryDbLoader.Default.getInstance().loadById(eventId);
      // The check runs only after the entry has loaded. A load failure surfaces as
      // PersistenceRuntimeException, while a denied view throws the checked BbSecurityException.
      validateEntryPermissions(entry);
      return entry;
    }
    catch (PersistenceException e)
    {
      // Unlike the other lookups here, this one wraps failures in PersistenceRuntimeException
      // rather than a plain RuntimeException.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * System admins pass every check. PERSONAL entries are visible only to their creator. COURSE
   * entries need an available membership, either the user's own or, for observers, the observed
   * user's. Any other type, such as INSTITUTION, passes for every user.
   */
  private void validateEntryPermissions(CalendarEntry entry) throws BbSecurityException, PersistenceException
  {
    // Permission is judged against the user in the current request context, not against any user
    // passed in.
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    if (!RoleUtil.isUserSystemAdmin(user))
    {
      Id currentUserId = user.getId();
      if (CalendarEntry.Type.PERSONAL.equals(entry.getType()))
      {
        // A null creator id never equals the current id, so such a personal entry is always
        // denied.
        if (!currentUserId.equals(entry.getCreatorUserId()))
        {
          throw new BbSecurityException();
        }
      }
      else if (CalendarEntry.Type.COURSE.equals(entry.getType()))
      {
        CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
        CourseMembership membership;
        try
        {
          membership = memberLoader.loadByCourseAndUserId(entry.getCourseId(), currentUserId);
        }
        catch (KeyNotFoundException e)
        {
          // A missing enrollment is not an error here. Treating it as no membership lets the
          // observer fallback below run instead of the lookup failing.
          membership = null;
        }
        // The observer path is tried only when the user has no membership of their own in the
        // entry's course.
        if (null == membership && ObserverUtil.isObserver(user))
        {
          membership = ObserverUtil.loadObservedUserMembershipInContext(entry.getCourseId());
        }
        // An unavailable membership is denied just like a missing one.
        if (null == membership || !membership.getIsAvailable())
        {
          throw new BbSecurityException();
        }
      }
    }
  }
}
