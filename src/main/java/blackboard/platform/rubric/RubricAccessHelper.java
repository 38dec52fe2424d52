package blackboard.platform.rubric;

import blackboard.data.course.CourseToolUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.SecurityUtil;

public class RubricAccessHelper
{
  /**
   * A convenience method that can be used to check whether a user has the
   * entitlement to view course rubrics.
   * 
   * @return boolean - set to true if user has permission
   */
  public static boolean canViewRubrics()
  {
    boolean canAccessRubrics = SecurityUtil.userHasEntitlement(CourseRubricEntitlement.VIEW_COURSE_RUBRICS
        .getEntitlementUid());

    return canAccessRubrics;
  }

  public static boolean isRubricToolAvailable()
  {
    boolean isToolAvailable = false;

    try
    {
      // A PersistenceException counts as "not available", so callers never see the error and get
      // false.
      isToolAvailable = CourseToolUtil.isToolAvailableForCurrentCourseUser("rubrics");
    }
    catch (PersistenceException e)
    {
      // eat the exception, it will just return false;
    }
    return isToolAvailable;
  }
}
