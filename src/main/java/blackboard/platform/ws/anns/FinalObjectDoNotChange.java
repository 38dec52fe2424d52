package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose field layout is pinned; fields and fieldTypes are parallel arrays matched by
 * position.
 */
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface FinalObjectDoNotChange
{
    /**
     * names of the attribute fields of the class object
     */
    public String[] fields();
    /**
     * names of the attribute types of the class of the given field
     */
    public String[] fieldTypes();
}
