package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Base class for authorization based on one or more entitlements
 */
public abstract class BaseAnyEntitlementAuthHandler implements AuthHandler
{
  /**
   * Defines the entitlements that make a request authorized.
   * @return a list of URNs that represent the entitlements.
   */
  abstract public String[] getEntitlements();

  
  /* (non-Javadoc)
   * @see blackboard.platform.servlet.AuthHandler#isAuthorized()
   */
  public boolean isAuthorized()
  {
    // One held entitlement out of those returned is enough, unlike the all-entitlement handler.
    return SecurityUtil.userHasAnyEntitlements(getEntitlements());
  }
}
