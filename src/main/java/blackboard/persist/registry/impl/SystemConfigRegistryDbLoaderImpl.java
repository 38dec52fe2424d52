/*
 * Reads per-host system configuration records from bb_config_registry through
 * SystemConfigRegistryDbMap. Each overload that takes a connection follows one pattern. It borrows
 * an administration connection from ConnectionManager when given none and runs a SimpleSelectQuery
 * through the base loader. It turns ConnectionNotAvailableException into PersistenceException and
 * releases the administration connection in a finally block.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;

import java.sql.Connection;
import java.util.List;

public class SystemConfigRegistryDbLoaderImpl extends NewBaseDbLoader<SystemConfigRegistry> implements
    SystemConfigRegistryDbLoader
{
  /* load queries */
  public SystemConfigRegistry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public SystemConfigRegistry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // The connection is fetched before the query is built, so the base loader receives a real
      // connection here.
      if (con == null)
        con = ConnectionManager.getAdministrationConnection();

      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);
      query.addWhere("id", id);
      return super.loadObject(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      // Wrapping the exception keeps the method within its declared exception types.
      throw new PersistenceException(cnfe);
    }
    finally
    {
      // This runs whether the load returns or throws, including after the rethrow above.
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  public final SystemConfigRegistry loadByHostName(String hostName) throws KeyNotFoundException, PersistenceException
  {
    return loadByHostName(hostName, null);
  }

  public final SystemConfigRegistry loadByHostName(String hostName, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    try
    {
      if (con == null)
        con = ConnectionManager.getAdministrationConnection();

      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);
      // Each host name is expected to have a single record, since loadObject returns one object.
      query.addWhere("HostName", hostName);

      return super.loadObject(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  public final List<SystemConfigRegistry> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public final List<SystemConfigRegistry> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      if (con == null)
        con = ConnectionManager.getAdministrationConnection();

      // There is no where clause, so every row of the table is loaded.
      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);

      return super.loadList(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }
}
