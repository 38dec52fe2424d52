package blackboard.db.schema;

import blackboard.db.schema.impl.MSSqlSchema;
import blackboard.db.schema.impl.OracleSchema;
import blackboard.platform.vxi.data.VirtualInstallation;

/**
 * A factory for producing the current instance of the DbSchema.
 * 
 */
public class DbSchemaFactory
{

  /**
   * The Oracle value
   */
  private static final String ORACLE = "oracle";

  /**
   * Returns the primary DbSchema instance for the current VI. Any database
   * type other than Oracle is treated as SQL Server.
   * 
   * @param vi
   *          The system VI instance to get the database schema for.
   * @return A DbSchema for the database engine.
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public static DbSchema getSchema(VirtualInstallation vi)
      throws InstantiationException, IllegalAccessException,
      ClassNotFoundException
  {
    DbSchema schema;

    // The test ignores case. A null or any other type falls through to SQL Server.
    if(ORACLE.equalsIgnoreCase(vi.getDbType()))
    {
      schema = new OracleSchema(vi.getDbHost(), String.valueOf(vi.getDbPort()),
          vi.getDbInstance(), vi.getBbUid(), vi.getDbPass(), vi.getBbUid());
    }
    else
    {
      // most likely SQL Server
      schema = new MSSqlSchema(vi.getDbHost(), String.valueOf(vi.getDbPort()),
          vi.getDbInstance(), vi.getBbUid(), vi.getBbUid(), vi.getDbPass(),
          vi.getBbUid());
    }

    return schema;
  }

  public static DbSchema getStatsSchema(VirtualInstallation vi)
      throws InstantiationException, IllegalAccessException,
      ClassNotFoundException
  {
    DbSchema schema;
    // The primary schema is built only to obtain the stats schema name used below.
    DbSchema viSchema = DbSchemaFactory.getSchema(vi);

    if(ORACLE.equalsIgnoreCase(vi.getDbType()))
    {
      // Uses the stats host, port, instance and password. Only the schema name comes from the
      // primary schema.
      schema = new OracleSchema(vi.getStatDbHost(),
          String.valueOf(vi.getStatDbPort()), vi.getStatisticDbInstance(),
          viSchema.getStatsSchemaName(), vi.getStatDbPass(),
          viSchema.getStatsSchemaName());
    }
    else
    {
      // most likely SQL Server
      schema = new MSSqlSchema(vi.getStatDbHost(),
          String.valueOf(vi.getStatDbPort()), vi.getStatisticDbInstance(),
          viSchema.getStatsSchemaName(), viSchema.getStatsSchemaName(),
          vi.getStatDbPass(), viSchema.getStatsSchemaName());
    }

    return schema;
  }
}
