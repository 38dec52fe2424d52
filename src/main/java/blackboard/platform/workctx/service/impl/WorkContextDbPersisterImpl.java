/*
 * Saves and deletes WorkContext rows using WorkContextDbMap.MAP. Each operation comes in two
 * forms. One takes a Connection, so it can join an open transaction, as
 * WorkContextAwareInsertTransaction does. The other passes null and leaves connection handling to
 * the NewBaseDbPersister base class.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.service.WorkContextDbPersister;

import java.sql.Connection;

public class WorkContextDbPersisterImpl extends NewBaseDbPersister<WorkContext> implements WorkContextDbPersister
{

  public WorkContextDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletion runs as a delete procedure query built from MAP, keyed by the "id" parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(WorkContextDbMap.MAP);
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection means the base class supplies its own connection.
    deleteById(id, null);
  }

  @Override
  public void persist(WorkContext ctx, Connection con) throws ValidationException, PersistenceException
  {
    // Inserting or updating is left to the base class, driven by the mappings in MAP.
    super.doPersist(WorkContextDbMap.MAP, ctx, con);
  }

  @Override
  public void persist(WorkContext ctx) throws ValidationException, PersistenceException
  {
    persist(ctx, null);
  }
}
