/*
 * Maps each group action to an entitlement uid string and checks it for the current user through
 * SecurityUtil. MODIFY_GROUP and MODIFY_GROUP_MODULE_PAGE share one uid, and GROUP_INVENTORY_LIST
 * uses the course-wide "course.MODIFY". isGroupMember reads membership from the current context.
 */
package blackboard.platform.course;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

/**
 * Group entitlements.
 */
public enum GroupEntitlement
{
  // groups
  MODIFY_GROUP("course.groups.MODIFY"),
  VIEW_GROUP("course.groups.VIEW"),
  CREATE_GROUP("course.groups.CREATE"),
  DELETE_GROUP("course.groups.DELETE"),
  GROUP_INVENTORY_LIST("course.MODIFY"),

  MODIFY_GROUP_MODULE_PAGE("course.groups.MODIFY");


  private String _uid;

  private GroupEntitlement(String uid)
  {
    _uid = uid;
  }

  public boolean isEntitled()
  {
    return SecurityUtil.userHasEntitlement(_uid);
  }

  public void checkEntitlement()
  {
    SecurityUtil.checkEntitlement(_uid);
  }

  public Entitlement getEntitlement()
  {
    return new Entitlement(_uid);
  }

  public String getEntitlementUid()
  {
    return _uid;
  }

  public static boolean isGroupMember()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // True only when the current context carries a non-null group membership.
    return ctx.getGroupMembership() != null;
  }

}
