/*
 * Debug listener that prints every message and error it receives to standard output. It also acts
 * as an event filter, delegating accepts to a SimpleLogMonitorEventFilter that the constructor
 * sets up with a lowercase-letters regex, INFORMATION verbosity and a generated user id.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogService;
import blackboard.platform.monitor.MonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Temporary implementation of a listener that just writes out events for debugging purposes.
 *
 */
public class DummyLogMonitorListener implements LogMonitorListener, MonitorEventFilter<LogMonitorEvent>
{

  private final SimpleLogMonitorEventFilter _filter;

  public DummyLogMonitorListener()
  {
    System.out.println("[DEV] Creating dummy log listener");
    _filter = new SimpleLogMonitorEventFilter();
    _filter.setRegex("[a-z]*");
    _filter.setVerbosity(LogService.Verbosity.INFORMATION);
    try
    {
      // Id.generateId can throw PersistenceException; it is caught and printed, and the filter
      // then keeps no user id.
      _filter.setUserId(Id.generateId(User.DATA_TYPE,1));
    }
    catch(PersistenceException e)
    {
      e.printStackTrace();
    }
  }


  public void errorLogged(LogMonitorEvent event)
  {
    System.out.println("[DEV] Error was logged: "+event.getMessage());
    StringWriter writer = new StringWriter();
    // The trace is rendered into a string so it can be printed with the same prefix as the
    // message.
    event.getThrowable().printStackTrace(new PrintWriter(writer));
    System.out.println("[DEV] Stacktrace: "+writer.toString());
  }

  public void messageLogged(LogMonitorEvent event)
  {
    System.out.println("[DEV] Message was logged: "+event.getMessage());
  }

  public boolean accepts(LogMonitorEvent e)
  {
    // Acceptance is decided entirely by the configured filter.
    return _filter.accepts(e);
  }
}
