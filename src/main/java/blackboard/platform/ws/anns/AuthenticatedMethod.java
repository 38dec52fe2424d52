package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to mark the methods that are RUNTIME accessible.
 */
@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AuthenticatedMethod
{
    /**
     * Method {@code entitlements} returns all entitlements' UIDs that pass for the authenticated user
     *
     * @return The UIDs that should be queried for entitlement. If more than one are specified
     *         any one UID that matches the caller will allow access to the target.
     */
    public String[] entitlements();

    /**
     * Use this entitlement to allow access to anyone who have the given entitlement on
     * the course or department target (if any)
     */
    public boolean checkEntitlement() default false;
}
