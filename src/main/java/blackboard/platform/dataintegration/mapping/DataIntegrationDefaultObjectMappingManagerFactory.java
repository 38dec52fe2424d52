/*
 * Gives one shared default object mapping manager. It is built once, at class initialization, from
 * DataIntegrationDefaultObjectMappingManagerImpl through TransactionInterfaceFactory.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.mapping.impl.DataIntegrationDefaultObjectMappingManagerImpl;

@PublicAPI
public class DataIntegrationDefaultObjectMappingManagerFactory
{
  private static final DataIntegrationDefaultObjectMappingManager INSTANCE = TransactionInterfaceFactory
      .getInstance(DataIntegrationDefaultObjectMappingManager.class, new DataIntegrationDefaultObjectMappingManagerImpl());

  /**
   * Every call returns that same instance; no new manager is created.
   */
  public static DataIntegrationDefaultObjectMappingManager getInstance()
  {
    return INSTANCE;
  }
}
