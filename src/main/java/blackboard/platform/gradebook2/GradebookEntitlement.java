/*
 * Pairs each Grade Center permission with the entitlement uid string that getEntitlementUid
 * returns for checks.
 */
package blackboard.platform.gradebook2;

/**
 * Course entitlements of the Grade Center.
 */
public enum GradebookEntitlement
{
  ModifyGradebook("course.gradebook.MODIFY"),
  ReconcileGrades("course.gradebook.reconcile.EXECUTE");

  private final String _entitlementUid;

  private GradebookEntitlement(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }

  public String getEntitlementUid()
  {
    return _entitlementUid;
  }
}
