package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data is considered valid where it is
 *
 * * null
 * * a non-empty collection or map
 * * a string with content after trimming
 */
@Constraint(NotEmptyHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NotEmpty
{
  /**
   * @return A message key explaining why the non-empty constraint was violated.
   */
  String message();

  /**
   * @return The bundle name identifying where the message key can be located.
   */
  String bundle() default "";
}
