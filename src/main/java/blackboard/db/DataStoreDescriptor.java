package blackboard.db;

import blackboard.base.AppVersion;

import java.util.Properties;

/**
 * The settings of one database: where it is, how to connect and which pool class serves it. The
 * database configuration file holds one per key; virtual installations add their own.
 */
public class DataStoreDescriptor
{
  private String _key;
  private String _jdbcUrl;
  private String _driver;
  private String _dbUser;
  private String _dbPass;
  private String _dbHost;
  private int _dbPort = -1;
  private String _dbName;
  private String _dbInstance;
  private Properties _driverProps = new Properties();
  private String _poolClassName;
  private Properties _poolProps = new Properties();
  private AppVersion _appVersion;
  private boolean _isDefault = false;
  private boolean _isStatisticInstance = false;

  public String getKey()
  {
    return _key;
  }

  public void setKey(String key)
  {
    _key = key;
  }

  public String getJdbcUrl()
  {
    return _jdbcUrl;
  }

  public void setJdbcUrl(String jdbcUrl)
  {
    _jdbcUrl = jdbcUrl;
  }

  public String getDriver()
  {
    return _driver;
  }

  public void setDriver(String driver)
  {
    _driver = driver;
  }

  public String getDbUser()
  {
    return _dbUser;
  }

  public void setDbUser(String dbUser)
  {
    _dbUser = dbUser;
  }

  public String getDbPass()
  {
    return _dbPass;
  }

  public void setDbPass(String dbPass)
  {
    _dbPass = dbPass;
  }

  public String getDbHost()
  {
    return _dbHost;
  }

  public void setDbHost(String dbHost)
  {
    _dbHost = dbHost;
  }

  public int getDbPort()
  {
    return _dbPort;
  }

  public void setDbPort(int dbPort)
  {
    _dbPort = dbPort;
  }

  public String getDbName()
  {
    return _dbName;
  }

  public void setDbName(String dbName)
  {
    _dbName = dbName;
  }

  public String getDbInstance()
  {
    return _dbInstance;
  }

  public void setDbInstance(String dbInstance)
  {
    _dbInstance = dbInstance;
  }

  public Properties getDriverProps()
  {
    return _driverProps;
  }

  public void setDriverProps(Properties driverProps)
  {
    _driverProps = driverProps;
  }

  public String getPoolClassName()
  {
    return _poolClassName;
  }

  public void setPoolClassName(String poolClassName)
  {
    _poolClassName = poolClassName;
  }

  public Properties getPoolProps()
  {
    return _poolProps;
  }

  public void setPoolProps(Properties poolProps)
  {
    _poolProps = poolProps;
  }

  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  public void setAppVersion(AppVersion appVersion)
  {
    _appVersion = appVersion;
  }

  public boolean isDefault()
  {
    return _isDefault;
  }

  public void setIsDefault(boolean isDefault)
  {
    _isDefault = isDefault;
  }

  public boolean isStatisticInstance()
  {
    return _isStatisticInstance;
  }

  public void setIsStatisticInstance(boolean isStatisticInstance)
  {
    _isStatisticInstance = isStatisticInstance;
  }

  /**
   * A template, e.g. "pgsql-template", only lends its settings to the databases of virtual
   * installations; its pool is opened on first use.
   */
  public boolean isVirtualTemplate()
  {
    return _key != null && _key.endsWith("-template");
  }

  /**
   * True if the driver reads and writes large objects through the Clob and Blob API; the
   * PostgreSQL driver, whose text and bytea columns hold them, does not.
   */
  public boolean supportsLob()
  {
    return _appVersion == null || !"pgsql".equalsIgnoreCase(_appVersion.getType());
  }
}
