/*
 * Declares the read operations for announcements kept in the database: by id, type, course or
 * user, plus counts and lists of those modified since a given time. Callers get an implementation
 * through Default.getInstance, which asks the database persistence manager for the loader it
 * returns for TYPE. The interface holds no state and needs no order of calls.
 */
package blackboard.persist.announcement;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

public interface AnnouncementDbLoader extends Loader
{
  /**
   * Key passed to getLoader in Default.getInstance, so changing it changes which loader the
   * manager hands back.
   */
  public static final String TYPE = "AnnouncementDbLoader";

  public static final class Default
  {
    /**
     * A fresh lookup happens on every call and nothing is cached here.
     */
    public static AnnouncementDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the manager returns an object that does not
      // implement this interface.
      return (AnnouncementDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Most queries come in pairs: one form without a Connection and one that takes the Connection to
   * use as an argument.
   */
  public Announcement loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Announcement loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadByType(Announcement.Type type) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadByType(Announcement.Type type, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * loadAvailableByType has five forms that differ in which of showPerm, numDaysBack and a
   * Connection are given; only the last takes all three.
   */
  public BbList<Announcement> loadAvailableByType(Announcement.Type type, boolean showPerm) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByType(Announcement.Type type) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByType(Announcement.Type type, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByType(Announcement.Type type, int numDaysBack) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByType(Announcement.Type type, int numDaysBack, boolean showPerm, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByUserId(Id userId, int numDaysBack) throws KeyNotFoundException, PersistenceException;
  public BbList<Announcement> loadAvailableByUserId(Id userId, int numDaysBack, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The count methods return a boxed Integer for announcements modified since time, limited to one
   * course or a list of courses. The two list methods after them return the announcements
   * themselves, and loadModifiedSinceByUserId has no course filter. None of these four takes a
   * Connection.
   */
  public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time, Id courseId) throws PersistenceException;
  public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList) throws PersistenceException;
  public List<Announcement> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList) throws PersistenceException;
  public List<Announcement> loadModifiedSinceByUserId(Id userId, Calendar time) throws PersistenceException;
  /**
   * Unlike the other list methods, it is sized by numberOfAnnouncements and takes no id.
   */
  public List<Announcement> getSystemLoginAnnouncements(int numberOfAnnouncements) throws PersistenceException;
}
