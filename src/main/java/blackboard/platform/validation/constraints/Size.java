package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validates the quantity of items in the object supplied. The following classes are supported:
 *
 * <li>Map</li>
 * <li>Collection</li>
 */
@Constraint(SizeHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Size
{
  /**
   * @return The minimum constraint to validate.
   */
  int min() default Integer.MIN_VALUE;

  /**
   * @return The maximum constraint to validate.
   */
  int max() default Integer.MAX_VALUE;

  /**
   * @return A message key explaining why the min or max is invalid.
   */
  String message();

  /**
   * @return The bundle name identifying where the message key can be located.
   */
  String bundle() default "";
}
