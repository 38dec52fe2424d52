package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to one or more database columns for persistence.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column
{
  /**
   * The database column
   */
  String [] value();
  
  /**
   * (optional) Name used for the mapping. If empty, the field name without its prefix is used.
   * 
   * @return String
   */
  String def() default "";
  
  /**
   * True if this entry is a clob entry
   * 
   * @return boolean
   */
  boolean lob() default false;

  /**
   * True if this entry is a multi-byte entry.
   * 
   * @return boolean
   */
  boolean multiByte() default false;

}
