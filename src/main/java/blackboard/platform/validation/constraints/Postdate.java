package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data is considered valid where the date is after the current time.
 */
@Constraint(PostdateHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Postdate
{
  /**
   * @return A message key explaining why the postdate constraint was violated.
   */
  String message();

  /**
   * @return The bundle name identifying where the message key can be located.
   */
  String bundle() default "";
}
