/*
 * Declares the database lookups for Course records: by internal Id, by course id string, by batch
 * uid, by data source batch uid, by a user's enrollments and roles, by service level, by category,
 * and by a search object. Most lookups come in overload families that add a caller-supplied
 * Connection, and some then add a bHeavy flag. Default.getInstance fetches the implementation
 * registered under TYPE from the database persistence manager and casts it to this interface.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface CourseDbLoader extends Loader
{
  /**
   * This is the key Default.getInstance uses. CourseDbLoaderEx declares its own TYPE, which hides
   * this one inside that subinterface.
   */
  public static final String TYPE = "CourseDbLoader";

  /**
   * The three overloads differ only in the caller-supplied Connection and the bHeavy flag, and
   * each declares KeyNotFoundException.
   */
  public Course loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Course loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Course loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseId(String courseId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a boolean and declares no checked exception, so no try block is needed. The argument
   * is the course id string, not the internal Id type.
   */
  public boolean doesCourseIdExist(String courseId);
  public boolean doesCourseIdExist(String courseId, Connection con);
  /**
   * Looks up by the course id string in a single overload, with no Connection or bHeavy argument,
   * unlike loadByCourseId.
   */
  public Course loadAllByCourseId(String courseId) throws KeyNotFoundException, PersistenceException;
  /**
   * User-based lookups return BbList and still declare KeyNotFoundException, so callers catch it
   * alongside PersistenceException.
   */
  public BbList<Course> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserId(Id userId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndDirectEnrollments(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndDirectEnrollments(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the sort columns as plain strings together with a service level. Neither this lookup nor
   * loadByServiceLevelAndRoles has a Connection overload.
   */
  public BbList<Course> loadByUserIdAndSortColumns(Id userId, List<String> sortColumns, Course.ServiceLevel serviceLevel) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes roles as a list, so several membership roles can be given in one call, whereas
   * loadByUserIdAndCourseMembershipRole takes exactly one Role.
   */
  public BbList<Course> loadByServiceLevelAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdForLearners(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdForLearners(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdForLearners(Id userId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public Course loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException;
  public Course loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  public Course loadByBatchUid(String batchUid, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Keyed by a data source batch uid string, and returns a list rather than the single Course that
   * loadByBatchUid returns.
   */
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllCourses() throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllCourses(Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes no key at all, only an optional Connection, and returns one Course.
   */
  public Course loadSystemCourse() throws KeyNotFoundException, PersistenceException;
  public Course loadSystemCourse(Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadTemplates() throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadTemplates(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Passes the search criteria in a CourseSearch object. It returns a plain List and declares no
   * KeyNotFoundException.
   */
  public List<Course> loadByCourseSearch(CourseSearch search) throws PersistenceException;
  /**
   * The category lookups declare only PersistenceException, so callers have no
   * KeyNotFoundException to catch.
   */
  public BbList<Course> loadByCourseCategoryId(Id id) throws PersistenceException;
  public BbList<Course> loadByCourseCategoryId(Id id, Connection con) throws PersistenceException;
  public BbList<Course> loadByOrgCategoryId(Id id) throws PersistenceException;
  public BbList<Course> loadByOrgCategoryId(Id id, Connection con) throws PersistenceException;

  public static final class Default
  {
    /**
     * Runs a fresh persistence-manager lookup on every call, because nothing is cached in this
     * class.
     */
    public static CourseDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseDbLoader)pm.getLoader(TYPE);
    }
  }
}
