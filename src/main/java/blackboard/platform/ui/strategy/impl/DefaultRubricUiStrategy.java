/*
 * Decides whether the rubric pages apply to a course, whether the current operation is allowed,
 * and what breadcrumb and return link those pages use. canHandle accepts a course by its kind.
 * isEntitled turns the operation from getOperation() into one course rubric entitlement.
 * getReturnUrl builds the rubric list link from the course id in getContext().
 */
package blackboard.platform.ui.strategy.impl;

import blackboard.data.course.Course;
import blackboard.platform.course.CourseChecker;
import blackboard.platform.rubric.CourseRubricEntitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.ui.strategy.BaseUiStrategy;
import blackboard.platform.ui.strategy.RubricUiStrategy;

public class DefaultRubricUiStrategy extends BaseUiStrategy implements RubricUiStrategy
{

  /**
   * Checks if the strategy class can handle the specified course.
   */
  public boolean canHandle(Course course)
  {
    CourseChecker checker = CourseChecker.getInstance(course);
    // A course qualifies only when the checker reports it as a normal course or an organization;
    // every other kind returns false.
    return checker.isNormalCourse() || checker.isOrganization();
  }

  @Override
  public boolean isEntitled()
  {
    // Each of the four supported operations is checked against its own course rubric entitlement
    // through SecurityUtil, so Edit needs the modify entitlement and not the create one.
    switch (getOperation())
    {
      case Create :
        return SecurityUtil
            .userHasEntitlement(CourseRubricEntitlement.CREATE_COURSE_RUBRICS.getEntitlementUid());
      case View :
        return SecurityUtil
            .userHasEntitlement(CourseRubricEntitlement.VIEW_COURSE_RUBRICS.getEntitlementUid());
      case Edit :
        return SecurityUtil
            .userHasEntitlement(CourseRubricEntitlement.MODIFY_COURSE_RUBRICS.getEntitlementUid());
      case Delete :
        return SecurityUtil
            .userHasEntitlement(CourseRubricEntitlement.DELETE_COURSE_RUBRICS.getEntitlementUid());
      default :
        // Any other operation value fails loudly instead of quietly denying access.
        throw new RuntimeException("Unsupported operation: " + getOperation().name());
    }
  }

  @Override
  public String getBaseNavigationItem()
  {
    // No base or parent navigation item is supplied; both methods return null.
    return null;
  }

  @Override
  public String getParentNavigationItem()
  {
    return null;
  }

  @Override
  public boolean getBreadcrumbSkipCrossCourseMenu()
  {
    return false;
  }

  @Override
  public String getBreadcrumbEnvironment()
  {
    return "COURSE";
  }

  @Override
  public String getReturnUrl()
  {
    // The course id is read from getContext() in its external string form, so a context with a
    // course id must be set before this is called.
    return "/webapps/blackboard/execute/rubricManager?method=list&context=course&course_id="
        + getContext().getCourseId().toExternalString();
  }
}
