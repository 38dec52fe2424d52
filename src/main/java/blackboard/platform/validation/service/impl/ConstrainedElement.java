/*
 * Pairs a named reflective element with the ConstraintValidators built from its annotations;
 * subclasses decide how to read the element's value from a target object.
 */
package blackboard.platform.validation.service.impl;

import blackboard.platform.validation.constraints.Constraint;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.Collection;
import java.util.LinkedList;

public abstract class ConstrainedElement <T extends AnnotatedElement>
{
  private String _name;
  private T _element;
  private LinkedList<ConstraintValidator> _constraints = new LinkedList<ConstraintValidator>();

  public ConstrainedElement(String name, T element)
  {
    _name = name;
    _element = element;
    buildConstraints();
  }

  private void buildConstraints()
  {
    for(Annotation annotation : _element.getAnnotations())
    {
      // An annotation counts as a constraint only when its own type is meta-annotated with
      // Constraint; every other annotation is skipped.
      Constraint constraint = annotation.annotationType().getAnnotation(Constraint.class);
      if(constraint != null)
      {
        // Passing this lets each validator read the value and the name back through this element.
        _constraints.add(new ConstraintValidator(this, annotation, constraint));
      }
    }
  }

  public abstract Object getValue(Object target);

  public Collection<ConstraintValidator> getConstraints()
  {
    return _constraints;
  }

  public T getElement()
  {
    return _element;
  }

  public String getName()
  {
    return _name;
  }
}
