/*
 * Writes virtual installation records through the shared VirtualInstallationDbMap. persist
 * validates the object, updates it if its id is already valid and otherwise inserts it, then fails
 * if the insert left the id unset; deleteById passes the id to a delete procedure query. Overloads
 * without a Connection borrow an administration connection, delegate, and release it in a finally
 * block, rethrowing a ConnectionNotAvailableException as PersistenceException.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.RemoteDbContainer;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.persist.VirtualInstallationDbPersister;

import java.sql.Connection;

public class VirtualInstallationDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements VirtualInstallationDbPersister
{
	  public void persist(VirtualInstallation virtualInstallation) throws ValidationException, PersistenceException
	  {
	    Connection con = null;

	    try
	    {
	      con = ConnectionManager.getAdministrationConnection();
	      persist(virtualInstallation, con);
	    }
	    catch (ConnectionNotAvailableException cna)
	    {
	      throw new PersistenceException(cna);
	    }
	    finally
	    {
	      // Called on every path, even when acquisition failed and con is null.
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	  }

	  public void persist(VirtualInstallation virtualInstallation, Connection c) throws ValidationException, PersistenceException
	  {
	    doPersist(VirtualInstallationDbMap.MAP, virtualInstallation, c);
	  }
	  
	  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
		{
			  Connection con = null;

			  try
			  {
				  con = ConnectionManager.getAdministrationConnection();
				  deleteById(id, con);
			  }
			  catch (ConnectionNotAvailableException cna )
			  {
				  throw new PersistenceException(cna);
			  }
			  finally
			  {
				  ConnectionManager.releaseAdministrationConnection(con);
			  }
		}
	  
	  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException
	  {
		  DeleteProcedureQuery query = new DeleteProcedureQuery(VirtualInstallationDbMap.MAP);
	      // The id goes in as a named parameter of a delete procedure rather than as a where
	      // clause, unlike the host persister's SimpleDeleteQuery.
	      query.addParameter("id", id);
	      super.runQuery(query, c);
	  }
	  
	  public void doPersist(DbObjectMap map, BbObject target, Connection c) throws ValidationException, PersistenceException
	  {
	    // Validation comes first, so a failing object throws ValidationException before any query
	    // runs.
	    target.validate();

	    // Only the validity of the current id picks update or insert; nothing else marks the
	    // object as new.
	    if (RemoteDbContainer.getDefaultInstance().isValidId(target.getId()))
	    {
	      UpdateQuery query = new UpdateQuery(map, target);
	      runQuery(query, c);
	    }
	    else
	    {
	      InsertProcedureQuery query = new InsertProcedureQuery(map, target);
	      runQuery(query, c);

	      // If it still isn't a valid id then the insert did not assign one.
	      if (RemoteDbContainer.getDefaultInstance().isValidId(target.getId()) == false)
	      {
	        // The message is read from the platform bundle by key rather than hard-coded.
	        throw new PersistenceException(BundleManagerFactory.getInstance()
	            .getBundle("platform").getString("db.persist.err.id.unset"));
	      }
	    }
	  }
}
