/*
 * Declares the operations for reading, counting, adding, changing and deleting course memberships,
 * addressed either by persistence Id or by batch uid strings. Several loaders come in pairs, where
 * the longer form adds loadUser and loadCourse flags. The searches combine a course Id and
 * inclusion flags with a UserSearch key, operator and value. Every method except the three boolean
 * checks declares PersistenceException; loadById and loadByBatchUID also declare
 * KeyNotFoundException.
 */
package blackboard.platform.course;

import blackboard.data.ReceiptOptions;
import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.StudentEnrollmentsRequestCache;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserSearch;

import java.util.List;
import java.util.Set;

public interface CourseEnrollmentManager
{

  public CourseMembership loadById(Id courseMembershipId)
      throws KeyNotFoundException, PersistenceException;

  public CourseMembership loadById(Id courseMembershipId, boolean loadUser, boolean loadCourse)
      throws KeyNotFoundException, PersistenceException;

  public CourseMembership loadByBatchUID(String batchUid) throws KeyNotFoundException,
      PersistenceException;

  public List<CourseMembership> loadByCourseId(Id courseId) throws PersistenceException;

  public List<CourseMembership> loadByCourseId(Id courseId, boolean loadUser, boolean loadCourse)
	  throws PersistenceException;

  public List<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId)
      throws PersistenceException;

  public List<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, boolean loadUser, boolean loadCourse)
		  throws PersistenceException;

  /**
   * Booleans here run enumRoles, includeDisabled, includeUnavailable, includeChildCourses,
   * isChildCourse. They are positional, so swapping two still compiles.
   */
  public List<CourseMembership> loadByCourseIdWithUserSearch(Id courseId, boolean enumRoles, boolean includeDisabled,
      boolean includeUnavailable, boolean includeChildCourses, boolean isChildCourse, UserSearch.SearchKey key, SearchOperator operator, String value)
	  throws PersistenceException;

  /**
   * Unlike loadByCourseIdWithUserSearch, this signature has no enumRoles and puts isChildCourse
   * before includeUnavailable, so arguments copied from the other search must be reordered.
   */
  public List<CourseMembership> loadByCourseIdWithUserAndRoleBucketSearch(Id courseId, boolean includeDisabled,
	  boolean isChildCourse, boolean includeUnavailable, boolean includeChildCourses, UserSearch.SearchKey key, SearchOperator operator, String value,
	  CourseMembership.RoleBucket roleBucket) throws PersistenceException;

  /**
   * isChildCourse is a boxed Boolean here, so the type admits null. The role filter is a list of
   * roles rather than a single RoleBucket.
   */
  public List<CourseMembership> loadByCourseIdWithUserAndRoleListSearch(Id courseId, boolean enumRoles, boolean includeDisabled,
	  boolean includeUnavailable, boolean includeChildCourses, Boolean isChildCourse, UserSearch.SearchKey key, SearchOperator operator, String value,
	  List<CourseMembership.Role> roleList, boolean loadUser) throws PersistenceException;

  /**
   * Returns a Set, so each user Id appears at most once in the result.
   */
  public Set<Id> loadUserIdsByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws PersistenceException;

  public Set<Id> loadUserIdsByCourseIdAndRolesList(Id courseId, List<CourseMembership.Role> roles) throws PersistenceException;

  public Set<Id> loadAllUserIdsByCourseId(Id courseId) throws PersistenceException;

  public CourseMembership getUserCourseMembership(Id userId, Id courseId) throws PersistenceException;

  /**
   * Same lookup as the Id form, but keyed by the user's batch uid and then the course's batch uid,
   * in that order.
   */
  public CourseMembership getUserCourseMembership(String batchuid, String courseBatchUid) throws PersistenceException;

  /**
   * Declares no checked exception, unlike the loaders, so callers get a plain boolean.
   */
  public boolean isCourseUserEnrollmentAvailable(String batchuid, String courseBatchUid);

  public boolean isCourseUserEnrollmentAvailable(Id userId, Id courseId);

  public boolean isCourseUserExplicitlyDisabled(String batchuid, String courseBatchUid);

  public long loadCountByCourseIdWithUserSearch(Id courseId, boolean includeDisabled, boolean includeUnavailable, boolean includeChildCourses, UserSearch.SearchKey key, SearchOperator operator, String value) throws PersistenceException;

  /**
   * groupBy and orderByType are free-form strings, unlike the typed search key and operator.
   */
  public List<CourseMembership.CourseMembershipCount> loadCountsByCourseIdWithUserSearchGroupBy(Id courseId, boolean includeDisabled, boolean includeUnavailable, boolean includeChildCourses, UserSearch.SearchKey key, SearchOperator operator, String value, String groupBy, String orderByType) throws PersistenceException;

  public void persist(CourseMembership membership) throws PersistenceException;

  public void modifyCourseEnrollment(String batchuid, String courseBatchUid, boolean isAvailable, String type)
	  throws PersistenceException;

  public void deleteUserEnrollment(Id userId, Id courseId, Id enrollmentId) throws PersistenceException;

  /**
   * Takes the course as a String, not an Id, and is the only method here that also declares
   * ValidationException.
   */
  public void deleteCourseEnrollments(String courseId, String[] userBatchUids)
	  throws PersistenceException, ValidationException;

  public Id addCourseEnrollment(Id userId, Id courseId, boolean isRoleHelper, String roleType)
	  throws PersistenceException;

  /**
   * Typed overload of the String roleType form above.
   */
  public Id addCourseEnrollment(Id userId, Id courseId, boolean isRoleHelper, CourseMembership.Role role)
	  throws PersistenceException;

  /**
   * Bulk form over an array of user batch uids. It returns a ReceiptOptions rather than an Id, and
   * returnUserAndCourse is the last argument.
   */
  public ReceiptOptions addCourseEnrollment(String courseId, String[] userBatchUids, boolean isRoleHelper, String type, boolean returnUserAndCourse) throws PersistenceException;

  /**
   * Loads the student enrollments request cache for the given user.
   */
  public StudentEnrollmentsRequestCache getEnrollmentsLookupByUserId(Id userId)
      throws PersistenceException;
}
