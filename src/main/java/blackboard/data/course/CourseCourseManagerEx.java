package blackboard.data.course;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

public interface CourseCourseManagerEx extends CourseCourseManager
{
  /**
   * Moves a student of a cross-listed set to the master course or to one of its children.
   * @return true if the user is in the desired course afterwards, false if the ids are invalid
   *         or the desired course is not in the set.
   */
  public boolean moveStudentBetweenCourses(Id masterCourseId, Id desiredCourseId, Id userId)
    throws PersistenceException, ValidationException;

  /**
   * Like moveStudentBetweenCourses, but the user's enrollments in the other child courses of the
   * set are left as they are.
   * @param ignoreRowStatus whether the user's record in the master is also found when disabled.
   */
  public boolean moveStudentBetweenCoursesIgnoreOtherEnrollments(Id masterCourseId, Id desiredCourseId, Id userId,
                                                                 boolean ignoreRowStatus)
    throws PersistenceException, ValidationException;

  public static final class Default
  {
    public static CourseCourseManagerEx getInstance()
    {
      return (CourseCourseManagerEx) CourseCourseManagerFactory.getInstance();
    }
  }
}
