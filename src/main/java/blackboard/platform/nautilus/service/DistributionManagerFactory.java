/*
 * Returns a DistributionManager obtained from TransactionInterfaceFactory, passing a freshly
 * constructed DistributionManagerImpl on every call.
 */
package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DistributionManagerImpl;

public class DistributionManagerFactory
{
    public static DistributionManager getInstance()
    {
        return (DistributionManager) TransactionInterfaceFactory.getInstance(DistributionManager.class, new DistributionManagerImpl());
    }
}
