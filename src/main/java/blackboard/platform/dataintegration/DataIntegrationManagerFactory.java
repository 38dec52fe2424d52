/*
 * Lazily builds a single shared DataIntegrationManager, made by TransactionInterfaceFactory around
 * a DataIntegrationManagerImpl.
 */
package blackboard.platform.dataintegration;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.dataintegration.impl.DataIntegrationManagerImpl;

public class DataIntegrationManagerFactory {
	private static DataIntegrationManager _manager;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized DataIntegrationManager getInstance() {
		if (_manager == null) {
			_manager = TransactionInterfaceFactory.getInstance(
					DataIntegrationManager.class,
					new DataIntegrationManagerImpl());
		}

		return _manager;
	}
}
