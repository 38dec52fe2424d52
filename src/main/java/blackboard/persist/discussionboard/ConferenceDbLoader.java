/*
 * Declares the database queries for discussion board conferences. An instance comes from
 * Default.getInstance, which asks the database persistence manager for the loader named by TYPE.
 * Most queries come as a pair, one of which takes a caller's JDBC Connection.
 * loadSystemConferences has four forms, mixing an availability flag, a DbObjectMap and a
 * connection. Besides conferences, it returns course memberships of a group's users and forums for
 * a course and user.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface ConferenceDbLoader extends Loader
{
  /**
   * Key given to getLoader, so it must match the name the loader is known by.
   */
  public static final String TYPE = "ConferenceDbLoader";

  public static final class Default
  {
    public static ConferenceDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if another type of object is held under this key.
      return (ConferenceDbLoader) pm.getLoader(TYPE);
    }
  }

  public Conference loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Conference loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns one Conference, unlike loadAllByCourseId below, which returns a BbList for the same
   * course Id.
   */
  public Conference loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public Conference loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Conference> loadAllByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<Conference> loadAllByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Conference loadByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public Conference loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns CourseMembership records, not conferences, for a group Id.
   */
  public List<CourseMembership> loadUserMembershipsByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadUserMembershipsByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Of the four overloads, only the last two take a caller's connection, and only the last lets
   * the caller supply the DbObjectMap.
   */
  public List<Conference> loadSystemConferences() throws PersistenceException;
  public List<Conference> loadSystemConferences(boolean onlyAvailable) throws PersistenceException;
  public List<Conference> loadSystemConferences(Connection con) throws PersistenceException;
  public List<Conference> loadSystemConferences(boolean onlyAvailable, DbObjectMap map, Connection con) throws PersistenceException;
  /**
   * Takes a list of conference Ids together with a DbObjectMap chosen by the caller.
   */
  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadConferenceWithStatusByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadConferenceWithStatusByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns forums, not conferences, for a course and user pair.
   */
  public List<Forum> loadDashboardDetails(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadDashboardDetails(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
