package blackboard.platform.security.authentication;

import blackboard.platform.api.PublicAPI;

import javax.servlet.http.HttpServletRequest;

/**
 * An exception thrown when a provisioning link is accessed from a different context ID.
 * 
 */
@PublicAPI
public class BbGuestEnrollmentSecurityException extends BbSecurityException
{
  /**
   * Constructor
   * @param req - HttpServletRequest
   */
  public BbGuestEnrollmentSecurityException(HttpServletRequest req)
  {
    // This adds no state of its own. All details come from the base exception's request
    // constructor.
    super(req);
  }
}
