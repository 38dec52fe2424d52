package blackboard.platform.validation;

import blackboard.persist.PersistenceRuntimeException;

/**
 * A NOOP ConstraintViolationListener.
 * This listener ignores every violation.
 */
public class NullViolationListener implements ConstraintViolationListener
{
  /**
   * The body never throws, even though the exception is declared.
   */
  @Override
  public void onConstraintViolation(ConstraintViolation violation) throws PersistenceRuntimeException
  {
     ; // noop
  }
}
