/*
 * Four constants, each holding a fixed uid string that the constructor sets once and
 * getEntitlementUid returns unchanged.
 */
package blackboard.platform.rubric;

/**
 * The entitlements for working with the rubrics of a course.
 */
public enum CourseRubricEntitlement
{
  CREATE_COURSE_RUBRICS("course.rubrics.CREATE"),
  VIEW_COURSE_RUBRICS("course.rubrics.VIEW"),
  MODIFY_COURSE_RUBRICS("course.rubrics.MODIFY"),
  DELETE_COURSE_RUBRICS("course.rubrics.DELETE");

  private final String _entitlementUid;

  private CourseRubricEntitlement(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }

  public String getEntitlementUid()
  {
    return _entitlementUid;
  }
}
