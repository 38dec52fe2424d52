package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Enforces the specified numeric value is in range.
 */
@Constraint(RangeHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Range
{
  /**
   * @return The minimum constraint to validate.
   */
  double min() default -Double.MAX_VALUE;

  /**
   * @return The maximum constraint to validate.
   */
  double max() default Double.MAX_VALUE;

  /**
   * @return A message key explaining why the min/max constraint was violated.
   */
  String message();

  /**
   * @return The bundle name identifying where the message key can be located.
   */
  String bundle() default "";
}
