/*
 * Checks one constraint annotation on one element: the Constraint meta-annotation names a handler
 * class, which is instantiated once through its no-argument constructor, and each validate call
 * reads the element's value and passes it to that handler.
 */
package blackboard.platform.validation.service.impl;

import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationException;
import blackboard.platform.validation.constraints.Constraint;
import blackboard.platform.validation.constraints.ConstraintHandler;

import java.lang.annotation.Annotation;

public class ConstraintValidator
{
  private ConstrainedElement<?> _element;
  private Annotation _annotation;
  private Constraint _constraint;
  private ConstraintHandler<Annotation> _handler;

  @SuppressWarnings("unchecked")
  public ConstraintValidator(ConstrainedElement<?> element, Annotation annotation, Constraint constraint)
  {
    _element = element;
    _annotation = annotation;
    _constraint = constraint;
    try
    {
      _handler = (ConstraintHandler<Annotation>)_constraint.value().newInstance();
    }
    catch(Exception e)
    {
      throw new RuntimeException("Unable to create constraint handler " + _constraint.value().getName());
    }
  }

  public ConstraintViolation validate(Object target)
  {
    // getValue runs outside the try, so a failing getter propagates instead of becoming a
    // violation.
    Object value = _element.getValue(target);
    try
    {
      // The handler reports failure by throwing ConstraintViolationException; a normal return
      // means the value passed, so null is returned.
      _handler.validate(target, value, _annotation);
      return null;
    }
    catch(ConstraintViolationException err)
    {
      return new ConstraintViolation(target, _element.getName(), _element.getElement(), value, _annotation, err);
    }
  }
}
