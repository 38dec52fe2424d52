package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolation;

/**
 * <p>
 * The <code>Validator</code> component provides services for applications
 * to perform object constraint validation using annotation constraints.
 *
 */
public interface Validator
{
  /**
   * Returns one entry per failed constraint, in property order and then annotation order; an empty
   * array means the target passed. A null target throws.
   */
  public ConstraintViolation[] validate(Object target);
}
