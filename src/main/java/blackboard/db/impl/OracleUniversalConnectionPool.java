/*
 * Configures an Oracle Universal Connection Pool data source for the base class and names the pool
 * with a fresh UUID, so that `close` can destroy exactly this pool through the pool manager.
 * Driver type, TNS name and descriptor values choose between database name, URL and service name
 * in the same way for each setting. `getConnection` runs the base class's `getConnection` as a
 * privileged action, with the thread's context class loader set to this class's loader and
 * restored afterwards. It also unwraps `ConnectionNotAvailableException` from the
 * privileged-action wrapper.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

public class OracleUniversalConnectionPool
    extends AbstractOracleConnectionPool
{
  /**
   * Unique per instance; `initDataSource` names the pool with it and `close` destroys the pool by
   * it.
   */
  private final String _poolId = UuidFactory.createUuid();

  public OracleUniversalConnectionPool(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  @Override
  protected PoolDataSource initDataSource()
      throws InitializationException
  {
    try
    {
      PoolDataSource ds = PoolDataSourceFactory.getPoolDataSource();
      ds.setConnectionPoolName(_poolId);
      // The factory class comes from the overridable `getDataSourceName`, which returns the
      // driver's `OracleDataSource` class name by default.
      ds.setConnectionFactoryClassName(getDataSourceName());
      ds.setServerName(_config.getDbHost());

      // Set the driverType from config file
      ConfigurationService conf = ConfigurationServiceFactory.getInstance();
      String driverType = conf.getBbProperty("bbconfig.oracle.client.drivertype", "thin");
      // The driver type travels as a connection factory property, defaulting to "thin" when
      // unconfigured.
      ds.setConnectionFactoryProperty("driverType", driverType);

      ds.setNetworkProtocol("tcp");

      if ("thin".equals(driverType))
      {
        ds.setDatabaseName(_config.getDbName());
      }
      else
      {
        // Check for TNS name here
        String tnsName = conf.getBbProperty("bbconfig.database.type.oracle.tns");
        if (StringUtil.notEmpty(tnsName))
        {
          // For example, driver type "oci" with TNS name "PROD" gives `jdbc:oracle:oci:@PROD`.
          String url = "jdbc:oracle:" + driverType + ":@" + tnsName;
          ds.setURL(url);
        }
        else
        {
          // Use the configured database name as the Oracle service name
          ds.setConnectionFactoryProperty("serviceName", _config.getDbName());
        }
      }

      // -1 means no port is configured, so 1521 is used.
      ds.setPortNumber(_config.getDbPort() == -1 ? 1521 : _config.getDbPort());

      ds.setUser(_config.getDbUser());
      ds.setPassword(_config.getDbPass());

      ds.setLoginTimeout(getLoginTimeout());

      ds.setInitialPoolSize(getInitialPoolSize());
      ds.setMinPoolSize(getMinPoolSize());
      ds.setMaxPoolSize(getMaxPoolSize());
      // The statement cache size is read as an int and defaults to 0 when the driver property is
      // absent.
      ds.setMaxStatements(getDriverProperty("statement-cache-size", 0));
      ds.setConnectionFactoryProperty("implicitCachingEnabled", "true");

      return ds;
    }
    catch (SQLException e)
    {
      throw new InitializationException(e);
    }
  }

  protected String getDataSourceName()
  {
    return OracleDataSource.class.getCanonicalName();
  }

  @Override
  public OracleConnection getConnection()
      throws ConnectionNotAvailableException
  {
    try
    {
      return AccessController.doPrivileged(new PrivilegedExceptionAction<OracleConnection>()
      {
        @Override
        public OracleConnection run() throws Exception
        {
          // The caller's loader is saved so that it can be put back whatever happens inside the
          // base call.
          ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

          try
          {
            // Any context-loader lookup made during the base call resolves against the loader that
            // loaded this class.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            return OracleUniversalConnectionPool.super.getConnection();
          }
          finally
          {
            // Runs on both return and exception, so the thread never keeps the swapped loader.
            Thread.currentThread().setContextClassLoader(contextClassLoader);
          }
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // Checked exceptions from `run` arrive wrapped in `PrivilegedActionException`. A
      // `ConnectionNotAvailableException` is rethrown unchanged, and anything else is wrapped
      // under the message "Error".
      if (e.getCause() instanceof ConnectionNotAvailableException)
      {
        throw (ConnectionNotAvailableException) e.getCause();
      }

      throw new ConnectionNotAvailableException("Error", e);
    }
  }

  @Override
  public void close()
  {
    try
    {
      UniversalConnectionPoolManager mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
      // Destroys only the pool registered under `_poolId`; a failure is logged at debug level and
      // not rethrown.
      mgr.destroyConnectionPool(_poolId);
    }
    catch (UniversalConnectionPoolException e)
    {
      LogServiceFactory.getInstance().logDebug("Couldn't stop pool", e);
    }
  }
}
