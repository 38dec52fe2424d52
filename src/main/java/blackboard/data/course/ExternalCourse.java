package blackboard.data.course;

import blackboard.persist.Id;

/**
 * The record of a course that an external system owns: the course's link to its LMS integration
 * (course_lms_integrations), implemented by CourseLmsIntegration.
 */
public interface ExternalCourse
{
  public Id getCourseId();
}
