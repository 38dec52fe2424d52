/*
 * Builds and runs a SQL Server connection pool through the driver's `PoolManager`. `init` fills a
 * `PDataSource` from the data store descriptor and the base class's pool settings, stores it in
 * `_ds`, then borrows and returns one connection to prove the settings work. `getConnection` asks
 * the manager for a connection keyed by `_ds`. When it gets a closed connection, or the driver
 * reports a closed pool, `refreshConnectionPool` closes the manager's pools and asks again. Each
 * successful get raises the base class's connection count, and each successful release lowers it.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import com.inet.pool.PoolManager;
import com.inet.tds.PDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

public class InetConnectionPoolImpl
    extends AbstractConnectionPool
{
  private static final String DEF_LANGUAGE = "us_english";

  private static final String DB_LANGUAGE = "language";

  private static final String DB = "database";

  private static final int DEFAULT_PORT = 1433;

  /**
   * Equals 7200, which the name reads as seconds. `init` only ever raises the manager's inactive
   * timeout to this value and never lowers a larger one.
   */
  private static final int TWO_HOURS = 60 * 60 * 2; // Put here to keep pool
                                                    // active for a long time.

  static final String CLOSED_MESSAGE = "closed";

  private ConnectionPoolDataSource _ds;

  /**
   * `close()` calls `closeAll` on this manager rather than closing only the pool behind `_ds`.
   */
  private PoolManager _poolMgr = PoolManager.getDefault();

  public static String LOW_PRIORITY_CONNECTION_NAME = "low_priority";

  public InetConnectionPoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  @Override
  public void init()
      throws InitializationException
  {
    try
    {
      _poolMgr = PoolManager.getDefault();

      if (_poolMgr.getInactiveTimeout() < TWO_HOURS) { _poolMgr.setInactiveTimeout(TWO_HOURS); }

      PDataSource pds = new PDataSource();
      pds.setServerName(_config.getDbHost());

      pds.setDatabaseName(_config.getDbName());
      pds.setUser(_config.getDbUser());
      pds.setPassword(_config.getDbPass());
      // The login timeout, the pool sizes and the language property all come from base-class
      // settings, with `us_english` as the language when no driver property is given.
      pds.setLoginTimeout(getLoginTimeout());

      pds.setDescription(_config.getAppVersion().toString());
      pds.setProperty(DB_LANGUAGE, getDriverProperty(DB_LANGUAGE, DEF_LANGUAGE));
      // Set low priority connection
      if (_priority == ConnectionManager.Priority.LOW)
      {
        LogServiceFactory.getInstance().logInfo("Using a low-priority connection");
        // Low-priority pools are told apart only by the application name set on the data source.
        pds.setAppname(LOW_PRIORITY_CONNECTION_NAME);
      }
      pds.setInitialPoolSize(getInitialPoolSize());
      pds.setMinPoolSize(getMinPoolSize());
      pds.setMaxPoolSize(getMaxPoolSize());

      pds.setProperty(DB, _config.getDbName());
      // The instance name is set only when it is non-null and non-empty; otherwise host and port
      // alone locate the server.
      if(_config.getDbInstance() != null && _config.getDbInstance().length()!= 0)
        pds.setInstanceName(_config.getDbInstance());

      int port = _config.getDbPort();
      // -1 means no port is configured, so the default 1433 is used.
      if (port == -1) port = DEFAULT_PORT;
      pds.setPortNumber(port);

      // This must be assigned before `getConnection`, which passes `_ds` to the manager.
      _ds = pds;
      // Borrowing and releasing one connection makes a bad host or bad credentials fail `init`
      // with `InitializationException` instead of failing at first use.
      Connection temp = getConnection();

      releaseConnection(temp);
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
  }

  @Override
  public Connection getConnection()
      throws ConnectionNotAvailableException
  {
    Connection con = null;
    try
    {
      con = _poolMgr.getConnection(_ds);
      // A connection the manager hands out already closed triggers a full pool rebuild instead of
      // being returned.
      if (con.isClosed())
      {
        con = refreshConnectionPool();
      }
      
      // The count rises only on a successful return; `releaseConnection` lowers it again.
      incrementConnectionCount();
      return con;
    }
    catch (java.sql.SQLException e)
    {
      // The message may be null. Any message containing "closed", such as "Connection closed",
      // rebuilds the pool; every other failure is wrapped in `ConnectionNotAvailableException`.
      String msg = e.getMessage();

      // A closed pool is rebuilt; any other failure is reported
      if (msg != null && msg.indexOf(CLOSED_MESSAGE) > -1)
      {
        con = refreshConnectionPool();
        incrementConnectionCount();
        return con;
      }
      throw new ConnectionNotAvailableException(e.toString(), e);
    }
  }

  public Connection refreshConnectionPool() throws ConnectionNotAvailableException
  {
    Connection con = null;
    // Locking on `_ds` serializes concurrent rebuilds. `init` must have set `_ds` first.
    synchronized(_ds)
    {
      // Closes the manager's pools so that the following request builds fresh connections from
      // `_ds`.
      this.close();
      try
      {
        con = _poolMgr.getConnection(_ds);
      }
      catch (Exception exc)
      {
        throw new ConnectionNotAvailableException(exc.getLocalizedMessage(), exc);
      }
    }
    return con;
  }

  @Override
  public void close()
  {
    try
    {
      if (_poolMgr != null)
      {
        // Failures are logged at info level and swallowed, so `close` never throws.
        _poolMgr.closeAll();
      }
    }
    catch (Exception ignored)
    {
      LogServiceFactory.getInstance().logInfo("Error on pool close.", ignored);
    }
  }

  @Override
  public void releaseConnection(Connection con)
  {
    try
    {
      // A null connection is ignored. The count drops only after `close` succeeds, so a failed
      // close leaves it unchanged.
      if (con != null)
      {
        con.close();
        decrementConnectionCount();
      }
    }
    catch (SQLException ignored)
    {
      LogServiceFactory.getInstance().logInfo("Error releasing connection.", ignored);
    }
  }
}
