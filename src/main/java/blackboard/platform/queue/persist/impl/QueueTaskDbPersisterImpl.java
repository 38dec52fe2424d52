/*
 * Saves and deletes queued tasks through the queued_tasks mapping in QueueTaskDbMap. init creates
 * the create, modify and delete permissions for QueueTask, and persist hands the object and MAP to
 * the base doPersist. deleteById checks the delete permission, then runs a delete procedure query
 * keyed by id. Overloads without a Connection pass null to the Connection form.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class QueueTaskDbPersisterImpl extends NewBaseDbPersister<QueueTask> implements QueueTaskDbPersister {

    /**
     * Sets up the create, modify and delete permissions before initializing the base persister.
     */
    @Override
    public void init(BbPersistenceManager pm, AppVersion version) {
        // All three permissions use the QueueTask object name and differ only in the action.
        _createPermission = new PersistPermission("QueueTask", "create");
        _modifyPermission = new PersistPermission("QueueTask", "modify");
        _deletePermission = new PersistPermission("QueueTask", "delete");
        super.init(pm, version);
    }

    @Override
    public void persist(QueueTask queuedTask) throws ValidationException, PersistenceException {
        persist(queuedTask, (Connection)null);
    }

    @Override
    public void persist(QueueTask queuedTask, Connection con)
            throws ValidationException, PersistenceException {
        super.doPersist(QueueTaskDbMap.MAP, queuedTask, con);
    }

    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id, (Connection)null);
    }

    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // Checked before the query is built, so the delete runs only after this call returns.
        SecurityUtil.checkPermission(_deletePermission);
        DeleteProcedureQuery query = new DeleteProcedureQuery(QueueTaskDbMap.MAP);
        // The parameter key id matches the id mapping, which binds to the pk1 column.
        query.addParameter("id", id);
        super.runQuery(query, con);
    }
}
