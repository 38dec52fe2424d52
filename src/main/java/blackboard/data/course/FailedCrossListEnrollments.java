package blackboard.data.course;

import java.util.ArrayList;
import java.util.List;

/**
 * The child course memberships that could not be copied into the master course when a child course
 * was cross-listed, each with the master membership that was in the way (which may be null when
 * none was found).
 */
public class FailedCrossListEnrollments
{
  private List<CourseMembership[]> _conflictingRoles = new ArrayList<CourseMembership[]>();
  private List<CourseMembership[]> _duplicateChildEnrollments = new ArrayList<CourseMembership[]>();

  /**
   * The user is in the master course with a role other than the one of the child course.
   */
  public void addFailureByConflictingRoles(CourseMembership childMembership, CourseMembership parentMembership)
  {
    _conflictingRoles.add(new CourseMembership[] { childMembership, parentMembership });
  }

  /**
   * The student is already in the master course through another child course.
   */
  public void addFailureByDuplicateChildEnrollment(CourseMembership childMembership, CourseMembership parentMembership)
  {
    _duplicateChildEnrollments.add(new CourseMembership[] { childMembership, parentMembership });
  }

  /**
   * One message for each duplicate child enrollment.
   */
  public List<String> getDuplicateChildEnrollmentErrorMessages()
  {
    List<String> messages = new ArrayList<String>();
    for (CourseMembership[] failure : _duplicateChildEnrollments)
    {
      CourseMembership child = failure[0];
      CourseMembership parent = failure[1];
      messages.add("User " + child.getUserId().toExternalString() + " of child course "
                   + child.getCourseId().toExternalString() + " is already enrolled in "
                   + (parent == null ? "the master course through another child course"
                      : "master course " + parent.getCourseId().toExternalString() + " through child course "
                        + parent.getChildCourseId().toExternalString()));
    }
    return messages;
  }
}
