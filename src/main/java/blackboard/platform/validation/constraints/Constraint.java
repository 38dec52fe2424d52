package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that an annotation class is a validation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface Constraint
{
  // Handler class run for values carrying the annotation this meta-annotation marks; its type
  // parameter should match that annotation.
  Class<? extends ConstraintHandler<?>> value();
}
