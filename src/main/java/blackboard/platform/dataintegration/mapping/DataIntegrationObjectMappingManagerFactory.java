/*
 * Holds one object mapping manager, built once at class initialization by passing the interface
 * and a new DataIntegrationObjectMappingManagerImpl to TransactionInterfaceFactory.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.mapping.impl.DataIntegrationObjectMappingManagerImpl;

/**
 * Provide a central location for getting at the DataIntegrationObjectMappingManager.
 */
@PublicAPI
public class DataIntegrationObjectMappingManagerFactory
{
  private static final DataIntegrationObjectMappingManager INSTANCE = TransactionInterfaceFactory
      .getInstance(DataIntegrationObjectMappingManager.class, new DataIntegrationObjectMappingManagerImpl());

  /**
   * Returns that same instance on every call.
   */
  public static DataIntegrationObjectMappingManager getInstance()
  {
    return INSTANCE;
  }

}
