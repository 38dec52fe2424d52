package blackboard.persist.gradebook.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.course.impl.CourseMembershipDbLoaderImpl;

/**
 * The course membership loader, bound directly to a persistence manager, for loading the members
 * of a course that the gradebook lists.
 */
public class GradebookCourseMembershipDbLoader extends CourseMembershipDbLoaderImpl
{
  public GradebookCourseMembershipDbLoader( BbPersistenceManager pm )
  {
    init( pm, pm.getContainer().getAppVersion() );
  }
}
