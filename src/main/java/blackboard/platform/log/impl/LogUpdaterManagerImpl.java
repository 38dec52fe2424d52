/*
 * Hands each event to the listeners of EXTENSION_POINT in the order the registry returns them. It
 * stops after the first listener that reports it consumed the event.
 */
package blackboard.platform.log.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogUpdaterManager;
import blackboard.platform.log.event.LogEvent;
import blackboard.platform.log.event.LogEventListener;

import java.util.Collection;

/**
 * Passes log events to the listeners registered on the log event listener extension point.
 */
public class LogUpdaterManagerImpl implements LogUpdaterManager
{
  public static final String EXTENSION_POINT = "blackboard.platform.logEventListener";

  @Override
  public void fireLogEvent(LogEvent event)
  {
    // The listeners are fetched for every event rather than held in a field.
    Collection<LogEventListener> listeners = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
    for (LogEventListener listener : listeners)
    {
      if (listener.onLogEvent(event))
      {
        break;
      }
    }
  }
}
