package blackboard.persist.metadata.service;

import blackboard.platform.BbServiceManager;

/**
 * Hands out the registered entity type registry service.
 */
public class EntityTypeRegistryFactory
{
  public static EntityTypeRegistry getInstance()
  {
    return (EntityTypeRegistry) BbServiceManager.safeLookupService(EntityTypeRegistry.class);
  }
}
