/*
 * Checks that a value is a set Id, and throws with the IsSet annotation's bundle and message key
 * otherwise.
 */
package blackboard.platform.validation.constraints;

import blackboard.persist.Id;
import blackboard.platform.validation.ConstraintViolationException;

/**
 * Enforces set Id values only.
 */
public class IsSetHandler implements ConstraintHandler<IsSet>
{
  public void validate(Object target, Object value, IsSet constraint) throws ConstraintViolationException
  {
    // The check starts as a violation, so a null value or a non-Id value fails too.
    boolean bViolation = true;

    if((value != null) &&
        Id.class.isAssignableFrom(value.getClass()) &&
        ((Id) value).isSet())
    {
      bViolation = false;
    }

    if (bViolation)
    {
      throw new ConstraintViolationException(constraint.bundle(), constraint.message());
    }
  }
}
