package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validates the length of the supplied object. The following classes are supported:
 *
 * <li>FormattedText</li>
 * <li>BbFile</li>
 * <li>String</li>
 *
 * No constraint occurs where a min/max has not been set.
 */
@Constraint(LengthHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Length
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
   * @return A message key explaining why the min/max constraint was violated.
   */
  String message();

  /**
   * @return The bundle name identifying where the message key can be located.
   */
  String bundle() default "";
}
