/*
 * Saves and deletes ScoreProvider records through ScoreProviderDbMap.MAP, checking a permission
 * first on each path. Saves go through the base class's doPersist. Deletes run a delete procedure
 * query with the id as its only parameter. The overloads without a Connection pass null, and the
 * permission check is made before any query is built or run.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.ScoreProviderDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class ScoreProviderDbPersisterImpl extends NewBaseDbPersister<ScoreProvider> implements
        ScoreProviderDbPersister
{
    /**
     * Both permissions name the ScoreProvider resource and differ only in the action, persist or
     * delete; they are built once per persister instance.
     */
    private PersistPermission _persistPermission = new PersistPermission("ScoreProvider", "persist");
    private PersistPermission _deletePermission = new PersistPermission("ScoreProvider", "delete");

    /**
     * Adds nothing to the base init; it only delegates.
     */
    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        super.init(pm, appVersion);
    }

    public void persist(ScoreProvider scoreProvider) throws ValidationException, PersistenceException
    {
        this.persist(scoreProvider, null);
    }

    public void persist(ScoreProvider scoreProvider, Connection con) throws ValidationException,
            PersistenceException
    {
        SecurityUtil.checkPermission(_persistPermission);
        super.doPersist(ScoreProviderDbMap.MAP, scoreProvider, con);
    }

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        this.deleteById(id, null);
    }

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The delete permission is checked before the procedure query is built, the same order
        // that persist uses.
        SecurityUtil.checkPermission(_deletePermission);
        DeleteProcedureQuery query = new DeleteProcedureQuery(ScoreProviderDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
    }
}
