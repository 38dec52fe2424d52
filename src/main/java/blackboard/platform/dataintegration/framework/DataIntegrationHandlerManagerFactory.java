/*
 * Gives out a single shared DataIntegrationHandlerManager, built on the first call as a
 * TransactionInterfaceFactory wrapper over DataIntegrationHandlerManagerImpl.
 */
package blackboard.platform.dataintegration.framework;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.dataintegration.framework.impl.DataIntegrationHandlerManagerImpl;

public class DataIntegrationHandlerManagerFactory
{
  private static DataIntegrationHandlerManager _manager;

  /**
   * Synchronized, so two threads making the first call can't each build their own instance.
   */
  public static synchronized DataIntegrationHandlerManager getInstance()
  {
    if ( _manager == null )
    {
      _manager = TransactionInterfaceFactory.getInstance( DataIntegrationHandlerManager.class,
                                                          new DataIntegrationHandlerManagerImpl() );
    }
    return _manager;
  }
}
