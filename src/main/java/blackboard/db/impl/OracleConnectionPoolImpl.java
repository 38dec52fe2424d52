/*
 * Builds an Oracle driver data source with implicit connection caching, for the
 * `AbstractOracleConnectionPool` base class to hold. Host, credentials, port and pool limits come
 * from the descriptor and base-class settings. The configured driver type decides whether the
 * database name, a TNS alias URL or a service name identifies the database. A cache is created in
 * the driver's cache manager only when that manager has none yet. `close` closes whatever data
 * source the base class holds.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

public class OracleConnectionPoolImpl
    extends AbstractOracleConnectionPool
{
  private static final String MIN_LIMIT_PROP = "MinLimit";

  private static final String MAX_LIMIT_PROP = "MaxLimit";

  private static final String MAX_STATEMENTS_PROP = "MaxStatementsLimit";

  public OracleConnectionPoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  @Override
  protected DataSource initDataSource()
      throws InitializationException
  {
    try
    {
      OracleDataSource ds = new OracleDataSource();

      ds.setServerName(_config.getDbHost());

      // Set the driverType from config file
      ConfigurationService conf = ConfigurationServiceFactory.getInstance();
      // Falls back to "thin" when the property is absent.
      String driverType = conf.getBbProperty("bbconfig.oracle.client.drivertype", "thin");
      ds.setDriverType(driverType);
      if ("thin".equals(driverType))
      {
        // With the thin driver the database name is used directly, and TNS settings are not
        // consulted.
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
          ds.setServiceName(_config.getDbName());
        }
      }
      // -1 means no port is configured, so 1521 is used.
      ds.setPortNumber(_config.getDbPort() == -1 ? 1521 : _config.getDbPort());

      ds.setUser(_config.getDbUser());
      ds.setPassword(_config.getDbPass());

      ds.setLoginTimeout(getLoginTimeout());

      // Enable connection caching
      ds.setConnectionCachingEnabled(true);
      ds.setImplicitCachingEnabled(true);

      // Get the connection cache manager
      OracleConnectionCacheManager connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();

      // Create the connection pool properties
      Properties cacheProps = new Properties();
      cacheProps.setProperty(MIN_LIMIT_PROP, String.valueOf(getMinPoolSize()));
      cacheProps.setProperty(MAX_LIMIT_PROP, String.valueOf(getMaxPoolSize()));
      // The statement cache size comes from the driver properties as a string, defaulting to "0".
      cacheProps.setProperty(MAX_STATEMENTS_PROP, getDriverProperty("statement-cache-size", "0"));
      ds.setConnectionCacheProperties(cacheProps);

      // Create the connection pool if necessary
      String[] cacheList = connMgr.getCacheNameList();
      // The check is whether any cache exists at all, not one for this data source, so a later
      // instance finding an existing cache creates none of its own.
      if ((cacheList == null) || (cacheList.length == 0))
      {
        connMgr.createCache(ds, cacheProps);
      }

      return ds;
    }
    catch (SQLException e)
    {
      throw new InitializationException(e);
    }
  }

  @Override
  public void close()
  {
    // The cast assumes the base class holds the `OracleDataSource` returned by `initDataSource`.
    OracleDataSource ds = (OracleDataSource) getDataSource();
    if (ds != null)
    {
      try
      {
        ds.close();
      }
      catch (SQLException e)
      {
        // Close failures are logged and not rethrown.
        LogServiceFactory.getInstance().logError(e.getMessage(), e);
      }
    }
  }
}
