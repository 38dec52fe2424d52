package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The course memberships of one user, loaded once and looked up by course id for the length of a
 * request.
 */
public class StudentEnrollmentsRequestCache
{
  private final Map<Id, CourseMembership> _enrollmentsByCourseId = new HashMap<Id, CourseMembership>();

  public StudentEnrollmentsRequestCache(Id userId) throws PersistenceException
  {
    for (CourseMembership membership : CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId))
    {
      _enrollmentsByCourseId.put(membership.getCourseId(), membership);
    }
  }

  /**
   * The user's membership in the course, or null when the user is not enrolled in it.
   */
  public CourseMembership getEnrollment(Id courseId)
  {
    return _enrollmentsByCourseId.get(courseId);
  }
}
