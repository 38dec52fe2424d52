package blackboard.platform.context;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

/**
 * The course part of a context.
 */
public interface CourseContext
{
  public Id getCourseId();

  public Course getCourse();

  /**
   * @return the membership of the context's user in the context's course
   */
  public CourseMembership getCourseMembership();
}
