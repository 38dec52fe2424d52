package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Requires that the user has a specified entitlement to proceed
 */
public abstract class BaseEntitlementAuthHandler implements PublicAuthHandler
{
  /**
   * Defines the entitlement that makes a request authorized.
   * @return the URN that represents the entitlement.
   */
  abstract public String getEntitlement();

  
  /* (non-Javadoc)
   * @see blackboard.platform.servlet.AuthHandler#isAuthorized()
   */
  public boolean isAuthorized()
  {
    // Exactly one entitlement decides access.
    return SecurityUtil.userHasEntitlement(getEntitlement());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.servlet.PublicAuthHandler#isPublic(java.lang.String)
   */
  @Override
  public boolean isPublic(String requestUri)
  {
    // Never public here. A subclass overrides this to exempt particular URIs.
    return false;
  }
}
