/*
 * Returns the response manager for a subsystem, cast to InternalResponseManager so callers can
 * create, update and delete responses.
 */
package blackboard.platform.deployment.service;

/**
 * A factory for obtaining response managers.
 */
public class InternalResponseManagerFactory {

	public static final String CALIPER_SUBSYSTEM = "Caliper";
    
    public static InternalResponseManager getInstance(String subsystem) {
        return (InternalResponseManager) ResponseManagerFactory.getInstance(subsystem);
    }
}
