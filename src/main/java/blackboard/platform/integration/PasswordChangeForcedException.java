/*
 * A narrower PasswordChangeRequiredException, so handlers catching that type also receive this
 * one.
 */
package blackboard.platform.integration;

public class PasswordChangeForcedException extends PasswordChangeRequiredException
{
  public PasswordChangeForcedException(String message)
  {
    super(message);
  }

  private static final long serialVersionUID = 4677461752640793637L;
}
