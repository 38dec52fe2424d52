package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.lang.annotation.Annotation;

/**
 * Base constraint handler class.
 *
 * @param <A> The type of annotation that this handler is able to validate.
 */
public interface ConstraintHandler<A extends Annotation>
{
  /**
   * Tests a value against the constraint configuration. An exception will be thrown
   * where the value is not validated.
   * @param target The target business object.
   * @param value The value being validated.
   * @param constraint The instance of the constraint validation initialized by the annotation.
   * @throws ConstraintViolationException If the validation was not passed.
   * @throws ClassCastException If the annotation is not of the correct type.
   */
  public void validate(Object target, Object value, A constraint) throws ConstraintViolationException, ClassCastException;
}
