package blackboard.platform.integration.provider;

/**
 * Represents a routine that is performed when the given integration for which the information is associated is created or modified.
 * An example would be a routine that populates data in the integration store.
 * 
 */
public interface ManagementProvider
extends blackboard.platform.integration.provider.IntegrationProvider
{

	/**
	 * The extension point for this provider.
	 */
	public static final String EXTENSION_POINT = "blackboard.integration.managementProvider";
	
	/**
	 *  Start-up the management provider.
	 */
	public void startUp();

}
