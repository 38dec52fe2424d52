package blackboard.platform.dataintegration.log;

import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.LogLevel;

import java.util.Calendar;

/**
 * interface for the DataIntegrationLogListener extension point which is
 * invoked when a message is added to the DataIntegrationLogger. It is
 * important that implementers of this extension be aware that this extension
 * point is invoked part-way into the log message lifecycle, before the
 * message is queued for writing by the log sink.
 * 
 */
@PublicAPI
public interface DataIntegrationLogListener
{
  /**
   * The id under which the listener helper looks up implementations in the extension registry.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationLogListener";
      
  public void onMessage(Calendar date, Id dataIntegrationId, LogLevel level,
                        String message);

  /**
   * This five-argument form is the one the listener helper calls for each message written to the
   * data integration log sink.
   */
  public void onMessage(Calendar date, Id dataIntegrationId, LogLevel level,
                        String message, String dataSetUid);
  
}
