package blackboard.platform.integration.service;

import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.Log;

/**
 * This is an extension of CourseIntegrationManager that is intended for the customization
 * classes.
 */
public interface CourseIntegrationManagerEx extends CourseIntegrationManager
{
  /**
   * The Course conversion options.
   */
  public static enum CourseConversionOption 
  {
    /**
     * Convert the ePack of the course
     */
    ConvertEpack,
    /**
     * Convert the cross-list information for the course
     */
    ConvertXlist,
    /**
     * Keep the current data source or switch to the Other data source.
     */
    KeepDataSource,
    /**
     * Skip the course content.  This is only valid if the ConvertEpack is set
     */
    SkipContent,
  };
  
  /**
   * Return the number of Integration courses for this particular Integration service.
   * 
   * @return The number of Integration controlled courses in the system.
   */
  public int getNumberOfIntegratedCourses(Id integrationId);

  /**
   * Return the number of Courses that will be deleted for this particular Integration service.
   * 
   * @return The number of Integration specific courses in the system.
   */
  public int getNumberOfIntegrationSpecificCourses(Id integrationId);

  /**
   * Check if the course has any crosslisted courses associated with it.
   * 
   * @param courseId The course ID for which to check x-listing.
   * @return True if there are any x-lists or false if no x-lists exist. Exception if this fails
   *         ultimately for some reason
   */
  public boolean hasAnyCrosslistedCourses(Id courseId) throws PersistenceException;

  /**
   * Get the course instance for the sourcedId.
   * 
   * @param integrationId The integration ID
   * @param sourcedId The courses sourcedId 
   * @param lmsIntegrationType The LMS Integration type
   * @return The mapped course or null if not found
   */
  public Course getCourseBySourcedid(Id integrationId, String sourcedId, String lmsIntegrationType) 
      throws PersistenceException;

  /**
   * Convert this course from the remote repository type to the local repository type. This will
   * copy the course content from one system to the other.
   * 
   * @param courseId ID of the course.
   * @param log Log to generate all the error messages
   * @param options The conversion options
   */
  @Transaction
  public void convertCourse(Id courseId, Log log, CourseConversionOption ... options) throws PersistenceException;
  
  /**
   * Clone a course.
   * 
   * @param sourceCourseId The value of the source course id
   * @param targetCourseId The value of the target course id
   * @param context The context for cloning the course
   */
  public void cloneCourse(Id sourceCourseId, Id targetCourseId, Object context) throws PersistenceException;
}
