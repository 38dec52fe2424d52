package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.CourseLmsIntegration;

/**
 * Interface for the course integration service.
 */
public interface CourseIntegrationManager
{
  /**
   * Determine if the course is owned by a remote LMS or not.
   * 
   * @param id The id of course
   * @return true or false based on whether this course is owned by this LMS
   */
  public boolean isCourseOwnedByIntegration(Id id);

  /**
   * Determine if the course is integrated or not.
   * 
   * @param id The id of course to check
   * @return true or false based on whether this course is managed by this LMS
   */
  public boolean isCourseIntegrated(Id id);

  /**
   * Get the course integration for the course ID.
   * 
   * @param integrationId The course ID
   * @return The course integration or null if not found
   */
  public CourseLmsIntegration getCourseIntegration(Id integrationId);

  /**
   * Get the course integration for the LMS Integration sourcedId.
   * 
   * @param sourcedId The Integration sourcedId
   * @param lmsIntegrationType The LMS Integration type
   * @return The course integration
   */
  public CourseLmsIntegration getCourseIntegrationBySourcedId(String sourcedId, String lmsIntegrationType);
  
  /**
   * Save a course integration.
   * 
   * @param course Integration info of a course
   */
  public void saveCourseIntegration(CourseLmsIntegration course);
}
