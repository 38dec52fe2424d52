/*
 * Fails only a null value, throwing with the NotNull annotation's bundle and message key; every
 * non-null value passes whatever its content.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

/**
 * Rejects null values.
 */
public class NotNullHandler implements ConstraintHandler<NotNull>
{
  public void validate(Object target, Object value, NotNull constraint) throws ConstraintViolationException
  {
    if (value == null)
    {
      throw new ConstraintViolationException(constraint.bundle(), constraint.message());
    }
  }
}
