/*
 * Hands out ProxyToolManager instances that TransactionInterfaceFactory builds around a
 * ProxyToolManagerImpl.
 */
package blackboard.platform.proxytool;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.proxytool.impl.ProxyToolManagerImpl;

/**
 * Provides access to a transactional ProxyTool Manager
 */
public class ProxyToolManagerFactory
{

  public static final ProxyToolManager getInstance()
  {
    // Each call constructs a new ProxyToolManagerImpl before passing it to the factory.
    return TransactionInterfaceFactory.getInstance(ProxyToolManager.class,
        new ProxyToolManagerImpl());
  }
}
