/*
 * Sets up database access for the platform. serviceInit reads tracing and SQL-logging flags from
 * Bb properties into ConnectionManager, then initializes BbDatabase from the configured file. Each
 * lookup and the shutdown call delegate to BbDatabase's static methods.
 */
package blackboard.apps.bb5.db;

import blackboard.base.InitializationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.db.JdbcService;

import java.io.File;

@Deprecated
public class Bb5JdbcService implements JdbcService
{
  // blackboard.base.Service method
  public void       serviceInit                   (ConfigurationService config)
  throws InitializationException
  {
    // configuration file
    File dbConfig = config.getConfiguredFile("blackboard.service.db.param.config", true);

    // Boolean.valueOf yields true only for a case-insensitive "true", so a missing or misspelled
    // property turns the trace off.
    boolean traceNestedConnections = Boolean.valueOf(config.getBbProperty("blackboard.service.db.param.trace-nested-connections")).booleanValue();
    ConnectionManager.setTraceNestedConnections(traceNestedConnections);

    boolean traceConnectionCount = Boolean.valueOf(config.getBbProperty("blackboard.service.db.param.trace-connection-count")).booleanValue();
    ConnectionManager.setTraceConnectionCount(traceConnectionCount);

    boolean traceSQL = Boolean.valueOf(config.getBbProperty("blackboard.service.db.param.log-sql")).booleanValue();
    boolean includeStack = Boolean.valueOf(config.getBbProperty("blackboard.service.db.param.log-sql-with-stack")).booleanValue();
    boolean withBind = Boolean.valueOf(config.getBbProperty("blackboard.service.db.param.log-sql-with-bind")).booleanValue();
    // All three logging flags are set in one call; the stack and bind options come from their own
    // properties, independent of the log-sql flag.
    ConnectionManager.setLogSql(traceSQL, includeStack, withBind);

    // This runs only after every ConnectionManager flag is set, so the database initializes with
    // tracing and logging already configured.
    BbDatabase.initialize(dbConfig.getAbsolutePath());
  }

  // blackboard.base.Service method
  public void       serviceShutdown               ()
  {
    // Ends the database set up by BbDatabase.initialize in serviceInit.
    BbDatabase.shutdown();
  }

  // blackboard.base.Service method
  public void       serviceStartup                ()
  {
  }

  // blackboard.base.Service method
  public Class<?>   getServiceInterface           ()
  {
    return JdbcService.class;
  }

  // JdbcService method
  public BbDatabase getDefaultDatabase            ()
  {
    return BbDatabase.getDefaultInstance();
  }

  // JdbcService method
  public BbDatabase getDatabaseByKey              (String key)
  {
    // The key is passed unchanged to BbDatabase.getInstance.
    return BbDatabase.getInstance(key);
  }
}
