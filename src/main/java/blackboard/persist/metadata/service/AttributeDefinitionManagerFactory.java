package blackboard.persist.metadata.service;

import blackboard.platform.BbServiceManager;

/**
 * Hands out the registered attribute definition manager service.
 */
public class AttributeDefinitionManagerFactory
{
  public static AttributeDefinitionManager getInstance()
  {
    return (AttributeDefinitionManager) BbServiceManager.safeLookupService(AttributeDefinitionManager.class);
  }
}
