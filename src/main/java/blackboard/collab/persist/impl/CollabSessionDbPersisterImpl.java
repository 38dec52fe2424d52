/*
 * Saves and deletes CollabSession rows through the inherited base persister, using the shared
 * CollabSessionDbMap mapping for the table and its columns. Each one-argument method passes a null
 * connection to its two-argument form.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class CollabSessionDbPersisterImpl extends NewBaseDbPersister<CollabSession> implements
		CollabSessionDbPersister {

	public void persist(CollabSession target) throws ValidationException,
			PersistenceException {
		persist(target, null);
	}

	public void persist(CollabSession target, Connection con) throws ValidationException,
			PersistenceException {
		super.doPersist(CollabSessionDbMap.MAP, target, con);

	}

	public void deleteById(Id id) throws KeyNotFoundException,
			PersistenceException {
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException,
			PersistenceException {
		// The delete procedure query is built from the same map, and the session id is bound to
		// the parameter named "id".
		DeleteProcedureQuery query = new DeleteProcedureQuery(CollabSessionDbMap.MAP);
		query.addParameter("id", id);
		super.runQuery(query, con);
	}

}
