/*
 * Hands out JDBC connections without pooling. Every getConnection opens a new connection through
 * DriverManager using only the configured JDBC URL, and releaseConnection closes it. Each of these
 * steps adjusts the inherited connection count. init stores the configuration and checks the URL
 * by opening and releasing one connection.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DirectWebLogicConnectionPoolImpl
    extends AbstractConnectionPool
{
  private DataStoreDescriptor _config;

  public DirectWebLogicConnectionPoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  /**
   * Must run before getConnection, which reads _config. A failure to connect here becomes an
   * InitializationException.
   */
  @Override
  public void init(DataStoreDescriptor config, ConnectionManager.Priority priority)
      throws InitializationException
  {
    _config = config;
    try
    {
      Connection conn = getConnection();
      releaseConnection(conn);
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
  }

  @Override
  public void close()
  {
  }

  @Override
  public Connection getConnection() throws ConnectionNotAvailableException
  {
    try
    {
      LogServiceFactory.getInstance().logDebug(
              "DirectWeblogicConnectionPoolImpl: instantiating new connection for url " +
                      _config.getJdbcUrl());
      Connection ret = DriverManager.getConnection(_config.getJdbcUrl());
      incrementConnectionCount();
      return ret;
    }
    catch (SQLException e)
    {
      throw new ConnectionNotAvailableException(e.toString(), e);
    }
  }

  @Override
  public void releaseConnection(Connection con)
  {
    // A null connection is skipped, so the count drops only for connections that were actually
    // closed.
    if (con != null)
    {
      try
      {
        con.close();
        decrementConnectionCount();
      }
      catch (SQLException ignored)
      {
        ignored.printStackTrace();
      }
    }
  }
}
