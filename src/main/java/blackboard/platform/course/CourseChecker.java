package blackboard.platform.course;

import blackboard.data.course.Course;

/**
 * Tells which kind of course a course is.
 */
public class CourseChecker
{
  private final Course _course;

  private CourseChecker(Course course)
  {
    _course = course;
  }

  public static CourseChecker getInstance(Course course)
  {
    return new CourseChecker(course);
  }

  /**
   * A normal course is neither an organization nor the system course.
   */
  public boolean isNormalCourse()
  {
    return !_course.isOrganization() && _course.getServiceLevelType() != Course.ServiceLevel.SYSTEM;
  }

  public boolean isOrganization()
  {
    return _course.isOrganization();
  }
}
