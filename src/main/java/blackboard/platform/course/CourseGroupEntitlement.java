package blackboard.platform.course;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * An enumeration of course group related entitlements.
 *
 */
public enum CourseGroupEntitlement implements IEntitlement
{
  /**
   * MODIFY_GROUP_MODULE_PAGE below shares this uid. GROUP_INVENTORY_LIST uses course.MODIFY, the
   * same uid as CourseEntitlement.MODIFY_COURSE.
   */
  MODIFY_GROUP("course.groups.MODIFY"),
  VIEW_GROUP("course.groups.VIEW"),
  CREATE_GROUP("course.groups.CREATE"),
  DELETE_GROUP("course.groups.DELETE"),
  //Group Manager Page List:
  //all the users with "MODIFY_COURSE" permission would be able to view the Group Manager Page 
  //and override "MODIFY_GROUP" blocking only those groups they don't have permission at group level 
  GROUP_INVENTORY_LIST("course.MODIFY"),
 
  //  MODULE PAGE Entitlements
  MODIFY_GROUP_MODULE_PAGE("course.groups.MODIFY");

  private final EntitlementDelegate _delegate;

  private CourseGroupEntitlement(String uid)
  {
    _delegate = new EntitlementDelegate(uid);
  }

  /* Helper method */
  public static boolean isGroupMember()
  {
    // True only when the current context carries a group membership; any context without one gives
    // false.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx.getGroupMembership() != null)
    {
      return true;
    }
    return false;
  }


  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }

  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(String errMsg)
  {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }
}
