/*
 * Management provider for this integration that adds nothing to the inherited provider behaviour
 * beyond the required start-up hook, which performs no work at all.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.ManagementProvider;

public class CE4ManagementProvider extends IntegrationProviderImpl implements
		ManagementProvider {

	public CE4ManagementProvider() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.integration.provider.ManagementProvider#startUp()
	 */
	public void startUp() {
		// do nothing
	}

}
