package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Base class for authorization requiring multiple entitlements
 */
public abstract class BaseAllEntitlementAuthHandler implements AuthHandler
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
    // Every returned entitlement must be held, unlike the any-entitlement handler, where one
    // suffices.
    return SecurityUtil.userHasAllEntitlements(getEntitlements());
  }

}
