/*
 * Lazily creates one DataIntegrationLogManagerImpl wrapped by TransactionInterfaceFactory, then
 * returns that same instance on later calls.
 */
package blackboard.platform.dataintegration;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.dataintegration.impl.DataIntegrationLogManagerImpl;

public class DataIntegrationLogManagerFactory {
	private static DataIntegrationLogManager _manager;

	/**
	 * synchronized keeps two first callers from each building a wrapper and overwriting the field.
	 */
	public static synchronized DataIntegrationLogManager getInstance() {
		if (_manager == null) {
			_manager = TransactionInterfaceFactory.getInstance(
					DataIntegrationLogManager.class,
					new DataIntegrationLogManagerImpl());
		}

		return _manager;
	}
}
