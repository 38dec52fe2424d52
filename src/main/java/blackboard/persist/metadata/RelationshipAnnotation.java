package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for defining a relationship between entities.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RelationshipAnnotation {
  /**
   * Tells if the relationship is currently derived by file relationships.
   * @return True if the relationship is derived by file relationships.
   */
  boolean isFileRelationship() default true;  
  
  /**
   * True if this relationship is defined on an entity that has a string id field.
   * 
   * @return True if is having string id, false otherwise.
   */
  boolean isXmlId() default false;
}
