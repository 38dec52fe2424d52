/*
 * Writes and deletes collaboration archive descriptors, handing CollabArchiveDescriptorDbMap.MAP
 * to the base persister so columns follow that map. Each overload without a Connection forwards to
 * its twin with null.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.persist.CollabArchiveDescriptorDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Reference implementation of {@link CollabArchiveDescriptorDbPersister}
 *
 */
public class CollabArchiveDescriptorDbPersisterImpl extends NewBaseDbPersister<CollabArchiveDescriptor> implements CollabArchiveDescriptorDbPersister
{
	public void persist(CollabArchiveDescriptor target) throws ValidationException, PersistenceException 
	{
		persist(target, null);
	}

	public void persist(CollabArchiveDescriptor target, Connection con) throws ValidationException, PersistenceException 
	{
		super.doPersist(CollabArchiveDescriptorDbMap.MAP, target, con);
	}

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException 
	{
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
			// Deletes by primary key, since the "id" parameter resolves through the map to pk1.
			DeleteProcedureQuery query = new DeleteProcedureQuery(CollabArchiveDescriptorDbMap.MAP);

			query.addParameter("id", id);

			super.runQuery(query, con);
	}

	public void deleteBySessionId(Id id) throws KeyNotFoundException, PersistenceException 
	{
		deleteBySessionId(id, null);
	}

	public void deleteBySessionId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
			// Same delete query, but keyed by the "CollabSessionId" property, so it targets
			// descriptors by their owning session instead of by their own id.
			DeleteProcedureQuery query = new DeleteProcedureQuery(CollabArchiveDescriptorDbMap.MAP);

			query.addParameter("CollabSessionId", id);

			super.runQuery(query, con);
	}
}
