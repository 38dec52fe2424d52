/*
 * Writes virtual host records through the shared VirtualHostDbMap. persist validates the object,
 * then updates it when it already carries a valid id or inserts it otherwise, checking afterwards
 * that the insert gave it an id; deleteById removes the row matching the id. The methods without a
 * Connection borrow an administration connection, delegate, and release it in a finally block,
 * turning a ConnectionNotAvailableException into a PersistenceException.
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
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbPersister;

import java.sql.Connection;

public class VirtualHostDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements VirtualHostDbPersister
{
	  public void persist(VirtualHost instanceHost) throws ValidationException, PersistenceException
	  {
	    Connection con = null;

	    try
	    {
	      con = ConnectionManager.getAdministrationConnection();
	      persist(instanceHost, con);
	    }
	    catch (ConnectionNotAvailableException cna)
	    {
	      throw new PersistenceException(cna);
	    }
	    finally
	    {
	      ConnectionManager.releaseAdministrationConnection(con);
	    }
	  }

	  public void persist(VirtualHost instanceHost, Connection c) throws ValidationException, PersistenceException
	  {
	    doPersist(VirtualHostDbMap.MAP, instanceHost, c);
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
		  SimpleDeleteQuery query = new SimpleDeleteQuery(VirtualHostDbMap.MAP);
	      // Deletes with a plain delete query filtered on the id property, unlike the installation
	      // persister, which calls a delete procedure.
	      query.addWhere("id", id);
	      super.runQuery(query, c);
	  }
	  
	  public void doPersist(DbObjectMap map, BbObject target, Connection c) throws ValidationException, PersistenceException
	  {
	    // Validation runs before either query, so an object that fails it throws
	    // ValidationException and never reaches the database.
	    target.validate();

	    // RemoteDbContainer's check on the current id alone chooses update versus insert; no
	    // separate flag records whether the object is new.
	    if (RemoteDbContainer.getDefaultInstance().isValidId(target.getId()))
	    {
	      UpdateQuery query = new UpdateQuery(map, target);
	      runQuery(query, c);
	    }
	    else
	    {
	      // The insert is expected to set the new key back on target, which the check below relies
	      // on.
	      InsertProcedureQuery query = new InsertProcedureQuery(map, target);
	      runQuery(query, c);

	      // If it still isn't a valid id then the insert did not assign one.
	      if (RemoteDbContainer.getDefaultInstance().isValidId(target.getId()) == false)
	      {
	        throw new PersistenceException(BundleManagerFactory.getInstance()
	            .getBundle("platform").getString("db.persist.err.id.unset"));
	      }
	    }
	  }
		
}
