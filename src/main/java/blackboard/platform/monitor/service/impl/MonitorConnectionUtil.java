package blackboard.platform.monitor.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;

/**
 * Gets and gives back the connections on which the monitoring data is read.
 *
 */
public class MonitorConnectionUtil
{
  public static Connection getConnection() throws ConnectionNotAvailableException
  {
    return BbDatabase.getDefaultInstance().getConnectionManager().getConnection();
  }

  public static void releaseConnection(Connection conn)
  {
    if (conn != null)
    {
      BbDatabase.getDefaultInstance().getConnectionManager().releaseConnection(conn);
    }
  }
}
