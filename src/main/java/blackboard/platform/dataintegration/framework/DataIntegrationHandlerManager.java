package blackboard.platform.dataintegration.framework;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.List;

/**
 * The data integration handlers installed by plug-ins, with their custom links.
 */
public interface DataIntegrationHandlerManager
{
  /**
   * @return the handler of that integration type, or null if none is installed
   */
  DataIntegrationHandler loadByTypeHandle( String typeHandle );

  @Transaction
  void saveHandlerAndCustomLinks( DataIntegrationHandler handler, List<DataIntegrationHandlerLink> customLinks );

  @Transaction
  void deleteHandlersByPluginId( Id pluginId );
}
