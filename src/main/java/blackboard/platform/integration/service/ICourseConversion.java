package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.log.Log;

/**
 * This interface defines the touch point to convert a course based on the data
 * in a <code>CourseContentPackageXO</code> object.  This is intended to allow
 * custom implementations to hook into the process and cause their data to be imported
 * into their own repository above and beyond what is imported by default during a
 * course conversion.
 *
 */
public interface ICourseConversion
{
  /**
   * Convert this course from the remote repository type to the local repository type. This will
   * copy the course content from one system to the other.
   *
   * @param courseId ID of the course.
   * @param epack The content package for this course
   * @param log Log to generate all the error messages
   */
  public void execute(Id courseId, CourseContentPackageXO epack, Log log) throws Exception;
  
  /**
   * Set the provided context for extra processing during the course conversion.
   * 
   * @param o The context object
   */
  public void setCloneConfig(Object o);
}
