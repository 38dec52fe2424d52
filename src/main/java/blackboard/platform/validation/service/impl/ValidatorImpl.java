/*
 * Validates an object by looking up its cached ConstrainedClass and running every constraint of
 * every element, collecting each violation and reporting it to the listener as soon as it is
 * found.
 */
package blackboard.platform.validation.service.impl;

import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.NullViolationListener;
import blackboard.platform.validation.service.Validator;

import java.util.ArrayList;
import java.util.Collection;

public class ValidatorImpl implements Validator
{
  private ConstraintViolationListener _listener;

  public ValidatorImpl(ConstraintViolationListener listener)
  {
    _listener = listener;
    // A null listener is replaced with NullViolationListener so validate can call it without a
    // check.
    if(_listener == null)
    {
      _listener = new NullViolationListener();
    }
  }

  public ConstraintViolation[] validate(Object target)
  {
    ArrayList<ConstraintViolation> violations = new ArrayList<ConstraintViolation>();
    // The runtime class is used, so getters declared on a subclass are included; a null target
    // throws here.
    ConstrainedClass clazz = ConstrainedClass.getInstance(target.getClass());

    for(ConstrainedElement<?> element : clazz.getElements().values())
    {
      Collection<ConstraintValidator> constraints = element.getConstraints();
      for(ConstraintValidator validator : constraints)
      {
        ConstraintViolation violation = validator.validate(target);
        if(violation != null)
        {
          violations.add(violation);
          _listener.onConstraintViolation(violation);
        }
      }
    }

    // When nothing fails the result is an empty array, not null.
    return violations.toArray(new ConstraintViolation[violations.size()]);
  }
}
