/*
 * Maps external courses onto course integration records. Reads go through the course integration
 * manager, and a missing record becomes KeyNotFoundException. Writes cast the external course back
 * to CourseLmsIntegration before saving it.
 */
package blackboard.platform.course.impl;

import blackboard.data.course.ExternalCourse;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.course.ExternalCourseManager;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;

/**
 * Keeps the external course records in the course integration store.
 */
public class ExternalCourseManagerImpl implements ExternalCourseManager
{
  public ExternalCourse getExternalCourse(Id courseId) throws KeyNotFoundException
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(courseId);
    if (courseInt == null)
    {
      // The null the integration manager gives for an unknown course becomes a checked not-found
      // error carrying the course's external id.
      throw new KeyNotFoundException("No external course was found for course ID " + courseId.toExternalString());
    }
    return courseInt;
  }

  public void persistExternalCourse(ExternalCourse extCourse)
  {
    // The cast throws ClassCastException for any ExternalCourse that is not a
    // CourseLmsIntegration.
    CourseIntegrationManagerFactory.getInstance().saveCourseIntegration((CourseLmsIntegration) extCourse);
  }
}
