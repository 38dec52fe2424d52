/*
 * Loads virtual installation records from the shared VirtualInstallationDbMap, either all rows or
 * one by id, through the base loader's loadList and loadObject. Each overload without a Connection
 * borrows an administration connection, delegates to the overload that takes one, and releases it
 * in a finally block; failing to get a connection surfaces as PersistenceException.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.persist.VirtualInstallationDbLoader;

import java.sql.Connection;
import java.util.List;

public class VirtualInstallationDbLoaderImpl extends NewBaseDbLoader<VirtualInstallation> implements VirtualInstallationDbLoader
{
	public List<VirtualInstallation> loadAll(Connection c) throws PersistenceException
	{
		// No where clause: returns every installation row.
		SimpleSelectQuery query = new SimpleSelectQuery(VirtualInstallationDbMap.MAP);
		return super.loadList(query, c);		
	}
	
	public List<VirtualInstallation> loadAll() throws PersistenceException
	{
	    Connection con = null;
	    List<VirtualInstallation> list = null;
		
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
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	
	    return list;
	}
	
	public final VirtualInstallation loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    Connection con = null;
    VirtualInstallation vi = null;

    try
    {
      con = ConnectionManager.getAdministrationConnection();
      // KeyNotFoundException from the lookup is not caught here and reaches the caller unchanged.
      vi = loadById(id, con);
    }
    catch (ConnectionNotAvailableException cna)
    {
      throw new PersistenceException(cna);
    }
    finally
    {
      // Runs even when acquisition threw and con is still null.
      ConnectionManager.releaseAdministrationConnection(con);
    }

    return vi;
  }
	
	public final VirtualInstallation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(VirtualInstallationDbMap.MAP);
    // "id" names the property that VirtualInstallationDbMap binds to the pk1 column of
    // bb_instance.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }
	  
}
