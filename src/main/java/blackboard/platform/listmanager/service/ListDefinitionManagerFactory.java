package blackboard.platform.listmanager.service;

import blackboard.platform.listmanager.service.impl.ListDefinitionManagerImpl;

/**
 * Factory for ListDefinitionManager.
 */
public class ListDefinitionManagerFactory
{
  /**
   * Get an instance of the ListDefinitionManager
   *
   * @return Implementation of the ListDefinitionManager
   */
  public static ListDefinitionManager getInstance()
  {
    // Returns a new instance on every call; no shared instance is kept.
    return new ListDefinitionManagerImpl();
  }
}
