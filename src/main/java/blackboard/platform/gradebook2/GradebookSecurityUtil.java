package blackboard.platform.gradebook2;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.impl.GradeDAO;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

public final class GradebookSecurityUtil
{
  public static final String COURSE_GRADEBOOK_MODIFY_ENTITLEMENT =
      "course.gradebook.MODIFY";

  private GradebookSecurityUtil()
  {
  }

  /*
   * Checks if the current user has the course.gradebook.MODIFY
   * entitlement and if the item belongs to the current course. If the
   * modification should be denied throws BbSecurityException.
   */
  public static void checkCanModifyItem(GradableItem item)
      throws BbSecurityException
  {
    // The entitlement is checked before the course match, so a user without it fails regardless of
    // the item.
    SecurityUtil.checkEntitlement(COURSE_GRADEBOOK_MODIFY_ENTITLEMENT);
    Id currentCourseId = ContextManagerFactory.getInstance().getContext().getCourseId();
    // Item course ids are compared with the course in the current context. An item from any other
    // course is refused.
    if(!item.getCourseId().equals(currentCourseId))
    {
      throw new BbSecurityException("Attempting to alter grades from another course");
    }
  }

  /*
   * Checks if the current user has the course.gradebook.MODIFY
   * entitlement and if the grade belongs to the current course. If the
   * modification should be denied throws BbSecurityException.
   */
  public static void checkCanModifyGrade(Id gradableItemId, Id courseMembershipId)
      throws BbSecurityException
  {
    SecurityUtil.checkEntitlement(COURSE_GRADEBOOK_MODIFY_ENTITLEMENT);
    Id currentCourseId = ContextManagerFactory.getInstance().getContext().getCourseId();
    GradeDAO dao = GradeDAO.get();
    // The item and the membership must both belong to the current course in one valid grade
    // combination.
    if(!dao.isValidCombination(currentCourseId, gradableItemId, courseMembershipId))
    {
      throw new BbSecurityException("Attempting to alter grades from another course");
    }
  }
  
  /*
   * Checks if the passed combination of course id, gradable item id, and course membership id are in a single grade
   */
  public static boolean isValidCombination(Id courseId, Id gradableItemId, Id courseMembershipId)
  {
    GradeDAO dao = GradeDAO.get();
    return dao.isValidCombination(courseId, gradableItemId, courseMembershipId);
  }

}
