/*
 * Fills a DBCP BasicDataSource for Oracle from the store descriptor: it sets the driver class,
 * user and password, then builds a JDBC URL. The shape of that URL depends on the configured
 * Oracle client driver type.
 */
package blackboard.db.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.config.ConfigurationServiceFactory;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Use the DBCP library to manage connections.
 */
public class OracleDBCPConnectionPoolImpl extends DBCPConnectionPoolImpl
{
  private static final String THIN_DRIVER = "thin";
  private static final int DEFAULT_PORT = 1521;

  /**
   * Create the connection pool.
   */
  public OracleDBCPConnectionPoolImpl(DataStoreDescriptor config,
    ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  /**
   * Initialize the DBCP connection manager for Oracle.
   *
   * @param dataSource
   *          The connection manager to initialize.
   */
  @Override
  protected void initDataSource(BasicDataSource dataSource)
  {
    dataSource.setDriverClassName(_config.getDriver());
    dataSource.setUsername(_config.getDbUser());
    dataSource.setPassword(_config.getDbPass());

    // The driver type comes from bbconfig.oracle.client.drivertype and falls back to "thin" when
    // that property is not set.
    String driverType = ConfigurationServiceFactory.getInstance()
      .getBbProperty("bbconfig.oracle.client.drivertype", THIN_DRIVER);

    StringBuilder url = new StringBuilder("jdbc:oracle:");
    url.append(driverType);
    url.append(":@");

    // Thin gets host, port and name; for example, host dbhost, port -1 and name orcl give
    // jdbc:oracle:thin:@dbhost:1521:orcl.
    if (driverType.equalsIgnoreCase(THIN_DRIVER))
    {
      url.append(_config.getDbHost());
      url.append(':');
      // A port of -1 means no port was set, so the Oracle default 1521 is used.
      url.append((_config.getDbPort() == -1) ? DEFAULT_PORT : _config
          .getDbPort());
      url.append(':');
      url.append(_config.getDbName());
    }
    else
    {
      // Any other type gets only the name; for example, type oci and name orcl give
      // jdbc:oracle:oci:@orcl.
      url.append(_config.getDbName());
    }

    dataSource.setUrl(url.toString());
  }
}
