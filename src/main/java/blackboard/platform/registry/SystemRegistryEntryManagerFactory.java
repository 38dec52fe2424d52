/*
 * Hands out the manager through TransactionInterfaceFactory over the interface, where
 * saveSystemRegistryEntries is marked @Transaction. Each call builds a new
 * SystemRegistryEntryManagerImpl.
 */
package blackboard.platform.registry;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.registry.impl.SystemRegistryEntryManagerImpl;

/**
 * Hands out the system registry entry manager.
 */
public class SystemRegistryEntryManagerFactory
{
  public static SystemRegistryEntryManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(SystemRegistryEntryManager.class,
                                                   new SystemRegistryEntryManagerImpl());
  }
}
