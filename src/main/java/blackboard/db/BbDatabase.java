package blackboard.db;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.db.impl.BbDatabaseDataSource;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.impl.MSSqlSchema;
import blackboard.db.schema.impl.OracleSchema;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One database the application works with, with the connection manager that serves it. The
 * databases are registered by key: those of the database configuration file read by
 * <code>initialize</code>, and those of the virtual installations added by
 * <code>registerContext</code>. A statistics database is registered under the key of the database
 * it belongs to.
 * <p>
 * The configuration file is a properties file. <code>databases</code> lists the keys, separated by
 * commas; each key's settings are <code>&lt;key&gt;.&lt;name&gt;</code>:
 * <ul>
 * <li><code>app</code>, <code>type</code>, <code>version</code>: the application version of the
 * database, its type being "pgsql", "oracle" or "mssql"</li>
 * <li><code>driver</code>, <code>url</code>, <code>user</code>, <code>password</code>,
 * <code>host</code>, <code>port</code>, <code>name</code>, <code>instance</code>: the connection</li>
 * <li><code>pool</code>: the class of the connection pool</li>
 * <li><code>driver.&lt;property&gt;</code>, <code>pool.&lt;property&gt;</code>: driver and pool
 * properties, e.g. <code>driver.MIN_POOL</code></li>
 * <li><code>default</code>, <code>statistics</code>: "true" for the default database and for a
 * statistics database</li>
 * </ul>
 */
public class BbDatabase
{
  /**
   * Key of the administration database.
   */
  public static final String SYSTEM_ADMIN_DATABASE = "bbadmin";

  private static final String DATABASES = "databases";
  private static final String ORACLE = "oracle";
  private static final String SQLSERVER = "mssql";
  private static final String MYSQL = "mysql";

  private static final Map<String, BbDatabase> _instances = new LinkedHashMap<String, BbDatabase>();
  private static final Map<String, BbDatabase> _statisticsInstances = new LinkedHashMap<String, BbDatabase>();
  private static String _defaultInstanceName = null;

  private final DataStoreDescriptor _descriptor;
  private final ConnectionManager _connectionManager;
  private final DbType _type;

  private BbDatabase(DataStoreDescriptor descriptor) throws InitializationException
  {
    _descriptor = descriptor;
    _type = new SimpleDbType(getDatabaseType());
    _connectionManager = new ConnectionManager(descriptor);
  }

  /**
   * Reads the database configuration file and registers the databases it describes.
   */
  public static synchronized void initialize(String configFile) throws InitializationException
  {
    Properties props = new Properties();
    try
    {
      InputStream in = new FileInputStream(configFile);
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new InitializationException("Error reading database configuration " + configFile, e);
    }

    for (String key : props.getProperty(DATABASES, "").split(","))
    {
      key = key.trim();
      if (key.length() > 0)
      {
        registerContext(readDescriptor(props, key));
      }
    }
  }

  private static DataStoreDescriptor readDescriptor(Properties props, String key)
  {
    String prefix = key + ".";
    DataStoreDescriptor dsd = new DataStoreDescriptor();
    dsd.setKey(key);
    dsd.setAppVersion(new AppVersion(props.getProperty(prefix + "app"), props.getProperty(prefix + "type"),
                                     props.getProperty(prefix + "version")));
    dsd.setDriver(props.getProperty(prefix + "driver"));
    dsd.setJdbcUrl(props.getProperty(prefix + "url"));
    dsd.setDbUser(props.getProperty(prefix + "user"));
    dsd.setDbPass(props.getProperty(prefix + "password"));
    dsd.setDbHost(props.getProperty(prefix + "host"));
    dsd.setDbPort(Integer.parseInt(props.getProperty(prefix + "port", "-1")));
    dsd.setDbName(props.getProperty(prefix + "name"));
    dsd.setDbInstance(props.getProperty(prefix + "instance"));
    dsd.setPoolClassName(props.getProperty(prefix + "pool"));
    dsd.setIsDefault(Boolean.parseBoolean(props.getProperty(prefix + "default")));
    dsd.setIsStatisticInstance(Boolean.parseBoolean(props.getProperty(prefix + "statistics")));
    for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (name.startsWith(prefix + "driver."))
        dsd.getDriverProps().setProperty(name.substring((prefix + "driver.").length()), props.getProperty(name));
      else if (name.startsWith(prefix + "pool."))
        dsd.getPoolProps().setProperty(name.substring((prefix + "pool.").length()), props.getProperty(name));
    }
    return dsd;
  }

  /**
   * Registers a database under the key of its descriptor, opening its connection manager. A
   * descriptor marked as default makes its database the default one.
   */
  public static synchronized void registerContext(DataStoreDescriptor descriptor) throws InitializationException
  {
    BbDatabase db = new BbDatabase(descriptor);
    BbDatabase replaced;
    if (descriptor.isStatisticInstance())
    {
      replaced = _statisticsInstances.put(descriptor.getKey(), db);
    }
    else
    {
      replaced = _instances.put(descriptor.getKey(), db);
      if (descriptor.isDefault())
        _defaultInstanceName = descriptor.getKey();
    }
    if (replaced != null)
      replaced.getConnectionManager().close();
  }

  /**
   * Closes the connection managers of all databases and forgets them.
   */
  public static synchronized void shutdown()
  {
    for (BbDatabase db : _instances.values())
      db.getConnectionManager().close();
    for (BbDatabase db : _statisticsInstances.values())
      db.getConnectionManager().close();
    _instances.clear();
    _statisticsInstances.clear();
    _defaultInstanceName = null;
  }

  /**
   * The database of the given key, or null if none is registered.
   */
  public static synchronized BbDatabase getInstance(String key)
  {
    return _instances.get(key);
  }

  public static BbDatabase getInstance(VirtualInstallation vi)
  {
    return getInstance(vi.getBbUid());
  }

  public static synchronized BbDatabase getStatisticsInstance(String key)
  {
    return _statisticsInstances.get(key);
  }

  public static BbDatabase getDefaultInstance()
  {
    return getInstance(getDefaultInstanceName());
  }

  public static synchronized String getDefaultInstanceName()
  {
    return _defaultInstanceName;
  }

  public static String getAdminInstanceName()
  {
    return SYSTEM_ADMIN_DATABASE;
  }

  /**
   * The databases registered, statistics databases not included.
   */
  public static synchronized Collection<BbDatabase> getAllInstances()
  {
    return new ArrayList<BbDatabase>(_instances.values());
  }

  public ConnectionManager getConnectionManager()
  {
    return _connectionManager;
  }

  public DataStoreDescriptor getDescriptor()
  {
    return _descriptor;
  }

  public AppVersion getAppVersion()
  {
    return _descriptor.getAppVersion();
  }

  /**
   * The type of the database, e.g. "pgsql", "oracle" or "mssql".
   */
  public String getDatabaseType()
  {
    return _descriptor.getAppVersion().getType();
  }

  public DbType getType()
  {
    return _type;
  }

  public boolean isOracle()
  {
    return ORACLE.equalsIgnoreCase(getDatabaseType());
  }

  public boolean isSqlServer()
  {
    return SQLSERVER.equalsIgnoreCase(getDatabaseType());
  }

  public boolean isMySql()
  {
    return MYSQL.equalsIgnoreCase(getDatabaseType());
  }

  /**
   * The most values one statement may bind: Oracle takes at most 1000 in one IN list, SQL Server
   * 2100 parameters in all, PostgreSQL 32767.
   */
  public int getMaximumNumberOfBindingParameters()
  {
    if (isOracle())
      return 1000;
    if (isSqlServer())
      return 2000;
    return 32767;
  }

  /**
   * A new handle on the schema of this database, which the caller closes. Schemas exist for
   * Oracle and SQL Server; any other type is read as SQL Server, whose statements PostgreSQL takes
   * but for "with nocheck". SQL Server's catalog is not PostgreSQL's, so there no table definition
   * is read, and a foreign key is added without first clearing keys that have no parent.
   */
  public DbSchema getSchema()
  {
    BbDatabaseDataSource dataSource = new BbDatabaseDataSource(_descriptor.getKey(), _descriptor.isStatisticInstance());
    if (isOracle())
      return new OracleSchema(dataSource, _descriptor.getDbName(), _descriptor.getKey());
    if (isSqlServer())
      return new MSSqlSchema(dataSource, _descriptor.getDbName(), _descriptor.getKey());
    return new MSSqlSchema(dataSource, _descriptor.getDbName(), _descriptor.getKey())
    {
      @Override
      public String getNoCheckSQL()
      {
        return "";
      }

      @Override
      public TableDefinition getTableDefinitionByName(String tableName, boolean forceRefresh)
      {
        return null;
      }
    };
  }

  /**
   * The dialect of the database types: text comparisons respect case except on SQL Server,
   * wildcards are escaped with a backslash, and strings are joined with || except on SQL Server.
   */
  private static class SimpleDbType implements DbType, DbTypeProperties, DbTypeDML, DbTypeFunctions
  {
    private static final String ESCAPE = "\\";

    private final String _typeName;

    SimpleDbType(String typeName)
    {
      _typeName = typeName;
    }

    public String getTypeName()
    {
      return _typeName;
    }

    public DbTypeProperties getProperties()
    {
      return this;
    }

    public DbTypeDML getDML()
    {
      return this;
    }

    public DbTypeFunctions getFunctions()
    {
      return this;
    }

    private boolean isSqlServer()
    {
      return SQLSERVER.equalsIgnoreCase(_typeName);
    }

    private boolean isOracle()
    {
      return ORACLE.equalsIgnoreCase(_typeName);
    }

    public boolean isCaseSensitive()
    {
      return !isSqlServer();
    }

    public String like(String column, boolean lowerColumn, boolean escape, boolean bind)
    {
      StringBuilder sql = new StringBuilder();
      sql.append(lowerColumn ? "LOWER(" + column + ")" : column).append(" LIKE ");
      if (bind)
        sql.append("?");
      if (escape)
        sql.append(" ESCAPE '").append(ESCAPE).append("'");
      return sql.toString();
    }

    public String escapeLikeWildcards(String value)
    {
      return value.replace(ESCAPE, ESCAPE + ESCAPE).replace("%", ESCAPE + "%").replace("_", ESCAPE + "_");
    }

    /**
     * "concat" joins its arguments; "cast" takes a value and a type name, "string" being text;
     * other names render as a call of that name.
     */
    public SQLFunction getFunction(final String name)
    {
      if ("concat".equalsIgnoreCase(name))
      {
        return new SQLFunction()
        {
          public String render(Object... args)
          {
            StringBuilder sql = new StringBuilder("(");
            for (int i = 0; i < args.length; i++)
            {
              if (i > 0)
                sql.append(isSqlServer() ? " + " : " || ");
              sql.append(args[i]);
            }
            return sql.append(")").toString();
          }
        };
      }
      if ("cast".equalsIgnoreCase(name))
      {
        return new SQLFunction()
        {
          public String render(Object... args)
          {
            String type = String.valueOf(args[1]);
            if ("string".equalsIgnoreCase(type))
              type = isOracle() ? "VARCHAR2(4000)" : isSqlServer() ? "NVARCHAR(4000)" : "VARCHAR";
            return "CAST(" + args[0] + " AS " + type + ")";
          }
        };
      }
      return new SQLFunction()
      {
        public String render(Object... args)
        {
          StringBuilder sql = new StringBuilder(name).append("(");
          for (int i = 0; i < args.length; i++)
          {
            if (i > 0)
              sql.append(", ");
            sql.append(args[i]);
          }
          return sql.append(")").toString();
        }
      };
    }

    public boolean requiresSchemaNameForUserFunctions()
    {
      return false;
    }

    public String getSchemaNameForUserFunctions()
    {
      return null;
    }
  }
}
