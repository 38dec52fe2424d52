package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database table that an annotated class is persisted to.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table
{
  /**
   * The database table
   */
  String value();

  /**
   * (optional) Alias of the table in queries built from the mapping.
   */
  String alias() default "";
}
