package blackboard.persist.task.impl;

import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.task.TaskProgressDbPersister;

import java.sql.Connection;

public class TaskProgressDbPersisterImpl extends NewBaseDbPersister<TaskProgress> implements TaskProgressDbPersister {

	/**
	 * @param target
	 * @throws ValidationException 
	 * @throws PersistenceException 
	 * @see blackboard.persist.task.TaskProgressDbPersister#persist(blackboard.data.task.TaskProgress)
	 */
	public void persist(TaskProgress target) throws ValidationException, PersistenceException {
		// A null connection leaves connection handling to the base persister.
		this.persist(target, null);
	}

	/**
	 * @param target
	 * @param con
	 * @throws ValidationException 
	 * @throws PersistenceException 
	 * @see blackboard.persist.task.TaskProgressDbPersister#persist(blackboard.data.task.TaskProgress, java.sql.Connection)
	 */
	public void persist(TaskProgress target, Connection con) throws ValidationException, PersistenceException {
		// All persistence goes through TaskProgressDbMap, so the columns and status codes follow
		// that map.
		super.doPersist(TaskProgressDbMap.MAP, target, con);
	}

	/**
	 * @param id
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 * @see blackboard.persist.task.TaskProgressDbPersister#deleteById(blackboard.persist.Id)
	 */
	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
		// A null connection leaves connection handling to the base persister.
		this.deleteById(id, null);
	}

	/**
	 * @param id
	 * @param con
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 * @see blackboard.persist.task.TaskProgressDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
	 */
	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
      // The delete is run as a delete procedure query built from the map, keyed by the "id"
      // parameter.
      DeleteProcedureQuery query = new DeleteProcedureQuery(TaskProgressDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
	}

}
