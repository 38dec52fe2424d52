/*
 * Maps each user-related entitlement constant to a uid string. Every IEntitlement call is
 * forwarded to an EntitlementDelegate built from that uid, so checks and lookups behave as the
 * delegate does for that uid.
 */
package blackboard.platform.user;

import blackboard.platform.security.AccessException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum UserEntitlement implements IEntitlement
{
  /**
   * SystemModifyUser and SystemUserPropertiesModify wrap the same uid string, so they name the
   * same entitlement.
   */
  SystemCreateUser("system.user.CREATE"), SystemModifyUser("system.user.properties.MODIFY"),
  SystemUserView("system.user.VIEW"), UserView("user.VIEW"),
  SystemUserPropertiesModify("system.user.properties.MODIFY"),
  SystemUserAdminGenericView("system.useradmin.generic.VIEW"),
  SystemUserModify("system.user.MODIFY"),
  SelfUserModify("self.user.MODIFY");
  
  private final EntitlementDelegate _delegate;
  
  private UserEntitlement(final String entitlementUid)
  {
    // Each constant builds its delegate once, when the enum is initialized, and keeps it for the
    // life of the class.
    _delegate = new EntitlementDelegate(entitlementUid);
  }

  @Override
  public void checkEntitlement() throws AccessException
  {
    _delegate.checkEntitlement();
  }

  @Override
  public void checkEntitlement(String errMsg) throws AccessException
  {
    _delegate.checkEntitlement(errMsg);
  }

  @Override
  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  @Override
  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();    
  }

  @Override
  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }
  

}
