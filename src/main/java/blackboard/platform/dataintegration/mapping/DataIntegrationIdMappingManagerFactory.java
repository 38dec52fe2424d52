/*
 * Gives one shared id mapping manager, built once from DataIntegrationIdMappingManagerImpl through
 * TransactionInterfaceFactory.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.dataintegration.mapping.impl.DataIntegrationIdMappingManagerImpl;

public class DataIntegrationIdMappingManagerFactory
{
  private static final DataIntegrationIdMappingManager INSTANCE = TransactionInterfaceFactory
      .getInstance(DataIntegrationIdMappingManager.class, new DataIntegrationIdMappingManagerImpl());

  /**
   * Returns the instance built at class initialization.
   */
  public static DataIntegrationIdMappingManager getInstance()
  {
    return INSTANCE;
  }
}
