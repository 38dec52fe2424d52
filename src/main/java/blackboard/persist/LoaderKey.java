package blackboard.persist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation giving a type its loader key.
 */
@Inherited
@Target(value=ElementType.TYPE)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface LoaderKey
  {
  /**
   * The key used to identify the annotated type.
   *
   * @return String key identifying the type.
   */
  public String value();
  }
