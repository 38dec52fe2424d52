package blackboard.platform.validation.constraints;

import blackboard.data.SettableValue;
import blackboard.platform.validation.ConstraintViolationException;

public class IsValueSetHandler implements ConstraintHandler<IsValueSet>
{
  public void validate(Object target, Object value, IsValueSet constraint) throws ConstraintViolationException
  {
    // Null, anything but a SettableValue, an unset value and a value set to null all fail.
    if (!(value instanceof SettableValue) || !((SettableValue<?>) value).isSet()
        || ((SettableValue<?>) value).get() == null)
    {
      throw new ConstraintViolationException(constraint.bundle(), constraint.message());
    }
  }
}
