package blackboard.platform.authentication;

/**
 * Interface implemented by authentication providers which support /login.jsp
 * and API UserPass authentication.
 *  
 */
public interface UsernamePasswordValidator
{
  /**
   * Validates the given <code>username</code>
   * and <code>password</code>.
   * 
   * @param username the username
   * @param password the password
   * 
   * @return the {@link ValidationResult}
   */
  public ValidationResult validate(String username, String password);
}
