package blackboard.platform.authentication.password;

/**
 * Extension (blackboard.platform.authPasswordValidationAlgorithm) that checks a password against
 * the form in which it is stored.
 */
public interface PasswordValidationAlgorithm
{
  /**
   * @return the prefix of the stored passwords this algorithm handles, or null for any
   */
  public String getPrefix();

  /**
   * @param password the password as given by the user
   * @param dbPassword the password as stored
   * @return true if the password matches the stored one
   */
  public boolean validatePassword(String password, String dbPassword);
}
