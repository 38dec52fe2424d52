/*
 * Fails empty collections, empty maps and strings that are blank after trimming, throwing with the
 * NotEmpty annotation's bundle and message key; null and any other type pass.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Collection;
import java.util.Map;

/**
 * Rejects empty collections, maps and blank strings.
 */
public class NotEmptyHandler implements ConstraintHandler<NotEmpty>
{
  public void validate(Object target, Object value, NotEmpty constraint) throws ConstraintViolationException
  {
    // Null is accepted here and no check below runs for it.
    if (value != null)
    {
      if(Collection.class.isAssignableFrom(value.getClass()) &&
          ((Collection)value).isEmpty())
      {
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
      else if(Map.class.isAssignableFrom(value.getClass()) &&
          ((Map)value).isEmpty())
      {
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
      else if((value instanceof String) &&
          ((String)value).trim().length() == 0)
      {
        // A string such as "   " trims to length zero and fails, while " a " trims to "a" and
        // passes.
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
    }
  }
}
