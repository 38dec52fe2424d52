/*
 * Picks a response manager for a subsystem by asking each manager registered under the deployment
 * response manager extension point whether it handles that subsystem.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.ResponseException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class ResponseManagerFactory {

	private static final String EXTENSION_POINT = "blackboard.platform.deploymentResponseManager";

	/**
	 * Get the ResponseManager that handles the given subsystem
	 * 
	 * @return Extension
	 */
	@SuppressWarnings("unchecked")
	public static ResponseManager getInstance(String subSystem) {
		Collection<ResponseManager> rms = ExtensionRegistryFactory.getInstance().<ResponseManager>getExtensions(EXTENSION_POINT);
		for (ResponseManager rm : rms ) {
			// The first manager in the registry's iteration order whose canHandle returns true is
			// returned, even if later ones also match.
			if (rm.canHandle(subSystem)) {
				return rm;
			}
		}
		
		// ResponseException is unchecked, since the method declares no throws clause.
		throw new ResponseException("Could not find appropriate response manager for subsystem: " + subSystem);
	}
}
