/*
 * Inserts a WorkContext-aware entity together with a new work context in one database transaction.
 * When run is called with the transaction's connection, it first persists a fresh WorkContext. It
 * then copies the generated id onto the wrapped entity and only after that calls the subclass's
 * persist on the same connection. Both rows therefore commit or fail together.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextAware;
import blackboard.platform.workctx.service.WorkContextDbPersister;

import java.sql.Connection;

/**
 * A DatabaseTransaction to insert a WorkContextAware object.
 */
public abstract class WorkContextAwareInsertTransaction extends DatabaseTransaction
{
  /**
   * Entity that receives the new work context id before the subclass writes it.
   */
  private final WorkContextAware _ctxAwareEntity;

  public WorkContextAwareInsertTransaction(WorkContextAware ctxAwareEntity)
  {
    super(WorkContextAwareInsertTransaction.class.getName());
    _ctxAwareEntity = ctxAwareEntity;
  }

  /**
   * The order matters: the context must be saved first so it has an id, and the id must be set
   * before persist, so the entity's row references it.
   */
  @Override
  public void run(Connection con) throws PersistenceException, ValidationException
  {
    final WorkContext ctx = new WorkContext();
    WorkContextDbPersister.Default.getInstance().persist(ctx, con);
    _ctxAwareEntity.setWorkContextId(ctx.getId());
    persist(con);
  }

  /**
   * The persist method is called inside the transaction and
   * implementations should use the specified connection.
   */
  protected abstract void persist(Connection con) throws PersistenceException, ValidationException;

}
