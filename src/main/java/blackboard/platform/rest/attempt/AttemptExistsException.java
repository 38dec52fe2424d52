/*
 * Security exception raised when an in-progress attempt already exists; it carries a fixed
 * message.
 */
package blackboard.platform.rest.attempt;

import blackboard.platform.security.authentication.BbSecurityException;

public class AttemptExistsException extends BbSecurityException
{
  public AttemptExistsException()
  {
    super("An in-progress attempt for this assessment already exists");
  }
}
