/*
 * Returns a DiscoveryManager obtained from TransactionInterfaceFactory, passing a freshly
 * constructed DiscoveryManagerImpl on every call.
 */
package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DiscoveryManagerImpl;

public class DiscoveryManagerFactory
{
    public static DiscoveryManager getInstance()
    {
        return (DiscoveryManager) TransactionInterfaceFactory.getInstance(DiscoveryManager.class, new DiscoveryManagerImpl());
    }
}
