/*
 * Fails a Number whose double value lies outside the Range bounds, which include both ends; null
 * passes.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

/**
 * Enforces a number within the configured bounds.
 */
public class RangeHandler implements ConstraintHandler<Range>
{
  public void validate(Object target, Object value, Range constraint) throws ConstraintViolationException
  {
    // A value that is not a Number throws ClassCastException here. With min 1 and max 10, a value
    // of 10 passes and 10.5 fails.
    Number num = (Number) value;
    if (num != null && (num.doubleValue() < constraint.min() || num.doubleValue() > constraint.max()))
    {
      throw new ConstraintViolationException(constraint.bundle(), constraint.message());
    }
  }
}
