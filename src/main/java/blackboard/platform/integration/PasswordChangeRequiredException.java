/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package blackboard.platform.integration;

public class PasswordChangeRequiredException extends Exception
{
  public PasswordChangeRequiredException(String message)
  {
    super(message);
  }

  private static final long serialVersionUID = 5497197524571234627L;
}
