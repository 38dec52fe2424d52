/*
 * Removes student memberships from the course, then clears the course's grade history and removes
 * soft-deleted gradable items. Memberships with any other role are kept.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;

import java.util.List;

/**
 * Recycles Users.
 *
 */
public class UserRecycleHandler extends AbstractRecycleHandler
{
  public UserRecycleHandler(Course course)
  {
    super(course);
  }

  public void execute()
  {
    Id courseId = _course.getId();

    try
    {
      CourseMembershipDbPersister persister = CourseMembershipDbPersister.Default.getInstance();
      List<CourseMembership> users = CourseMembershipDbLoader.Default.getInstance().loadByCourseId(courseId);
      
      for(CourseMembership user : users)
      {
          // Only STUDENT memberships are deleted; every other role stays enrolled.
          if(user.getRole() == CourseMembership.Role.STUDENT)
          {
              persister.deleteById(user.getId());
          }
      }
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
    
    // These calls sit outside the try, so they run only after every student deletion succeeds, and
    // their exceptions propagate unwrapped.
    GradeHistoryDAO.get().clearHistory(courseId);
    GradableItemDAO.get().removeSoftDeletedItems(courseId);
  }
}
