/*
 * Declares the read operations for calendar entries in the database: by id, type, course, user,
 * creator and personal entries of a user, plus counts and lists of entries modified since a given
 * time. Many queries come in a form without a Connection and one taking the Connection to use, and
 * many also have a form bounded by a start and end Calendar. Default.getInstance obtains the
 * implementation from the database persistence manager under TYPE on every call.
 */
package blackboard.persist.calendar;

import blackboard.base.BbList;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

public interface CalendarEntryDbLoader extends Loader
{
  /**
   * Key passed to getLoader, so it decides which loader the manager hands back.
   */
  public static final String TYPE = "CalendarEntryDbLoader";

  public static final class Default
  {
    public static CalendarEntryDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the loader returned for TYPE does not implement this
      // interface.
      return (CalendarEntryDbLoader) pm.getLoader(TYPE);
    }
  }

  public CalendarEntry loadById(Id calEntryId) throws KeyNotFoundException, PersistenceException;
  public CalendarEntry loadById(Id calEntryId, Connection connection) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * loadByType, loadByCourseId and loadByUserId each have an undated and a dated form, each with
   * and without a Connection, four forms apiece.
   */
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type calEntryType, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByUserId(Id userId, Connection connection) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * loadByCourseIdAndUserId exists only in dated forms, narrowing by course and user at once.
   */
  public BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * loadByCreatorUserId has a single form, dated and without a Connection.
   */
  public BbList<CalendarEntry> loadByCreatorUserId(Id userId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  /**
   * loadPersonalByUserId takes dates in both of its forms.
   */
  public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * The count forms return a boxed Integer, the list forms return plain Lists rather than BbList,
   * and only loadModifiedSinceByUserId has no course filter. None of these four takes a
   * Connection.
   */
  public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time, Id courseId) throws PersistenceException;
  public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList) throws PersistenceException;
  public List<CalendarEntry> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList) throws PersistenceException;
  public List<CalendarEntry> loadModifiedSinceByUserId(Id userId, Calendar time) throws PersistenceException;
}
