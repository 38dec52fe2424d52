package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a mapped field that refers to another class, optionally by name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RefersTo {
   /**
    * Required, with no default. MappingEntryFactory copies it together with name into the entry.
    */
   Class<?> value();
   String name() default "";
   
}
