/*
 * Logs a diagnostic line each time a web context starts, giving its context path and the
 * milliseconds since the previous start or shutdown event, measured from one static timestamp.
 */
package blackboard.platform.servlet;

import blackboard.platform.service.ServiceManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DiagnosticContextListener implements ServletContextListener
{
  /**
   * Set when the class loads, so the first start measures from loading; loaded at 1000 and started
   * at 1250 logs 250.
   */
  private static long _lastEvent = System.currentTimeMillis();

  public void contextInitialized(ServletContextEvent event)
  {
    long now = System.currentTimeMillis();
    long duration = now - _lastEvent;
    _lastEvent = now;
    // this event is triggered for each webapp under this domain
    String contextPath = event.getServletContext().getContextPath();
    ServiceManager.Factory.getInstance().logDiagnosticEvent(
        "DiagnosticContextListener: webapp '%s' initialized (%d)", contextPath, duration);
  }

  public void contextDestroyed(ServletContextEvent event)
  {
    // Only resets the timestamp, so the next start measures from this shutdown.
    _lastEvent = System.currentTimeMillis();
  }
}
