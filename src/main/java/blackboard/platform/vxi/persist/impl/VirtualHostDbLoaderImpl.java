/*
 * Loads virtual host records by building a SimpleSelectQuery over the shared VirtualHostDbMap,
 * narrowing it with a where clause on a mapped property, and handing it to the base loader's
 * loadList or loadObject. Every method without a Connection borrows an administration connection,
 * delegates to its twin that takes one, and gives the connection back in a finally block, so the
 * query logic lives only in the Connection overloads. A ConnectionNotAvailableException while
 * borrowing is rethrown as PersistenceException.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;

import java.sql.Connection;
import java.util.List;

public class VirtualHostDbLoaderImpl extends NewBaseDbLoader<VirtualHost> implements VirtualHostDbLoader
{
	@Override
  public List<VirtualHost> loadAll(Connection c) throws PersistenceException
	{
		// No where clause, so every row of the mapped table is returned.
		SimpleSelectQuery query = new SimpleSelectQuery(VirtualHostDbMap.MAP);
		return super.loadList(query, c);
	}
	
	@Override
  public List<VirtualHost> loadAll() throws PersistenceException
	{
	    Connection con = null;
	    List<VirtualHost> list = null;
		
	    try
	    {
	      con = ConnectionManager.getAdministrationConnection();
	      list = loadAll(con);
	    }
	    catch (ConnectionNotAvailableException cna)
	    {
	      throw new PersistenceException(cna);
	    }
	    finally
	    {
	      // Runs on every path, including when acquisition failed and con is still null.
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	
	    return list;
	}
  
	@Override
  public List<VirtualHost> loadAllByVirtualInstallationId(Id vInstId, Connection c) throws PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(VirtualHostDbMap.MAP);
		// The property name must match the VirtualInstallationId mapping in VirtualHostDbMap,
		// which links each host row to its installation.
		query.addWhere("VirtualInstallationId", vInstId);
		return super.loadList(query, c);	
	}
	
	@Override
  public List<VirtualHost> loadAllByVirtualInstallationId(Id vInstId) throws PersistenceException
	{
	    Connection con = null;
	    List<VirtualHost> list = null;
		
	    try
	    {
	      con = ConnectionManager.getAdministrationConnection();
	      list = loadAllByVirtualInstallationId(vInstId, con);
	    }
	    catch (ConnectionNotAvailableException cna)
	    {
	      throw new PersistenceException(cna);
	    }
	    finally
	    {
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	
	    return list;
	}
	
	@Override
  public final VirtualHost loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    Connection con = null;
    VirtualHost vh = null;

    try
    {
      con = ConnectionManager.getAdministrationConnection();
      // Only ConnectionNotAvailableException is caught, so KeyNotFoundException from the lookup
      // reaches the caller unchanged.
      vh = loadById(id, con);
    }
    catch (ConnectionNotAvailableException cna)
    {
      throw new PersistenceException(cna);
    }
    finally
    {
      ConnectionManager.releaseAdministrationConnection(con);
    }

    return vh;
  }
	
	@Override
  public final VirtualHost loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(VirtualHostDbMap.MAP);
    // "id" is the property name that VirtualHostDbMap binds to the pk1 column.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }
  
	@Override
  public final VirtualHost loadByHostname(String hostname) throws KeyNotFoundException, PersistenceException
	{
	    Connection con = null;
	    VirtualHost vHost = null;
	
	    try
	    {
	      con = ConnectionManager.getAdministrationConnection();
	      vHost = loadByHostname(hostname, con);
	    }
	    catch (ConnectionNotAvailableException cna)
	    {
	      throw new PersistenceException(cna);
	    }
	    finally
	    {
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	
	    return vHost;		
	}
  
	@Override
  public final VirtualHost loadByHostname(String hostname, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(VirtualHostDbMap.MAP);
	    // Filters by the HostName property, which the map ties to the hostname column; loadObject
	    // then returns one host rather than a list.
	    query.addWhere("HostName", hostname);
	
	    return super.loadObject(query, con);
	}
	
}
