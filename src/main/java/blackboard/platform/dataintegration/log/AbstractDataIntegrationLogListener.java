/*
 * Gives both listener onMessage overloads empty bodies, so an extension subclass overrides only
 * the form it needs.
 */
package blackboard.platform.dataintegration.log;

import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.LogLevel;

import java.util.Calendar;

/**
 * Convenience class which allows for partial implementation of
 * {@link DataIntegrationLogListener}
 * 
 */
@PublicAPI
public abstract class AbstractDataIntegrationLogListener implements
                DataIntegrationLogListener
{

  @Override
  public void onMessage(Calendar date, Id dataIntegrationId, LogLevel level,
                  String message)
  {
    
  }

  /**
   * The log listener helper invokes this five-argument form, passing the data set uid.
   */
  @Override
  public void onMessage(Calendar date, Id dataIntegrationId, LogLevel level,
                        String message, String dataSetUid)
  {

  }
}
