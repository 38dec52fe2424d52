/*
 * Fails a Collection or Map whose size lies outside the Size bounds, which include both ends,
 * throwing with the annotation's bundle and message key; null and other types pass.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Collection;
import java.util.Map;

/**
 * Enforces a collection or map size within the configured bounds.
 */
public class SizeHandler implements ConstraintHandler<Size>
{
  public void validate(Object target, Object value, Size constraint) throws ConstraintViolationException
  {
    if (value != null)
    {

      // With min 1 and max 3, a list of 4 elements fails and a list of 3 passes; the default
      // bounds let any size through.
      if(Collection.class.isAssignableFrom(value.getClass()) &&
          (((Collection)value).size() < constraint.min() ||
              ((Collection)value).size() > constraint.max()))
      {
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
      else if(Map.class.isAssignableFrom(value.getClass()) &&
          (((Map)value).size() < constraint.min() ||
              ((Map)value).size() > constraint.max()))
      {
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
    }
  }
}
