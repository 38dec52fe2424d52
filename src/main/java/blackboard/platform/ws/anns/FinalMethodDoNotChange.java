package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose signature is pinned; the parameter and return type names and the starting
 * release are stored as plain strings.
 */
@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface FinalMethodDoNotChange
{
    /**
     * names of the attribute types parameters of the method
     */
    public String[] parameterTypes();

    /**
     * name of the return type
     */
    public String returnType();

    /**
     * release since which the method has not changed
     */
    public String since();
}
