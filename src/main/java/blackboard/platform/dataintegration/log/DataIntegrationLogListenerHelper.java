package blackboard.platform.dataintegration.log;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.Collection;

/**
 * Helper class which invokes the DataIntegrationLogListener extension point.
 * 
 */
public class DataIntegrationLogListenerHelper
{

  /**
   * The standard Factory.
   */
  public static final IFactory<DataIntegrationLogListenerHelper> Factory = SingletonFactory
      .getFactory(DataIntegrationLogListenerHelper.class);

  /**
   * Instantiates a new instance of the DataIntegrationLogListenerHelper
   */
  public DataIntegrationLogListenerHelper()
  {
    // noop
  }

  /**
   * Invokes all implementations of the DataIntegrationLogListener extension
   * point.
   */
  public void onMessage(Calendar date, Id dataIntegrationId, LogLevel level,
                        String message, String dataSetUid)
  {
    // Listeners are looked up again on every message.
    Collection<DataIntegrationLogListener> listeners = ExtensionRegistryFactory
        .getInstance().getExtensions(
                        DataIntegrationLogListener.EXTENSION_POINT);

    for (DataIntegrationLogListener listener : listeners)
    {
      // Each listener is isolated: an exception is logged and the remaining listeners still run,
      // and the log sink carries on.
      try
      {
        listener.onMessage(date, dataIntegrationId, level, message, dataSetUid);
      }
      catch (Exception e)
      {
        // this is a safety net against any listener implementations
        // taking down the log sink
        LogServiceFactory.getInstance().logError(
                        "Error invoking data integration log listener", e);
      }
    }
  }

}
