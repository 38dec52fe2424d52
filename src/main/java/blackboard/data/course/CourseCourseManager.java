package blackboard.data.course;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

public interface CourseCourseManager
{
  public CourseCourse loadParent(Id childId)
    throws PersistenceException, KeyNotFoundException;

  /**
   * Returns true if this section is a parent section we've crosslisted.
   * Do not use this to determine whether a section is involved in
   * crosslisting. Instead, one must loadParent() and check to see if the
   * section is in fact a child section.
   *
   * This is useful to search for the grand parent of any child section. For
   * example, consider a course that crosslists C1 and the parent section P1.
   * C1 also crosslists P2. To find that C1 is crosslisted with P2, one must search
   * for course courses that have child id of P1. Once that is found and we have
   * parent id of A_P1, one must also load course course with child id of A_P1.
   * If no such course course exists then we know that A_P1 is a parent section.
   *
   * @param courseId search for any child id's that match this course id.
   * @return true if a parent course id to the provided course was found. If
   *         the return value was false, then we know that the provided course
   *         is also a parent course.
   */
  public boolean isCourseCrossListed(Id courseId)
    throws PersistenceException;

  public FailedCrossListEnrollments addChildToMaster(Id childCourseId, Id masterCourseId)
    throws PersistenceException, ValidationException;

  public void removeChildFromMaster(Id childCourseId, Id masterCourseId, DecrosslistStyle style)
    throws Exception;

  public boolean isParentCourse(Id courseId);

  public boolean removeCrossListCourseMembership(Id memberId)
    throws PersistenceException, KeyNotFoundException;

  /**
   * What a de-crosslisted child course keeps.
   */
  public static enum DecrosslistStyle
  {
    KEEP_CONTENT_FROM_MASTER, KEEP_ORIGINAL_COURSE, KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER
  }
  }
