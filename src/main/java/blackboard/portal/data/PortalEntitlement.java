package blackboard.portal.data;

import blackboard.platform.security.AccessException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.SecurityUtil;

/**
 * Each constant wraps an entitlement uid string; all checks go through SecurityUtil against the
 * current user.
 */
public enum PortalEntitlement implements IEntitlement {

  MODIFY_TAB_MODULE_DEFAULT_LAYOUT("system.portaloptions.view"),
  MANAGE_TAB_GROUPS_VIEW("system.portaloptions.managetabgroups.VIEW"),
  MANAGE_TAB_GROUPS_CREATE("system.portaloptions.managetabgroups.CREATE"),
  MANAGE_TAB_GROUPS_DELETE("system.portaloptions.managetabgroups.DELETE"),
  MANAGE_TAB_GROUPS_MODIFY("system.portaloptions.managetabgroups.MODIFY"),
  MANAGE_TABS_CREATE("system.portaloptions.managetabs.CREATE"),
  MANAGE_TABS_MODIFY("system.portaloptions.managetabs.MODIFY"),
  MANAGE_MODULES_CREATE("system.portaloptions.managemodules.CREATE"),
  MANAGE_MODULES_MODIFY("system.portaloptions.managemodules.MODIFY");

  private String _uid;

  private PortalEntitlement(String uid)
  {
    _uid = uid;
  }

  /**
   * Check if the current user has the entitlement for this portal entitlement and non-portal action
   * @return true if user has the entitlement
   */
  public boolean isEntitled()
  {
    return SecurityUtil.userHasEntitlement( _uid );
  }


  /**
   * Check that the current user has the entitlement for this portal entitlement and non-portal action
   * @throws AccessException user doesn't have permission
   */
  public void checkEntitlement()
  throws AccessException
  {
    // Unlike isEntitled, this throws AccessException instead of returning false.
    SecurityUtil.checkEntitlement( _uid );
  }

  /**
   * Check that the current user has the entitlement, reporting denial with the given message
   * @throws AccessException user doesn't have permission
   */
  public void checkEntitlement(String errMsg)
  throws AccessException
  {
    SecurityUtil.checkEntitlement( _uid, errMsg );
  }


  /**
   * Get the appropriate entitlement for this portal entitlement and non-portal action
   */
  public Entitlement getEntitlement()
  {
    // Builds a new Entitlement on every call.
    return new Entitlement( _uid );
  }


  /**
   * Get the unique string id for this portal entitlement and non-portal action
   */
  public String getEntitlementUid()
  {
    return _uid;
  }

}
