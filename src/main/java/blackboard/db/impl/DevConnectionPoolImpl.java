package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Development pool that caches at most one connection and opens a new one whenever no cached
 * connection is held.
 */
public class DevConnectionPoolImpl
  extends AbstractConnectionPool
{
  private DataStoreDescriptor _config;
  private Connection _con;
  private Properties _driverProps;

  public DevConnectionPoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  @Override
  public void init(DataStoreDescriptor config, ConnectionManager.Priority priority)
      throws InitializationException
  {
    _config = config;
    // User and password go into the driver property set that every new connection is opened with.
    _driverProps = config.getDriverProps();
    _driverProps.setProperty("user", _config.getDbUser());
    _driverProps.setProperty("password", _config.getDbPass());
    try
    {
      // Opening a connection here makes a bad URL or bad credentials fail at startup as an
      // InitializationException.
      _con = getConnection();
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
    finally
    {
      releaseConnection(_con);
    }
  }

  @Override
  public void close()
  {
  }

  /**
   * A cached connection is handed out once and then cleared, so the next caller gets a newly
   * opened one.
   */
  @Override
  public synchronized Connection getConnection() throws ConnectionNotAvailableException
  {
    Connection ret;
    if (_con != null)
    {
      // if the _con isn't null, just return it
      ret = _con;
      _con = null;
    }
    else
    {
      // _con is null, so manufacture a new one
      try
      {
        LogServiceFactory.getInstance().logDebug(
                "DevConnectionPoolImpl: instantiating new connection for url " +
                        _config.getJdbcUrl());
        ret = DriverManager.getConnection(_config.getJdbcUrl(), _driverProps);
        // Only newly opened connections are counted; handing out the cached one leaves the count
        // unchanged.
        incrementConnectionCount();
      }
      catch (SQLException e)
      {
        throw new ConnectionNotAvailableException(e.toString(), e);
      }
    }

    return ret;
  }

  @Override
  public void releaseConnection(Connection con)
  {
    // The safety net's wrapper is not kept: its pool wraps the connection again on every borrow.
    Connection unwrapped = con instanceof SafetyNetConnection ? ((SafetyNetConnection) con).getDelegate() : con;
    if (_con != null)
    {
      try
      {
        con.close();
        decrementConnectionCount();
        // Only the cached connection itself, which init releases, is dropped from the cache; a
        // connection released while the cache is empty stays cached for the next caller.
        if (unwrapped == _con)
        {
          _con = null;
        }
      }
      catch (SQLException ignored)
      {
        ignored.printStackTrace();
      }
    }
    else
    {
      _con = unwrapped;
    }
  }
}
