/*
 * Saves and deletes VcServer records using the same VcServerDbMap.MAP as the loader. Each method
 * without a Connection argument calls its Connection overload with null. persist hands the whole
 * object to the base class's doPersist, while deleteById builds a delete procedure query keyed on
 * the id parameter.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.VcServer;
import blackboard.collab.vc.persist.VcServerDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class VcServerDbPersisterImpl extends NewBaseDbPersister<VcServer> implements
		VcServerDbPersister
{
	public void persist(VcServer server) throws ValidationException,
			PersistenceException
	{
		persist( server, null );
	}

	public void persist(VcServer server, Connection con)
			throws ValidationException, PersistenceException
	{
		super.doPersist( VcServerDbMap.MAP, server, con );
	}

	public void deleteById(final Id id) throws KeyNotFoundException,
			PersistenceException
	{
		deleteById( id, null );
	}

	public void deleteById(Id id, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		DeleteProcedureQuery query = new DeleteProcedureQuery( VcServerDbMap.MAP );
		// "id" is the mapped property name of the pk1 column in VcServerDbMap.
		query.addParameter( "id", id );
		
        super.runQuery( query, con );
	}
}
