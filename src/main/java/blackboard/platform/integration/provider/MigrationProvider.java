package blackboard.platform.integration.provider;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.log.Log;

import java.util.Map;
import java.util.Set;

/**
 * Interface for the Integration LMS Integration migration service.
 */
public interface MigrationProvider extends IntegrationProvider
{
  /**
   * Get the password for the specified users. This may fail and return null if this isn't supported
   * by the Integration service.
   * 
   * @param userIds Set of user IDs to convert as IntegrationIDs
   * @param log Log for reporting problems
   * @return A mapping of the users and their PasswordXO.
   */
  public Map<String, UserPasswordXO> getUserPasswords(Set<String> userIds, Log log) throws IntegrationException;

  /**
   * Mark whether these users have been successfully migrated or not.
   * @param userIds Set of user integration IDs to convert
   * @param converted Whether these users have been successfully migrated or not.
   * @param log Log for reporting problems
   * @return The result of the attempts
   */
  public Map<String, Boolean> markUsersConverted(Set<String> userIds, boolean converted, Log log) throws IntegrationException;
  
  /**
   * Setup a password XO for the specified user that will be used during the import process
   * to create the user's identity in the local DB.
   * 
   * @param password
   *              A string representation of the user's password
   * @return A UserPasswordXO object that includes attributes for the password
   */
  public UserPasswordXO convertPassword(String password);

  /**
   * Convert the ePack for a course to a local ePack. This returns it as a CourseContentPackageXO.
   * @param course The course
   * @return ePack to import
   */
  public CourseContentPackageXO convertCourse(CourseLmsIntegration course) throws IntegrationException;

  /**
   * Undo the course conversion. This is called when the course import
   * fails and the import has to be undone.
   *  
   * @param course The course
   */
  public void undoCourseConversion(CourseLmsIntegration course);

  /**
   * Whether the course is a publisher course.
   * @param course The course
   * @return True if it is a publisher course
   */
  public boolean isPublisherCourse(CourseLmsIntegration course);
  
  /**
   * Export the course as a content package.
   * @param course The course
   * @return The exported content package
   */
  public CourseContentPackageXO exportCourse(CourseLmsIntegration course) throws IntegrationException;

  /**
   * Extract the course from the specified URL. If this is not supported, then the URL should be null.
   * @param url Input URL to extract course
   * @return A valid course (must be a course that exists in the Integration LMS or null if the URL is invalid.
   */
  public CourseLmsIntegration extractCourseFromUrl(String url);
}
