/*
 * Holds one attribute mapping manager for the class. It is built once, at class initialization, by
 * passing the interface and a new DataIntegrationAttributeMappingManagerImpl to
 * TransactionInterfaceFactory.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.dataintegration.mapping.impl.DataIntegrationAttributeMappingManagerImpl;

public class DataIntegrationAttributeMappingFactory {

  private static final DataIntegrationAttributeMappingManager INSTANCE = TransactionInterfaceFactory.getInstance(
      DataIntegrationAttributeMappingManager.class, new DataIntegrationAttributeMappingManagerImpl());
  
  /**
   * Returns the instance built at class initialization; nothing is created per call.
   */
  public static DataIntegrationAttributeMappingManager getInstance() {
    return INSTANCE;
  }
  
}
