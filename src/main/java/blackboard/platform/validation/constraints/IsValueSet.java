package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The SettableValue that the method returns must be set, to a value other than null.
 */
@Constraint(IsValueSetHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface IsValueSet
{
  String message();

  String bundle() default "";
}
