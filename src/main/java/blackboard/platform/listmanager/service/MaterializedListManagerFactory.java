/*
 * Creates a new MaterializedListManagerImpl on every call; no instance is cached or shared.
 */
package blackboard.platform.listmanager.service;

import blackboard.platform.listmanager.service.impl.MaterializedListManagerImpl;

public class MaterializedListManagerFactory
{
  static public MaterializedListManager getInstance()
  {
    return new MaterializedListManagerImpl();
  }
}
