/*
 * Looks up the database connection monitors held by the inherited monitor service, using the
 * database name each monitor reports. Both methods walk the registered list in registration order.
 */
package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorService;
import blackboard.platform.monitor.impl.AbstractMonitorService;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the monitors of the database connection pools.
 *
 */
public class ConnectionMonitorServiceImpl extends AbstractMonitorService<ConnectionMonitor> implements ConnectionMonitorService
{

  public List<String> getDatabaseNames()
  {
    List<String> names = new LinkedList<String>();
    // Walks a copy of the registrations, so monitors registered or removed during the loop do not
    // affect it. Two monitors reporting the same name both add that name.
    for (ConnectionMonitor monitor : getRegisteredMonitors())
    {
      names.add(monitor.getDatabaseName());
    }
    return names;
  }

  public ConnectionMonitor getMonitor(String databaseName)
      throws IllegalArgumentException
  {
    for (ConnectionMonitor monitor : getRegisteredMonitors())
    {
      // The first match in registration order wins. A null databaseName matches nothing and ends
      // in the exception below.
      if (monitor.getDatabaseName().equals(databaseName))
      {
        return monitor;
      }
    }
    // An unknown name is an unchecked error here, not a null result, so callers need no null check
    // but must catch this for optional databases.
    throw new IllegalArgumentException("No connection monitor defined for \"" + databaseName + "\" database!");
  }
}
