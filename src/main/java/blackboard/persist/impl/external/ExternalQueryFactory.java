/*
 * Lazily builds one factory that owns a Velocity engine configured from the platform's external
 * SQL properties file, and hands out select, modify and delete queries that share that engine.
 * getInstance reads the volatile singleton without a lock and enters the synchronized initInstance
 * only while it is still null, where a second null check stops two threads from each building a
 * factory.
 */
package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;

public class ExternalQueryFactory
{
  private ExternalQueryFactory()
  {
    try
    {
      Properties props = new Properties();
      ConfigurationService service = ConfigurationServiceFactory.getInstance();
      // The file is resolved against the Blackboard directory from ConfigurationService, and
      // try-with-resources closes the stream even when loading fails.
      try (FileInputStream in = new FileInputStream(new File(service.getBlackboardDir(),
          "config/external-sql.properties")))
      {
        props.load(in);
      }
      // This is set after loading, so it overrides any log system class named in the file and
      // routes Velocity's logging through BbLogChute.
      props.setProperty("runtime.log.logsystem.class", BbLogChute.class.getName());

      _engine = new VelocityEngine();
      _engine.init(props);
    }
    catch (Exception e)
    {
      // Any failure, such as a missing properties file or an engine init error, surfaces as an
      // unchecked RuntimeException from getInstance.
      throw new RuntimeException("Velocity failed to initialize", e);
    }
  }

  private static synchronized void initInstance()
  {
    if (_factory == null)
    {
      _factory = new ExternalQueryFactory();
    }
  }

  public static final ExternalQueryFactory getInstance()
  {
    if (_factory == null)
    {
      initInstance();
    }
    return _factory;
  }

  /**
   * Load an Sql template file as a select query.
   */
  public ExternalSelectQuery loadSelect(String queryName)
  {
    return new ExternalSelectQuery(queryName, _engine);
  }

  public ExternalSelectQuery loadSelect(String queryName, DbObjectMap map)
  {
    ExternalSelectQuery query = loadSelect(queryName);
    query.addMap(map);
    return query;
  }

  /**
   * Load an Sql template file as a query that modifies rows.
   */
  public ExternalModificationQuery loadModify(String queryName)
  {
    return new ExternalModificationQuery(queryName, _engine);
  }

  public ExternalDeleteQuery loadDelete(String queryName, DbObjectMap map)
  {
    ExternalDeleteQuery query = new ExternalDeleteQuery(queryName,
                                                        _engine,
                                                        map);
    query.addMap(map);
    return query;
  }

  public ExternalSelectQuery loadSelect(String queryName, DbObjectMap map,
      Object obj)
  {
    ExternalSelectQuery query = loadSelect(queryName);
    query.addMap(map, obj);
    return query;
  }

  private static volatile ExternalQueryFactory _factory = null;
  private static VelocityEngine _engine = null;
}
