package blackboard.platform.authentication;

/**
 * Implement this interface in order to perform checks on the provided username and password prior to actual
 * implementation-specific validation. This is useful for hooking into systems during the API User / Password 
 * authentication process.
 *  
 */
public interface UsernamePasswordPreValidationCheck
{ 
  /**
   * This is the extension point id for pre-validation checks. They see the raw username and
   * password before any provider-specific validation runs.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.authUserPassPreValidation";
  
  /**
   * @param username
   * @param password
   * @return the a {@link ValidationResult} whose {@link ValidationResult#getStatus()} contains the result
   * of the check
   */
  public ValidationResult preValidationChecks(String username, String password);

}
