/*
 * Supplies InternalDiscoveryManager instances by wrapping a DiscoveryManagerImpl through
 * TransactionInterfaceFactory.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DiscoveryManagerImpl;

public class InternalDiscoveryManagerFactory
{
  public static InternalDiscoveryManager getInstance()
  {
    // Each call builds a new DiscoveryManagerImpl.
    return TransactionInterfaceFactory.getInstance(InternalDiscoveryManager.class, new DiscoveryManagerImpl());
  }
}
