package blackboard.persist.impl.mapping;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used on enums to designate that specific string values
 * should cause the enum to be mapped to a specific entity type.
 *   
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumValueMapping
{
  /**
   * The string values to match; empty by default.
   * 
   * @return
   */
  public String [] values() default {};
}
