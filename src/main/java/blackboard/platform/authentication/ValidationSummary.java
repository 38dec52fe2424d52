package blackboard.platform.authentication;

import blackboard.data.user.User;

/**
 * The general results of an API authentication attempt.
 *
 */
public interface ValidationSummary {
  /**
   * @return the username that was provided to authenticate via the API
   */
  public String getAttemptedUsername();
  /**
   * @return the general status of the API authentication attempt
   */
  public ValidationStatus getStatus();
  /**
   * @return a generally non-actionable message describing the high level details of the API authentication attempt
   */
  public String getMessage();
  /**
   * @return the authenticaion provider whose validator was associated to the provided username, or null if no
   *         validator matched the provided username
   */
  public AuthenticationProvider getMatchingAuthenticationProvider();
  /**
   * @return the userKey used to lookup the user on the target system
   */
  public String getUserKey();
  /**
   * @return the user identified by the target system specified by the provided username
   */
  public User getUser();
  /**
   * @return the validation chain generated during the API authentication attempt
   */
  public UsernamePasswordValidationChain getValidationChain();
}
