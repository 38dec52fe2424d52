/*
 * Fails a Date or Calendar that lies before the current time, throwing with the Postdate
 * annotation's bundle and message key; null passes.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Calendar;
import java.util.Date;

/**
 * Rejects dates that lie in the past.
 */
public class PostdateHandler implements ConstraintHandler<Postdate>
{
  public void validate(Object target, Object value, Postdate constraint) throws ConstraintViolationException
  {
    if(value != null)
    {
      Calendar now = Calendar.getInstance();
      Calendar then = null;

      if(value instanceof Date)
      {
        // A Date is wrapped in a Calendar so both types compare the same way.
        then = Calendar.getInstance();
        then.setTime((Date) value);
      }

      if(value instanceof Calendar)
      {
        then = (Calendar) value;
      }

      // A value of another type leaves then null, and Calendar.after returns false for it, so it
      // passes.
      if(now.after(then))
      {
        throw new ConstraintViolationException(constraint.bundle(), constraint.message());
      }
    }
  }
}
