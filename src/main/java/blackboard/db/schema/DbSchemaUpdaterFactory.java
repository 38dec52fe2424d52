package blackboard.db.schema;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * A factory for producing the current instance of the DbSchemaUpdater.
 * 
 */
public class DbSchemaUpdaterFactory
{

  /**
   * The MSSQL suffix.
   */
  private static final String MSSQL_SUFFIX = ".db-mssql";

  /**
   * The Oracle suffix.
   */
  private static final String ORACLE_SUFFIX = ".db-oracle";

  /**
   * The Oracle value
   */
  private static final String ORACLE = "oracle";

  /**
   * Returns a primary DbSchemaUpdater instance for the current DB engine.
   * 
   * @param schemaDirs
   *          The list of directories to scan for the updater.
   * @return An DbSchemaUpdater instance for the current DB engine.
   * @throws SQLException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public static DbSchemaUpdater getInstance(List<File> schemaDirs)
      throws InstantiationException, IllegalAccessException,
      ClassNotFoundException, SQLException
  {
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance()
        .getDefaultVirtualInstallation();

    // The schema and the file suffix are chosen by the same case-insensitive Oracle test, so they
    // agree.
    return new DbSchemaUpdater(schemaDirs, DbSchemaFactory.getSchema(vi),
        ConfigurationServiceFactory.getInstance().getBbProperties(),
        vi.getBbUid(), getFileSuffix(vi));
  }

  /**
   * Returns a stats DbSchemaUpdater instance for the current DB engine.
   * 
   * @param schemaDirs
   *          The list of directories to scan for the updater.
   * @return An DbSchemaUpdater instance for the current DB engine.
   * @throws SQLException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public static DbSchemaUpdater getStatsInstance(List<File> schemaDirs)
      throws InstantiationException, IllegalAccessException,
      ClassNotFoundException, SQLException
  {
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance()
        .getDefaultVirtualInstallation();

    // Differs from getInstance only in the schema. The user id, properties and suffix still come
    // from the default virtual installation.
    return new DbSchemaUpdater(schemaDirs, DbSchemaFactory.getStatsSchema(vi),
        ConfigurationServiceFactory.getInstance().getBbProperties(),
        vi.getBbUid(), getFileSuffix(vi));
  }

  private static String getFileSuffix(VirtualInstallation vi)
  {
    // Any type other than "oracle", including null, selects the SQL Server suffix, matching
    // DbSchemaFactory's fallback.
    return ORACLE.equalsIgnoreCase(vi.getDbType()) ? ORACLE_SUFFIX
        : MSSQL_SUFFIX;
  }
}
