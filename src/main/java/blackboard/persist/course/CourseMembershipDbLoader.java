/*
 * Declares database lookups for CourseMembership records, keyed by membership Id, user, course,
 * course and role or roles, course and group, course and user pair, batch uid, or a master course
 * with a child course. Most lookups have an overload with a caller-supplied Connection, and some
 * add withUser or onlyAvailable flags. Two lookups return maps instead of memberships.
 * Default.getInstance retrieves the implementation registered under TYPE from the database
 * persistence manager.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface CourseMembershipDbLoader extends Loader
{
  public static final String TYPE = "CourseMembershipDbLoader";

  public CourseMembership loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Adding withUser gives the caller a choice that the shorter overloads leave to the
   * implementation.
   */
  public CourseMembership loadById(Id id, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This overload goes from the Connection straight to two flags, withUser and onlyAvailable.
   * There is no three-argument form that takes only withUser.
   */
  public BbList<CourseMembership> loadByUserId(Id userId, Connection con, boolean withUser, boolean onlyAvailable) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a service level plus a list of roles, so several roles are matched in one call. It has
   * no Connection overload.
   */
  public BbList<CourseMembership> loadByUserIdAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the internal Id type of the course, not a course id string, just as loadByCourseId does.
   */
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  /**
   * The role-list and group lookups return a plain List, while the single-role lookups above
   * return BbList.
   */
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId, Connection connection) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the widest form of the course and user lookup. Each shorter overload drops one
   * trailing argument, from onlyAvailable back to the Connection.
   */
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser, boolean onlyAvailable) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a map from Id to a list of User objects rather than memberships, and declares no
   * KeyNotFoundException.
   */
  public Map<Id, List<User>> loadInstructorsByUser(Id userId) throws PersistenceException;
  public Map<Id, List<User>> loadInstructorsByUser(Id userId, Connection con) throws PersistenceException;
  /**
   * Takes a single string key and has no Connection overload.
   */
  public CourseMembership loadByBatchUID(String batchUID) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a map from Id to Id for the given course, and declares only PersistenceException.
   */
  public Map<Id, Id> loadIdByCourseIdQuery(Id courseId) throws PersistenceException;
  /**
   * Takes two course Ids, the first named masterCourseId, and returns a plain List without
   * declaring KeyNotFoundException.
   */
  public List<CourseMembership> loadByCourseIdAndChildCourseId(Id masterCourseId, Id childCourseId) throws PersistenceException;

  public static final class Default
  {
    public static CourseMembershipDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts whatever the manager returns for TYPE, so an object of the wrong type raises
      // ClassCastException.
      return (CourseMembershipDbLoader)pm.getLoader(TYPE);
    }
  }
}
