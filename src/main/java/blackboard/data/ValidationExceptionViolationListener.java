package blackboard.data;

import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ConstraintViolationListener capable of turning ConstraintViolations into ValidationExceptions.
 */
public class ValidationExceptionViolationListener implements ConstraintViolationListener
{
  private List<ConstraintViolation> _violations = new ArrayList<ConstraintViolation>();

  /**
   * Collects the ConstraintViolations.
   */
  public void onConstraintViolation(ConstraintViolation violation) throws PersistenceRuntimeException
  {
    _violations.add(violation);
  }

  /**
   * Converts the ConstraintViolations, if there are any, to a ValidationException, and then throws a
   * PersistenceRuntimeException that wraps the ValidationException.
   * 
   * @throws PersistenceRuntimeException
   */
  public void handleViolations() throws PersistenceRuntimeException
  {
    // Violations are collected first and then reported together in one exception, which allows
    // this method to be called after all checks have run.
    ValidationException ve = new ValidationException();
    for (ConstraintViolation violation : _violations)
    {
      ve.addWarning(new ValidationWarning("Constraint Violation Error", violation.getLocalizedMessage()));
    }

    // With no collected violations this returns normally. Collected violations are not cleared, so
    // a later call throws again.
    if (ve.getWarnings().size() > 0)
    {
      throw new PersistenceRuntimeException(ve);
    }
  }
}
