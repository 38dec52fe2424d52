package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose web service methods are pinned; methods and releaseDates are parallel
 * arrays, so both must keep the same length and order.
 */
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface FinalWebServiceMethodsDoNotChange
{
    /**
     * names of all web service methods in the API after the given release date
     */
    public String[] methods();
    /**
     * Release date of the API that the given methods have never changed since.
     * Features that are released after the given date for specific methods
     * will break the consistency of the stable given methods.
     */
    public String[] releaseDates();
}
