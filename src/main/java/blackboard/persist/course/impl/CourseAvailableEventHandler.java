package blackboard.persist.course.impl;

import blackboard.data.course.Course;

/**
 * Service to indicate there was a change in a course's status (available vs
 * unavailable)
 * 
 */
public interface CourseAvailableEventHandler
{
  /**
   * Receives both the updated course and its prior state, so the two can be compared.
   */
  void courseAvailabilityUpdated(Course course, Course oldCourse);
}
