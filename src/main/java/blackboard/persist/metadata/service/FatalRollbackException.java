package blackboard.persist.metadata.service;

import blackboard.base.NestedException;

/**
 * Thrown when undoing the creation of an attribute fails, leaving the change half made.
 */
public class FatalRollbackException extends NestedException
{
  public FatalRollbackException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
