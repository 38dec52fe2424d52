package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Annotation identifying a value retrieved from a reference and belonging to the DataType that
 * contains this value.
 * For example, adding a reference annotation on the getCourseId method means the result of executing
 * getCourseId().getId() belongs to the DataType this method belongs to.
 * </p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReferenceAttribute
  {
  /**
   * Corresponds to the attribute field in the ObjectReference annotation.
   * 
   * @return name of the attribute
   */
  String name();

  /**
   * Corresponds to the type field in the ObjectReference annotation.
   * 
   * @return type of the attribute
   */
  Class<?> type();

  /**
   * If this flag is true, the persistence manager will select this value
   * on general gets and queries. Otherwise, it will require a separate load for
   * this parameter.
   *
   * @return true if this value is selected on general gets and queries.
   */
  boolean include() default true;
  }
