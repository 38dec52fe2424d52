package blackboard.platform.authentication;

import blackboard.data.user.User;

/**
 * Implement this interface in order to perform checks after successful validation of a user's credentials has been 
 * validated from a username, password and resolved {@link User} object. This is useful for hooking into systems
 * during the API / User / Pass authentication process.
 *  
 */
public interface UsernamePasswordPostValidationCheck
{
  /**
   * This is the extension point id for post-validation checks. They receive only the resolved User
   * after its credentials passed, and they report through the status of the returned result.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.authUserPassPostValidation";
  
  /**
   * @param user the {@link User} object whose credentials have just been validated
   * 
   * @return the a {@link ValidationResult} whose {@link ValidationResult#getStatus()} contains the result
   * of the check
   */
  public ValidationResult postValidationChecks(User user);
}
